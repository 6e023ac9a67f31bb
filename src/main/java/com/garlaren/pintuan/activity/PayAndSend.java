/*
 * Lets the user choose a payment type and, optionally, spend points on the current product, then
 * hands the choice back to the calling screen. init reads the product and quantity from the
 * launching intent and posts them with Constant.USER_ID to the server. A "200" JSON reply
 * overwrites the string fields for points, balance, exchange rate and deduction cap, and setData
 * then shows them. The text watcher checks typed points against those fields, and submit turns
 * them into a cash amount before finishing with ProductDetail.CHOICE_PAY_RESULT_CODE.
 */
package com.garlaren.pintuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garlaren.pintuan.R;
import com.garlaren.pintuan.base.BaseActivity;
import com.garlaren.pintuan.entity.Entity_One;
import com.garlaren.pintuan.entity.ProductEntity;
import com.garlaren.pintuan.gloable.Constant;
import com.garlaren.pintuan.gloable.MyApplication;
import com.garlaren.pintuan.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

/**
 * 类功能描述:选择支付方式和配送
 */
public class PayAndSend extends BaseActivity {
    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;
    /**
     * Starts as "balance", the same value the rb1 branch sets, so submitting without touching the
     * radio group still sends "balance".
     */
    private String pay_type = "balance";
    @ViewInject(R.id.bt_sure)
    private Button bt_sure;
    private ProductEntity entity;
    /**
     * Overwritten in init by the "number" extra, whose default is also 1; it is sent as the "nums"
     * form field.
     */
    private int number = 1;

    //返回的数据
    private String returnFood = "0";//可返积分
    /**
     * These numeric strings stay "0" until the server replies. While deduction is still "0", any
     * positive entry such as "5" fails the deduction check in the watcher and is cleared.
     */
    private String foodCoupon = "0";//余额积分
    private String balance = "0";//余额
    private String exchangeRate = "0";//兑换率
    private String deduction = "0";//抵扣积分
    @ViewInject(R.id.tv_score)
    private TextView tv_score;
    @ViewInject(R.id.et_lp)
    private EditText et_lp;
    @ViewInject(R.id.checkbox)
    private CheckBox checkbox;
    /**
     * Built in init and filled step by step: the exchange rate and return points come from the
     * server reply, and the pay type and deduction amounts are set in submit. It is then returned
     * in the result intent.
     */
    private Entity_One entity_one;
    @ViewInject(R.id.tv_can_use_score)
    private TextView tv_can_use_score;

    @Override
    public int setLayout() {
        return R.layout.activity_pay_and_send;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        entity_one = new Entity_One();
        entity = (ProductEntity) getIntent().getSerializableExtra("entity");
        number = getIntent().getIntExtra("number", 1);
        setBack();
        setTopTitle("支付配送");
        getproductBalanceFood();

    }

    private void setData() {
        tv_score.setText("剩余积分：" + foodCoupon);//剩余积分
        // Integer.parseInt requires deduction to be a whole-number string, while the cash value
        // uses float division. For example, deduction "300" with exchangeRate "100" shows 300
        // points worth 3.0.
        tv_can_use_score.setText("可用积分：" + Integer.parseInt(deduction) + "（可抵扣现金" + Float.parseFloat(deduction) / Float.parseFloat(exchangeRate) + "元）");
        et_lp.setOnClickListener(this);
    }

    @Override
    public void setListener() {
        bt_sure.setOnClickListener(this);
        et_lp.setOnClickListener(this);
        // Maps each radio id to the pay_type string sent back in submit; any other id leaves the
        // previous value.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb1:
                        pay_type = "balance";
                        break;
                    case R.id.rb2:
                        pay_type = "alipay";
                        break;
                    case R.id.rb3:
                        pay_type = "wechat";
                        break;
                    default:
                        break;
                }
            }
        });
        // Unchecking both disables the field and empties it, so submit's checkbox test and the
        // empty text agree.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_lp.setEnabled(true);
                } else {
                    et_lp.setEnabled(false);
                    et_lp.setText("");
                }
            }
        });
        et_lp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The empty-text guard keeps parseFloat away from "", including the re-entry
                // caused by the setText("") calls below.
                if (!et_lp.getText().toString().equals("")) {
                    // Checks against the deduction cap first, then against the remaining points.
                    // With deduction 200 and foodCoupon 150, an entry of 180 passes the first
                    // test, fails the second, and is cleared.
                    if (Float.parseFloat(deduction) < Float.parseFloat(et_lp.getText().toString().trim())) {
                        ToastUtils.show(getApplicationContext(), "亲，超出可用积分的额度了，请重新输入！");
                        et_lp.setText("");
                    } else {
                        if (Float.parseFloat(et_lp.getText().toString().trim()) > Float.parseFloat(foodCoupon)) {
                            ToastUtils.show(getApplicationContext(), "亲，超出剩余积分的额度了，请重新输入！");
                            et_lp.setText("");
                        }
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is handled; clicks on et_lp fall through the switch with no
        // effect.
        switch (v.getId()) {
            case R.id.bt_sure:
                submit();
                break;
        }
    }

    private void submit() {
        intent = new Intent();
        entity_one.pay_type = pay_type;
        // Points are used only when the box is checked and the field holds text; otherwise both
        // amounts are sent as "0".
        if (checkbox.isChecked() && !et_lp.getText().toString().trim().equals("")) {
            entity_one.dklp = et_lp.getText().toString().trim();
            // The cash deduction is points divided by exchange rate, stored as text. For example,
            // "250" points at rate "100" gives "2.5".
            entity_one.dkje = Float.parseFloat(et_lp.getText().toString().trim()) / Float.parseFloat(exchangeRate) + "";
            intent.putExtra("entity", entity_one);
            setResult(ProductDetail.CHOICE_PAY_RESULT_CODE, intent);
            finish();
        } else {
            intent = new Intent();
            entity_one.dkje = "0";
            entity_one.dklp = "0";
            intent.putExtra("entity", entity_one);
            setResult(ProductDetail.CHOICE_PAY_RESULT_CODE, intent);
            finish();
        }

    }

    /**
     * Shows the progress dialog before posting. Both callbacks dismiss it on the UI thread,
     * because OkHttp calls them on a background thread.
     */
    private void getproductBalanceFood() {
        dialog();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("userId", Constant.USER_ID);
        builder.addFormDataPart("productId", entity.productId);
        builder.addFormDataPart("nums", String.valueOf(number));
        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url("http://203.0.113.10/PtService/order/queryBalanceFood3.do")
                .post(requestBody)
                .build();
        MyApplication.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        ToastUtils.show(getApplicationContext(), "请求出错！");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback thread, and only the resulting string is passed
                // to the UI runnable.
                final String result = response.body().string();
                Log.i("TAG", "res=" + result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        try {
                            JSONObject json = new JSONObject(result);
                            // Only a "200" response updates the fields and the screen. Any other
                            // code leaves the "0" defaults in place and shows no message.
                            if (json.getString("response").equals("200")) {
                                returnFood = json.getString("returnFood");
                                foodCoupon = json.getString("foodCoupon");
                                balance = json.getString("balance");
                                exchangeRate = json.getString("exchangeRate");
                                deduction = json.getString("deduction");
                                // These two values are copied into the result entity so the
                                // calling screen receives them together with the user's choice.
                                entity_one.exchangeRate = exchangeRate;
                                entity_one.returnfood = returnFood;
                                setData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.show(getApplicationContext(), "请求出错！");
                        }
                    }
                });
            }
        });
    }


}
