/*
 * Shows a paged grid of products for one category, whose name comes from the catName fragment
 * argument. getData posts that name and the current page index to the server, then on the UI
 * thread appends the returned products to productEntities, which ChildAdapter displays; a page-0
 * fetch clears the list first. Pull-to-refresh resets the page to 0 and load-more increments it,
 * each after a 3000 ms delay, and tapping a cell opens GoodsDetail with that product.
 */
package com.garlaren.pintuan.childfragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.garlaren.pintuan.R;
import com.garlaren.pintuan.activity.GoodsDetail;
import com.garlaren.pintuan.adapter.ChildAdapter;
import com.garlaren.pintuan.base.BaseFragment;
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
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class ChildFragment2 extends BaseFragment {
    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout ptrl;
    @ViewInject(R.id.rfList)
    private PullableGridView listView;
    /**
     * Zero-based page index sent as the pages form field.
     */
    private int pages = 0;
    private ChildAdapter adapter;
    /**
     * Default category name, replaced in initData by the catName argument.
     */
    private String catName = "服饰箱包";
    private List<ProductEntity> productEntities = new ArrayList<>();
    /**
     * Holds only the latest response's products before they are appended; emptied at the start of
     * each fetch.
     */
    private List<ProductEntity> TempProductEntities = new ArrayList<>();

    @Override
    public View initView(LayoutInflater inflater) {
        view = View.inflate(context, R.layout.child_fragment_two, null);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // getArguments is used without a null check, so the fragment must be created with an
        // arguments Bundle.
        catName = getArguments().getString("catName");
        adapter = new ChildAdapter(context, productEntities);
        listView.setAdapter(adapter);
        // An empty flag makes getData show the loading dialog; refresh and load-more pass
        // non-empty flags, so only the pull layout's own indicator shows then.
        getData("");
    }

    @Override
    public void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(),GoodsDetail.class);
                // The tapped product is passed to GoodsDetail as a Serializable extra, looked up
                // by the cell position in productEntities.
                intent.putExtra("entity",(Serializable) productEntities.get(position));
                startActivity(intent);
            }
        });
        // Success is reported to the layout as soon as the request has been enqueued, not when the
        // data arrives.
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout refreshLayout) {
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        pages = 0;
                        getData("refresh");
                        // 千万别忘了告诉控件刷新完毕了哦！
                        ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                }.sendEmptyMessageDelayed(0, 3000);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout refreshLayout) {
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        pages++;
                        getData("loadmore");
                        // 千万别忘了告诉控件加载完毕了哦！
                        ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }.sendEmptyMessageDelayed(0, 3000);
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Only an empty flag shows the dialog, and both callbacks dismiss it, so each fetch closes
     * whatever dialog is showing.
     */
    private void getData(String flag) {
        if (TextUtils.isEmpty(flag)) {
            dialog();
        }
        // A page-0 fetch empties the list before the request, but the grid is not redrawn until a
        // callback notifies the adapter.
        if (pages == 0)
            productEntities.clear();
        TempProductEntities.clear();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("catName", catName);
        builder.addFormDataPart("pages", String.valueOf(pages));
        MultipartBody requestBody = builder.build();
        //发送请求
        Request request = new Request.Builder()
                .url("http://203.0.113.10/PtService/cat/queryByCatName.do")
                .post(requestBody)
                .build();
        MyApplication.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求失败  URL无效 网络无法连接
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the dialog is closed and the adapter redrawn, so a page-0
                        // clear becomes visible even without new data.
                        dismiss();
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //请求成功
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        try {
                            JSONObject json = new JSONObject(result);
                            Log.i("TAT", "re=========s=" + result);
                            // Success needs response to equal the string 200; products then come
                            // from data, otherwise the server's desc text is shown.
                            if (json.getString("response").equals("200")) {

                                JSONArray json1 = json.getJSONArray("data");
                                TempProductEntities.addAll(JSON.parseArray(json1.toString(), ProductEntity.class));
                                productEntities.addAll(TempProductEntities);

                            } else {
                                ToastUtils.show(context, json.getString("desc"));
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // Parse failures are only logged; the dialog was already dismissed and
                            // the list keeps its previous contents.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
