/*
 * Shows the signed-in member's orders, filtered by the order state passed in the "orderstate"
 * extra, and titles the screen from that state. Each onResume calls initLoad, which opens a
 * loading dialog and sends a GET whose reply comes back to mHandler tagged 10028. The handler
 * hands list replies to loadOperate, which builds a fresh OrderAdapter that is also given
 * mHandler. A 10030 message removes one row. After every message the dialog is closed and the
 * shared HttpRequestAsync is freed.
 */
package com.torlatro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlatro.adapter.OrderAdapter;
import com.torlatro.common.HttpRequestAsync;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.entity.OrderEntity;
import com.torlatro.entity.UserEntity;
import com.torlatro.global.AppContext;
import com.torlatro.global.DialogUtil;
import com.torlatro.global.ErrCodeParse;
import com.torlatro.helper.OrderHelper;

import java.util.ArrayList;
import java.util.List;

public class OrderAllActivity extends Activity implements View.OnClickListener,
		DialogUtil.OnDialogDismissListener {
	private ImageButton order_btn_back;
	private TextView order_type;
	private ListView oListView;
	private DialogUtil dialogUtil;
	private String sUrl = "";
	private int nid = 0;

	/**
	 * nBaseId and nPageSize go straight into the query string; initData resets them, so every load
	 * asks for the first 15 orders from base id 0.
	 */
	private int nBaseId = 0;
	private int nOrderState = -1;// -1 全部, 20 已付款
	private int nPageSize = 15;// 当前页订单数

	private HttpRequestAsync httpRequestAsync = new HttpRequestAsync();
	private UserEntity userModel;
	private AppContext appContext;

	private OrderAdapter orderAdapter;
	private List<OrderEntity> mlst = new ArrayList<OrderEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_layout);
		appContext = (AppContext) this.getApplication();
		// initView must run before initEvent, which attaches the listeners and the empty view to
		// the widgets it finds. No request is sent here; onResume sends the first one right after.
		initView();
		initEvent();
		initData();
	}

	public void initView() {
		order_btn_back = (ImageButton) findViewById(R.id.order_btn_back);
		oListView = (ListView) findViewById(R.id.order_listview);
		order_type = (TextView) findViewById(R.id.order_type);
		dialogUtil = new DialogUtil(OrderAllActivity.this);
	}

	public void initData() {
		Bundle bundle = getIntent().getExtras();
		nBaseId = 0;
		nPageSize = 15;
		// The launching intent must carry extras. If the "orderstate" key is missing, getInt
		// returns 0, which matches no case in initLoad, so the title keeps its layout text.
		nOrderState = bundle.getInt("orderstate");
		userModel = appContext.getUserEntity();
	}

	public void initEvent() {
		order_btn_back.setOnClickListener(this);
		dialogUtil.setIsCancelable(true);
		dialogUtil.setIsCanceledOnTouchOutside(true);
		dialogUtil.setOnDialogDismissListener(this);
		View emptyView = findViewById(R.id.empty_order_listview);
		oListView.setEmptyView(emptyView);
	}

	public void initLoad() {

		switch (nOrderState) {
		case -1:// 全部
			order_type.setText("全部订单");
			break;
		case 10:// 待付款
			order_type.setText("待付款订单");
			break;
		case 20:// 已付款
			order_type.setText("已付款订单");
			break;
		case 30:// 待确认收货
			order_type.setText("待确认收货订单");
			break;
		case 40:// 待评价
			order_type.setText("待评价订单");
			break;
		default:
			break;
		}

		// This dialog is closed by the handler after any reply. If the user cancels it,
		// DialogDismissListener frees the request.
		dialogUtil.createLoadingDialog();

		// Example: member 7 with state 20 produces memberID=7&baseid=0&orderState=20&pageSize=15.
		sUrl = String
				.format("http://appdev.shop.example/MobileService.ashx?cmd=getPaySnList&memberID=%d&baseid=%s&orderState=%d&pageSize=%d",
						userModel.getMember_id(), nBaseId, nOrderState,
						nPageSize);
		httpRequestAsync.openGet(sUrl, nid, mHandler, 10028);

	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 10028 is the reply to this screen's own list request; 10029 takes the same reload
			// path.
			if (msg.what == 10028) {
				loadOperate();
			} else if (msg.what == 10029) {
				loadOperate();
			} else if (msg.what == 10030) {// 返回操作订单成功!
				// arg2 is an int, so this removes by position: the row at index arg2 leaves the
				// list and the adapter redraws.
				mlst.remove(msg.arg2);
				orderAdapter.notifyDataSetChanged();
			} else if (msg.what != 10046) {
				Toast.makeText(OrderAllActivity.this, "出错啦...", Toast.LENGTH_SHORT)
						.show();
			}

			// Runs for every message, so the loading dialog closes and the request is released
			// whether or not the reply succeeded.
			dialogUtil.dismissDialog();
			httpRequestAsync.free();
		}
	};

	public void loadOperate() {

		String sResponse = httpRequestAsync.getResponseText();
		if (sResponse == null) {
			httpRequestAsync.free();
			return;
		}
		ErrorEntity err = ErrCodeParse.parseError(sResponse);
		if (err == null) {
			httpRequestAsync.free();
			return;
		}
		// Only error code 1 counts as success; any other code shows the server's message and
		// leaves the current rows in place.
		if (err.getErrcode() == 1) {
			List<OrderEntity> list = OrderHelper.parseOrderString(sResponse);
			if (list == null) {// 没有订单: 清空列表, 显示空视图
				list = new ArrayList<OrderEntity>();
			}
			if (list != null) {
				mlst.clear();// 清空原有数据

				// The list field is replaced rather than refilled, so a new adapter is built over
				// the new list and set on the ListView.
				mlst = list;
				orderAdapter = new OrderAdapter(OrderAllActivity.this, mlst,
						mHandler);
				oListView.setAdapter(orderAdapter);
			}
		} else {
			Toast.makeText(OrderAllActivity.this, err.getErrmsg(),
					Toast.LENGTH_SHORT).show();
		}

		httpRequestAsync.free();

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.order_btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coming back from payment with RESULT_PAY_SUCCESS, or with result code 10020, reloads the
		// list.
		switch (resultCode) {
		case PayActivity.RESULT_PAY_SUCCESS:
			initLoad();
			break;
		case 10020:
			initLoad();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads each time the screen comes to the front, so returning from another screen
		// refreshes the list.
		initLoad();
	}

	@Override
	public void DialogDismissListener() {
		// Cancelling the loading dialog releases the pending request.
		httpRequestAsync.free();
	}
}
