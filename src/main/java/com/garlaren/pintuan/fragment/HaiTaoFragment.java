/*
 * Tab page that only inflates its layout and sets its title; it loads no data and handles no
 * clicks.
 */
package com.garlaren.pintuan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.garlaren.pintuan.R;
import com.garlaren.pintuan.base.BaseFragment;

/**
 * 海淘 tab: only its title so far (HaiTaoEntity holds nothing yet).
 */
public class HaiTaoFragment extends BaseFragment {

    @Override
    public View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_hai_tao, null);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTopTitle("海淘");
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {

    }
}
