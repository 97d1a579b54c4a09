/*
 * Loads every shop order under one payment number and lists them through OrderinfoAdapter, which
 * is given mHandler so it can post back. Load replies and the adapter's messages share mHandler.
 * Load replies run loadOperate. Cancel, confirm-receipt and change messages go to onOrderChanged,
 * which records the pending action and reloads. After the reload, showPendingResult reads that
 * order's fresh state to decide which toast to show. Any change also sets a result for the calling
 * screen.
 */
package com.torlatro.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlatro.adapter.OrderinfoAdapter;
import com.torlatro.common.HttpRequestAsync;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.entity.OrderInfoEntity;
import com.torlatro.global.DialogUtil;
import com.torlatro.global.ErrCodeParse;
import com.torlatro.helper.OrderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情：extras "paysn"、"paystate"。列出该支付单下的各店铺订单（OrderinfoAdapter）。
 * 适配器已发出取消订单（10020）或确认收货（10041）请求后通知本界面，本界面重新加载，
 * 并按该订单的新状态提示结果（取消成功为 "0"，确认收货成功为 "40"）。
 */
public class OrderInfoActivity extends Activity implements View.OnClickListener,
		DialogUtil.OnDialogDismissListener {
	/** 加载订单的 what 值 */
	private static final int REQUEST_LOAD_WHAT = 10040;
	/** OrderinfoAdapter 发来的消息 */
	private static final int MSG_CANCEL_ORDER = 10020;
	private static final int MSG_CONFIRM_RECEIPT = 10041;
	/**
	 * This message reloads the list like the other two, but it records nPendingWhat as 0, so no
	 * result toast follows.
	 */
	private static final int MSG_ORDER_CHANGED = 10046;

	private ImageButton orderinfo_btn_back;
	private ListView orderinfo_list;
	private DialogUtil dialogUtil;
	private HttpRequestAsync httpRequestAsync = new HttpRequestAsync();
	private OrderinfoAdapter orderinfoAdapter;
	private List<OrderInfoEntity> olst = new ArrayList<OrderInfoEntity>();
	private String sUrl = "";
	private String sPaySn = "";
	private int nPayState = 0;

	/** 等待结果的操作（0 无）及其订单号 */
	private int nPendingWhat = 0;
	/**
	 * The order id is captured before the reload, because the adapter's list position is tied to
	 * the old olst, which the reload replaces.
	 */
	private String sPendingOrderId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderinfo_layout);
		initView();
		initData();
		initEvent();
		initLoad();
	}

	public void initView() {
		orderinfo_btn_back = (ImageButton) findViewById(R.id.orderinfo_btn_back);
		orderinfo_list = (ListView) findViewById(R.id.orderinfo_list);
		dialogUtil = new DialogUtil(this);
	}

	public void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.getString("paysn") != null) {
				sPaySn = bundle.getString("paysn");
			}
			try {
				// paystate arrives as a string extra. parseInt on null or non-digits throws, and
				// the catch keeps 0.
				nPayState = Integer.parseInt(bundle.getString("paystate"));
			} catch (Exception e) {
				nPayState = 0;
			}
		}
	}

	public void initEvent() {
		orderinfo_btn_back.setOnClickListener(this);
		dialogUtil.setIsCancelable(true);
		dialogUtil.setIsCanceledOnTouchOutside(true);
		dialogUtil.setOnDialogDismissListener(this);
	}

	public void initLoad() {
		sUrl = String.format(
				"http://appdev.shop.example/MobileService.ashx?cmd=getOrderListByPaySn&paySn=%s",
				sPaySn);
		// onOrderChanged also calls this to reload. The dialog shows only when openGet reports
		// that the request started.
		if (httpRequestAsync.openGet(sUrl, 0, mHandler, REQUEST_LOAD_WHAT)) {
			dialogUtil.createLoadingDialog();
		}
	}

	public void loadOperate() {
		String sResponse = httpRequestAsync.getResponseText();
		if (sResponse == null) {
			return;
		}
		ErrorEntity err = ErrCodeParse.parseError(sResponse);
		if (err == null) {
			Toast.makeText(this, "出错啦...", Toast.LENGTH_SHORT).show();
			return;
		}
		// parseError reports success here as errcode 1. Any other code shows the server message.
		if (err.getErrcode() == 1) {
			List<OrderInfoEntity> list = OrderHelper.parseOrderItemString(sResponse);
			// A null list from the helper becomes an empty one, so the adapter and
			// showPendingResult still run.
			if (list == null) {
				list = new ArrayList<OrderInfoEntity>();
				Toast.makeText(this, "没有找到该支付单的订单!", Toast.LENGTH_SHORT).show();
			}
			olst.clear();
			olst = list;
			// A new adapter is built on every load with nPayState and mHandler, so its later
			// messages come back to this handler.
			orderinfoAdapter = new OrderinfoAdapter(this, olst, mHandler, nPayState);
			orderinfo_list.setAdapter(orderinfoAdapter);
			// This runs only after a successful load. If the reload fails, the pending action
			// stays recorded until the next successful load.
			showPendingResult();
		} else {
			Toast.makeText(this, err.getErrmsg(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 重新加载后按订单的新状态提示取消/确认收货是否成功
	 */
	private void showPendingResult() {
		if (nPendingWhat == 0) {
			return;
		}
		String sState = null;
		for (OrderInfoEntity entity : olst) {
			// If the order is not in the reloaded list, sState stays null and the failure toast is
			// shown.
			if (sPendingOrderId != null && sPendingOrderId.equals(entity.getOrderId())) {
				sState = entity.getOrderState();
				break;
			}
		}
		if (nPendingWhat == MSG_CANCEL_ORDER) {
			// For example, after a cancel on order A, a state of "0" for A means success. Any
			// other state, or A missing from the list, means failure.
			if ("0".equals(sState)) {
				Toast.makeText(this, "订单已取消!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "取消订单失败,请稍后再试!", Toast.LENGTH_SHORT).show();
			}
		} else if (nPendingWhat == MSG_CONFIRM_RECEIPT) {
			if ("40".equals(sState)) {
				Toast.makeText(this, "已确认收货!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "确认收货失败,请稍后再试!", Toast.LENGTH_SHORT).show();
			}
		}
		// Cleared so that a later plain reload shows no result toast.
		nPendingWhat = 0;
		sPendingOrderId = null;
	}

	/**
	 * 记下适配器完成的操作并重新加载该支付单
	 */
	private void onOrderChanged(int what, int position) {
		nPendingWhat = what;
		sPendingOrderId = null;
		// An out-of-range position leaves the id null. For a cancel or a confirm,
		// showPendingResult then reports failure.
		if (position >= 0 && position < olst.size()) {
			sPendingOrderId = olst.get(position).getOrderId();
		}
		// 订单状态已变，返回订单列表时刷新
		setResult(MSG_CANCEL_ORDER);
		initLoad();
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only load replies close the dialog and free httpRequestAsync. Adapter messages leave
			// both alone.
			if (msg.what == REQUEST_LOAD_WHAT) {
				if (msg.arg1 == 1001) {
					loadOperate();
				} else if (msg.arg1 == 1003) {
					Toast.makeText(OrderInfoActivity.this, "请求超时...", Toast.LENGTH_SHORT).show();
				}
				dialogUtil.dismissDialog();
				httpRequestAsync.free();
			} else if (msg.what == MSG_CANCEL_ORDER || msg.what == MSG_CONFIRM_RECEIPT) {
				onOrderChanged(msg.what, msg.arg2);
			} else if (msg.what == MSG_ORDER_CHANGED) {
				onOrderChanged(0, msg.arg2);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orderinfo_btn_back:
			finish();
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
