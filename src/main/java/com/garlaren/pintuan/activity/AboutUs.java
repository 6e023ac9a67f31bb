/*
 * Static about-us screen. init only shows the back button and sets the title, and no listeners are
 * registered.
 */
package com.garlaren.pintuan.activity;

import android.os.Bundle;
import android.view.View;

import com.garlaren.pintuan.R;
import com.garlaren.pintuan.base.BaseActivity;

//关于我们
public class AboutUs extends BaseActivity {
    @Override
    public int setLayout() {
        return R.layout.activity_about_us;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setBack();
        setTopTitle("关于我们");
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {

    }
}
