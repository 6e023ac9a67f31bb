/*
 * Collects a new delivery address from the form, checks it locally, then posts it as a multipart
 * form to the address insert endpoint. The region text comes from a city picker popup, and the
 * other fields come from edit texts and the checkbox. On the ok click, onClick copies every input
 * into the lxr_ fields and isdefault, judge validates those copies, and only then does submit read
 * them to build the request. The server reply is parsed on the UI thread, and a response of "200"
 * closes the screen.
 */
package com.garlaren.pintuan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlaren.pintuan.R;
import com.garlaren.pintuan.base.BaseActivity;
import com.garlaren.pintuan.gloable.Constant;
import com.garlaren.pintuan.gloable.MyApplication;
import com.garlaren.pintuan.utils.CommonUtils;
import com.garlaren.pintuan.utils.PopupUtils;
import com.garlaren.pintuan.utils.ToastUtils;
import com.garlaren.pintuan.utils.WheelView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class AddAddress extends BaseActivity {
    @ViewInject(R.id.rl_location)
    private RelativeLayout rl_location;
    @ViewInject(R.id.bt_ok)
    private Button bt_ok;
    @ViewInject(R.id.tv_location)
    private TextView tv_location;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_name)
    private EditText et_name;
    @ViewInject(R.id.et_detail_location)
    private EditText et_detail_location;
    @ViewInject(R.id.checkbox)
    private CheckBox checkBox;

    /**
     * Copies of the form taken on each ok click. judge and submit read these rather than the
     * views, so they must be filled before either runs.
     */
    private String lxr_name;
    private String lxr_phone;
    private String lxr_location;
    private String lxr_detail_location;
    private boolean isdefault = false;

    @Override
    public int setLayout() {
        return R.layout.activity_add_address;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setBack();
        setTopTitle("新增收货地址");
    }

    @Override
    public void setListener() {
        rl_location.setOnClickListener(this);
        bt_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_location:
                // The picker reports the chosen region through the three-string callback. The
                // WheelView callback is left empty here.
                PopupUtils.selectCity(this, new PopupUtils.OnFinishListener() {
                    @Override
                    public void onFinish(WheelView wv) {
                    }

                    @Override
                    public void onFinish(String province, String city, String district) {
                        // The parts are joined with no separator, so province A, city B and
                        // district C show as ABC. That same text is later sent as the area part.
                        tv_location.setText(province + city + district);
                    }
                });
                break;
            case R.id.bt_ok:
                lxr_name = et_name.getText().toString().trim();
                lxr_phone = et_phone.getText().toString().trim();
                lxr_location = tv_location.getText().toString().trim();
                lxr_detail_location = et_detail_location.getText().toString().trim();
                // Read again on every click, so unchecking the box after a failed attempt sends
                // status 0 on the next try.
                isdefault = checkBox.isChecked();
                if (judge()) {
                    submit();
                }
                break;
        }
    }

    private void submit() {
        // dialog is matched by a dismiss in each callback branch below, always run on the UI
        // thread.
        dialog();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("userId", Constant.USER_ID);
        builder.addFormDataPart("name", lxr_name);
        builder.addFormDataPart("mobile", lxr_phone);
        builder.addFormDataPart("area", lxr_location);
        builder.addFormDataPart("address", lxr_detail_location);

        // 是否设为默认地址
        if (isdefault) {
            // The default flag is sent as the text 1 or 0 in the status part.
            builder.addFormDataPart("status", "1");
        } else {
            builder.addFormDataPart("status", "0");
        }
        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder().url("http://203.0.113.10/PtService/address/insert.do").post(requestBody).build();
        // enqueue runs the call off the main thread, so both callbacks switch back with
        // runOnUiThread before touching the dialog, toasts or finish.
        MyApplication.client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        ToastUtils.show(getApplicationContext(), "地址添加失败!");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here on the network thread because string() blocks and can be
                // consumed only once. Only the resulting text is passed into the Runnable.
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        try {
                            JSONObject json = new JSONObject(result);
                            // getString throws JSONException when response or desc is absent. That
                            // lands in the catch, which shows the generic failure toast.
                            if(json.getString("response").equals("200")){
                                ToastUtils.show(getApplicationContext(), "地址添加成功!");
                                // finish returns to the previous screen. AddressManage reloads its
                                // list in onRestart, so the new entry shows up there.
                                finish();
                            }else{
                                ToastUtils.show(getApplicationContext(),json.getString("desc"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.show(getApplicationContext(), "地址添加失败!");
                        }
                    }
                });
            }
        });
    }

    /**
     * Checks the copies in the order name, phone, region, detail and stops at the first failure
     * with its own toast. For example, an empty name together with a bad phone only reports the
     * name. Returns true only when all four pass, and the phone format rule is left to
     * CommonUtils.isMobileNO.
     */
    private boolean judge() {
        if(TextUtils.isEmpty(lxr_name)){
            ToastUtils.show(getApplicationContext(),"联系人不能为空!");
        }else if(!CommonUtils.isMobileNO(lxr_phone)){
            ToastUtils.show(getApplicationContext(),"手机号格式错误!");
        }else if(TextUtils.isEmpty(lxr_location)){
            ToastUtils.show(getApplicationContext(),"所在地不能为空!");
        }else if(TextUtils.isEmpty(lxr_detail_location)){
            ToastUtils.show(getApplicationContext(),"详细地址不能为空!");
        }else{
            return true;
        }
        return false;
    }
}
