/*
 * Shows the details of an order that has already been paid for. It reads the OrderManageEntity
 * passed in the launching Intent under "entity", posts its orderId to the order-item endpoint, and
 * fills the screen from the first returned item together with the order summary. The request runs
 * on OkHttp's background thread, and every view update is pushed back with runOnUiThread. The two
 * buttons either offer a phone call to the number in the phone string resource or open WuLiu with
 * the order number. setData reads orderDetailEntity, so it may only run after the item has
 * arrived.
 */
package com.garlaren.pintuan.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garlaren.pintuan.R;
import com.garlaren.pintuan.base.BaseActivity;
import com.garlaren.pintuan.entity.OrderDetailEntity;
import com.garlaren.pintuan.entity.OrderManageEntity;
import com.garlaren.pintuan.gloable.MyApplication;
import com.garlaren.pintuan.utils.DialogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class OrderDetailPay extends BaseActivity{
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

    @ViewInject(R.id.tv_pd_name)
    private TextView tv_pd_name;
    @ViewInject(R.id.tv_number)
    private TextView tv_number;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    @ViewInject(R.id.tv_total_number)
    private TextView tv_total_number;
    @ViewInject(R.id.tv_total_money)
    private TextView tv_total_money;
    @ViewInject(R.id.tv_unit)
    private TextView tv_unit;
    @ViewInject(R.id.tv_order_state)
    private TextView tv_order_state;
    @ViewInject(R.id.tv_orderNumber)
    private TextView tv_orderNumber;
    @ViewInject(R.id.tv_createTime)
    private TextView tv_createTime;

    @ViewInject(R.id.tv_payTime)
    private TextView tv_payTime;

    @ViewInject(R.id.bt_kefu)
    private Button bt_kefu;
    @ViewInject(R.id.bt_wuLiu)
    private Button bt_wuLiu;

    /**
     * Order summary handed in by the caller. setData, the item request and the WuLiu button all
     * read it, so init fills it before anything else runs.
     */
    private OrderManageEntity orderManageEntity;
    /**
     * First item of the last successful query; it stays null until a "200" response has been
     * parsed.
     */
    private OrderDetailEntity orderDetailEntity;

    private List<OrderDetailEntity> orderDetailEntityList = new ArrayList<>();
    /**
     * Label shown for the order state. It keeps its previous value, which starts as empty, when
     * the status code matches no case.
     */
    private String payStatus = "";


    @Override
    public int setLayout() {
        return R.layout.activity_order_detail_pay;
    }

    /**
     * Reads the order before calling getOrderDetailData, which needs its orderId. The views stay
     * unfilled until the response comes back.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        orderManageEntity = (OrderManageEntity) getIntent().getSerializableExtra("entity");
        setBack();
        setTopTitle("订单详情");
        getOrderDetailData();
    }

    /**
     * Fills the views from two sources. Contact data, photo, total, order number and times come
     * from orderManageEntity; product name, quantity, unit price and unit come from
     * orderDetailEntity. It is called only from the success branch of the request, on the UI
     * thread.
     */
    private void setData(){
        tv_name.setText(orderManageEntity.userName);
        tv_address.setText(orderManageEntity.address);
        tv_phone.setText(orderManageEntity.mobile);
        MyApplication.GlideManage(getApplicationContext(),orderManageEntity.picture,iv_photo);
        tv_pd_name.setText(orderDetailEntity.productName);
        tv_number.setText(orderDetailEntity.nums);
        tv_price.setText("￥"+orderDetailEntity.price);
        tv_total_number.setText("数量："+orderDetailEntity.nums);
        tv_unit.setText(orderDetailEntity.unit);
        tv_total_money.setText("￥"+orderManageEntity.totalPrice);
        tv_orderNumber.setText("订单编号："+orderManageEntity.orderNo);
        tv_createTime.setText("创建时间："+orderManageEntity.createTime);
        tv_payTime.setText("付款时间："+orderManageEntity.payTime);
        // Maps the status code to a label: 3 is pending shipment, 2 and 7 are both pending
        // receipt, 11 is completed, 14 is group not formed, and 12, 15, 17 and 19 share
        // refund/after-sale. Any other code leaves payStatus unchanged, so a first display shows
        // an empty state.
        switch (orderManageEntity.payStatus){
            case "3":
                payStatus = "待发货";
                break;
            case "2":
                payStatus = "待收货";
                break;
            case "7":
                payStatus = "待收货";
                break;
            case "11":
                payStatus = "已完成";
                break;
            case "14":
                payStatus = "未成团";
                break;
            case "12":
            case "17":
            case "15":
            case "19":
                payStatus = "退款/售后";
                break;

        }
        tv_order_state.setText(payStatus);

    }

    @Override
    public void setListener() {
        bt_kefu.setOnClickListener(this);
        bt_wuLiu.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // bt_kefu opens the call dialog with the number from the phone string resource. bt_wuLiu
        // hands orderNo to WuLiu under the key "orderNumber".
        switch (v.getId()){
            case R.id.bt_kefu:
                showMyDialog(getResources().getString(R.string.phone));
                break;
            case R.id.bt_wuLiu:
                intent = new Intent(this,WuLiu.class);
                intent.putExtra("orderNumber",orderManageEntity.orderNo);
                startActivity(intent);
                break;

        }
    }


    /**
     * Posts orderId as a multipart form to the item query. On a "200" response it parses the
     * "data" array into OrderDetailEntity objects and shows only the first. A network failure or
     * any other response code just dismisses the dialog and leaves the views empty, and malformed
     * JSON is printed and ignored.
     */
    private void getOrderDetailData(){
        orderDetailEntityList.clear();
        dialog();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);// 表单类型
        builder.addFormDataPart("orderId",orderManageEntity.orderId);
        MultipartBody requestBody = builder.build();
        Request request=new Request.Builder().url("http://203.0.113.10/PtService/order/queryItem.do").post(requestBody).build();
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
                // The body is read here on OkHttp's thread because string() blocks; only the
                // finished string is passed into the UI runnable.
                final String result = response.body().string();
                Log.i("main","res="+result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getString("response").equals("200")){
                                // Replaces the list that was cleared at the start of the request
                                // rather than appending to it.
                                orderDetailEntityList = JSON.parseArray(json.getString("data"),OrderDetailEntity.class);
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
     * Shows a dialog with the number as its message. Its cancel callback, not commit, places the
     * call: ACTION_CALL is started only when CALL_PHONE is already granted, and otherwise the tap
     * does nothing.
     */
    private void showMyDialog(final String phone) {
        DialogUtils.show(OrderDetailPay.this, "", phone, "2", new DialogUtils.onDialogClickListener() {
            @Override
            public void onCommit(View view, String s) {

            }

            @Override
            public void onCancel(View view, String s) {
                Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
                if (ActivityCompat.checkSelfPermission(OrderDetailPay.this,
                        Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                }
            }
        });
    }
}
