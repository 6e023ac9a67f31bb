/*
 * A base for bottom sheets built from a data object. The subclass supplies the view. show dims the
 * activity window to 0.6 alpha and anchors the popup at the bottom. Dismissal restores full alpha
 * and drops the activity reference.
 */
package com.garlaren.pintuan.wiget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 从屏幕底部推上来的弹窗，内容由子类按数据 T 生成；显示时界面变暗，关闭后恢复。
 */
public abstract class BottomPushPopupWindow<T> extends PopupWindow {

    protected Context context;
    private Activity activity;

    public BottomPushPopupWindow(Context context, T data) {
        super(context);
        this.context = context;
        // generateCustomView runs inside this constructor, before subclass field initializers, so
        // it can rely only on data and the context field.
        setContentView(generateCustomView(data));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setAnimationStyle(android.R.style.Animation_InputMethod);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
                activity = null;
            }
        });
    }

    protected abstract View generateCustomView(T data);

    public void show(Activity activity) {
        this.activity = activity;
        setBackgroundAlpha(0.6f);
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void setBackgroundAlpha(float alpha) {
        // Does nothing while no activity is held, i.e. before the first show.
        if (activity != null) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = alpha;
            activity.getWindow().setAttributes(lp);
        }
    }
}
