/*
 * Shows the member's pension and insurance totals and a paged list of pension records in a list
 * that supports pull-to-refresh and load-more. Every request is a form POST of mobile, limit and
 * offset plus appid and a "key" made by MD5-hashing SignCommon's string over those same four
 * values and uppercasing it. nOperation records which kind of request is outstanding (10110 first
 * load, 10111 refresh, 10112 load more) and loadOperate reads it when the reply arrives to decide
 * whether to replace the list or append to it. nBaseID is the offset sent with the next request.
 * All replies come back through mHandler with what 10016.
 */
package com.torlatro.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torlatro.adapter.MyPensionAdapter;
import com.torlatro.common.DESencrypt;
import com.torlatro.common.HttpRequestAsyncNameValue;
import com.torlatro.common.SignCommon;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.entity.MyPensionEntity;
import com.torlatro.entity.UserEntity;
import com.torlatro.global.AppContext;
import com.torlatro.global.DialogUtil;
import com.torlatro.global.ErrCodeParse;
import com.torlatro.helper.ConsumeHelper;
import com.torlatro.view.NewsListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/** 我的养老金界面 * */
public class MyPensionActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, NewsListView.OnRefreshListener, NewsListView.OnLoadListener,
		DialogUtil.OnDialogDismissListener {
	private ImageButton pensional_btn_back;
	private TextView mypension_sum, mypension_insurancesum;
	private NewsListView my_pension_list;
	private String sMobile;
	private SharedPreferences preferences;
	private MyPensionAdapter pensionAdapter;
	private UserEntity userModel;
	/**
	 * Offset sent with each request: 0 for a first load or refresh, the number of records already
	 * shown for load-more.
	 */
	private int nBaseID = 0;
	private String parent_user_id;
	private SimpleDateFormat sDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Sent as the limit, so each request asks for at most 20 records.
	 */
	private int nPageSize = 20;
	/**
	 * Counts pages loaded; it is not sent, and loadOperate rolls it back by one when a load-more
	 * returns nothing.
	 */
	private int nCurrentPage = 0;
	/**
	 * Selects how loadOperate merges the next reply; callers must set it before starting a
	 * request.
	 */
	private int nOperation = 10110;
	private int nPayType = 0;
	private List<MyPensionEntity> mlst = new ArrayList<MyPensionEntity>();
	private DialogUtil dialogUtil;
	private String sUrl;
	private String sPay;
	private String sInsurancesum;
	private String sPensionsum;
	private String sPostData;
	private AppContext appContext;
	private HttpRequestAsyncNameValue httpAsyncNameValue = new HttpRequestAsyncNameValue();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypension_layout);
		this.appContext = (AppContext) getApplication();
		initView();
		initEvent();
		initData();
		initLoad();
	}

	/** 初始化界面中的控件 */
	public void initView() {
		pensional_btn_back = (ImageButton) findViewById(R.id.pensional_btn_back);
		mypension_sum = (TextView) findViewById(R.id.mypension_sum);
		mypension_insurancesum = (TextView) findViewById(R.id.mypension_insurancesum);
		my_pension_list = (NewsListView) findViewById(R.id.my_pension_list);
		dialogUtil = new DialogUtil(this);
	}

	/** 给各个控件设置事件 */
	public void initEvent() {
		pensional_btn_back.setOnClickListener(this);
		dialogUtil.setIsCancelable(true);
		dialogUtil.setIsCanceledOnTouchOutside(true);
		my_pension_list.setOnItemClickListener(this);
		my_pension_list.setOnLoadListener(this);
		my_pension_list.setOnRefreshListener(this);
		my_pension_list.setIsVisibleHeader(true);
	}

	/** 初始化界面中的控件内容 */
	public void initData() {
		this.userModel = this.appContext.getUserEntity(); // 获取当前登录的用户实体
		sUrl = "http://m.pension-service.example/interface/set/memberInsurance";
	}

	public void initLoad() {

		// Resets the mode so the reply is treated as a first load, which also fills the totals.
		nOperation = 10110;
		dialogUtil.createLoadingDialog();
		sPostData = "{\"mobile\": \"" + this.userModel.getMember_id() + "\"}";
		NameValuePair parameter1 = new BasicNameValuePair("mobile",
				this.userModel.getMember_mobile());
		NameValuePair parameter2 = new BasicNameValuePair("limit",
				String.valueOf(nPageSize));
		NameValuePair parameter3 = new BasicNameValuePair("offset",
				String.valueOf(nBaseID));
		List<NameValuePair> viewNameValueList = new ArrayList<NameValuePair>();
		viewNameValueList.add(parameter1);
		viewNameValueList.add(parameter2);
		viewNameValueList.add(parameter3);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", this.userModel.getMember_mobile());
		params.put("limit", String.valueOf(nPageSize));
		params.put("offset", String.valueOf(nBaseID));
		params.put("appid", "YOUR_APP_ID");

		// The key is computed from the same mobile, limit, offset and appid values added to the
		// list below, so changing a value in one place but not the other makes the key describe
		// different data than is sent.
		String sKeyVaue = DESencrypt.encodeMD5(
				SignCommon.createSignString(params)).toUpperCase();

		NameValuePair parameter7= new BasicNameValuePair("appid", "YOUR_APP_ID");
		NameValuePair parameter8= new BasicNameValuePair("key", sKeyVaue);
		viewNameValueList.add(parameter7);
		viewNameValueList.add(parameter8);
		
		// what 10016 is the only value mHandler treats as a reply; any other what shows the error
		// toast.
		httpAsyncNameValue.openPost(sUrl, viewNameValueList, 0, mHandler, 10016);
	}
	
	
	/**
	 * Sends the same signed request as initLoad but keeps the current nOperation and shows no
	 * loading dialog; onRefresh and OnLoad set the mode and offset before calling it.
	 */
	public void refresh() {

        sPostData = "{\"mobile\": \"" + this.userModel.getMember_mobile() + "\"}";
		NameValuePair parameter1 = new BasicNameValuePair("mobile",
				this.userModel.getMember_mobile());
		NameValuePair parameter2 = new BasicNameValuePair("limit",
				String.valueOf(nPageSize));
		NameValuePair parameter3 = new BasicNameValuePair("offset",
				String.valueOf(nBaseID));
		List<NameValuePair> viewNameValueList = new ArrayList<NameValuePair>();
		viewNameValueList.add(parameter1);
		viewNameValueList.add(parameter2);
		viewNameValueList.add(parameter3);

		
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", this.userModel.getMember_mobile());
		params.put("limit", String.valueOf(nPageSize));
		params.put("offset", String.valueOf(nBaseID));
		params.put("appid", "YOUR_APP_ID");

		String sKeyVaue = DESencrypt.encodeMD5(
				SignCommon.createSignString(params)).toUpperCase();

		NameValuePair parameter7= new BasicNameValuePair("appid", "YOUR_APP_ID");
		NameValuePair parameter8= new BasicNameValuePair("key", sKeyVaue);
		viewNameValueList.add(parameter7);
		viewNameValueList.add(parameter8);
		
		httpAsyncNameValue.openPost(sUrl, viewNameValueList, 0, mHandler, 10016);
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// After a reply, OnComplete ends the list's refresh or load-more state, so it runs
			// whatever loadOperate decided.
			if (msg.what == 10016) {
				loadOperate();
				my_pension_list.OnComplete();
				httpAsyncNameValue.free();
				dialogUtil.dismissDialog();
			} else {
				dialogUtil.dismissDialog();
				showToast("系统出错!");
				httpAsyncNameValue.free();
			}
		};

	};

	public void loadOperate() {
		String sResponse = httpAsyncNameValue.getResponseText();
		if (sResponse == null) {
			return;
		} else {
			// parseWeixinError is used here rather than parseError; errcode 1 is the only value
			// that lets records be merged.
			ErrorEntity errEntity = ErrCodeParse.parseWeixinError(sResponse);
			if (errEntity == null) {
				return;
			}
			if (errEntity.getErrcode() == 1) {
				List<MyPensionEntity> mMyPension = ConsumeHelper
						.parseMyPengionArray(sResponse);
				// On a first load a null record list becomes empty so an adapter is always
				// installed, and the totals are read from the same response.
				if(nOperation == 10110){
					if(mMyPension==null){
						mMyPension = new ArrayList<MyPensionEntity>();
					}
					parseMyPension(sResponse);
	                mlst.clear();
	                mlst = mMyPension;
                    pensionAdapter = new MyPensionAdapter(this, mlst); 
                    my_pension_list.setAdapter(pensionAdapter);
				} else if(nOperation  == 10111){
					if (mMyPension != null) {
						mlst.clear();
						mlst = mMyPension;
	                    pensionAdapter = new MyPensionAdapter(this, mlst); 
	                    my_pension_list.setAdapter(pensionAdapter);
					}
				} else if(nOperation ==10112){
					if (mMyPension != null) {
						for (MyPensionEntity cEntity : mMyPension) {
							mlst.add(cEntity);
						}
	                    pensionAdapter.notifyDataSetChanged(); 
					} else {
						nCurrentPage = nCurrentPage - 1;
					}
				}
			}
		}
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reads the "insurance" object; the pension key fills mypension_sum and the accident key fills
	 * mypension_insurancesum. Any missing key or bad JSON shows the same toast and leaves both
	 * text views unchanged.
	 */
	private void parseMyPension(String sResponse) {
		if (sResponse == null) {
			showToast("暂无养老金!");
		} else {
			JSONObject jsonObjectInsurance;
			try {
				jsonObjectInsurance = new JSONObject(sResponse)
						.getJSONObject("insurance");
				sInsurancesum = jsonObjectInsurance.getString("意外保险");
				sPensionsum = jsonObjectInsurance.getString("养老保险");
	            mypension_sum.setText(sPensionsum);
	            mypension_insurancesum.setText(sInsurancesum);
			} catch (Exception ex) {
				showToast("暂无养老金!");
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.pensional_btn_back:
			finish();
			break;
		default:
			return;
		}
	}

	@Override
	public void DialogDismissListener() {
		// Dismissing the loading dialog frees the pending request.
		httpAsyncNameValue.free();
	}

	@Override
	public void OnLoad() {
		// The offset is the number of rows already held; with 20 records shown, offset 20 and
		// limit 20 ask for records 20 to 39.
		nOperation = 10112;
		nCurrentPage = nCurrentPage + 1;
		if (mlst != null) {
			nBaseID = mlst.size();
		}
		refresh();
	}
	
	@Override
	public void onRefresh() {
		// A refresh starts again from offset 0 and page 1 and replaces the list on reply.
		nBaseID = 0;
		nOperation = 10111;
		nCurrentPage = 1;
		refresh();
	}
}
