/*
 * Signs a user in with a phone number and password. The values are checked locally, then posted as
 * a multipart form through the shared OkHttp client in MyApplication, and the JSON reply decides
 * the outcome. A reply whose "response" field is "200" opens MainActivity and copies the user's
 * id, logo and nick name from "data" into static fields of Constant. Any other code shows the
 * server's "desc" text. OkHttp callbacks arrive off the main thread, so every toast and dialog
 * change is posted back with runOnUiThread.
 */
package com.garlaren.pintuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garlaren.pintuan.R;
import com.garlaren.pintuan.base.BaseActivity;
import com.garlaren.pintuan.entity.UserEntity;
import com.garlaren.pintuan.gloable.Constant;
import com.garlaren.pintuan.gloable.MyApplication;
import com.garlaren.pintuan.utils.CommonUtils;
import com.garlaren.pintuan.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private EditText et_phone;
    private EditText et_pwd;
    private ImageView iv_qq;
    private ImageView iv_weixin;
    private Button bt_login;
    private Button bt_reg;
    private TextView tv_forget_pwd;
    /**
     * phone and pwd hold the trimmed input of the latest login attempt and are overwritten on
     * every press of the login button.
     */
    private String phone;
    private String pwd;

    @Override
    public int setLayout() {
        return R.layout.activity_login;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // The default display's width in pixels is kept in the static Constant.SCREEN_WIDTH, so it
        // is set as soon as this screen is initialised.
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        Constant.SCREEN_WIDTH = width;

        et_phone = (EditText) findViewById(R.id.et_phone);
        et_pwd = (EditText) findViewById(R.id.et_password);
        iv_qq = (ImageView) findViewById(R.id.iv_qqLogin);
        iv_weixin = (ImageView) findViewById(R.id.iv_weChatLogin);
        bt_login = (Button) findViewById(R.id.btn_login);
        bt_reg = (Button) findViewById(R.id.bt_reg);
        tv_forget_pwd = (TextView) findViewById(R.id.tv_lost_password);
    }

    @Override
    public void setListener() {
        // Only these three views get this activity as click listener, and onClick dispatches on
        // their ids.
        bt_login.setOnClickListener(this);
        bt_reg.setOnClickListener(this);
        tv_forget_pwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.bt_reg:
                // intent is not declared in this class, so it is an inherited field, reused for
                // each navigation.
                intent = new Intent(LoginActivity.this, RegActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_lost_password:
                intent = new Intent(getApplicationContext(), ForgetPwdStepOne.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 登录
     **/
    private void login() {

        // Both values are trimmed, so a password made only of spaces counts as empty and is
        // rejected below.
        phone = et_phone.getText().toString().trim();
        pwd = et_pwd.getText().toString().trim();
        // The checks run in order and stop at the first failure: an invalid number shows only the
        // phone message, even when the password is also empty. Nothing is sent until both checks
        // pass.
        if (!CommonUtils.isMobileNO(phone)) {
            Toast.makeText(this, "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, "请输入您的密码", Toast.LENGTH_SHORT).show();
        } else {
            // dialog() is called just before the request, and dismiss() is called at the start of
            // the UI runnable in both callbacks.
            dialog();
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            builder.addFormDataPart("mobile", phone);
            builder.addFormDataPart("password", pwd);
            MultipartBody requestBody = builder.build();
            Request request = new Request.Builder().url("http://203.0.113.23/PtService/user/login.do").post(requestBody).build();
            // enqueue runs the call asynchronously, and OkHttp invokes this callback on a
            // background thread rather than the main thread.
            MyApplication.client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                            ToastUtils.show(getApplicationContext(), "登录失败!");
                            // On a network failure the activity is closed after the toast, so the
                            // user is not left on this screen.
                            finish();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body is read fully here, on the background thread, before switching to
                    // the UI thread. string() consumes the body, so it can be read only once.
                    final String result = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                            try {
                                JSONObject json = new JSONObject(result);
                                // Success depends only on the "response" field equalling "200". If
                                // the field is missing, a JSONException is thrown and handled by
                                // the catch below.
                                if (json.getString("response").equals("200")) {
                                    ToastUtils.show(getApplicationContext(), "登录成功!");
                                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                    // fastjson parses the "data" object into a UserEntity, and its
                                    // userId, logo and nickName become the static session values
                                    // in Constant.
                                    UserEntity userEntity = JSON.parseObject(json.getString("data"), UserEntity.class);
                                    Constant.USER_ID = userEntity.userId;
                                    Constant.USER_IMAGE = userEntity.logo;
                                    Constant.USER_NICK_NAME = userEntity.nickName;
                                    Log.i("TAG", "USER_ID=" + Constant.USER_ID);
                                } else {
                                    ToastUtils.show(getApplicationContext(), json.getString("desc"));
                                }
                            } catch (JSONException e) {
                                // A malformed reply is only logged, and no toast is shown in that
                                // case.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
    }
}
