/*
 * Shows a titled web page in a WebView with JavaScript and DOM storage turned on. onCreate finds
 * the views, reads the extras, sets up the listeners and the WebView, and then loads. The load
 * step depends on the fields that initData fills and on the client that initEvent installs, so
 * this order matters. Both the on-screen back button and the hardware back key step back through
 * the WebView history before they leave the screen.
 */
package com.torlatro.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 联盟商家页面：标题取 extra "title"，在 WebView 中打开 extra "url"
 */
public class LianmengWebDetailActivity extends Activity implements View.OnClickListener {
	private ImageButton lianmengweb_btn_back;
	private TextView lianmengweb_title;
	private TextView lianmengweb_right_btn;
	private WebView lianmeng_webview;
	/**
	 * Both fields stay empty when their extra is missing or null.
	 */
	private String sTitle = "";
	private String sUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lianmeng_detail_layout);
		initView();
		initData();
		initEvent();
		initLoad();
	}

	public void initView() {
		lianmengweb_btn_back = (ImageButton) findViewById(R.id.lianmengweb_btn_back);
		lianmengweb_title = (TextView) findViewById(R.id.lianmengweb_title);
		lianmengweb_right_btn = (TextView) findViewById(R.id.lianmengweb_right_btn);
		lianmeng_webview = (WebView) findViewById(R.id.lianmeng_webview);
	}

	public void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.getString("title") != null) {
				sTitle = bundle.getString("title");
			}
			if (bundle.getString("url") != null) {
				sUrl = bundle.getString("url");
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initEvent() {
		lianmengweb_btn_back.setOnClickListener(this);
		lianmengweb_right_btn.setOnClickListener(this);
		WebSettings settings = lianmeng_webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// 页面内的链接仍在本界面打开
		lianmeng_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps all navigation inside this
				// WebView instead of passing the URL to another app.
				view.loadUrl(url);
				return true;
			}
		});
	}

	public void initLoad() {
		lianmengweb_title.setText(sTitle);
		// With no url extra, sUrl stays empty and nothing is loaded, so the page is blank while
		// the title still shows.
		if (!sUrl.equals("")) {
			lianmeng_webview.loadUrl(sUrl);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lianmengweb_btn_back:// 网页后退，无可后退时关闭
			// This keeps the same history rule as the hardware back key in onKeyDown.
			if (lianmeng_webview.canGoBack()) {
				lianmeng_webview.goBack();
			} else {
				finish();
			}
			break;
		case R.id.lianmengweb_right_btn:// 关闭
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key only pops WebView history. Once no history is left, the default handling
		// runs, and that closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && lianmeng_webview.canGoBack()) {
			lianmeng_webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
