/*
 * Nickname editor that returns a non-empty, trimmed nickname to the screen that launched it, as
 * the "nick" extra with result code NICK_NAME_RESET_RESULT, and closes; nothing is saved or sent
 * from here.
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

//设置昵称

public class ResetNick extends BaseActivity {

    @ViewInject(R.id.et_nick)
    private EditText et_nick;

    /**
     * setResult receives this value, 0, when a nickname is saved; the request-code constant is not
     * read in this class.
     */
    public static final  int NICK_NAME_RESET_RESULT = 0;
    public static final int NICK_NAME_RESET_REQUEST = 1;

    @Override
    public int setLayout() {
        return R.layout.activity_set_nick;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setBack();
        setTopTitle("修改昵称");
        setRightButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nick = et_nick.getText().toString().trim();
                // Input of only spaces trims to empty, shows a hint and keeps the screen open.
                if(TextUtils.isEmpty(nick)){
                    ToastUtils.show(getApplicationContext(),"昵称不能为空！");
                }else{
                    // Reuses the inherited intent field with a new Intent that holds only the nick
                    // extra.
                    intent = new Intent();
                    intent.putExtra("nick",nick);
                    setResult(NICK_NAME_RESET_RESULT,intent);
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
