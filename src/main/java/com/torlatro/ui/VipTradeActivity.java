/*
 * Records a member purchase, using the mobile and amount the clerk enters and the pay type chosen
 * in a dialog. onCreate checks the store login in "storeLoginInfo"; without a user_id it opens
 * StoreLoginActivity and closes. The pay button first runs validtor, which copies the trimmed
 * inputs into sMobile and sMoney. submitTrade then sends exactly those fields, so it must follow a
 * successful validtor call. The answer reaches mHandler, which passes it to operateTradeResponse
 * and then always closes the loading dialog and frees httpAsync.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torlatro.common.DESencrypt;
import com.torlatro.common.HttpRequestAsyncNameValue;
import com.torlatro.common.SignCommon;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.global.DialogUtil;
import com.torlatro.global.ErrCodeParse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 会员交易：门店为会员记录一笔消费（会员手机号、金额、支付方式），
 * 连同 StoreLoginActivity 保存在 "storeLoginInfo" 中的门店账号一起签名提交。
 */
public class VipTradeActivity extends Activity implements View.OnClickListener,
		DialogUtil.OnDialogDismissListener {

	/** 支付方式：提交的 pay_type 依次为 1..4 */
	public static final String[] PAY_TYPE_NAMES = { "现金", "刷卡", "支付宝", "微信" };
	/**
	 * Index-aligned with PAY_TYPE_NAMES and one higher than the row, so row 0 sends "1"; the
	 * consume log screen's filter keeps 0 for all.
	 */
	public static final String[] PAY_TYPE_VALUES = { "1", "2", "3", "4" };

	/**
	 * Request code that mHandler checks before it parses a response.
	 */
	private static final int REQUEST_TRADE_WHAT = 10049;

	private ImageButton viptrade_btn_back;
	private EditText viptrade_mobile;
	private EditText viptrade_price;
	private View viptrade_choosepaytype_layout;
	private TextView viptrade_choosepaytype_desc;
	private Button viptrade_btn_pay;
	private TextView viptrade_btn_seachlog;
	private DialogUtil dialogUtil;
	private SharedPreferences preferences;
	private HttpRequestAsyncNameValue httpAsync = new HttpRequestAsyncNameValue();

	private String sUrl;
	private String parent_user_id;
	private String branch_id;
	private String user_id;
	/**
	 * Filled by validtor and read by submitTrade, so they hold the inputs exactly as validated at
	 * the moment of the tap.
	 */
	private String sMobile;
	private String sMoney;
	/**
	 * Selected row of the pay type arrays, 0 until choosePayType changes it.
	 */
	private int nPayType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_trade_layout);
		initView();
		initEvent();
		// Without a store user no trade can be submitted, so the screen hands over to the login
		// screen instead.
		if (!initData()) {
			// 门店未登录
			showToast("请先登录门店账号!");
			startActivity(new Intent(this, StoreLoginActivity.class));
			finish();
		}
	}

	public void initView() {
		viptrade_btn_back = (ImageButton) findViewById(R.id.viptrade_btn_back);
		viptrade_mobile = (EditText) findViewById(R.id.viptrade_mobile);
		viptrade_price = (EditText) findViewById(R.id.viptrade_price);
		viptrade_choosepaytype_layout = findViewById(R.id.viptrade_choosepaytype_layout);
		viptrade_choosepaytype_desc = (TextView) findViewById(R.id.viptrade_choosepaytype_desc);
		viptrade_btn_pay = (Button) findViewById(R.id.viptrade_btn_pay);
		viptrade_btn_seachlog = (TextView) findViewById(R.id.viptrade_btn_seachlog);
		dialogUtil = new DialogUtil(this);
	}

	public void initEvent() {
		viptrade_btn_back.setOnClickListener(this);
		viptrade_choosepaytype_layout.setOnClickListener(this);
		viptrade_btn_pay.setOnClickListener(this);
		viptrade_btn_seachlog.setOnClickListener(this);
		dialogUtil.setIsCancelable(true);
		dialogUtil.setIsCanceledOnTouchOutside(true);
		dialogUtil.setOnDialogDismissListener(this);
		viptrade_choosepaytype_desc.setText(PAY_TYPE_NAMES[nPayType]);
	}

	/**
	 * 读取门店登录信息，没有时返回 false
	 */
	public Boolean initData() {
		// Mode 0 is Context.MODE_PRIVATE; the consume log screen reads the same keys.
		preferences = getSharedPreferences("storeLoginInfo", 0);
		parent_user_id = preferences.getString("parent_user_id", "");
		branch_id = preferences.getString("branch_id", "");
		user_id = preferences.getString("user_id", "");
		// Null ids become empty strings; user_id alone decides the return value.
		if (parent_user_id == null) {
			parent_user_id = "";
		}
		if (branch_id == null) {
			branch_id = "";
		}
		return user_id != null && !user_id.equals("");
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 检测输入数据
	 */
	public Boolean validtor() {
		// Both inputs are trimmed first, so spaces around the number or amount are accepted.
		sMobile = viptrade_mobile.getText().toString().trim();
		sMoney = viptrade_price.getText().toString().trim();
		if (TextUtils.isEmpty(sMobile)) {
			showToast("请输入会员手机号!");
			return false;
		}
		// Eleven digits starting with 1 whose second digit is 3, 4, 5, 7 or 8; a ten-digit number,
		// or one starting with 12, is rejected.
		String telRegex = "[1][34578]\\d{9}";
		if (!sMobile.matches(telRegex)) {
			showToast("请输入正确的手机号!");
			return false;
		}
		if (TextUtils.isEmpty(sMoney)) {
			showToast("请输入消费金额!");
			return false;
		}
		double dMoney;
		// If parseDouble fails, the value stays 0, which the check below rejects.
		try {
			dMoney = Double.parseDouble(sMoney);
		} catch (Exception e) {
			dMoney = 0;
		}
		// The amount must have at most two decimals and be above zero: "12.5" passes, "12.345" and
		// ".5" fail the pattern, and "0.00" matches the pattern but is rejected as 0.
		if (!sMoney.matches("\\d+(\\.\\d{1,2})?") || dMoney <= 0) {
			showToast("请输入正确的消费金额!");
			return false;
		}
		return true;
	}

	/**
	 * 提交会员交易
	 */
	public void submitTrade() {
		sUrl = "https://m.store-api.example/interface/set/memberTrade";
		String sPayType = PAY_TYPE_VALUES[nPayType];
		Map<String, String> param = new HashMap<String, String>();
		param.put("mobile", sMobile);
		param.put("money", sMoney);
		param.put("pay_type", sPayType);
		param.put("parent_user_id", parent_user_id);
		param.put("branch_id", branch_id);
		param.put("user_id", user_id);
		param.put("appid", "YOUR_APP_ID");

		// Every parameter is sent, and then the upper-cased MD5 of the signing string built from
		// the same map is added as "key".
		List<NameValuePair> pairsList = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : param.entrySet()) {
			pairsList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		String sign = DESencrypt.encodeMD5(SignCommon.createSignString(param)).toUpperCase();
		pairsList.add(new BasicNameValuePair("key", sign));

		// The loading dialog appears only when openPost accepted the request.
		if (httpAsync.openPost(sUrl, pairsList, 0, mHandler, REQUEST_TRADE_WHAT)) {
			dialogUtil.createLoadingDialog();
		}
	}

	public void operateTradeResponse(String sResponse) {
		if (sResponse == null) {
			return;
		}
		// Strips a leading byte order mark before parsing.
		if (sResponse.startsWith("\ufeff")) {
			sResponse = sResponse.substring(1);
		}
		ErrorEntity err = ErrCodeParse.parseWeixinError(sResponse);
		if (err == null) {
			showToast("请求异常~快联系我们吧!");
		} else if (err.getErrcode() == 1) {
			String sMsg = err.getErrmsg();
			showToast(TextUtils.isEmpty(sMsg) ? "交易成功!" : sMsg);
			viptrade_mobile.setText("");
			viptrade_price.setText("");
		} else {
			String sMsg = err.getErrmsg();
			showToast(TextUtils.isEmpty(sMsg) ? "交易失败!" : sMsg);
		}
	}

	/**
	 * 选择支付方式
	 */
	private void choosePayType() {
		new AlertDialog.Builder(this)
				.setTitle("选择支付方式")
				.setItems(PAY_TYPE_NAMES, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The next submitTrade uses the new index; it stays within both arrays
						// because the dialog lists exactly the PAY_TYPE_NAMES rows.
						nPayType = which;
						viptrade_choosepaytype_desc.setText(PAY_TYPE_NAMES[which]);
						dialog.dismiss();
					}
				}).show();
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 is the request status: 1001 is parsed as a finished response and 1003 is shown
			// as a timeout.
			switch (msg.arg1) {
			case 1001:
				if (msg.what == REQUEST_TRADE_WHAT) {
					operateTradeResponse(httpAsync.getResponseText());
				}
				break;
			case 1003:
				showToast("啊呀,连接超时了...!");
				break;
			default:
				break;
			}
			// Done for every status, so the dialog closes and the request object is released
			// before the next trade.
			dialogUtil.dismissDialog();
			httpAsync.free();
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.viptrade_btn_back:
			finish();
			break;
		case R.id.viptrade_choosepaytype_layout:
			choosePayType();
			break;
		case R.id.viptrade_btn_pay:
			// Invalid input gets a toast inside validtor, and nothing is sent.
			if (validtor()) {
				submitTrade();
			}
			break;
		case R.id.viptrade_btn_seachlog:// 消费记录
			startActivity(new Intent(this, VipConsumeLogActivity.class));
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
