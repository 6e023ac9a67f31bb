/*
 * Shows an unpaid order and lets the user pay it with the payment method stored on the order. init
 * reads the OrderManageEntity passed under "entity", getOrderDetailData fetches its items, and
 * setData fills the views and sets pay_type, which decides what the confirm button does. Alipay
 * orders fetch an order string from the server and hand it to the Alipay SDK on a worker thread,
 * and the result comes back through mHandler. Balance orders are charged by one server call. Both
 * payment paths end by opening OrderComplete with the order number, paid amount and a success
 * flag, then finishing this screen.
 */
package com.garlaren.pintuan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.garlaren.pintuan.Aplay.AuthResult;
import com.garlaren.pintuan.Aplay.PayResult;
import com.garlaren.pintuan.R;
import com.garlaren.pintuan.base.BaseActivity;
import com.garlaren.pintuan.entity.Entity_One;
import com.garlaren.pintuan.entity.OrderDetailEntity;
import com.garlaren.pintuan.entity.OrderManageEntity;
import com.garlaren.pintuan.gloable.MyApplication;
import com.garlaren.pintuan.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

/**
* @描述 待支付
*/
public class OrdertDetailUnPay extends BaseActivity {
    public static int CHOICE_ADDRESS_REQUEST_CODE = 1;
    public static int CHOICE_ADDRESS_RESULT_CODE = 2;

    public static int CHOICE_PAY_REQUEST_CODE = 3;
    public static int CHOICE_PAY_RESULT_CODE = 4;
    @ViewInject(R.id.rl_choice_address)
    private RelativeLayout rl_choice_address;
    @ViewInject(R.id.iv_photo)
    private ImageView iv_photo;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_loc)
    private TextView tv_address;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;

    @ViewInject(R.id.rl_pay)
    private RelativeLayout rl_pay;
    @ViewInject(R.id.tv_pay)
    private TextView tv_pay;

    @ViewInject(R.id.rl_time)
    private RelativeLayout rl_time;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;

    @ViewInject(R.id.et_fpxx)
    private EditText et_fpxx;
    @ViewInject(R.id.et_gsjly)
    private EditText et_gsjly;
    @ViewInject(R.id.tv_pd_name)
    private TextView tv_pd_name;
    @ViewInject(R.id.tv_number)
    private TextView tv_number;

    @ViewInject(R.id.tv_zj)
    private TextView tv_zj;
    @ViewInject(R.id.tv_jfdk)
    private TextView tv_jfdk;
    @ViewInject(R.id.tv_js)
    private TextView tv_js;
    @ViewInject(R.id.tv_finalMoney)
    private TextView tv_finalMoney;


    @ViewInject(R.id.tv_total_number)
    private TextView tv_total_number;
    @ViewInject(R.id.tv_total_money)
    private TextView tv_total_money;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    @ViewInject(R.id.tv_unit)
    private TextView tv_unit;
    @ViewInject(R.id.bt_ok)
    private Button bt_ok;

    private String type = "product";
    /**
     * Set only by setData from entity.payment. It stays empty until the item query succeeds, so
     * bt_ok does nothing before then.
     */
    public String pay_type = "";
    private String order_number = "";
    /**
     * Order summary from the launching Intent. Its orderNo and realPrice are sent to both payment
     * endpoints and forwarded to OrderComplete.
     */
    private OrderManageEntity entity;
    private Entity_One entity_one;
    private OrderDetailEntity orderDetailEntity;
    private List<OrderDetailEntity> orderDetailEntityList = new ArrayList<>();

    private float price = 0;
    private int totalNumber = 1;
    private int mywhich = 0;

    @Override
    public int setLayout() {
        return R.layout.activity_order_unpay_detail;
    }

    /**
     * Reads entity before getOrderDetailData, because that request posts entity.orderId.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        setBack();
        setTopTitle("订单详情");
        entity = (OrderManageEntity) getIntent().getSerializableExtra("entity");
        getOrderDetailData();
    }

    /**
     * Combines the order summary (contact data, shipping time, totals, invoice and remark) with
     * the first item (logo, name, quantity, unit price and unit). It runs only after a successful
     * item query.
     */
    private void setData() {
        tv_name.setText(entity.userName);
        tv_address.setText(entity.address);
        tv_phone.setText(entity.mobile);
        tv_time.setText(entity.shippingTime);
        MyApplication.GlideManage(getApplicationContext(), orderDetailEntity.logo, iv_photo);
        tv_pd_name.setText(orderDetailEntity.productName);
        tv_number.setText(orderDetailEntity.nums);
        tv_price.setText(orderDetailEntity.price);
        tv_total_number.setText("数量：" + orderDetailEntity.nums);
        // The points deduction is the difference between the list total and the amount actually
        // paid, both parsed as floats. For example, a totalPrice of "100" and a realPrice of
        // "85.5" show ￥14.5.
        tv_jfdk.setText("积分抵扣：￥"+(Float.parseFloat(entity.totalPrice)-Float.parseFloat(entity.realPrice)));
        tv_total_money.setText("￥" + entity.totalPrice);
        tv_finalMoney.setText("实付金额：" + entity.realPrice);
        tv_unit.setText(orderDetailEntity.unit);

        // The invoice and remark fields are pre-filled from the order; no payment request here
        // reads their edited text.
        et_fpxx.setText(entity.invoice);
        et_gsjly.setText(entity.remark);


        // A payment value matching none of the cases leaves pay_type empty, so the confirm button
        // has no effect for that order.
        switch (entity.payment) {

            case "alipay":
                tv_pay.setText("支付宝");
                pay_type = "alipay";

                break;

            case "wechat":
                tv_pay.setText("微信支付");
                pay_type = "wechat";
                break;
            case "balance":
                tv_pay.setText("余额支付");
                pay_type = "balance";
                break;
        }
    }

    @Override
    public void setListener() {
        bt_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bt_ok:
                // Dispatches on the method chosen when the order was created: alipay goes through
                // the server and then the SDK, balance is charged directly, and wechat has no
                // action.
                switch (pay_type) {
                    case "alipay":
                        updatatoPay();
                        break;
                    case "wechat":
                        break;
                    case "balance":
                        updateFoodtobalance();
                        break;
                }
                break;


        }
    }

    /**
     * Same item query as the paid-order screen. It posts orderId, and on "200" it keeps the first
     * parsed OrderDetailEntity and calls setData. Failures and other codes only dismiss the
     * dialog.
     */
    private void getOrderDetailData() {
        orderDetailEntityList.clear();
        dialog();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);// 表单类型
        builder.addFormDataPart("orderId", entity.orderId);
        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder().url("http://203.0.113.10/PtService/order/queryItem.do").post(requestBody).build();
        MyApplication.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                Log.i("main", "res=" + result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getString("response").equals("200")) {
                                orderDetailEntityList = JSON.parseArray(json.getString("data"), OrderDetailEntity.class);
                                orderDetailEntity = orderDetailEntityList.get(0);
                                setData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks toPay for the payment string of this order, sending orderNo as out_trade_no and
     * realPrice as total_fee. On "200" the data field is passed unchanged to alipay. Any other
     * code, or a network failure, just dismisses the dialog and leaves the user on this screen.
     */
    private void updatatoPay() {
        dialog();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);// 表单类型
        builder.addFormDataPart("out_trade_no",entity.orderNo);
        builder.addFormDataPart("total_fee",entity.realPrice);
        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder().url("http://203.0.113.10/PtService/order/toPay.do").post(requestBody).build();
        MyApplication.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read on OkHttp's thread since string() blocks; parsing and the SDK hand-off
                // happen only after switching to the UI thread.
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getString("response").equals("200")) {
                                Log.i("main", "ordeinf999=" + json.getString("data"));
                                alipay(json.getString("data"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Message codes that tell handleMessage what msg.obj holds: a String result for payment, or a
     * Map for authorisation.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Created in a field initializer, so the no-argument Handler binds to the looper of the thread
     * constructing the activity, the main thread. This is how the SDK result from payThread
     * reaches the UI.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    intent = new Intent(OrdertDetailUnPay.this,OrderComplete.class);
                    intent.putExtra("order_number",entity.orderNo);
                    intent.putExtra("realPrice",entity.realPrice);
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(OrdertDetailUnPay.this, "支付成功", Toast.LENGTH_SHORT).show();
                        intent.putExtra("flag",true);
                    } else {
                        Toast.makeText(OrdertDetailUnPay.this, "支付失败", Toast.LENGTH_SHORT).show();
                        intent.putExtra("flag",false);
                    }
                    startActivity(intent);
                    // Finishing here removes the unpaid screen, so Back from OrderComplete does
                    // not return to it.
                    finish();
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    String resultCode = authResult.getResultCode();
                    // 判断resultStatus 为“9000”且result_code 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(resultCode, "200")) {
                        Toast.makeText(OrdertDetailUnPay.this, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(OrdertDetailUnPay.this, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    //调用支付宝支付
    private void alipay(final String orderInfo) {
        // PayTask.pay blocks until the payment flow returns, so it runs on its own thread. The raw
        // result string is posted to mHandler tagged SDK_PAY_FLAG instead of touching views from
        // that thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(OrdertDetailUnPay.this);
                String result = alipay.pay(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * Charges the order through toBalance2 with the same out_trade_no and total_fee fields as the
     * Alipay path. A "200" reply opens OrderComplete with flag true. Any other code first toasts
     * the server's "desc" text and then opens OrderComplete with flag false. Both branches finish
     * this screen, while a network failure or an unparsable reply only dismisses the dialog and
     * keeps the screen open.
     */
    private void updateFoodtobalance(){
        dialog();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);// 表单类型
        builder.addFormDataPart("out_trade_no",entity.orderNo);
        builder.addFormDataPart("total_fee",entity.realPrice);
        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder().url("http://203.0.113.10/PtService/order/toBalance2.do").post(requestBody).build();
        MyApplication.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getString("response").equals("200")) {
                                intent = new Intent(OrdertDetailUnPay.this,OrderComplete.class);
                                intent.putExtra("order_number",entity.orderNo);
                                intent.putExtra("realPrice",entity.realPrice);
                                intent.putExtra("flag",true);
                                startActivity(intent);
                                finish();
                            }else {
                                ToastUtils.show(getApplicationContext(),json.getString("desc"));
                                intent = new Intent(OrdertDetailUnPay.this,OrderComplete.class);
                                intent.putExtra("order_number",entity.orderNo);
                                intent.putExtra("realPrice",entity.realPrice);
                                intent.putExtra("flag",false);
                                startActivity(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

}
