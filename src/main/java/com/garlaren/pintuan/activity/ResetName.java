/*
 * Name editor that returns a non-empty, trimmed name to the screen that launched it, as the "name"
 * extra with result code NAME_RESET_RESULT, and then finishes; it makes no network call.
 */
package com.garlaren.pintuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garlaren.pintuan.R;
import com.garlaren.pintuan.base.BaseActivity;
import com.garlaren.pintuan.utils.ToastUtils;

import org.xutils.view.annotation.ViewInject;

//修改姓名

public class ResetName extends BaseActivity {

    @ViewInject(R.id.et_nick)
    private EditText et_nick;

    /**
     * Result code sent with a saved name; the request-code constant below is not read in this
     * class.
     */
    public static final  int NAME_RESET_RESULT = 2;
    public static final int NAME_RESET_REQUEST = 3;

    @Override
    public int setLayout() {
        return R.layout.activity_set_name;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setBack();
        setTopTitle("修改姓名");
        setRightButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = et_nick.getText().toString().trim();
                // The input is trimmed first, so a name of only spaces is rejected and the screen
                // stays open.
                if(TextUtils.isEmpty(name)){
                    ToastUtils.show(getApplicationContext(),"姓名不能为空！");
                }else{
                    // Assigns the intent field inherited from the base class; the new Intent
                    // carries only the name extra.
                    intent = new Intent();
                    intent.putExtra("name",name);
                    setResult(NAME_RESET_RESULT,intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View view) {

    }
}
