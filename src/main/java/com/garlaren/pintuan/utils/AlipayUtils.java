/*
 * Runs an Alipay payment for a prepared order string and reports the outcome. pay() hands the
 * order to the SDK's PayTask on a new thread, and the raw result string is posted back to
 * mHandler. mHandler parses the result with PayResult, shows a toast and records the outcome in
 * flag. On success or pending status it also sends an UPDATE_ORDER broadcast through mContext.
 * mHandler is created during construction and binds to that thread's looper, so the object must be
 * built on a thread that has one, normally the main thread.
 */
package com.garlaren.pintuan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.garlaren.pintuan.Aplay.PayResult;
import com.garlaren.pintuan.Aplay.SignUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class AlipayUtils {

    /**
     * Message what codes for mHandler: payment results use 1 and check results use 2.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * Holds -1 until a payment result has been handled, then 1 for success or pending and 0
     * otherwise; pay() returns whatever it holds at that moment.
     */
    private int flag = -1;





    // 获取out_trade_no, 为商户系统生成的唯一的订单号
    public   String  getOutTradeNo() {
        // The key is the 10-character month-to-second stamp plus a random int, cut to 15
        // characters: 0315142530 and 123456789 give 031514253012345, while a short or negative int
        // such as -42 leaves 0315142530-42 uncut.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
                Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, Math.min(15, key.length()));
        return key;
    }

    // 商户私钥，pkcs8格式
    public static final String RSA_PRIVATE = "";
    // 支付宝公钥
    public static final String RSA_PUBLIC = "";
    Context mContext;
    String out_trade_no;
    String realPrice;

    String  orderInfo ;
    Activity activity ;
    private Intent intent;

    /**
     * activity is what PayTask and the version toast run against; context shows the result toasts
     * and sends the broadcast.
     */
    public AlipayUtils(Activity activity, Context context, String out_trade_no, String realPrice, String  orderInfo) {
        this.mContext = context;
        this.out_trade_no = out_trade_no;
        this.realPrice = realPrice;
        this.activity=activity;
        this.orderInfo=orderInfo;
    }

    public int pay() {

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {

                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                // The raw result goes out as msg.obj, so parsing and toasts happen on mHandler's
                // thread rather than on this worker thread.
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用，所以这里返回的 flag 还不是支付结果：支付成功后由 mHandler 发出 UPDATE_ORDER 广播
        Thread payThread = new Thread(payRunnable);
        payThread.start();

        return flag;
    }

    /**
     * get the sdk version. 获取SDK版本号
     */
    public void getSDKVersion() {
        PayTask payTask = new PayTask(activity);
        String version = payTask.getVersion();
        Toast.makeText(activity, version, Toast.LENGTH_SHORT).show();
    }

    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content 待签名订单信息
     */
    public String sign(String content) {
        return SignUtils.sign(content, RSA_PRIVATE);
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    public String getSignType() {
        // Returns the literal parameter text sign_type="RSA", including the quotes.
        return "sign_type=\"RSA\"";
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    flag=0;
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                        flag=1;
                    } else {
                        // "8000"代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();
                            flag=1;
                        } else {
                            // 其他值就可以判断为支付失败
                            Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                            flag=0;
                        }
                    }
                    // Both 9000 and 8000 set flag to 1, so a payment still being confirmed also
                    // triggers the UPDATE_ORDER broadcast.
                    if (flag == 1) {
                        intent = new Intent();
                        intent.setAction("UPDATE_ORDER");
                        mContext.sendBroadcast(intent);
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // Shows whatever object came with the message, turned into text by string
                    // concatenation.
                    Toast.makeText(mContext, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

}
