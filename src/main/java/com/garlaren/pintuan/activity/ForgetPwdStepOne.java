/*
 * First step of password recovery. It asks the server to send an SMS code to the entered mobile
 * number and, once the server accepts the code, moves to ForgetPwdStepTwo with that number.
 * onClick copies both inputs into mobile and smspassword before branching, so each request uses
 * the text as it was at click time. getservicefindCode requests a code and getserviceCheckCode
 * verifies it. The timer started by openTimer on the send link is cancelled when verification gets
 * any reply or fails.
 */
package com.garlaren.pintuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garlaren.pintuan.R;
import com.garlaren.pintuan.base.BaseActivity;
import com.garlaren.pintuan.gloable.MyApplication;
import com.garlaren.pintuan.utils.MyPrint;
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
 * 忘记密码步骤1
 */
public class ForgetPwdStepOne extends BaseActivity{

    private EditText editText1;
    private Button btn_get_password;
    private EditText et_smscheck;
    private TextView tv_getcode;
    /**
     * Filled on every click. getserviceCheckCode reads these fields rather than the views, and
     * mobile is later forwarded as the phone extra.
     */
    private String mobile;
    private String smspassword;

    @Override
    public int setLayout() {
        return R.layout.activity_forget_pwd_step_one;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setBack();
        setTopTitle("忘记密码");
         et_smscheck = (EditText) findViewById(R.id.et_smscheck);
        tv_getcode = (TextView) findViewById(R.id.tv_getcode);
        editText1 = (EditText) findViewById(R.id.editText1);
        btn_get_password = (Button) findViewById(R.id.btn_get_password);
    }

    @Override
    public void setListener() {
      tv_getcode.setOnClickListener(this);
      btn_get_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read without trimming, so spaces typed into either box are sent as they are.
        mobile = editText1.getText().toString();
        smspassword = et_smscheck.getText().toString();

        switch (v.getId()){
            case R.id.tv_getcode:

                // The timer starts before the empty check, and the empty branch cancels it at
                // once. It therefore keeps running only when a send request actually goes out.
                openTimer(tv_getcode);
                // 短信验证 当手机号不能为空的时候才可以发送短信
                if (TextUtils.isEmpty(mobile)){
                    timer.cancel();
                ToastUtils.show(getApplicationContext(),"手机号不能为空");
                }else {
                    // Only the mobile number is sent. Its reply just shows a success toast or the
                    // server's desc and leaves the timer alone.
                    getservicefindCode(mobile);
                    }
                break;

            // Nothing is checked locally on this branch. An empty code or number is still sent,
            // and the server's response decides the outcome.
            case R.id.btn_get_password:
                // 先校验短信验证码，通过后再跳转
                getserviceCheckCode();
                break;
        }
    }

    // 获取验证码  需要手机号
    private  void getservicefindCode(String mobile){
        dialog();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("mobile",mobile);
        MultipartBody requestBody = builder.build();
        Request request =  new Request.Builder().url("http://203.0.113.10/PtService/user/findCode.do")
                .post(requestBody).build();
        MyApplication.client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        ToastUtils.show(getApplicationContext(),"短信发送失败!");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String result =  response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        try {
                            JSONObject json =   new JSONObject(result);
                            if (json.getString("response").equals("200")){
                                ToastUtils.show(getApplicationContext(),"短信发送成功!");
                            }else{
                                ToastUtils.show(getApplicationContext(),json.getString("desc"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.show(getApplicationContext(),"短信发送失败!");
                        }
                    }
                });

            }
        });


    }


    // 短信验证 需要输入短信验证码即可
    private  void getserviceCheckCode(){
        dialog();
        // The code is sent in the part named result, next to the mobile number from the last
        // click.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("mobile",mobile)
                .addFormDataPart("result",smspassword);
        MultipartBody requestBody = builder.build();
        Request request =  new Request.Builder().url("http://203.0.113.10/PtService/user/checkCode.do")
                .post(requestBody).build();
        MyApplication.client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        // Network failure also cancels the timer, guarded against a null timer.
                        if (timer != null) timer.cancel();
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
                        // Any reply, accepted or not, cancels the timer before the JSON is
                        // inspected.
                        if (timer != null) timer.cancel();
                        MyPrint.print("ForgetPwdStepOne","result",result);
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getString("response").equals("200")){
                                // 需要向跳转页面传额外参数
                                intent =  new Intent(getApplicationContext(),ForgetPwdStepTwo.class);
                                // StepTwo reads this phone extra as the mobile part of its reset
                                // request. This screen stays on the back stack.
                                intent.putExtra("phone",mobile);
                                startActivity(intent);
                            }else{
                                ToastUtils.show(getApplicationContext(),json.getString("desc"));
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged, so the user sees no message.
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
    }




}
