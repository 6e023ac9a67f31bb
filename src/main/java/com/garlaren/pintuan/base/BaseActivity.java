/*
 * Base for the app's screens. onCreate runs a fixed sequence: set the subclass's layout, inject
 * annotated views, then call init and setListener, so both can use injected views. Beyond that it
 * offers a lazily built loading dialog, title-bar helpers that tolerate layouts without those
 * views, and a 60-second verification-code countdown on a TextView. onDestroy closes the dialog
 * and stops any running countdown.
 */
package com.garlaren.pintuan.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlaren.pintuan.R;

import org.xutils.x;

/**
 * 所有界面的基类：加载布局、注入控件、顶部标题栏、加载框和短信验证码倒计时。
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * This class never assigns it; subclasses may build and reuse it.
     */
    protected Intent intent;
    /** 验证码倒计时，openTimer 之后才有；cancel() 立即结束并恢复按钮 */
    protected CodeTimer timer;
    /**
     * Created on the first dialog() call and reused afterwards.
     */
    private ProgressDialog progressDialog;

    public abstract int setLayout();

    public abstract void init(Bundle savedInstanceState);

    public abstract void setListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setLayout());
        // Injection must follow setContentView, because the annotated views live in the inflated
        // layout. It must also come before init, which uses them.
        x.view().inject(this);
        init(savedInstanceState);
        setListener();
    }

    @Override
    protected void onDestroy() {
        // Closing the dialog and cancelling the countdown here leaves neither the window nor
        // queued ticks alive after the screen goes.
        dismiss();
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /** 显示加载框 */
    public void dialog() {
        // A finishing activity should not open a new window, so the call is ignored then.
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("加载中...");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // Repeated calls while the dialog shows do nothing, so overlapping requests share one
        // dialog and the first dismiss() closes it.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /** 关闭加载框 */
    public void dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // 窗口已随界面销毁
            }
        }
    }

    public void setTopTitle(String title) {
        TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        // Layouts without a title bar just skip the update; setBack, setRightButton and setRightIv
        // follow the same rule.
        if (tv_top_title != null) {
            tv_top_title.setText(title);
        }
    }

    /** 显示返回键，点击关闭当前界面 */
    public void setBack() {
        View rl_back = findViewById(R.id.rl_back);
        if (rl_back != null) {
            rl_back.setVisibility(View.VISIBLE);
            rl_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        if (tv_right != null) {
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setText(text);
            tv_right.setOnClickListener(listener);
        }
    }

    public void setRightIv(int resId, View.OnClickListener listener) {
        ImageView iv_right = (ImageView) findViewById(R.id.iv_right);
        if (iv_right != null) {
            iv_right.setVisibility(View.VISIBLE);
            iv_right.setImageResource(resId);
            iv_right.setOnClickListener(listener);
        }
    }

    /** 获取验证码后的 60 秒倒计时：期间按钮不可点，结束或 timer.cancel() 后恢复原文字 */
    public void openTimer(TextView textView) {
        // Any countdown still running is cancelled first, so its pending ticks stop overwriting
        // the text.
        if (timer != null) {
            timer.cancel();
        }
        timer = new CodeTimer(textView, 60);
        timer.start();
    }

    /** 每秒在 TextView 上显示剩余秒数的倒计时 */
    public static class CodeTimer implements Runnable {
        /**
         * Ticks are posted to the main looper, so the TextView is only touched on the UI thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final TextView view;
        /**
         * The original button text, captured before the countdown changes it and put back by
         * restore().
         */
        private final CharSequence text;
        private int seconds;
        private long nextTick;

        CodeTimer(TextView view, int seconds) {
            this.view = view;
            this.text = view.getText();
            this.seconds = seconds;
        }

        void start() {
            view.setEnabled(false);
            view.setClickable(false);
            // The first tick runs at once, and every later tick is scheduled from this base time.
            nextTick = SystemClock.uptimeMillis();
            run();
        }

        @Override
        public void run() {
            if (seconds <= 0) {
                restore();
                return;
            }
            view.setText(seconds + "秒后重新获取");
            seconds--;
            // Scheduling from nextTick, not from the current time, keeps delays from adding up.
            // With 60: "60" shows at start and "1" after 59 seconds; the tick at 60 seconds finds
            // 0 and restores the button.
            nextTick += 1000;
            handler.postAtTime(this, nextTick);
        }

        public void cancel() {
            handler.removeCallbacks(this);
            // With seconds at 0, any later run() call restores at once instead of resuming the
            // count.
            seconds = 0;
            restore();
        }

        private void restore() {
            view.setText(text);
            view.setEnabled(true);
            view.setClickable(true);
        }
    }
}
