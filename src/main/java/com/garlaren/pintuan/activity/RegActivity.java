/*
 * Registration screen: it collects a phone number, password, SMS code and an optional extra code,
 * asks the server to send an SMS code, and posts the registration form. Both actions go through
 * onClick, which copies the EditText contents into the phone, pwd, yzm and tjm fields and
 * validates them before calling getSmsCode or reg. Those two methods read the same fields to build
 * a multipart form. Each request runs asynchronously on the shared MyApplication.client, and every
 * UI update is posted back with runOnUiThread. The server replies with JSON whose "response" field
 * is "200" on success; otherwise "desc" holds the message.
 */
package com.garlaren.pintuan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garlaren.pintuan.R;
import com.garlaren.pintuan.base.BaseActivity;
import com.garlaren.pintuan.gloable.MyApplication;
import com.garlaren.pintuan.utils.CommonUtils;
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

public class RegActivity extends BaseActivity {

    @ViewInject(R.id.btn_reg)
    private Button bt_reg;

    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_password)
    private EditText et_pwd;
    @ViewInject(R.id.et_smscheck)
    private EditText et_yzm;
    @ViewInject(R.id.et_recommend)
    private EditText et_tjm;

    @ViewInject(R.id.tv_code)
    private TextView tv_getSmsCode;

    /**
     * Form values shared between onClick and the request methods: onClick writes them and reg and
     * getSmsCode read them later, so they must be set before either request runs. tjm is never
     * validated and may be sent empty.
     */
    private String phone, pwd, yzm, tjm;


    @Override
    public int setLayout() {
        return R.layout.activity_reg;
    }

    @Override
    public void init(Bundle savedInstanceState) {

        setTopTitle("注册");
        setBack();
    }

    @Override
    public void setListener() {
        // Both views route to this activity's onClick, which tells them apart by view id.
        bt_reg.setOnClickListener(this);
        tv_getSmsCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_code:

                // Only the phone is read for a code request; the other fields keep whatever the
                // last register tap stored.
                phone = et_phone.getText().toString();

                if (TextUtils.isEmpty(phone)) {

                    Toast.makeText(this, "手机号不能为空哦！请重新输入", Toast.LENGTH_SHORT).show();
                } else if (!CommonUtils.isMobileNO(phone)) {

                    Toast.makeText(this, "手机号格式不正确！请重新输入", Toast.LENGTH_SHORT).show();
                } else {
                    // The timer starts on the code view before the request goes out, so it keeps
                    // running even if the request later fails.
                    openTimer(tv_getSmsCode);
                    getSmsCode();
                }
                break;
            case R.id.btn_reg:

                // All four inputs are trimmed, so a phone made only of spaces counts as empty.
                // Checks run in the order phone empty, phone format, code, password, and only the
                // first failure is shown: a valid phone with an empty code shows the code message
                // and the password is never checked.
                phone = et_phone.getText().toString().trim();
                pwd = et_pwd.getText().toString().trim();
                yzm = et_yzm.getText().toString().trim();
                tjm = et_tjm.getText().toString().trim();

                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show(getApplicationContext(), "手机号不能为空!");
                } else if (!CommonUtils.isMobileNO(phone)) {
                    ToastUtils.show(getApplicationContext(), "手机号格式错误!");
                } else if (TextUtils.isEmpty(yzm)) {
                    ToastUtils.show(getApplicationContext(), "验证码不能为空!");
                } else if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.show(getApplicationContext(), "密码不能为空!");
                } else {
                    reg();
                    Log.i("TAG", "===============");
                }

                break;
        }
    }

    private void reg() {
        // dialog() before the call is matched by dismiss() inside both callbacks below.
        dialog();
        // The parts mobile, result, password and recordCode are filled from phone, yzm, pwd and
        // tjm.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("mobile", phone);
        builder.addFormDataPart("result", yzm);
        builder.addFormDataPart("password", pwd);
        builder.addFormDataPart("recordCode", tjm);

        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url("http://203.0.113.10/PtService/user/register.do")
                .post(requestBody)
                .build();

        // enqueue returns at once and its callbacks run on an OkHttp worker thread, which is why
        // every view and toast update below is wrapped in runOnUiThread.
        MyApplication.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                RegActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        ToastUtils.show(getApplicationContext(), "注册失败!");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() blocks while it reads the whole body and can consume it only once, so
                // it is read here, off the main thread, and kept in a final local for the
                // Runnable.
                final String result = response.body().string();
                RegActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        try {
                            JSONObject json = new JSONObject(result);
                            // getString throws JSONException if "response" or "desc" is missing,
                            // which leads to the catch and the generic failure toast. On success
                            // only a toast appears and the screen stays open.
                            if (json.getString("response").equals("200")) {
                                ToastUtils.show(getApplicationContext(), "注册成功!");
                            } else {
                                ToastUtils.show(getApplicationContext(), json.getString("desc"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.show(getApplicationContext(), "注册失败!");
                        }
                    }
                });
            }
        });
    }

    private void getSmsCode() {
        dialog();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("mobile", phone);
        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url("http://203.0.113.10/PtService/user/getCode.do")
                .post(requestBody)
                .build();

        MyApplication.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                RegActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        ToastUtils.show(getApplicationContext(), "短信发送失败!");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Same pattern as reg: the body is read on the worker thread and handled on the
                // main thread.
                final String result = response.body().string();
                RegActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getString("response").equals("200")) {
                                ToastUtils.show(getApplicationContext(), "短信发送成功!");
                            } else {
                                ToastUtils.show(getApplicationContext(), json.getString("desc"));
                            }

                        } catch (JSONException e) {
                            // Here a parse failure only prints the stack trace and shows no toast;
                            // the dialog has already been dismissed above.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }

}
