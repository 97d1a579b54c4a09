/*
 * Shows partner-mall entries in a grid under two tabs, shop station and travel station, for the
 * logged-in user. onCreate reads the user from AppContext. Without a user, it only shows a notice,
 * and no data is loaded and no listeners are bound. Otherwise, initLoad picks the tab from the
 * "ntype" extra. selectTab sets nClass and the underline, then calls refresh, which shows a
 * loading dialog and posts a JSON body. The reply reaches mHandler as 10044, and loadOperate
 * rebuilds the grid from it. Tapping an item opens LianmengWebDetailActivity with that entry's url
 * and title.
 */
package com.torlatro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.torlatro.adapter.LianmengAdatper;
import com.torlatro.common.HttpRequestAsync;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.entity.LianmengEntity;
import com.torlatro.entity.UserEntity;
import com.torlatro.global.AppContext;
import com.torlatro.global.DialogUtil;
import com.torlatro.global.ErrCodeParse;
import com.torlatro.helper.LianmengHelper;

import java.util.ArrayList;
import java.util.List;

public class LianmengActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener,DialogUtil.OnDialogDismissListener{
	private LinearLayout shop_station,travel_station;
	private GridView shopstation_grid;
	private ImageButton shop_btn_back;
	private View travel_station_line,shop_station_line;
	private DialogUtil dialogUtil;
	private Button travel_station_btn,shop_station_btn;
	private LianmengAdatper lianmengAdapter;
	private Bundle bundle;
	private HttpRequestAsync httpRequestAsync = new HttpRequestAsync();
	private UserEntity userModel;
	private AppContext appContext;
	/**
	 * Comes from the "ntype" extra and is 0 when the extra is missing; 0 opens tab 1, and any
	 * other value opens tab 2.
	 */
	private int nType = 0;
	/**
	 * Sent as "type" in the POST body: 1 for the shop tab and 2 for the travel tab.
	 */
	private int nClass = 1;
	private String sUrl = "";
	private List<LianmengEntity> lmlst = new ArrayList<LianmengEntity>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopstation_layout);
		appContext = (AppContext) getApplication();
		initView();
		// Returns false when no user entity is available, and in that case initLoad and initEvent
		// are both skipped.
		if(!initData()){
			showDialog("您还没有登录!");
		}
		else {
			initLoad();
			initEvent();
		}

	}

	public void initView() {
		shop_btn_back = (ImageButton) findViewById(R.id.shop_btn_back);
		shop_station = (LinearLayout) findViewById(R.id.shop_station);
		travel_station = (LinearLayout) findViewById(R.id.travel_station);
		shopstation_grid = (GridView) findViewById(R.id.shopstation_grid);
		travel_station_line = findViewById(R.id.travel_station_line);
		shop_station_line = findViewById(R.id.shop_station_line);
		travel_station_btn = (Button)findViewById(R.id.travel_station_btn);
		shop_station_btn = (Button)findViewById(R.id.shop_station_btn);
		dialogUtil = new DialogUtil(this);
	}
	/**
	 * The extras lookup and the user lookup each catch their own exceptions, so a missing extra
	 * does not affect the login result.
	 */
	public Boolean initData(){
		Boolean r = true;
		try {
			bundle = this.getIntent().getExtras();
			nType = bundle.getInt("ntype");		
		} catch (Exception e) {
			nType = 0;
		}
		try {
			userModel = appContext.getUserEntity();
			if(userModel == null){
				r = false;
			}
		} catch (Exception e) {
			r = false;
		}
		return r;
	}
	public void initEvent() {
		shop_btn_back.setOnClickListener(this);
		shop_station.setOnClickListener(this);
		travel_station.setOnClickListener(this);
		shopstation_grid.setOnItemClickListener(this);
		// The loading dialog can be cancelled by Back or by an outside touch; its dismiss listener
		// then frees the pending request.
		dialogUtil.setIsCancelable(true);
		dialogUtil.setIsCanceledOnTouchOutside(true);
		dialogUtil.setOnDialogDismissListener(this);
	}

	public void initLoad() {
		if(nType == 0){
			selectTab(1);
		}
		else{
			selectTab(2);
		}
	}

	public void refresh() {
		if(userModel == null){
			Toast.makeText(this, "用户资料不完整!", Toast.LENGTH_SHORT).show();
		}
		else {
			dialogUtil.createLoadingDialog();
			sUrl = "https://union.partner.example/index.php?mod=app&act=mall";
			// With nClass 1 and a jszxId of A1, the body is {"type":1,"jszxid":"A1"}; the id is
			// concatenated in without escaping.
			String sPostData = "{\"type\":"+nClass+","+"\"jszxid\":\""+userModel.getMember_jszxId()+ "\"}";
			httpRequestAsync.openPost(sUrl, sPostData, 0, mHandler, 10044);
		}
	}
	public void resetLine(){
		travel_station_line.setVisibility(View.GONE);
		shop_station_line.setVisibility(View.GONE);
	}
	public void showDialog(final String msg){
		new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
		.setTitleText("操作提示!")	        
		.setContentText(msg)
		.setConfirmText("确认")
		.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sDialog) {
				sDialog.dismiss();
			}
		})
		.show();
	}
	/**
	 * Hides both underlines, then shows the one for the chosen tab. An i other than 1 or 2 leaves
	 * nClass unchanged but still reloads. Each tab tap sends a new request.
	 */
	public void selectTab(int i){
		resetLine();
		switch (i) {
		case 1:
			nClass = 1;
			shop_station_line.setVisibility(View.VISIBLE);		
			break;
		case 2:
			nClass = 2;
			travel_station_line.setVisibility(View.VISIBLE);
			break;
		}
		refresh();
	}
	public void loadOperate(){
		String sResponse = httpRequestAsync.getResponseText();
		if(sResponse == null){
			httpRequestAsync.free();
			return;
		}
		ErrorEntity err = ErrCodeParse.parseError(sResponse);
		if(err == null){
			httpRequestAsync.free();
			return;
		}
		if(err.getErrcode() == 1){
			List<LianmengEntity> list = LianmengHelper.parseLianmengArray(sResponse);

			// A null parse result keeps the previous grid. Otherwise the list and adapter are both
			// replaced, so grid positions match lmlst.
			if(list != null){
				lmlst.clear();
				lmlst = list;
				lianmengAdapter = new LianmengAdatper(this,lmlst);
				shopstation_grid.setAdapter(lianmengAdapter);
			}

		}else {
			Toast.makeText(this, err.getErrmsg(), Toast.LENGTH_SHORT).show();
		}
		httpRequestAsync.free();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_btn_back:
			finish();
			break;
		case R.id.shop_station:
			selectTab(1);
			break;
		case R.id.travel_station:
			selectTab(2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (userModel == null){
			Toast.makeText(LianmengActivity.this, "您还没有登录.请先登录哦~",
					Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(this,LianmengWebDetailActivity.class);
			// arg2 indexes lmlst directly, which holds because the adapter was built from this
			// same list.
			String requestUrl = lmlst.get(arg2).getYiqifaurl();
			intent.putExtra("url", requestUrl);
			intent.putExtra("title", lmlst.get(arg2).getTitle()); 
			startActivity(intent);
		}
	}
	/**
	 * event handler
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only a 1001 reply tagged 10044 is parsed. Every message, whether success, 1003 or
			// any other, dismisses the loading dialog and frees the request.
			if (msg.arg1 == 1001) {
				if (msg.what == 10044) {
					loadOperate();
				}
			} else if (msg.arg1 == 1003) {
				Toast.makeText(LianmengActivity.this, "网络连接不畅~", Toast.LENGTH_SHORT).show();
			}
			dialogUtil.dismissDialog();
			httpRequestAsync.free();
			
		}
	};

	@Override
	public void DialogDismissListener() {
		httpRequestAsync.free();
	}
	
}
