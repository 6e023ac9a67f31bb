/*
 * Builds a home list screen: a pull-to-refresh list whose header holds a grid of eight fixed
 * category shortcuts and an auto-advancing image banner, with paged product entries below. getData
 * posts the current page index to the server and, on the UI thread, appends the returned products
 * to productEntities, which pinTuanAdapter displays; a page-0 fetch clears the lists first. The
 * banner is built only once, by setAdv, from the advertisement entries of the first successful
 * response; setAdv fills pics, the dot indicators in tips and two rows of image views in
 * mImageViews. mHandler then moves the pager one page forward every five seconds until onDestroy
 * empties its queue.
 */
package com.garlaren.pintuan.childfragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.garlaren.pintuan.R;
import com.garlaren.pintuan.activity.SortProduct;
import com.garlaren.pintuan.adapter.PinTuanAdapter;
import com.garlaren.pintuan.base.BaseFragment;
import com.garlaren.pintuan.entity.AdvEntity;
import com.garlaren.pintuan.entity.ProductEntity;
import com.garlaren.pintuan.gloable.MyApplication;
import com.garlaren.pintuan.utils.ToastUtils;
import com.garlaren.pintuan.view.MyGridView;
import com.garlaren.pintuan.view.PullToRefreshLayout;
import com.garlaren.pintuan.view.PullableListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class ChildFragment1 extends BaseFragment {

    private Context context;
    private View view = null;
    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout ptrl;
    @ViewInject(R.id.rfList)
    private PullableListView listView;
    /**
     * Zero-based page index sent as the pages form field; refresh resets it to 0 and load-more
     * increments it before fetching.
     */
    private int page = 0;
    private PinTuanAdapter pinTuanAdapter;
    /**
     * Backing list shared with pinTuanAdapter; entries accumulate across pages and are cleared
     * only when a page-0 fetch starts.
     */
    private List<ProductEntity> productEntities = new ArrayList<>();
    /**
     * Holds only the products of the latest response before they are appended to productEntities;
     * emptied at the start of every fetch.
     */
    private List<ProductEntity> TempProductEntities = new ArrayList<>();
    /**
     * Advertisement entries gathered from responses and cleared on page 0; setAdv reads them only
     * once, on the first successful response.
     */
    private List<AdvEntity> advEntities = new ArrayList<>();

    private MyGridView myGridView;
    /**
     * Banner image paths, one per advertisement; its size drives the pager count, the number of
     * dots and all page-index arithmetic.
     */
    private List<String> pics = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * Dot indicators, one per picture, created in setAdv; setImageBackground highlights one of
     * them.
     */
    private ImageView[] tips;
    private ViewGroup group;
    /**
     * Two rows of banner views with one view per picture, so a page and the page one full cycle
     * later show the same picture through different view instances, since an Android view can have
     * only one parent at a time.
     */
    private ImageView[][] mImageViews;
    //切换图片的消息
    private static final int MSG_CHANGE_PHOTO = 1;
    //切换图片时间
    private static final int PHOTO_CHANGE_TIME = 5000;

    /**
     * Icons and names are matched by index, so both arrays must keep the same length and order;
     * initData and the grid click handler index them together.
     */
    private int[] imgs = {R.mipmap.temai, R.mipmap.dapai, R.mipmap.shuiguo, R.mipmap.haitao, R.mipmap.qinqi, R.mipmap.pengyou, R.mipmap.tongxue, R.mipmap.tongshi};
    private String[] sortNames = {"特卖", "超值大牌", "品质水果团", "海淘", "亲戚团", "朋友团", "同学团", "同事团"};
    private List<Map<String, Object>> data = new ArrayList<>();
    /**
     * Becomes 1 once the banner is built, so setAdv runs only once for this fragment, even after a
     * refresh.
     */
    private int count = 0;

    @Override
    public View initView(LayoutInflater inflater) {
        context = getActivity();

        view = inflater.inflate(R.layout.child_fragment_one, null);
        return view;
    }

    @Override
    public void setListener() {
        // Both refresh and load-more wait 3000 ms before fetching, then report success to the
        // layout as soon as getData has enqueued the request, not when the response arrives.
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout refreshLayout) {
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        page = 0;
                        getData();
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
                        page++;
                        getData();
                        // 千万别忘了告诉控件加载完毕了哦！
                        ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }.sendEmptyMessageDelayed(0, 3000);
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions run far past the picture count, so the position is reduced
                // modulo pics.size() to pick a dot; with 3 pictures, position 151 highlights dot
                // 1.
                setImageBackground(position % pics.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Disables pulling of the refresh layout while the banner is touched, so that swipes are
        // not taken as pull gestures, and enables it again when the gesture ends.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ptrl.setCanPull(false);
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                    ptrl.setCanPull(true);
                    ptrl.releasePull();
                    Log.i("TAG", "===" + event.getAction());
                }

                // With zero or one picture the touch is consumed so the pager does not scroll;
                // otherwise returning false lets the pager handle the swipe.
                if (pics.size() == 0 || pics.size() == 1) {
                    return true;
                }
                return false;
            }
        });

        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every category except the one named here opens SortProduct with the tapped name
                // in the catName extra; tapping that one does nothing.
                if (!sortNames[position].equals("海淘")) {
                    intent = new Intent(getActivity(), SortProduct.class);
                    intent.putExtra("catName", sortNames[position]);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Clears the grid data so the eight entries are not doubled if initData runs again.
        data.clear();
        // The category grid and the banner live in a header view that scrolls with the list.
        View listHead = View.inflate(context, R.layout.index_activity_list_head, null);
        myGridView = (MyGridView) listHead.findViewById(R.id.myGridView);
        viewPager = (ViewPager) listHead.findViewById(R.id.viewPager);
        group = (ViewGroup) listHead.findViewById(R.id.viewGroup);
        for (int i = 0; i < sortNames.length; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("image", imgs[i]);
            map.put("name", sortNames[i]);
            data.add(map);
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(),
                data, R.layout.item_simple_gride_small_image,
                new String[]{"image", "name"}, new int[]{R.id.photo, R.id.name});
        myGridView.setAdapter(simpleAdapter);

        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(listHead);

        pinTuanAdapter = new PinTuanAdapter(context, productEntities);
        listView.setAdapter(pinTuanAdapter);

        // Loads page 0; the banner is filled in when this first response arrives.
        getData();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Each MSG_CHANGE_PHOTO advances the pager by one page and schedules the next message
     * PHOTO_CHANGE_TIME ms later, so a single queued message keeps the loop going. Because
     * dispatchMessage is overridden, the switch runs before the default dispatch for every
     * message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHANGE_PHOTO:
                    int index = viewPager.getCurrentItem();
                    viewPager.setCurrentItem(index + 1);
                    mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,
                            PHOTO_CHANGE_TIME);
                    break;
                default:
                    break;
            }
            super.dispatchMessage(msg);
        }
    };

    /**
     * Pending banner messages are removed before the parent's onDestroy, so the self-rescheduling
     * loop stops moving the pager.
     */
    @Override
    public void onDestroy() {
        // 停止自动轮播
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Gives every dot the normal icon and the selected index the highlighted one; an index outside
     * tips highlights none.
     */
    private void setImageBackground(int selectItemsIndex) {
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItemsIndex) {
                tips[i].setBackgroundResource(R.mipmap.icon_point_pre);
            } else {
                tips[i].setBackgroundResource(R.mipmap.icon_point);
            }
        }
    }

    /**
     * On page 0 both lists are emptied and the adapter is notified before the request, so the list
     * shows empty while a refresh loads. OkHttp runs the callbacks on a background thread, so
     * every list and view change is posted through runOnUiThread.
     */
    private void getData() {
        if (page == 0) {
            productEntities.clear();
            advEntities.clear();
            pinTuanAdapter.notifyDataSetChanged();
        }
        TempProductEntities.clear();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("type", "0");
        builder.addFormDataPart("pages", String.valueOf(page));
        MultipartBody requestBody = builder.build();
        //发送请求
        Request request = new Request.Builder()
                .url("http://203.0.113.10/PtService/home/query.do")
                .post(requestBody)
                .build();
        MyApplication.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求失败  URL无效 网络无法连接
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed call only shows a toast; the page counter keeps its incremented
                        // value.
                        ToastUtils.show(context, "登录失败!");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //请求成功
                final String result = response.body().string();
                // The body is read on the callback thread, where blocking I/O is allowed, and only
                // the resulting string is handed to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(result);
                            Log.i("main", "res=" + result);
                            // Success needs response to equal the string 200; any other value
                            // shows the server's desc text instead.
                            if (json.getString("response").equals("200")) {

                                JSONArray json1 = json.getJSONArray("data");
                                JSONArray json2 = json.getJSONArray("data2");
                                // data carries the advertisement entries and data2 the products;
                                // each array is re-parsed with fastjson into entity lists.
                                advEntities.addAll(JSON.parseArray(json1.toString(), AdvEntity.class));
                                TempProductEntities.addAll(JSON.parseArray(json2.toString(), ProductEntity.class));
                                productEntities.addAll(TempProductEntities);
                                // Only the first successful response builds the banner; later
                                // pages still add to advEntities but do not rebuild it.
                                if (count == 0) {
                                    setAdv();
                                    count++;
                                }
                            } else {
                                ToastUtils.show(context, json.getString("desc"));
                            }
                            pinTuanAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }

    /**
     * One path per advertisement goes into pics. One dot per picture is added to group, which is
     * hidden when there are fewer than two. Two rows of Glide-loaded views are then made and
     * MyAdapter is attached.
     */
    private void setAdv() {
        pics.clear();
        for (int i = 0; i < advEntities.size(); i++) {
            pics.add(advEntities.get(i).url);
        }
        tips = new ImageView[pics.size()];
        if (pics.size() <= 1) {
            group.setVisibility(View.GONE);
        }
        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(getActivity());
            // Dot size and padding are raw pixels, not density-independent units.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            imageView.setPadding(10, 10, 10, 10);
            tips[i] = imageView;
            if (i == 0) {
                tips[i].setBackgroundResource(R.mipmap.icon_point_pre);
            } else {
                tips[i].setBackgroundResource(R.mipmap.icon_point);
            }
            group.addView(imageView);
        }

        mImageViews = new ImageView[2][];
        for (int i = 0; i < 2; i++) {
            mImageViews[i] = new ImageView[pics.size()];

            //循环遍历图片
            for (int j = 0; j < mImageViews[i].length; j++) {
                ImageView imageView = new ImageView(getActivity());
                // Each path is appended to a fixed image prefix; a failed load shows the mo_ren
                // image.
                Glide.with(context).load("http://img.example/" + pics.get(j)).centerCrop().error(R.mipmap.mo_ren).into(imageView);
                mImageViews[i][j] = imageView;
            }
        }
        //设置图片适配器
        viewPager.setAdapter(new MyAdapter());
        // Starts in the middle of the large virtual range so the user can also swipe backwards;
        // with 4 pictures the pager opens at position 200, which is picture 0 in view row 0.
        viewPager.setCurrentItem(pics.size() * 50);
        // Auto-play starts only with two or more pictures, the same case in which getCount reports
        // an endless range.
        if (pics.size() > 1)
            mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
    }

    //定义适配器
    public class MyAdapter extends PagerAdapter {

        @Override
        //返回有多少条数据
        public int getCount() {
            // With two or more images reports an effectively endless count, so the banner can
            // loop forever; one image is a single page, none no page.
            return pics.size() > 1 ? Integer.MAX_VALUE : pics.size();
        }

        @Override
        //是否允许将instantiateItem中创建的对象绑定到view上
        public boolean isViewFromObject(View view, Object o) {
            // Pages are the ImageViews themselves, so an identity check matches a page to its
            // view.
            return view == o;
        }

        /**
         * Removes the view picked by the same row and column arithmetic as instantiateItem, so
         * each page detaches the view it attached; with one picture the column is always 0.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            if (pics.size() == 1) {
                ((ViewPager) container)
                        .removeView(mImageViews[(position / pics.size()) % 2][0]);
            } else {
                ((ViewPager) container)
                        .removeView(mImageViews[(position / pics.size()) % 2][position % pics.size()]);
            }

        }

        @Override
        //创建item
        public Object instantiateItem(View container, int position) {
            // The row is the cycle number modulo 2 and the column is the position modulo the
            // picture count; with 3 pictures, position 7 gives row (7/3)%2 = 0 and column 7%3 = 1.
            // The returned view is the key that isViewFromObject compares.
            if (pics.size() == 1) {
                ((ViewPager) container).addView(mImageViews[(position / pics.size()) % 2][0]);
                return mImageViews[(position / pics.size()) % 2][0];
            } else {
                ((ViewPager) container).addView(
                        mImageViews[(position / pics.size()) % 2][position
                                % pics.size()], 0);
                return mImageViews[(position / pics.size()) % 2][position
                        % pics.size()];
            }
        }
    }
}
