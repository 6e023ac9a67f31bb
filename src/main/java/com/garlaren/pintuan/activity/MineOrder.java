/*
 * Shows the current user's orders in a five-tab list with pull-to-refresh and load-more paging.
 * The starting tab comes from the intent's state extra. Each tab sets a payStatus code and the
 * static type, and picks one of three order endpoints. All three loaders share the pages counter
 * and the data list behind the adapter: page 0 clears the list and later pages append to it. While
 * the screen is started, an UPDATE_ORDER broadcast reloads the current tab from page 0, and each
 * handled response copies type into the adapter so rows render for the active tab.
 */
package com.garlaren.pintuan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.garlaren.pintuan.R;
import com.garlaren.pintuan.adapter.OrderManageAdapter;
import com.garlaren.pintuan.base.BaseActivity;
import com.garlaren.pintuan.entity.OrderManageEntity;
import com.garlaren.pintuan.gloable.Constant;
import com.garlaren.pintuan.gloable.MyApplication;
import com.garlaren.pintuan.view.PullToRefreshLayout;
import com.garlaren.pintuan.view.PullableListView;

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

public class MineOrder extends BaseActivity {
    /**
     * payStatus form value sent with every order request; it stays "0" for the first tab, and the
     * other tabs set "1", "14", "11" or "2".
     */
    private String ordr_state="0";
    /**
     * Zero-based page index sent as the pages form field; 0 makes the next load clear the list
     * first, and load-more raises it by one.
     */
    private int pages=0;
    /**
     * Static, so shared by every instance. A value of 1 routes reloads to
     * getReceverSendwDataFromNet, 4 routes them to getDataTuiKuanAndShouHou, and any other value
     * routes them to getData; it is copied into OrderManageAdapter.type whenever a response is
     * handled.
     */
    public static int type=0;
    /**
     * One-based tab index chosen in init, used both for the radio child (postion - 1) and for the
     * red indicator.
     */
    private int postion;
    private  OrderManageAdapter adapter;
    /**
     * Backing list given to the adapter; it is changed in place and never replaced, so the adapter
     * keeps seeing the same list.
     */
    private List<OrderManageEntity> data =new ArrayList<>();
    /**
     * Holds only the page just parsed before it is appended to data; cleared at the start of each
     * load.
     */
    private List<OrderManageEntity> Tempdata =new ArrayList<>();

    @ViewInject(R.id.radioGroup)
    private RadioGroup myRadioGroup;
    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout ptl;
    @ViewInject(R.id.rfList)
    private  PullableListView listView;

    @ViewInject(R.id.rb1)
    private RadioButton radioButton1;
    @ViewInject(R.id.rb2)
    private RadioButton radioButton2;
    @ViewInject(R.id.rb3)
    private RadioButton radioButton3;
    @ViewInject(R.id.rb4)
    private RadioButton radioButton4;
    @ViewInject(R.id.rb5)
    private RadioButton radioButton5;

    /**
     * Indicator strips under the five tabs; setAllTransparent paints at most one of them red.
     */
    @ViewInject(R.id.v1)
    private View view1;
    @ViewInject(R.id.v2)
    private View view2;
    @ViewInject(R.id.v3)
    private View view3;
    @ViewInject(R.id.v4)
    private View view4;
    @ViewInject(R.id.v5)
    private View view5;

    @Override
    public int setLayout() {
        return R.layout.activity_mine_order;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setTopTitle("拼团直购");
        setBack();
        adapter=new OrderManageAdapter(this,data);
        listView.setAdapter(adapter);

        // A missing state extra defaults to 1, the first tab. Codes 1 and 3 to 6 map to tabs 1 to
        // 5; for example, state 4 gives postion 3, payStatus "14", type 2 and a getData call for
        // page 0.
        switch (getIntent().getIntExtra("state",1)){
            case 1:
                // ordr_state is not set here, so the first tab relies on the field's initial "0".
                postion = 1;
                type=0;
                getData("");break;//全部
            case 3:
                postion=2;
                ordr_state="1";
                type=1;
                getReceverSendwDataFromNet("");
                break;//待领货
            case 4:
                postion=3;
                setAllTransparent(3);
                ordr_state="14";
                type=2;
                getData("");
                break;//待发货
            case 5:
                postion=4;
                setAllTransparent(4);
                ordr_state="11";
                type=3;
                getData("");
                break;//待收货
            case 6:
                postion=5;
                setAllTransparent(5);
                ordr_state="2";
                type=4;
                getDataTuiKuanAndShouHou("");
                break;//退款售后
        }
        ((RadioButton) myRadioGroup.getChildAt(postion - 1)).setChecked(true);
        // Also colours the indicator for cases 1 and 3, which do not call setAllTransparent inside
        // the switch.
        setAllTransparent(postion);
    }

    @Override
    public void setListener() {
        myRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every tab switch restarts paging, so the loader clears the previous tab's rows
                // before appending new ones.
                pages=0;
                switch (checkedId) {
                    case R.id.rb1:
                        setAllTransparent(1);
                        ordr_state="0";
                        type=0;
                        getData("");

                        break;//全部
                    case R.id.rb2:
                        setAllTransparent(2);
                        ordr_state="1";
                        type=1;
                        getReceverSendwDataFromNet("");
                        break;//待领货
                    case R.id.rb3:
                        setAllTransparent(3);
                        ordr_state="14";
                        type=2;
                        getData("");
                        break;//待发货
                    case R.id.rb4:
                        setAllTransparent(4);
                        ordr_state="11";
                        type=3;
                        getData("");
                        break;//待收货
                    case R.id.rb5:
                        setAllTransparent(5);
                        ordr_state="2";
                        type=4;
                        getDataTuiKuanAndShouHou("");
                        break;//退款售后
                }
            }
        });
        ptl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // The reload runs 3000 ms after the pull; refreshFinish is reported as soon as the
                // request is queued, not when its response arrives.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        pages=0;
                        // Passing "refresh" keeps the loaders from calling dialog(), and the
                        // reload goes to the endpoint that matches the current type.
                        if(type==1)
                        getReceverSendwDataFromNet("refresh");
                        else if (type==4)getDataTuiKuanAndShouHou("refresh");
                        else getData("refresh");
                        ptl.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                };
                handler.sendEmptyMessageDelayed(0, 3000);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Advances to the next page, and the loader keeps the existing rows; for
                        // example, after two load-mores pages is 2 and the list holds pages 0, 1
                        // and 2 in order.
                        pages++;
                        if(type==1)
                            getReceverSendwDataFromNet("refresh");
                        else if (type==4)getDataTuiKuanAndShouHou("refresh");
                        else getData("refresh");
                        ptl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                };
                handler.sendEmptyMessageDelayed(0, 3000);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Clears all five indicators first so only one stays red; a postion outside 1 to 5 leaves all
     * of them transparent. The parameter shadows the postion field.
     */
    private void setAllTransparent(int postion) {
        view1.setBackgroundColor(getResources().getColor(R.color.transparent));
        view2.setBackgroundColor(getResources().getColor(R.color.transparent));
        view3.setBackgroundColor(getResources().getColor(R.color.transparent));
        view4.setBackgroundColor(getResources().getColor(R.color.transparent));
        view5.setBackgroundColor(getResources().getColor(R.color.transparent));
       if (postion==1) {
            view1.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (postion==2) {
            view2.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (postion==3) {
            view3.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (postion==4) {
            view4.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (postion==5) {
            view5.setBackgroundColor(getResources().getColor(R.color.red));
        }

    }

    /**
     * Reloads the current tab from page 0, with the dialog shown, whenever an UPDATE_ORDER
     * broadcast arrives; other actions fall through to the default case and do nothing.
     */
    private BroadcastReceiver dynamicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {

                case "UPDATE_ORDER":
                    pages=0;
                    if(type==1)
                        getReceverSendwDataFromNet("");
                    else if (type==4)getDataTuiKuanAndShouHou("");
                    else getData("");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so updates arrive only while the
        // screen is started; the two calls must stay paired, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UPDATE_ORDER");
        registerReceiver(dynamicReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(dynamicReceiver);
    }

    /**
     * Posts userId, payStatus and pages as a multipart form to the general order query endpoint
     * and appends the returned orders. An empty flag calls dialog(), and any non-empty flag skips
     * it.
     */
    private void getData(final String flag) {
        // Clearing and notifying right away empties the list on screen while the first page loads.
        if(pages==0) { data.clear(); adapter.notifyDataSetChanged(); }
        Tempdata.clear();
        if(TextUtils.isEmpty(flag))
            dialog();

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("userId", Constant.USER_ID);
        builder.addFormDataPart("payStatus", ordr_state);
        builder.addFormDataPart("pages", String.valueOf(pages));
        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder().
                url("http://203.0.113.10/PtService/order/query.do")
                .post(requestBody)
                .build();
        // enqueue runs the call on OkHttp's worker threads, so both callbacks switch to the UI
        // thread before touching the list or the adapter.
        MyApplication.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure only dismiss() and a redraw happen; the list keeps whatever
                // it held, which is empty if page 0 was requested.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the worker thread because string() blocks, and only the
                // resulting text is handed to the UI runnable.
                final String result = response.body().string();
                Log.i("main", "result" + result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        try {
                            JSONObject json = new JSONObject(result);
                            // Orders are appended only when the response field equals the string
                            // "200"; any other code leaves the list unchanged. A missing field or
                            // a non-JSON body raises JSONException, which is only printed.
                            if (json.getString("response").equals("200")) {
                                Tempdata.addAll(JSON.parseArray(json.getString("data").toString(), OrderManageEntity.class));
                                data.addAll(Tempdata);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after the try block, so the adapter's type is synced on every
                        // handled response, including ones that failed to parse.
                        OrderManageAdapter.type=type;
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
    /**
     * Same request and handling as getData but posts to queryBuy.do; used when type is 1.
     */
    private void getReceverSendwDataFromNet(final String flag) {

        if(pages==0) { data.clear(); adapter.notifyDataSetChanged(); }
        Tempdata.clear();
        if(TextUtils.isEmpty(flag))
            dialog();

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("userId", Constant.USER_ID);
        builder.addFormDataPart("payStatus",ordr_state );
        builder.addFormDataPart("pages", String.valueOf(pages));
        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder().
                url("http://203.0.113.10/PtService/order/queryBuy.do")
                .post(requestBody)
                .build();
        MyApplication.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                Log.i("main", "result" + result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getString("response").equals("200")) {
                                Tempdata.addAll(JSON.parseArray(json.getString("data").toString(), OrderManageEntity.class));
                                data.addAll(Tempdata);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        OrderManageAdapter.type=type;
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * 退款售后
     */
    private void getDataTuiKuanAndShouHou(final String flag) {
        // Same flow as getData against queryDrawBack.do, used when type is 4; unlike the other two
        // loaders, it does not log the raw response.
        if(pages==0) { data.clear(); adapter.notifyDataSetChanged(); }
        Tempdata.clear();
        if(TextUtils.isEmpty(flag))
            dialog();

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("userId", Constant.USER_ID);
        builder.addFormDataPart("payStatus", ordr_state);
        builder.addFormDataPart("pages", String.valueOf(pages));
        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder().
                url("http://203.0.113.10/PtService/order/queryDrawBack.do")
                .post(requestBody)
                .build();
        MyApplication.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        adapter.notifyDataSetChanged();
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
                                Tempdata.addAll(JSON.parseArray(json.getString("data").toString(), OrderManageEntity.class));
                                data.addAll(Tempdata);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        OrderManageAdapter.type=type;
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

}
