/*
 * Base for fragments. onCreateView sets context, builds the view through initView, injects
 * annotated fields into it, then calls initData and setListener. Subclasses must return their view
 * and may use injected views in initData. dialog, dismiss and runOnUiThread forward to the host
 * activity, which must be a BaseActivity for the dialog calls, and do nothing once the fragment is
 * detached.
 */
package com.garlaren.pintuan.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlaren.pintuan.R;

import org.xutils.x;

/**
 * 所有 Fragment 的基类：context 先于 initView 设置，注入 initView 返回的布局，然后 initData、setListener。
 */
public abstract class BaseFragment extends Fragment implements OnClickListener {

    protected View view;
    protected Context context;
    protected Intent intent;

    public abstract View initView(LayoutInflater inflater);

    public abstract void initData(Bundle savedInstanceState);

    public abstract void setListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before initView, so subclasses can use context while building their view and loading
        // data.
        context = getActivity();
        view = initView(inflater);
        // The fields are injected from the view that initView returns, so they are found in that
        // layout.
        x.view().inject(this, view);
        initData(savedInstanceState);
        setListener();
        return view;
    }

    /** 显示宿主界面的加载框 */
    public void dialog() {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).dialog();
        }
    }

    /** 关闭宿主界面的加载框 */
    public void dismiss() {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).dismiss();
        }
    }

    /** 在宿主界面的主线程上运行；界面已关闭（请求回来得太晚）时不运行 */
    public void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    public void setTopTitle(String title) {
        // Before onCreateView the view is null, so the title is skipped.
        if (view == null) {
            return;
        }
        TextView tv_top_title = (TextView) view.findViewById(R.id.tv_top_title);
        if (tv_top_title != null) {
            tv_top_title.setText(title);
        }
    }
}
