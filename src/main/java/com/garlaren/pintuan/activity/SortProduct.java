/*
 * Lists the products of one category, named by the "catName" intent extra, in a pull-to-refresh
 * grid that pages through a server query. getData posts the category and the current page number
 * as a multipart form. On the UI thread it appends the parsed "data" array to productEntities, the
 * same list ChildAdapter renders. Refresh resets pages to 0 so getData clears the list first,
 * while load-more increments pages so results are appended; tapping an item opens GoodsDetail with
 * that entity.
 */
package com.garlaren.pintuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.garlaren.pintuan.R;
import com.garlaren.pintuan.adapter.ChildAdapter;
import com.garlaren.pintuan.base.BaseActivity;
import com.garlaren.pintuan.entity.ProductEntity;
import com.garlaren.pintuan.gloable.MyApplication;
import com.garlaren.pintuan.utils.ToastUtils;
import com.garlaren.pintuan.view.PullToRefreshLayout;
import com.garlaren.pintuan.view.PullableGridView;

import java.io.IOException;
import java.io.Serializable;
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

public class SortProduct extends BaseActivity {

    @ViewInject(R.id.rfList)
    private PullableGridView listView;
    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout ptrl;

    /**
     * Zero-based page index sent to the server, where 0 means the list is rebuilt from scratch;
     * for example, after two load-mores it is 2 and the request sends "2".
     */
    private int pages = 0;
    private List<ProductEntity> productEntities = new ArrayList<>();
    /**
     * Holds only the items from the latest response; it is cleared at the start of each getData
     * call and then copied into productEntities.
     */
    private List<ProductEntity> TempProductEntities = new ArrayList<>();
    private ChildAdapter adapter;

    @Override
    public int setLayout() {
        return R.layout.activity_sort_product;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setBack();
        setTopTitle(getIntent().getStringExtra("catName"));
        // The adapter keeps this list reference, so later additions and clears appear after
        // notifyDataSetChanged.
        adapter = new ChildAdapter(this, productEntities);
        listView.setAdapter(adapter);
        // An empty flag marks the first load, the only case that shows the progress dialog.
        getData("");
    }

    @Override
    public void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent(SortProduct.this, GoodsDetail.class);
                // The cast needs ProductEntity to be Serializable, and position indexes
                // productEntities, which backs the adapter one to one.
                intent.putExtra("entity", (Serializable) productEntities.get(position));
                startActivity(intent);
            }
        });
        //下拉刷新上拉加载
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

                // The Handler runs its message 3000 ms later on the looper of the thread that
                // creates it; refreshFinish is reported right after getData queues the request,
                // not when the response arrives.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                        pages = 0;
                        getData("refresh");
                        ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                }.sendEmptyMessageDelayed(0, 3000);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                        // Advancing the page before getData makes it skip the clear and append the
                        // next page.
                        pages++;
                        getData("loadmore");
                        ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }.sendEmptyMessageDelayed(0, 3000);
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    private void getData(String flag) {
        if (TextUtils.isEmpty(flag)) {
            dialog();
        }
        if (pages == 0) {
            productEntities.clear();
            adapter.notifyDataSetChanged();
        }
        TempProductEntities.clear();

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("catName", getIntent().getStringExtra("catName"));
        builder.addFormDataPart("pages", String.valueOf(pages));
        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder().url("http://203.0.113.10/PtService/cat/queryByCatName.do").post(requestBody).build();
        // enqueue runs the call on OkHttp's threads, so list changes and UI work are posted back
        // through runOnUiThread.
        MyApplication.client.newCall(request).enqueue(new okhttp3.Callback() {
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
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read on the callback thread, leaving the UI runnable only to parse
                // the string.
                final String result = response.body().string();


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        try {
                            JSONObject json = new JSONObject(result);
                            Log.i("TAT", "re=========s=" + result);
                            // Only the string "200" in "response" counts as success; any other
                            // value shows the server's "desc" text and leaves the list as it is.
                            if (json.getString("response").equals("200")) {
                                JSONArray dataArray = json.getJSONArray("data");
                                TempProductEntities.addAll(JSON.parseArray(dataArray.toString(), ProductEntity.class));
                                productEntities.addAll(TempProductEntities);

                            } else {
                                ToastUtils.show(getApplicationContext(), json.getString("desc"));
                            }
                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            // Malformed JSON is only logged; the dialog is already dismissed and
                            // the list keeps its earlier contents.
                            e.printStackTrace();

                        }
                    }
                });

            }
        });
    }

}
