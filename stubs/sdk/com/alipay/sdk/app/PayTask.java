/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no public Maven registry
 * serves. It never contacts Alipay: pay() answers "user cancelled" (6001), so the app shows an
 * unpaid order. Only a test may make it answer "paid" (9000), by calling answerPaidForTest(true).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean answerPaid = false;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: true makes pay() answer 9000 (paid), false (the default) 6001 (cancelled). */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /**
     * Like the real SDK, returns "resultStatus={..};result={..};memo={..}". Call it off the main
     * thread, as the real one must be.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (answerPaid) {
            return "resultStatus={9000};result={" + orderInfo + "&success=\"true\"};memo={}";
        }
        return "resultStatus={6001};result={};memo={用户中途取消}";
    }

    public String getVersion() {
        return "stand-in";
    }
}
