package com.garlaren.pintuan.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 注意：微信分享页面
 */
public class  WXEntryActivity extends WXCallbackActivity {

}
