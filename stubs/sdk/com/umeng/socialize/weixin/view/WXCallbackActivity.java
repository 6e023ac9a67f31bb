/*
 * Stand-in for the UMeng share SDK's WXCallbackActivity (com.umeng.socialize.weixin.view), which no
 * public Maven registry serves. WeChat opens it with the share result; with no WeChat behind the
 * stand-in there is nothing to hand on, so it closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
