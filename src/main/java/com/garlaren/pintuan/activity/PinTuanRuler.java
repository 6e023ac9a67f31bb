/*
 * Static screen that inflates activity_pin_tuan_ruler and sets the back control and a title; it
 * registers no listeners, and its onClick does nothing.
 */
package com.garlaren.pintuan.activity;

import android.os.Bundle;
import android.view.View;

import com.garlaren.pintuan.R;
import com.garlaren.pintuan.base.BaseActivity;

public class PinTuanRuler extends BaseActivity {
    @Override
    public int setLayout() {
        return R.layout.activity_pin_tuan_ruler;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setBack();
        setTopTitle("拼团玩法");
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {

    }
}
