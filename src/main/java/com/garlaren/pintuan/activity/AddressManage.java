/*
 * Lists the current user's saved addresses and either returns one to the caller or opens it for
 * editing. init reads the flage extra, binds addressList to the adapter and starts the first load.
 * getAddress refills that same list from the query endpoint, and onRestart repeats the load
 * whenever the screen comes back, for example after AddAddress or ResetAddress. The adapter and
 * the item click handler share addressList, so a list view position indexes straight into it.
 */
package com.garlaren.pintuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.garlaren.pintuan.R;
import com.garlaren.pintuan.adapter.AddressAdapter;
import com.garlaren.pintuan.base.BaseActivity;
import com.garlaren.pintuan.entity.AddressEntity;
import com.garlaren.pintuan.gloable.Constant;
import com.garlaren.pintuan.gloable.MyApplication;
import com.garlaren.pintuan.utils.ToastUtils;
import com.garlaren.pintuan.view.MyListView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class AddressManage extends BaseActivity {
    @ViewInject(R.id.list_view)
    private MyListView myListView;
    @ViewInject(R.id.bt_add)
    private Button bt_add;
    private AddressAdapter addressAdapter;
    /**
     * When true, a tap returns the entry as an activity result instead of opening the editor.
     */
    private boolean flage = false;

    /**
     * Owned here and handed to AddressAdapter by reference. Every change must be followed by
     * notifyDataSetChanged on the UI thread.
     */
    private List<AddressEntity> addressList = new ArrayList<AddressEntity>();

    @Override
    public int setLayout() {
        return R.layout.activity_address;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        flage = getIntent().getBooleanExtra("flage", false);
        setBack();
        setTopTitle("地址管理");
        addressAdapter = new AddressAdapter(this, addressList);
        myListView.setAdapter(addressAdapter);
        getAddress();
    }

    @Override
    public void setListener() {
        bt_add.setOnClickListener(this);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (flage) {
                    intent = new Intent();
                    // The cast needs AddressEntity to be Serializable, or it throws
                    // ClassCastException at runtime.
                    intent.putExtra("entity", (Serializable) addressList.get(position));
                    // Uses ProductDetail's result code constant. The caller has to match on it to
                    // read the entity extra.
                    setResult(ProductDetail.CHOICE_ADDRESS_RESULT_CODE,intent);
                    finish();
                } else {
                    intent = new Intent(AddressManage.this, ResetAddress.class);
                    intent.putExtra("entity", (Serializable) addressList.get(position));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_add:
                intent = new Intent(this, AddAddress.class);
                startActivity(intent);
                break;
        }
    }

    private void getAddress() {
        // Clearing and notifying first keeps repeated loads from onRestart from stacking
        // duplicates. It also empties the view while the request runs.
        addressList.clear();
        addressAdapter.notifyDataSetChanged();
        dialog();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("userId", Constant.USER_ID);
        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder().url("http://203.0.113.10/PtService/address/query.do").post(requestBody).build();
        MyApplication.client.newCall(request).enqueue(new okhttp3.Callback() {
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
            public void onResponse(Call call, final Response response) throws IOException {
                // Read on the network thread because string() blocks. Only the text crosses into
                // the Runnable.
                final String result = response.body().string();
                Log.i("TAG", "res=" + result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getString("response").equals("200")) {
                                // fastjson maps the data array onto AddressEntity objects. On a
                                // non-200 reply the list stays empty and the server's desc is
                                // shown instead.
                                addressList.addAll(JSON.parseArray(json.getString("data"), AddressEntity.class));
                            } else {
                                ToastUtils.show(getApplicationContext(), json.getString("desc"));
                            }
                            addressAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // A malformed reply is only logged, which leaves the list empty with
                            // no toast.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs when returning from a child screen, so additions and edits made there are fetched
     * again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getAddress();
    }
}
