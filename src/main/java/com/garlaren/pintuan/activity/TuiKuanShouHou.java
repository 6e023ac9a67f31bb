/*
 * Shows a screen with back navigation and the fixed title "退款/售后" over its layout, registering no
 * listeners and handling no clicks.
 */
package com.garlaren.pintuan.activity;

import android.os.Bundle;
import android.view.View;

import com.garlaren.pintuan.R;
import com.garlaren.pintuan.base.BaseActivity;

public class TuiKuanShouHou extends BaseActivity {
    @Override
    public int setLayout() {
        return R.layout.activity_tui_kuan_shou_hou;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setBack();
        setTopTitle("退款/售后");
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {

    }
}
