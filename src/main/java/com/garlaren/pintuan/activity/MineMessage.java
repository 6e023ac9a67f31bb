/*
 * Shows system notices in a pull-to-refresh list that loads page by page. getNetData posts the
 * current page number with OkHttp and appends the returned notices to data, the list the adapter
 * was built on. It then refreshes the adapter on the UI thread. Pulling down resets the page to 0,
 * which clears the list before fetching, while pulling up increments the page and appends. Both
 * gestures wait three seconds before fetching.
 */
package com.garlaren.pintuan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.garlaren.pintuan.R;
import com.garlaren.pintuan.adapter.MineMessageAdapter;
import com.garlaren.pintuan.base.BaseActivity;
import com.garlaren.pintuan.entity.MineMessageEntity;
import com.garlaren.pintuan.gloable.MyApplication;
import com.garlaren.pintuan.utils.ToastUtils;
import com.garlaren.pintuan.view.PullToRefreshLayout;
import com.garlaren.pintuan.view.PullableListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

//我的消息
public class MineMessage extends BaseActivity {

    /**
     * ptrl and pullableListView are filled by xUtils view injection rather than findViewById. init
     * calls pullableListView, so injection must have happened before it.
     */
    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout ptrl;
    @ViewInject(R.id.rfList)
    private PullableListView pullableListView;
    private MineMessageAdapter adapter;
    /**
     * pages is the zero-based page index sent to the server, and 0 means a fresh load that
     * replaces the list.
     */
    private int pages = 0;
    /**
     * data is the list handed to the adapter, so it is only changed in place with clear and addAll
     * and never reassigned. The adapter would not see a new list.
     */
    private List<MineMessageEntity> data = new ArrayList<>();
    /**
     * Tempdata holds one page as parsed and is replaced by each successful parse.
     */
    private List<MineMessageEntity> Tempdata = new ArrayList<>();

    @Override
    public int setLayout() {
        return R.layout.activity_mine_message;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setBack();
        setTopTitle("我的消息");
        adapter = new MineMessageAdapter(this, data);
        pullableListView.setAdapter(adapter);
        getNetData();
    }

    @Override
    public void setListener() {
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout refreshLayout) {
                // The Handler delays the reload by 3000 ms. refreshFinish is called right after
                // getNetData queues the request, not when the reply arrives.
                new Handler() {
                    public void handleMessage(Message msg) {
                        pages = 0;
                        getNetData();
                        ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                }.sendEmptyMessageDelayed(0, 3000);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout refreshLayout) {
                new Handler() {
                    public void handleMessage(Message msg) {
                        // Example: after two load-more gestures pages is 2, so the request asks
                        // for page "2" and its notices are appended after those of pages 0 and 1.
                        pages++;
                        getNetData();
                        ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }.sendEmptyMessageDelayed(0, 3000);
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    private void getNetData() {
        // Clearing on page 0 before the request makes a refresh replace the entries instead of
        // duplicating them.
        if (pages == 0) {
            data.clear();
        }
        Tempdata.clear();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("pages", String.valueOf(pages));
        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder().url("http://203.0.113.23/PtService/user/querySysNotices.do").post(requestBody).build();
        MyApplication.client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(getApplicationContext(), "获取数据失败!");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(result);
                            // Only a "200" status appends notices. Any other status leaves data as
                            // it is, but the adapter is still notified.
                            if (json.getString("response").equals("200")) {

                                // "sysNotices" must hold a JSON array. A missing key throws
                                // JSONException, which ends in the failure toast below.
                                JSONArray mjson = (JSONArray) json.get("sysNotices");
                                // fastjson turns the array text into MineMessageEntity objects,
                                // one per notice, in the server's order.
                                Tempdata = JSON.parseArray(mjson.toString(), MineMessageEntity.class);
                                data.addAll(Tempdata);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.show(getApplicationContext(), "获取数据失败!");
                        }
                    }
                });
            }
        });
    }
}
