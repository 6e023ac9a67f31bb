/*
 * Settings menu that opens the about and score-rule screens and logs the user out. All three rows
 * send their clicks to onClick, which picks the action by view id.
 */
package com.garlaren.pintuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garlaren.pintuan.R;
import com.garlaren.pintuan.base.BaseActivity;
import com.garlaren.pintuan.utils.CommonUtils;

import org.xutils.view.annotation.ViewInject;

//设置

public class Set extends BaseActivity {

    @ViewInject(R.id.btn_login_out)
    private Button btn_login_out;

    @ViewInject(R.id.rl_about_us)
    private RelativeLayout rl_about_us;
    @ViewInject(R.id.rl_jf_ruler)
    private RelativeLayout rl_jf_ruler;


    @Override
    public int setLayout() {
        return R.layout.activity_set;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setBack();
        setTopTitle("设置");
    }

    @Override
    public void setListener() {
        btn_login_out.setOnClickListener(this);
        rl_about_us.setOnClickListener(this);
        rl_jf_ruler.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_about_us:

                // Both navigation cases reuse the inherited intent field and leave this screen on
                // the back stack.
                intent = new Intent(Set.this, AboutUs.class);
                startActivity(intent);

                break;
            case R.id.rl_jf_ruler:

                intent = new Intent(Set.this, ScoreRuler.class);
                startActivity(intent);

                break;

            case R.id.btn_login_out:
                // Logout is handed entirely to CommonUtils.logOutApp with this activity as the
                // context; nothing else happens here.
                CommonUtils.logOutApp(Set.this);
                break;
        }
    }
}
