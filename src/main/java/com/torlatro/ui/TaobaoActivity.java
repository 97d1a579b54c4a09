/*
 * Shows search results in a WebView for the text passed in the "searchData" extra, which comes
 * from TaobaoSearchActivity. onCreate wires the back and close buttons, then runs initView,
 * initData, initEvent and initLoad in that order. That order matters because the later steps use
 * the WebView and the search text that the earlier ones set. Back, whether hardware or the toolbar
 * button, steps back through the page history before it closes the screen. The close button always
 * finishes.
 */
package com.torlatro.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Method;

public class TaobaoActivity extends Activity implements View.OnClickListener{

    private ImageButton taobao_btn_back;
    private ImageView taobao_right_btn;
    private Bundle bundle;
    private String sSearchData;
    private WebView webview_taobao;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taobao_layout);
        // getExtras() returns the extras bundle. initData reads "searchData" from it.
        bundle = this.getIntent().getExtras();
        taobao_btn_back = (ImageButton) findViewById(R.id.taobao_btn_back);
        taobao_btn_back.setOnClickListener(this);
        taobao_right_btn = (ImageView) findViewById(R.id.taobao_right_btn);
        taobao_right_btn.setOnClickListener(this);
        taobao_right_btn.setVisibility(View.VISIBLE);
        taobao_right_btn.setImageResource(R.drawable.close_icon);
        // The order matters: initView assigns webview_taobao, initData sets sSearchData, initEvent
        // configures the view, and only then does initLoad load the URL.
        initView();
        initData();
        initEvent();
        initLoad();

    }

    public void initView(){
    	webview_taobao = (WebView) findViewById(R.id.webview_taobao);
    }
    
    public void initData(){
        if (bundle.getString("searchData") != null) {
        	sSearchData = bundle.getString("searchData");
		}
    }
    
    @SuppressLint("NewApi")
	public void initEvent(){
    	
        webview_taobao.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

            }
        });

    	webview_taobao.setWebViewClient(new WebViewClient(){
    		@Override
    		public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning false keeps every link inside this WebView instead of passing it to
                // another app.
                return false;
            }
    		
    	});
    	//滚动条的样式
    	webview_taobao.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); 
    	//对WebView进行配置 
    	final WebSettings webSettings = webview_taobao.getSettings(); 
    	//是否允许执行js，默认为false，设置true时，会提醒可能造成XSS漏洞  
    	webSettings.setJavaScriptEnabled(true); 
    	//允许访问文件
    	webSettings.setAllowFileAccess(true); 
    	//设置出现缩放工具构建缩放控制
    	webSettings.setBuiltInZoomControls(true); 
    	//设置是否开启本地DOM存储
    	webSettings.setDomStorageEnabled(true);
		webSettings.setBlockNetworkImage(false);

    	// From Honeycomb on, pinch zoom stays on while the on-screen zoom buttons are hidden.
    	// Older releases fall back to getControlls instead.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		webview_taobao.getSettings().setBuiltInZoomControls(true);
            webview_taobao.getSettings().setDisplayZoomControls(false);
		}
    	else{
    		//反射机制
    		getControlls();
    	}
		// Starts pages at 200 percent scale.
		webview_taobao.setInitialScale(200);
    }
    
    /**
     * 去掉自带的缩放控件
     */
    private void getControlls(){
		// Looks up WebView.getZoomButtonsController by reflection. Any failure is caught and
		// printed, so setup continues either way.
		try{
			Class<?> webview = Class.forName("android.webkit.WebView");
			Method method = webview.getMethod("getZoomButtonsController");
			ZoomButtonsController control = (ZoomButtonsController)(method.invoke(this, true));
		}catch(Exception e){
			e.printStackTrace();
		}
    }
    
    public void initLoad(){
    	// Uri.encode percent-encodes the search text, so spaces or non-ASCII characters survive
    	// inside the key parameter.
    	webview_taobao.loadUrl("http://ai.taobao.com/search/index.htm?pid=YOUR_PID&unid=0&source_id=search&key="+Uri.encode(sSearchData)+"&b=sousuo_ssk");
    }
    
    //设置回退
  	@Override
  	public boolean onKeyDown(int keyCode, KeyEvent event) {
  		// Back is consumed only when there is page history to go back to. Otherwise it falls
  		// through to the default handling, which closes the activity.
  		if (keyCode == KeyEvent.KEYCODE_BACK && webview_taobao.canGoBack()) {
  			webview_taobao.goBack();
  			return true;
  		}
  		return super.onKeyDown(keyCode, event);
  	}
  	
  	@Override
  	public void onBackPressed() {
  		if (webview_taobao.canGoBack()) {
  			webview_taobao.goBack();
  		} else {
  			super.onBackPressed();
  		}
  	}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.taobao_btn_back:
                if (webview_taobao.canGoBack()) {
                    webview_taobao.goBack();
                }else {
                	TaobaoActivity.this.finish();
                }
   				 
                break;
            case R.id.taobao_right_btn:
                TaobaoActivity.this.finish();
                break;
            default:
                break;
        }
    }
}
