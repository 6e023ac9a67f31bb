/*
 * Second step of password recovery. It takes the new password twice, checks it locally, and posts
 * it to the reset endpoint together with the phone number handed over by ForgetPwdStepOne. onClick
 * copies both inputs into pwd1 and pwd2 before validating. resetPwd reads those fields and the
 * phone extra when it builds the form, and a response of "200" opens LoginActivity.
 */
package com.garlaren.pintuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garlaren.pintuan.R;
import com.garlaren.pintuan.base.BaseActivity;
import com.garlaren.pintuan.gloable.MyApplication;
import com.garlaren.pintuan.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用说明
 * 忘记密码步骤2
 */
public class ForgetPwdStepTwo extends BaseActivity{

private Button btn_get_password;
    private String pwd1; // 密码1
    private String pwd2; // 密码2
    private EditText editText1;
    private EditText editText2;




    @Override
    public int setLayout() {
        return R.layout.activity_forget_pwd_step_two;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setBack();
        setTopTitle("重置密码");
        // editText2 is bound to the view with id et_smscheck and supplies the repeat entry
        // compared in onClick.
        editText2 = (EditText) findViewById(R.id.et_smscheck);
        editText1 = (EditText) findViewById(R.id.editText1);
        btn_get_password = (Button) findViewById(R.id.btn_get_password);
    }

    @Override
    public void setListener() {
       btn_get_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Not trimmed, so leading or trailing spaces become part of the password and must match
        // exactly in both boxes.
        pwd1 = editText1.getText().toString();
        pwd2 = editText2.getText().toString();
        switch (v.getId()){

            // An empty first entry is rejected before the match check. For example, "abc" and "abc
            // " fail the match, while two equal non-empty strings go on to resetPwd.
            case  R.id.btn_get_password:
                // 首先判断
                if (pwd1.equals("")){
                    ToastUtils.show(getApplicationContext(),"密码不能为空!");
                }else if(!pwd2.equals(pwd1)){
                    ToastUtils.show(getApplicationContext(),"两次密码不一样!");
                }else
                {
                    resetPwd();
                }
                break;

            default:
                break;

        }
    }


    // 提交重置密码 成功之后跳转到登录页
    private void resetPwd() {
        dialog();
        // The phone extra is read from the launching intent at submit time. pwd2 is sent, and it
        // equals pwd1 once onClick has let the call through.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("mobile",getIntent().getStringExtra("phone"))
                .addFormDataPart("password",pwd2);
        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder().url("http://203.0.113.10/PtService/user/findPassword.do")
                .post(requestBody).build();
        MyApplication.client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        ToastUtils.show(getApplicationContext(),"密码重置失败!");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        try {
                            JSONObject json  = new JSONObject(result);
                            if (json.getString("response").equals("200")){
                                ToastUtils.show(getApplicationContext(),"密码重置成功!");
                                // LoginActivity is started without finishing this screen, so the
                                // recovery screens stay beneath it.
                                startActivity(new Intent(getApplicationContext(),LoginActivity.class));
                            }else{
                                ToastUtils.show(getApplicationContext(),json.getString("desc"));
                            }
                        } catch (JSONException e) {
                            // A malformed reply or a missing field ends in the generic failure
                            // toast.
                            e.printStackTrace();
                            ToastUtils.show(getApplicationContext(),"密码重置失败!");
                        }
                    }
                });

            }
        });

    }
}
