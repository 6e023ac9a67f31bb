/*
 * Sets up a screen with a back action and its title over its own layout; its listener and click
 * methods are empty.
 */
package com.garlaren.pintuan.activity;

import android.os.Bundle;
import android.view.View;

import com.garlaren.pintuan.R;
import com.garlaren.pintuan.base.BaseActivity;

public class MineYouHuiJuan extends BaseActivity {

    @Override
    public int setLayout() {
        return R.layout.activity_mine_you_hui_juan;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setBack();
        setTopTitle("我的优惠券");
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {

    }
}
