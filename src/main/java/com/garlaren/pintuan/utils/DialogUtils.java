/*
 * Builds two title-less dialogs from layouts: a message prompt with two buttons and a
 * payment-method picker. Both go through create for the shared window setup. Each button dismisses
 * its dialog before calling the caller's listener, so the listener can open another dialog without
 * the first staying on screen. Tapping outside closes either dialog with no callback at all.
 */
package com.garlaren.pintuan.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garlaren.pintuan.R;

/**
 * 提示框和选择支付方式的对话框。
 */
public class DialogUtils {

    /** 显示客服电话，onCancel 一侧的按钮是“呼叫” */
    private static final String TYPE_CALL = "2";

    /**
     * Prompt callbacks; both receive the dialog's own content text, so one listener can serve
     * several prompts.
     */
    public interface onDialogClickListener {
        void onCommit(View v, String content);

        void onCancel(View v, String content);
    }

    /**
     * Payment picker callbacks. onCommit receives one of the three payment codes and is only
     * called once a choice has been made.
     */
    public interface onDialogClickListeners {
        void onCommit(View v, String payType);

        void onCancel(View v);
    }

    /**
     * 提示框：标题（为空时不显示）、内容和两个按钮。两个按钮都先关闭对话框，再把内容交给监听。
     * type "2"（客服电话）：bt_dialog_cancel 显示“呼叫”并回调 onCancel，bt_dialog_commit 显示“取消”；
     * 其他 type：bt_dialog_cancel “取消” → onCancel，bt_dialog_commit “确定” → onCommit。
     */
    public static void show(Context context, String title, final String content, String type,
                            final onDialogClickListener listener) {
        final Dialog dialog = create(context, R.layout.dialog_common);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_dialog_content);
        Button bt_cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        Button bt_commit = (Button) dialog.findViewById(R.id.bt_dialog_commit);

        // A null or empty title hides the title view, so the content sits at the top.
        if (TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setText(title);
        }
        tv_content.setText(content);
        // Only the labels change; the callbacks are wired the same way for every type, so in call
        // mode the caller dials from onCancel.
        if (TYPE_CALL.equals(type)) {
            bt_cancel.setText("呼叫");
            bt_commit.setText("取消");
        }
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The listener is called directly, so every caller must pass a non-null one.
                listener.onCancel(v, content);
            }
        });
        bt_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onCommit(v, content);
            }
        });
        dialog.show();
    }

    /**
     * 选择支付方式：支付宝 "alipay"、余额 "balance"、微信 "wechat"，预选 payment；
     * 确定时把选中的方式交给 onCommit，没选时提示并留在对话框。
     */
    public static void showPay(final Context context, String payment, final onDialogClickListeners listener) {
        final Dialog dialog = create(context, R.layout.dialog_pay);
        final RadioGroup rg_pay = (RadioGroup) dialog.findViewById(R.id.rg_pay);
        // An unknown or null payment leaves nothing checked, and the user must then pick one
        // before commit goes through.
        if ("alipay".equals(payment)) {
            rg_pay.check(R.id.rb_pay_alipay);
        } else if ("balance".equals(payment)) {
            rg_pay.check(R.id.rb_pay_balance);
        } else if ("wechat".equals(payment)) {
            rg_pay.check(R.id.rb_pay_wechat);
        }
        dialog.findViewById(R.id.bt_pay_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onCancel(v);
            }
        });
        dialog.findViewById(R.id.bt_pay_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String payType;
                // Maps the checked radio id back to its payment code; when nothing is checked the
                // id is -1, which falls to default.
                switch (rg_pay.getCheckedRadioButtonId()) {
                    case R.id.rb_pay_alipay:
                        payType = "alipay";
                        break;
                    case R.id.rb_pay_balance:
                        payType = "balance";
                        break;
                    case R.id.rb_pay_wechat:
                        payType = "wechat";
                        break;
                    default:
                        // Returns before dismiss, so the dialog stays open until a choice is made.
                        ToastUtils.show(context, "请选择支付方式");
                        return;
                }
                dialog.dismiss();
                listener.onCommit(v, payType);
            }
        });
        dialog.show();
    }

    private static Dialog create(Context context, int layout) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // Touching outside dismisses the dialog without any listener call, unlike the buttons.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
