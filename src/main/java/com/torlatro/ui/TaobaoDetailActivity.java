/*
 * Opens a fixed mobile Taobao page in a WebView as soon as the activity is created.
 */
package com.torlatro.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 淘宝跳转
 */
public class TaobaoDetailActivity extends Activity {

    private WebView webview_taobaodetail;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taobao_detail_layout);
        webview_taobaodetail = (WebView) findViewById(R.id.webview_taobaodetail);
        webview_taobaodetail.loadUrl("http://ai.m.taobao.com/index.html?pid=YOUR_PID");
    }
}
