/*
 * Lists the member's orders for the state given in the "orderstate" extra and removes rows when
 * asked. initLoad sends a GET tagged 10017, from onCreate and again from every onResume. mHandler
 * turns a successful reply into a new MyOrderAdapter, which is also given mHandler. It removes the
 * row at arg1 when a 10019 message arrives and shows a network toast for any other code. The
 * request object is freed after each message.
 */
package com.torlatro.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.torlatro.adapter.MyOrderAdapter;
import com.torlatro.common.HttpRequestAsync;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.entity.OrderInfoEntity;
import com.torlatro.entity.UserEntity;
import com.torlatro.global.AppContext;
import com.torlatro.global.ErrCodeParse;
import com.torlatro.helper.OrderHelper;

import java.util.ArrayList;
import java.util.List;

public class OrderCommentActivity extends Activity implements View.OnClickListener {

	private AppContext appContext;
	private ImageButton ordercomment_btn_back;
	private ListView oListView;
	private String sUrl = "";
	private int nid = 0;

	private HttpRequestAsync httpRequestAsync = new HttpRequestAsync();
	private UserEntity userModel;

	private MyOrderAdapter orderAdapter;
	private List<OrderInfoEntity> mlst = new ArrayList<OrderInfoEntity>();
	private int nBaseId = 0;
	private int nOrderState = -1;
	/**
	 * initData overwrites this with 15 before any request is built.
	 */
	private int nPageSize = 20;// 当前页订单数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ordercomment_layout);
		appContext = (AppContext) this.getApplication();
		initView();
		initEvent();
		initData();
		initLoad();
	}

	public void initView() {
		oListView = (ListView) findViewById(R.id.ordercomment_listview);
		ordercomment_btn_back = (ImageButton) findViewById(R.id.ordercomment_btn_back);
	}

	public void initData() {
		Bundle bundle = getIntent().getExtras();
		nBaseId = 0;
		nPageSize = 15;
		// Extras are required; without "orderstate", getInt returns 0 and the query asks for state
		// 0.
		nOrderState = bundle.getInt("orderstate");
		userModel = appContext.getUserEntity();
	}

	public void initEvent() {
		ordercomment_btn_back.setOnClickListener(this);
		View emptyView = findViewById(R.id.empty_order_listview);
		oListView.setEmptyView(emptyView);
	}

	public void initLoad() {

		// Example: member 7 with state 40 requests orderState=40&pageSize=15, starting from baseid
		// 0.
		sUrl = String
				.format("http://appdev.shop.example/MobileService.ashx?cmd=getMyOrderList&memberID=%d&baseid=%d&orderState=%d&pageSize=%d",
						userModel.getMember_id(), nBaseId, nOrderState, nPageSize);
		httpRequestAsync.openGet(sUrl, nid, mHandler,
				10017);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 10017) {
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

				// Any code other than 1 leaves the list as it was and shows no message.
				if (err.getErrcode() == 1) {
					List<OrderInfoEntity> list = OrderHelper
							.parseMyOrderString(sResponse);
					if (list == null) {// 没有订单: 清空列表, 显示空视图
						list = new ArrayList<OrderInfoEntity>();
					}
					if (list != null) {
						mlst.clear();// 清空原有数据
						// Each successful load replaces both the list and its adapter.
						mlst = list;
						orderAdapter = new MyOrderAdapter(
								OrderCommentActivity.this, mlst, mHandler);
						oListView.setAdapter(orderAdapter);
					}
				}

			} else if (msg.what == 10019) {// 返回操作订单成功!
				int nCurrentPosition = msg.arg1;
				if (mlst != null) {
					// arg1 is an int, so this removes by position, not by object.
					mlst.remove(nCurrentPosition);
					orderAdapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(OrderCommentActivity.this, "网速不给力噢...",
						Toast.LENGTH_SHORT).show();
			}

			// Reached after the 10017 handling, the 10019 removal and the toast alike, so every
			// non-early path releases the request.
			httpRequestAsync.free();
		}
	};

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.ordercomment_btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		initLoad();
	}
}
