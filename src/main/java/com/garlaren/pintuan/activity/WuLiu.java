/*
 * Displays shipment tracking for the order number passed in the "orderNumber" intent extra by
 * loading an external web page in a WebView with JavaScript enabled. A progress dialog opens
 * before loading, and the WebViewClient dismisses it when the page finishes.
 */
package com.garlaren.pintuan.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlaren.pintuan.R;
import com.garlaren.pintuan.base.BaseActivity;

import org.xutils.view.annotation.ViewInject;

public class WuLiu extends BaseActivity {
    @ViewInject(R.id.myWeb)
    private WebView webView;
    private String orderNumber = "";

    @Override
    public int setLayout() {
        return R.layout.activity_wu_liu;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        dialog();
        orderNumber = getIntent().getStringExtra("orderNumber");
        setBack();
        setTopTitle("物流信息");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // A null extra is concatenated as the text "null" in the query parameter.
        webView.loadUrl("http://m.kuaidi100.com/index_all.html?postid=" + orderNumber);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                dismiss();
            }
        });
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {

    }
}
