/*
 * Shows a ranking page. A list header holds two horizontal product rows and two category entries,
 * and a pull-to-refresh list of ranked items sits below. getData posts a page number. The reply's
 * "data" and "data2" arrays fill the two rows, and "data3" is appended to the main list through
 * TempData. pages is reset to 0 on pull-down refresh and when the fragment is shown again, and it
 * grows by one on load-more. The four lists are handed to their adapters once and then only
 * cleared and refilled, each change followed by notifyDataSetChanged.
 */
package com.garlaren.pintuan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.garlaren.pintuan.R;
import com.garlaren.pintuan.activity.GoodsDetail;
import com.garlaren.pintuan.activity.SortProduct;
import com.garlaren.pintuan.adapter.HorListAdapter;
import com.garlaren.pintuan.adapter.RankAdapter;
import com.garlaren.pintuan.base.BaseFragment;
import com.garlaren.pintuan.entity.ProductEntity;
import com.garlaren.pintuan.entity.RankEntity;
import com.garlaren.pintuan.gloable.MyApplication;
import com.garlaren.pintuan.utils.ToastUtils;
import com.garlaren.pintuan.view.HorizontalListView;
import com.garlaren.pintuan.view.PullToRefreshLayout;
import com.garlaren.pintuan.view.PullableListView;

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

public class RankFragment extends BaseFragment {
    @ViewInject(R.id.rfList)
    private PullableListView listView;
    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout ptrl;
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    private View listHead;
    private RelativeLayout rl_hot, rl_xftj;
    private HorizontalListView horizontalListView1;
    private HorizontalListView horizontalListView2;
    private HorListAdapter horListAdapter1;
    private HorListAdapter horListAdapter2;
    private RankAdapter adapter;
    /**
     * Zero-based page index sent to the server; 0 also tells getData to clear the lists before
     * loading.
     */
    private int pages = 0;
    private List<RankEntity> data = new ArrayList<>();
    /**
     * Holds only the current page's rank entries before they are appended to data; cleared at the
     * start of each request.
     */
    private List<RankEntity> TempData = new ArrayList<>();
    private List<ProductEntity> hProductEntities1 = new ArrayList<>();
    private List<ProductEntity> hProductEntities2 = new ArrayList<>();

    @Override
    public View initView(LayoutInflater inflater) {
        // The inflated root is stored in the inherited view field.
        view = View.inflate(context, R.layout.fragment_rank, null);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The back button is hidden on this page.
        rl_back.setVisibility(View.GONE);
        setTopTitle("排行榜");
        // The load starts before the adapters below are built; it only needs the list fields,
        // which are created when the fragment is.
        getData("");
        listHead = View.inflate(context, R.layout.list_head_rank, null);
        rl_hot = (RelativeLayout) listHead.findViewById(R.id.rl_hot);
        rl_xftj = (RelativeLayout) listHead.findViewById(R.id.rl_new_rc);
        horizontalListView1 = (HorizontalListView) listHead.findViewById(R.id.hl_one);
        horizontalListView2 = (HorizontalListView) listHead.findViewById(R.id.hl_two);
        horListAdapter1 = new HorListAdapter(context, hProductEntities1);
        horListAdapter2 = new HorListAdapter(context, hProductEntities2);
        horizontalListView1.setAdapter(horListAdapter1);
        horizontalListView2.setAdapter(horListAdapter2);
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(listHead);
        adapter = new RankAdapter(context, data);
        listView.setAdapter(adapter);

    }

    @Override
    public void setListener() {
        rl_hot.setOnClickListener(this);
        rl_xftj.setOnClickListener(this);
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout refreshLayout) {
                // After a fixed 3000 ms delay, refresh reloads page 0 and reports success at once,
                // without waiting for the request started here.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        pages = 0;
                        getData("");
                        ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                }.sendEmptyMessageDelayed(0, 3000);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout refreshLayout) {
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Load-more moves to the next page. Since pages > 0, getData keeps the
                        // existing rows and appends.
                        pages++;
                        getData("");
                        ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }.sendEmptyMessageDelayed(0, 3000);
            }
        });
        horizontalListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent(context, GoodsDetail.class);
                // position indexes the same list the row adapter shows; the product is passed to
                // GoodsDetail as a Serializable extra.
                intent.putExtra("entity", (Serializable) hProductEntities1.get(position));
                startActivity(intent);
            }
        });
        horizontalListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent(context, GoodsDetail.class);
                intent.putExtra("entity", (Serializable) hProductEntities2.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_hot:
                // Both header entries open SortProduct and differ only in the fixed category name
                // in the "catName" extra.
                intent = new Intent(getActivity(), SortProduct.class);
                intent.putExtra("catName", "热门排行");
                context.startActivity(intent);
                break;
            case R.id.rl_new_rc:
                intent = new Intent(getActivity(), SortProduct.class);
                intent.putExtra("catName", "新品推荐");
                context.startActivity(intent);
                break;
        }
    }


    private void getData(String flag) {
        // Only page 0 clears the lists. On later pages the two horizontal lists are not cleared
        // either, so their arrays from that page are appended too.
        if(pages==0){
            data.clear();
            hProductEntities1.clear();
            hProductEntities2.clear();
        }
        TempData.clear();
        // A non-empty flag skips the progress dialog, but every call here passes "", so it always
        // shows.
        if (TextUtils.isEmpty(flag)) dialog();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The page number is sent as a decimal string, e.g. pages 2 → "2".
        builder.addFormDataPart("pages", pages+"");
        MultipartBody requestBody = builder.build();
        //发送请求获取数据
        Request request = new Request.Builder()
                .url("http://203.0.113.10/PtService/cat/queryRank.do")
                .post(requestBody)
                .build();
        //new call
        Call call = MyApplication.client.newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        // The lists may already have been cleared for page 0, so the adapters are
                        // refreshed here too and show the emptied lists.
                        horListAdapter1.notifyDataSetChanged();
                        horListAdapter2.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp thread; only parsing and view updates run on the
                // UI thread.
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        try {
                            JSONObject json = new JSONObject(result);
                            // Any status other than "200" shows the server's "desc"; the adapters
                            // are still notified so earlier clears show up.
                            if (json.getString("response").equals("200")) {
                                JSONArray json1 = json.getJSONArray("data");
                                JSONArray json2 = json.getJSONArray("data2");
                                JSONArray json3 = json.getJSONArray("data3");
                                hProductEntities1.addAll(JSON.parseArray(json1.toString(), ProductEntity.class));
                                hProductEntities2.addAll(JSON.parseArray(json2.toString(), ProductEntity.class));
                                // The page is parsed into TempData first and then appended, so
                                // data grows page by page while TempData holds only this page.
                                TempData.addAll(JSON.parseArray(json3.toString(), RankEntity.class));
                                data.addAll(TempData);
                            } else {
                                ToastUtils.show(getActivity(), json.getString("desc"));
                            }
                            horListAdapter1.notifyDataSetChanged();
                            horListAdapter2.notifyDataSetChanged();
                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i("TAG", "Fail=" + e.getMessage());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible, the ranking reloads from page 0.
        if (!hidden) {
            pages = 0;
            getData("");
        }
    }
}
