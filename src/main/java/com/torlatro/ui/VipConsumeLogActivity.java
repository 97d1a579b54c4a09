/*
 * Shows a store's member consumption records and lets the clerk filter them by member mobile and
 * pay type. onCreate reads the store login from the "storeLoginInfo" preferences. Without a
 * user_id it opens StoreLoginActivity and closes; otherwise it runs the first query at once, with
 * the empty mobile field and pay type row 0. Each query is a signed POST through httpAsync, and
 * its answer arrives on mHandler. mHandler passes the answer to loadOperate, which rebuilds the
 * list, and then always closes the loading dialog and frees httpAsync.
 */
package com.torlatro.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlatro.adapter.VipConsumeLogAdapter;
import com.torlatro.common.DESencrypt;
import com.torlatro.common.HttpRequestAsyncNameValue;
import com.torlatro.common.SignCommon;
import com.torlatro.entity.ConsumeRecordEntity;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.global.DialogUtil;
import com.torlatro.global.ErrCodeParse;
import com.torlatro.helper.ConsumeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 会员消费记录：本门店的消费记录，可按会员手机号和支付方式筛选（空手机号、pay_type 0 为全部）。
 */
public class VipConsumeLogActivity extends Activity implements View.OnClickListener,
		DialogUtil.OnDialogDismissListener {

	/** 筛选用支付方式：0 全部，其余同 VipTradeActivity */
	private static final String[] PAY_TYPE_NAMES = { "全部", "现金", "刷卡", "支付宝", "微信" };
	/**
	 * Index-aligned with PAY_TYPE_NAMES, so the chosen row nPayType picks both the label shown and
	 * the pay_type sent; for example, row 3 sends "3".
	 */
	private static final String[] PAY_TYPE_VALUES = { "0", "1", "2", "3", "4" };

	/**
	 * Request code passed to openPost; mHandler parses a response only when msg.what matches it.
	 */
	private static final int REQUEST_LOG_WHAT = 10050;

	private ImageButton viptrade_log_btn_back;
	private EditText viptrade_log_mobile;
	private View viptrade_log_choosepaytype_layout;
	private TextView viptrade_log_choosepaytype_desc;
	private TextView viptrade_btn_seachlog;
	private ListView viptrade_log_list;
	private DialogUtil dialogUtil;
	private SharedPreferences preferences;
	/**
	 * One request object is shared by every query; mHandler and the dialog dismiss listener free
	 * it after each response or cancel.
	 */
	private HttpRequestAsyncNameValue httpAsync = new HttpRequestAsyncNameValue();
	private VipConsumeLogAdapter consumeLogAdapter;
	/**
	 * Records shown by the list; loadOperate replaces it with each new result.
	 */
	private List<ConsumeRecordEntity> clst = new ArrayList<ConsumeRecordEntity>();

	private String sUrl;
	private String parent_user_id;
	private String branch_id;
	private String user_id;
	/**
	 * Row index into both pay type arrays, 0 until choosePayType sets it; it stays in range
	 * because the dialog offers exactly the PAY_TYPE_NAMES rows.
	 */
	private int nPayType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_consume_log_layout);
		initView();
		initEvent();
		// The query needs the store ids, so it runs only after initData has found a logged-in
		// user.
		if (!initData()) {
			// 门店未登录
			Toast.makeText(this, "请先登录门店账号!", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, StoreLoginActivity.class));
			finish();
		} else {
			initLoad();
		}
	}

	public void initView() {
		viptrade_log_btn_back = (ImageButton) findViewById(R.id.viptrade_log_btn_back);
		viptrade_log_mobile = (EditText) findViewById(R.id.viptrade_log_mobile);
		viptrade_log_choosepaytype_layout = findViewById(R.id.viptrade_log_choosepaytype_layout);
		viptrade_log_choosepaytype_desc = (TextView) findViewById(R.id.viptrade_log_choosepaytype_desc);
		viptrade_btn_seachlog = (TextView) findViewById(R.id.viptrade_btn_seachlog);
		viptrade_log_list = (ListView) findViewById(R.id.viptrade_log_list);
		dialogUtil = new DialogUtil(this);
	}

	public void initEvent() {
		viptrade_log_btn_back.setOnClickListener(this);
		viptrade_log_choosepaytype_layout.setOnClickListener(this);
		viptrade_btn_seachlog.setOnClickListener(this);
		// The loading dialog can be cancelled, also by touching outside it, and its dismissal
		// calls DialogDismissListener, which frees the pending request.
		dialogUtil.setIsCancelable(true);
		dialogUtil.setIsCanceledOnTouchOutside(true);
		dialogUtil.setOnDialogDismissListener(this);
		viptrade_log_choosepaytype_desc.setText(PAY_TYPE_NAMES[nPayType]);
		// When the adapter holds no records, the list shows this view instead.
		viptrade_log_list.setEmptyView(findViewById(R.id.empty_order_listview));
	}

	/**
	 * 读取门店登录信息，没有时返回 false
	 */
	public Boolean initData() {
		// Mode 0 is Context.MODE_PRIVATE.
		preferences = getSharedPreferences("storeLoginInfo", 0);
		parent_user_id = preferences.getString("parent_user_id", "");
		branch_id = preferences.getString("branch_id", "");
		user_id = preferences.getString("user_id", "");
		// Missing ids become empty strings so the request parameters never hold null; only user_id
		// decides whether a login exists.
		if (parent_user_id == null) {
			parent_user_id = "";
		}
		if (branch_id == null) {
			branch_id = "";
		}
		return user_id != null && !user_id.equals("");
	}

	/**
	 * 按当前筛选条件查询消费记录
	 */
	public void initLoad() {
		sUrl = "https://m.store-api.example/interface/set/consumeLog";
		// Filters are read when the request is built, so a new pay type takes effect only on the
		// next search.
		String sMobile = viptrade_log_mobile.getText().toString().trim();
		String sPayType = PAY_TYPE_VALUES[nPayType];
		Map<String, String> param = new HashMap<String, String>();
		param.put("parent_user_id", parent_user_id);
		param.put("branch_id", branch_id);
		param.put("user_id", user_id);
		param.put("mobile", sMobile);
		param.put("pay_type", sPayType);
		param.put("appid", "YOUR_APP_ID");

		// Every signed parameter is sent, in HashMap order; the signature is added afterwards as
		// "key", so it is not part of the string it signs.
		List<NameValuePair> pairsList = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : param.entrySet()) {
			pairsList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		// createSignString builds the string to sign from the same map, and the MD5 result from
		// encodeMD5 is upper-cased.
		String sign = DESencrypt.encodeMD5(SignCommon.createSignString(param)).toUpperCase();
		pairsList.add(new BasicNameValuePair("key", sign));

		// The loading dialog is shown only when openPost accepted the request.
		if (httpAsync.openPost(sUrl, pairsList, 0, mHandler, REQUEST_LOG_WHAT)) {
			dialogUtil.createLoadingDialog();
		}
	}

	public void loadOperate(String sResponse) {
		if (sResponse == null) {
			return;
		}
		// Drops a leading byte order mark so the parsers get the text without it.
		if (sResponse.startsWith("\ufeff")) {
			sResponse = sResponse.substring(1);
		}
		// A null result means the text could not be read as an error object; errcode 1 is treated
		// as success, and any other code shows errmsg or a default failure text.
		ErrorEntity err = ErrCodeParse.parseWeixinError(sResponse);
		if (err == null) {
			Toast.makeText(this, "请求异常~快联系我们吧!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (err.getErrcode() == 1) {
			List<ConsumeRecordEntity> list = ConsumeHelper.parseConsumeArray(sResponse);
			// When no records can be parsed, an empty list (and so the empty view) replaces the
			// previous result instead of keeping it.
			if (list == null) {
				list = new ArrayList<ConsumeRecordEntity>();
				Toast.makeText(this, "暂无消费记录!", Toast.LENGTH_SHORT).show();
			}
			clst.clear();
			clst = list;
			// A new adapter is built for each result instead of updating the old one.
			consumeLogAdapter = new VipConsumeLogAdapter(this, clst);
			viptrade_log_list.setAdapter(consumeLogAdapter);
		} else {
			String sMsg = err.getErrmsg();
			Toast.makeText(this, TextUtils.isEmpty(sMsg) ? "查询失败!" : sMsg,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 选择筛选的支付方式
	 */
	private void choosePayType() {
		new AlertDialog.Builder(this)
				.setTitle("选择支付方式")
				.setItems(PAY_TYPE_NAMES, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the filter changes here; the list refreshes when the search button
						// runs initLoad.
						nPayType = which;
						viptrade_log_choosepaytype_desc.setText(PAY_TYPE_NAMES[which]);
						dialog.dismiss();
					}
				}).show();
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 carries the request status: 1001 is handled as a finished response and 1003 as
			// a timeout; other values only close the dialog.
			switch (msg.arg1) {
			case 1001:
				if (msg.what == REQUEST_LOG_WHAT) {
					loadOperate(httpAsync.getResponseText());
				}
				break;
			case 1003:
				Toast.makeText(VipConsumeLogActivity.this, "啊呀,连接超时了...!",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// Runs for every status, so the loading dialog never stays open and the request object
			// is released before the next query.
			dialogUtil.dismissDialog();
			httpAsync.free();
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.viptrade_log_btn_back:
			finish();
			break;
		case R.id.viptrade_log_choosepaytype_layout:
			choosePayType();
			break;
		case R.id.viptrade_btn_seachlog:// 查询
			initLoad();
			break;
		default:
			break;
		}
	}

	@Override
	public void DialogDismissListener() {
		httpAsync.free();
	}
}
