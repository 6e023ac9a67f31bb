/*
 * Sets up a screen with a back action and its title over its own layout; its listener and click
 * methods are empty.
 */
package com.garlaren.pintuan.activity;

import android.os.Bundle;
import android.view.View;

import com.garlaren.pintuan.R;
import com.garlaren.pintuan.base.BaseActivity;

public class MinePinTuan extends BaseActivity {


    @Override
    public int setLayout() {
        return R.layout.activity_mine_pin_tuan;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setBack();
        setTopTitle("我的拼团");
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {

    }
}
