/*
 * Home tab with two pages in a ViewPager. Tab label i in tabs matches page i in mFragments. Tab
 * clicks move the pager and page changes recolour the labels, so both routes end in setTab. The
 * child fragment manager serves the pages from mFragments.
 */
package com.garlaren.pintuan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garlaren.pintuan.R;
import com.garlaren.pintuan.base.BaseFragment;
import com.garlaren.pintuan.childfragment.ChildFragment1;
import com.garlaren.pintuan.childfragment.ChildFragment2;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * 首页: a tab strip over a pager. "首页" shows ChildFragment1, "服饰箱包" shows ChildFragment2 for
 * that category. Clicking a tab turns the pager; paging marks its tab red.
 */
public class IndexFragment extends BaseFragment {
    @ViewInject(R.id.tv_tab_home)
    private TextView tv_tab_home;
    @ViewInject(R.id.tv_tab_fsxb)
    private TextView tv_tab_fsxb;
    @ViewInject(R.id.vp_index)
    private ViewPager viewPager;
    /**
     * Order must match mFragments, because setTab colours the labels by pager position.
     */
    private TextView[] tabs;
    private List<Fragment> mFragments = new ArrayList<>();

    @Override
    public View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_index, null);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tabs = new TextView[]{tv_tab_home, tv_tab_fsxb};
        // Clearing first stops duplicate pages when the view is built again on the same fragment
        // instance.
        mFragments.clear();
        mFragments.add(new ChildFragment1());
        // ChildFragment2 reads its category from the "catName" argument.
        ChildFragment2 childFragment2 = new ChildFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("catName", "服饰箱包");
        childFragment2.setArguments(bundle);
        mFragments.add(childFragment2);
        // The child fragment manager ties the pages to this fragment, not to the activity.
        viewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        // The pager starts on page 0 and the page listener is not attached yet, so the first tab
        // is marked here.
        setTab(0);
    }

    @Override
    public void setListener() {
        tv_tab_home.setOnClickListener(this);
        tv_tab_fsxb.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_home:
                // When the page actually changes, setCurrentItem triggers onPageSelected, which
                // recolours the tabs.
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_tab_fsxb:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    //选中的标签为红色，其余为正文色
    private void setTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            // Example: position 1 paints the second label red and the first in the text colour.
            tabs[i].setTextColor(getResources().getColor(i == position ? R.color.red : R.color.text));
        }
    }

    /**
     * FragmentPagerAdapter keeps created pages in the fragment manager, so getItem is asked only
     * for pages it does not already hold.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
