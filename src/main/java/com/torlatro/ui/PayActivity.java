/*
 * Shows an amount-due screen for one payment number and sends one pay request when either payment
 * button is tapped. Depending on the reply, it swaps the whole content view for a success or
 * failure layout. Each show*View call replaces the layout, so click listeners are bound again
 * every time, and onClick matches ids from all three layouts. The reply reaches operatePay through
 * mHandler. The success result code is set before the success view appears, so the caller gets it
 * however this screen is closed.
 */
package com.torlatro.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torlatro.common.HttpRequestAsync;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.global.DialogUtil;
import com.torlatro.global.ErrCodeParse;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 订单支付：extras "paySn"（支付单号）、"price"（应付金额）、"sourcetype"（0 商城订单, 1 团购订单）。
 * 支付成功显示 pay_success_layout 并以 10001 返回（订单列表据此刷新），失败显示 pay_error_layout 及原因。
 */
public class PayActivity extends Activity implements View.OnClickListener,
		DialogUtil.OnDialogDismissListener {
	/** 支付请求的 what 值 */
	private static final int REQUEST_PAY_WHAT = 10047;
	/** 支付成功时的返回码，OrderAllActivity 收到后刷新列表 */
	public static final int RESULT_PAY_SUCCESS = 10001;

	/**
	 * Always shows two decimals and at least one integer digit. For example, "12.5" shows as 12.50
	 * and "0.456" as 0.46.
	 */
	private DecimalFormat df = new DecimalFormat("######0.00");
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private HttpRequestAsync httpRequestAsync = new HttpRequestAsync();
	private DialogUtil dialogUtil;
	private String sUrl;
	private String sPaySn = "";
	private String sPrice = "";
	private int nSourceType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		dialogUtil = new DialogUtil(this);
		dialogUtil.setIsCancelable(true);
		// The back key can cancel the loading dialog, but a touch outside cannot. A cancel calls
		// httpRequestAsync.free through DialogDismissListener.
		dialogUtil.setIsCanceledOnTouchOutside(false);
		dialogUtil.setOnDialogDismissListener(this);
		showPayView();
	}

	public void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.getString("paySn") != null) {
				sPaySn = bundle.getString("paySn");
			}
			if (bundle.getString("price") != null) {
				sPrice = bundle.getString("price");
			}
			// sourcetype is read as an int extra. If it was sent as a string, getInt returns the
			// default 0 and the order shows as a mall order.
			nSourceType = bundle.getInt("sourcetype", 0);
		}
	}

	/**
	 * 金额保留两位小数，无法解析时原样显示
	 */
	private String formatPrice(String price) {
		try {
			// For example, "abc" fails to parse and is shown unchanged. An empty price throws, so
			// only the currency sign is shown.
			return df.format(Double.parseDouble(price));
		} catch (Exception e) {
			return price;
		}
	}

	/**
	 * 支付界面：支付单号、订单类型、金额和支付按钮
	 */
	public void showPayView() {
		setContentView(R.layout.pay_layout);
		TextView pay_info = (TextView) findViewById(R.id.pay_info);
		TextView pay_price = (TextView) findViewById(R.id.pay_price);
		pay_info.setText((nSourceType == 1 ? "团购订单" : "商城订单") + "  支付单号：" + sPaySn);
		pay_price.setText("￥" + formatPrice(sPrice));
		findViewById(R.id.pay_btn_back).setOnClickListener(this);
		findViewById(R.id.alipay).setOnClickListener(this);
		findViewById(R.id.wxpay_btn).setOnClickListener(this);
	}

	/**
	 * 支付成功界面
	 */
	public void showSuccessView() {
		setContentView(R.layout.pay_success_layout);
		((TextView) findViewById(R.id.pay_paySn)).setText(sPaySn);
		((TextView) findViewById(R.id.pay_payprice)).setText("￥" + formatPrice(sPrice));
		((TextView) findViewById(R.id.pay_ctime)).setText(sDateFormat.format(new Date()));
		findViewById(R.id.pay_success_btn_back).setOnClickListener(this);
	}

	/**
	 * 支付失败界面，显示失败原因
	 */
	public void showErrorView(String sMsg) {
		setContentView(R.layout.pay_error_layout);
		((TextView) findViewById(R.id.pay_info)).setText(sMsg);
		findViewById(R.id.pay_btn_back).setOnClickListener(this);
	}

	public void doPay() {
		// Without a payment number, no request is sent and the pay view stays.
		if (sPaySn.equals("")) {
			Toast.makeText(this, "支付单号不存在!", Toast.LENGTH_SHORT).show();
			return;
		}
		sUrl = String.format(
				"http://appdev.shop.example/MobileService.ashx?cmd=payOrder&paySn=%s",
				sPaySn);
		if (httpRequestAsync.openGet(sUrl, 0, mHandler, REQUEST_PAY_WHAT)) {
			dialogUtil.createLoadingDialog();
		}
	}

	public void operatePay() {
		String sResponse = httpRequestAsync.getResponseText();
		// A null response shows a toast and keeps the pay view, so the buttons can be tapped
		// again.
		if (sResponse == null) {
			Toast.makeText(this, "支付请求失败,请稍后再试!", Toast.LENGTH_SHORT).show();
			return;
		}
		ErrorEntity err = ErrCodeParse.parseError(sResponse);
		// A reply that cannot be parsed leads to the error layout with an unknown-result message
		// rather than a plain failure.
		if (err == null) {
			showErrorView("支付结果未知,请稍后在订单中查看!");
		} else if (err.getErrcode() == 1) {
			setResult(RESULT_PAY_SUCCESS);
			showSuccessView();
		} else {
			String sMsg = err.getErrmsg();
			// A null or empty server message falls back to a generic failure text.
			if (sMsg == null || sMsg.equals("")) {
				sMsg = "支付失败!";
			}
			showErrorView(sMsg);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// An arg1 of 1001 with the pay tag runs operatePay. An arg1 of 1003 only shows the
			// timeout toast. Every message then closes the dialog and frees the request.
			if (msg.arg1 == 1001) {
				if (msg.what == REQUEST_PAY_WHAT) {
					operatePay();
				}
			} else if (msg.arg1 == 1003) {
				Toast.makeText(PayActivity.this, "连接超时,请稍后再试!", Toast.LENGTH_SHORT).show();
			}
			dialogUtil.dismissDialog();
			httpRequestAsync.free();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// pay_btn_back exists in both the pay layout and the error layout, so this one case closes
		// either screen.
		case R.id.pay_btn_back:
		case R.id.pay_success_btn_back:
			finish();
			break;
		case R.id.alipay:
		case R.id.wxpay_btn:
			doPay();
			break;
		default:
			break;
		}
	}

	@Override
	public void DialogDismissListener() {
		httpRequestAsync.free();
	}
}
