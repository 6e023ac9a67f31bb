/*
 * Shows one product passed in as the entity extra. Its prices and group size fill the bottom bar,
 * and a vertical pager holds two fragments that receive the same entity. The share icon opens
 * DemoPopupWindow with the static shareUtils created in init. Both purchase areas open
 * ProductDetail with the entity and differ only in the type extra, product or group. The fragments
 * must be in mFragments before the adapter is set, because the adapter reads that list for its
 * items and count.
 */
package com.garlaren.pintuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlaren.pintuan.R;
import com.garlaren.pintuan.base.BaseActivity;
import com.garlaren.pintuan.childfragment.GdDownFragment;
import com.garlaren.pintuan.childfragment.GdUpFragment;
import com.garlaren.pintuan.entity.ProductEntity;
import com.garlaren.pintuan.utils.ShareUtils;
import com.garlaren.pintuan.view.VerticalViewPager;
import com.garlaren.pintuan.wiget.DemoPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * 商品详情
 * 上下滑动查看详情，选择单独购买或者参与拼团
 */
public class GoodsDetail extends BaseActivity {
    @ViewInject(R.id.verP)
    private VerticalViewPager vp;
    @ViewInject(R.id.tv_ddg_price)
    private TextView tv_ddg_price;
    @ViewInject(R.id.tv_tg_price)
    private TextView tv_tg_price;
    @ViewInject(R.id.tv_tg_unite)
    private TextView tv_tg_unite;
    @ViewInject(R.id.tv_index)
    private TextView tv_index;
    @ViewInject(R.id.ll_ddg)
    private LinearLayout ll_ddg;
    @ViewInject(R.id.ll_tg_unit)
    private LinearLayout ll_tg_unit;
    private   GdUpFragment gdUpFragment;
    private   GdDownFragment gdDownFragment;
    /**
     * Public and static, so it outlives this screen and is replaced each time init runs.
     */
    public  static ShareUtils shareUtils=null;
    /**
     * Shared with MyPagerAdapter: index 0 holds the upper fragment and index 1 the lower one.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private MyPagerAdapter adapter;
    private ProductEntity entity;
    private FragmentTransaction transaction;

    @Override
    public int setLayout() {
        return R.layout.activity_detail;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Drops any fragments left from an earlier init, so the pager holds only the two added
        // below.
        mFragments.clear();
        shareUtils = new ShareUtils(this);
        setBack();
        setTopTitle("商品详情");
       setRightIv(R.mipmap.fx_logo, new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               //弹出窗口;
               DemoPopupWindow pw = new DemoPopupWindow(GoodsDetail.this,shareUtils);
               pw.show(GoodsDetail.this);
           }
       });
        // Cast without a null check, and setData dereferences it right away, so the caller must
        // supply the entity extra.
        entity = (ProductEntity) getIntent().getSerializableExtra("entity");
        setData();
        gdUpFragment = new GdUpFragment();
        gdDownFragment = new GdDownFragment();
        // Both fragments get the same Bundle instance, so each reads the same entity under the key
        // entity.
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity",entity);
        gdUpFragment.setArguments(bundle);
        gdDownFragment.setArguments(bundle);
        mFragments.add(gdUpFragment);
        mFragments.add(gdDownFragment);
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        vp.setAdapter(adapter);
    }
    private void setData() {
        // Prices get the currency sign in front, and the group size is followed by 人团. For
        // example, groupNum 3 shows as 3人团.
        tv_ddg_price.setText("￥"+entity.price);
        tv_tg_price.setText("￥"+entity.groupPrice);
        tv_tg_unite.setText(entity.groupNum+"人团");
    }
    @Override
    public void setListener() {
        tv_index.setOnClickListener(this);
        ll_ddg.setOnClickListener(this);
        ll_tg_unit.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_index:
                // Starts MainActivity without finishing this screen.
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_ddg://单独购买
                intent = new Intent(this, ProductDetail.class);
                intent.putExtra("entity", entity);
                // ProductDetail is opened with the same entity on both paths and tells them apart
                // only by this type value.
                intent.putExtra("type", "product");
                startActivity(intent);
                break;
            case R.id.ll_tg_unit://参与拼团
                intent = new Intent(this, ProductDetail.class);
                intent.putExtra("entity", entity);
                intent.putExtra("type", "group");
                startActivity(intent);
                break;
        }
    }
    private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int position) {
        }
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            // Items come straight from mFragments, so the order set in init is the page order: the
            // upper fragment first, then the lower.
            return mFragments.get(position);
        }
        @Override
        public int getCount() {
            return mFragments.size();
        }
        @Override
        public Object instantiateItem(View container, int position) {
            return super.instantiateItem(container, position);
        }
    }
}
