/*
 * Edit screen for one saved address, passed in as a serialized AddressEntity under the "entity"
 * extra. init stores the entity and copies it into the form. The location row opens a city picker,
 * the OK button validates the form and posts an update, and the delete button posts a removal for
 * the same addressId. Both requests run asynchronously on MyApplication.client and hand their JSON
 * reply to the main thread. A "200" reply closes the screen with finish(); anything else shows the
 * server's "desc" text. setData, resetAddress and deleteAddress all read the entity field, and
 * nothing replaces it after init.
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
import com.garlaren.pintuan.entity.AddressEntity;
import com.garlaren.pintuan.gloable.Constant;
import com.garlaren.pintuan.gloable.MyApplication;
import com.garlaren.pintuan.utils.CommonUtils;
import com.garlaren.pintuan.utils.PopupUtils;
import com.garlaren.pintuan.utils.ToastUtils;
import com.garlaren.pintuan.utils.WheelView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class ResetAddress extends BaseActivity {

    @ViewInject(R.id.et_name)
    private EditText et_name;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_detail_location)
    private EditText et_detail_location;
    @ViewInject(R.id.checkbox)
    private CheckBox checkBox;

    @ViewInject(R.id.tv_location)
    private TextView tv_location;

    @ViewInject(R.id.bt_ok)
    private Button bt_ok;
    @ViewInject(R.id.bt_delete)
    private Button bt_delete;

    /**
     * Snapshot of the form taken on each OK tap. resetAddress reads these fields rather than the
     * views, so it sends exactly what judge validated.
     */
    private String lxr_name, lxr_phone, lxr_location, lxr_detail_location;
    /**
     * Mirrors the checkbox at OK time and becomes status "1" or "0" in the update request.
     */
    private boolean isdefault = false;

    @ViewInject(R.id.rl_location)
    private RelativeLayout rl_location;

    /**
     * The address being edited; its addressId identifies the record for both update and delete.
     */
    private AddressEntity entity;

    @Override
    public int setLayout() {
        return R.layout.activity_reset_address;
    }

    @Override
    public void init(Bundle savedInstanceState) {

        setBack();
        setTopTitle("修改收货地址");

        // This must run before setData, which dereferences entity; getSerializableExtra gives null
        // when the extra is absent.
        entity = (AddressEntity) getIntent().getSerializableExtra("entity");

        setData();
    }

    @Override
    public void setListener() {
        rl_location.setOnClickListener(this);
        bt_ok.setOnClickListener(this);
        bt_delete.setOnClickListener(this);
    }

    private void setData(){
        et_name.setText(entity.name);
        et_phone.setText(entity.mobile);
        et_detail_location.setText(entity.address);
        tv_location.setText(entity.area);
        // A status of "1" checks the box and any other value unchecks it, matching the "1"/"0"
        // that resetAddress sends back.
        if(entity.status.equals("1")){
            checkBox.setChecked(true);
        }else{
            checkBox.setChecked(false);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_location:

                // The picker can report either a WheelView or three strings; only the string
                // callback does anything.
                PopupUtils.selectCity(this, new PopupUtils.OnFinishListener() {
                    @Override
                    public void onFinish(WheelView wheelView) {

                    }

                    @Override
                    public void onFinish(String province, String city, String district) {
                        // The parts are joined with no separator: province "A", city "B" and
                        // district "C" give "ABC", which is later sent as area.
                        ResetAddress.this.tv_location.setText(province + city + district);
                    }
                });
                break;
            case R.id.bt_ok:

                // Values are read and trimmed here so that judge and resetAddress see the same
                // snapshot.
                lxr_name = et_name.getText().toString().trim();
                lxr_phone = et_phone.getText().toString().trim();
                lxr_location = tv_location.getText().toString().trim();
                lxr_detail_location = et_detail_location.getText().toString().trim();
                isdefault = checkBox.isChecked();

                if (judge()) {
                    resetAddress();
                }
                break;
            case R.id.bt_delete:
                // Delete runs as soon as the button is tapped and sends only addressId; the edited
                // form fields are not read.
                deleteAddress();
                break;
        }
    }

    private void  deleteAddress(){
        // dialog() is matched by dismiss() in each main-thread callback.
        dialog();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("addressId", entity.addressId);
        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url("http://203.0.113.10/PtService/address/remove.do")
                .post(requestBody)
                .build();
        MyApplication.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ResetAddress.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        ToastUtils.show(getApplicationContext(),"地址删除失败!");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() blocks and consumes the body, so it is read on the OkHttp thread and
                // passed into the Runnable as a final local.
                final String result = response.body().string();
                ResetAddress.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getString("response").equals("200")) {
                                ToastUtils.show(getApplicationContext(),"地址删除成功!");
                                // Success closes this screen; a non-200 reply keeps it open and
                                // shows the server's desc text.
                                finish();
                            }else{
                                ToastUtils.show(getApplicationContext(),json.getString("desc"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.show(getApplicationContext(), "地址删除失败!");
                        }
                    }
                });
            }
        });

    }

    private void resetAddress() {
        dialog();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The update sends the whole address, not only changed fields: userId from
        // Constant.USER_ID, the four form values and the original addressId.
        builder.addFormDataPart("userId", Constant.USER_ID);
        builder.addFormDataPart("name", lxr_name);
        builder.addFormDataPart("mobile",lxr_phone);
        builder.addFormDataPart("area", lxr_location);
        builder.addFormDataPart("address", lxr_detail_location);
        builder.addFormDataPart("addressId", entity.addressId);
        // The boolean becomes the same "1"/"0" status string that setData reads.
        if(isdefault){
            builder.addFormDataPart("status", "1");
        }else{
            builder.addFormDataPart("status", "0");
        }

        MultipartBody requestBody = builder.build();

        Request request = new Request.Builder()
                .url("http://203.0.113.10/PtService/address/update.do")
                .post(requestBody)
                .build();
        // Callbacks arrive on an OkHttp worker thread, so UI changes are posted with
        // runOnUiThread.
        MyApplication.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                ResetAddress.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        ToastUtils.show(getApplicationContext(), "地址修改失败!");
                    }
                });


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                ResetAddress.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        try {
                            JSONObject json = new JSONObject(result);
                            // A missing "response" or "desc" key throws JSONException and ends in
                            // the generic failure toast.
                            if (json.getString("response").equals("200")) {
                                ToastUtils.show(getApplicationContext(), "地址修改成功!");
                                finish();
                            } else {
                                ToastUtils.show(getApplicationContext(), json.getString("desc"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.show(getApplicationContext(), "地址修改失败!");
                        }
                    }
                });

            }
        });
    }

    // Shows a hint for the first invalid field; returns true when all fields are valid
    private boolean judge() {

        // Checks run top to bottom and stop at the first failure. The phone has no separate empty
        // check; an empty phone goes straight to isMobileNO. Example: a filled name with phone
        // "123" shows the phone-format hint, and the location fields are not checked.
        if (TextUtils.isEmpty(lxr_name)) {
            ToastUtils.show(getApplicationContext(), "联系人不能为空!");
        } else if (!CommonUtils.isMobileNO(lxr_phone)) {
            ToastUtils.show(getApplicationContext(), "手机号格式错误!");
        } else if (TextUtils.isEmpty(lxr_location)) {
            ToastUtils.show(getApplicationContext(), "所在地不能为空!");
        } else if (TextUtils.isEmpty(lxr_detail_location)) {
            ToastUtils.show(getApplicationContext(), "详细地址不能为空!");
        } else {
            return true;
        }
        return false;
    }
}
