/*
 * Binds a list of orders to rows that show the store, goods count, total, freight and a nested
 * goods list, and reveals action buttons according to each order's state string. Cancelling an
 * order or confirming receipt first asks in a SweetAlertDialog. It then opens a loading dialog and
 * sends a GET through the one shared HttpRequestAsync, together with the row position and a
 * request code. The inner handler reads that request's response, forwards the code, position and
 * request id to the Handler given by the caller, then closes the dialog and frees the request. The
 * logistics button opens LogisticsActivity for the order.
 */
package com.torlatro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.torlatro.common.HttpRequestAsync;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.entity.GoodsEntity;
import com.torlatro.entity.OrderInfoEntity;
import com.torlatro.global.DialogUtil;
import com.torlatro.global.ErrCodeParse;
import com.torlatro.ui.LogisticsActivity;
import com.torlatro.ui.R;
import com.torlatro.view.MeasureListView;

import java.util.List;

public class OrderinfoAdapter extends BaseAdapter {
	private List<OrderInfoEntity> olst;
	/**
	 * Caller's handler; the only messages it gets from this adapter are the forwarded results for
	 * codes 10020, 10041 and 10046.
	 */
	private Handler mHandler;
	private int nType;
	private LayoutInflater mInflater;
	private DialogUtil dialogUtil;
	private Context context;
	/**
	 * One request object serves every row; both branches of the inner handler free it after its
	 * response text and id have been read.
	 */
	private HttpRequestAsync httpRequestAsync = new HttpRequestAsync();

	public OrderinfoAdapter(Context context, List<OrderInfoEntity> lst,
			Handler handle, int nType) {
		mInflater = LayoutInflater.from(context);
		this.olst = lst;
		this.context = context;
		this.mHandler = handle;
		this.nType = nType;
		dialogUtil = new DialogUtil(context);
		dialogUtil.setIsCanceledOnTouchOutside(true);
		dialogUtil.setIsCancelable(true);
	}

	// 获得Item数量
	public int getCount() {
		return olst.size();
	}

	// 获得Item
	public Object getItem(int position) {
		return olst.get(position);
	}

	// 获得Item Id
	public long getItemId(int position) {
		return position;
	}

	// 绘定Item和窗口对像的映射
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		final OrderInfoEntity orderEntity = olst.get(position);
		// Views are looked up once per inflated row and kept in the holder on the row's tag, so
		// later recycles skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.orderinfo_item, null);
			holder.orderinfo_store_name = (TextView) convertView
					.findViewById(R.id.orderinfo_store_name);
			holder.orderinfo_freight = (TextView) convertView
					.findViewById(R.id.orderinfo_freight);
			holder.orderinfo_goodcountdesc = (TextView) convertView
					.findViewById(R.id.orderinfo_goodcountdesc);
			holder.orderinfo_totalprice = (TextView) convertView
					.findViewById(R.id.orderinfo_totalprice);
			holder.orderinfo_cancle_btn = (Button) convertView
					.findViewById(R.id.orderinfo_cancle_btn);
			holder.order_wuliu_btn = (Button) convertView
					.findViewById(R.id.order_wuliu_btn);
			holder.order_receipt_btn = (Button) convertView
					.findViewById(R.id.order_receipt_btn);
			holder.orderinfo_goods_list = (MeasureListView) convertView
					.findViewById(R.id.orderinfo_goods_list);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The count shown is the number of entries in the goods list; for three entries the text
		// reads 共计3件商品.
		List<GoodsEntity> glst = olst.get(position).getGoodsItems();
		holder.orderinfo_store_name.setText(orderEntity.getStoreName());
		holder.orderinfo_goodcountdesc.setText("共计" + String.valueOf(glst.size())
				+ "件商品");
		holder.orderinfo_totalprice.setText(orderEntity.getOrderAmount());
		holder.orderinfo_freight.setText("快递费:"
				+ orderEntity.getShipping_fee());
		// A recycled row first drops the buttons and marks of the order it showed before.
		holder.orderinfo_cancle_btn.setVisibility(View.GONE);
		holder.orderinfo_cancle_btn.setEnabled(true);
		holder.orderinfo_cancle_btn.setText("取消订单");
		holder.orderinfo_cancle_btn.setPaintFlags(holder.orderinfo_cancle_btn.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		holder.order_wuliu_btn.setVisibility(View.GONE);
		holder.order_receipt_btn.setVisibility(View.GONE);
		// State mapping: "0" shows a disabled, struck-through cancel button relabelled 失效订单; "10"
		// shows the active cancel button; "30" shows receipt and logistics; "40" shows logistics
		// only; any other value, "20" included, leaves all three hidden.
		if (orderEntity.getOrderState().equals("0")) {
			holder.orderinfo_cancle_btn.setVisibility(View.VISIBLE);
			holder.orderinfo_cancle_btn.setEnabled(false);
			holder.orderinfo_cancle_btn.setText("失效订单");
			holder.orderinfo_cancle_btn.setPaintFlags(
					holder.orderinfo_cancle_btn.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		if (orderEntity.getOrderState().equals("10")) {
			holder.orderinfo_cancle_btn.setVisibility(View.VISIBLE);
		}
		if (orderEntity.getOrderState().equals("20")) {
		}
		if (orderEntity.getOrderState().equals("30")) {
			holder.order_receipt_btn.setVisibility(View.VISIBLE);
			holder.order_wuliu_btn.setVisibility(View.VISIBLE);
		}
		if (orderEntity.getOrderState().equals("40")) {
			holder.order_wuliu_btn.setVisibility(View.VISIBLE);
		}
		holder.orderinfo_cancle_btn
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						new SweetAlertDialog(OrderinfoAdapter.this.context,
								SweetAlertDialog.WARNING_TYPE)
								.setTitleText("操作提示!")
								.setContentText("您正在取消订单")
								.setConfirmText("确认")
								.setConfirmClickListener(
										new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(
													SweetAlertDialog sDialog) {
												// The confirm dialog is closed before the loading
												// dialog opens, so only the loading dialog remains
												// while the request runs.
												sDialog.dismiss();
												dialogUtil
														.createLoadingDialog();
												String sUrl = String
														.format("http://app.shopservice.example/MobileService.ashx?cmd=cancelOrder&orderID=%s",
																orderEntity
																		.getOrderId());
												// Position and code 10020 go with the request. The
												// inner handler matches the code in msg.what and
												// passes msg.arg1 on as arg1, so the caller can tell
												// which row the cancel was for.
												httpRequestAsync.openGet(sUrl,
														position, handler,
														10020);

											}
										}).show();
					}
				});
		holder.order_receipt_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				new SweetAlertDialog(OrderinfoAdapter.this.context,
						SweetAlertDialog.WARNING_TYPE).setTitleText("操作提示!")
						.setContentText("是否确认收货?").setConfirmText("确认")
						.setConfirmClickListener(
								new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sDialog) {
										sDialog.dismiss();
										dialogUtil.createLoadingDialog();
										String sUrl = String
												.format("http://app.shopservice.example/MobileService.ashx?cmd=confirmReceipt&OrderID=%s",
														orderEntity.getOrderId());
										// Same flow as cancelling, but with code 10041, so the
										// caller can tell a receipt confirmation apart from a
										// cancel.
										httpRequestAsync.openGet(sUrl,
												position, handler, 10041);

									}
								}).show();
			}
		});
		holder.order_wuliu_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Carries the order number plus the order's com and nu values under the same keys
				// for LogisticsActivity to read.
				Intent intent = new Intent(context, LogisticsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("order_sn", orderEntity.getOrderSn());
				bundle.putString("com", orderEntity.getCom());
				bundle.putString("nu", orderEntity.getNu());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}

		});

		// A new goods adapter is built on every bind, so the nested list never keeps the previous
		// order's goods.
		holder.orderinfo_goods_list.setAdapter(new OrderGoodsAdapter(context,
				glst));
		return convertView;
	}

	/**
	 * Holds a row's views so a recycled row can be rebound without another lookup.
	 */
	public class ViewHolder {
		TextView orderinfo_store_name;
		TextView orderinfo_goodcountdesc;
		TextView orderinfo_totalprice;
		TextView orderinfo_freight;
		Button orderinfo_cancle_btn;
		Button order_wuliu_btn;
		Button order_receipt_btn;
		MeasureListView orderinfo_goods_list;
	}

	/**
	 * Built with the no-argument Handler constructor, so responses are handled on the Looper of
	 * the thread that creates the adapter.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The response is read from the shared request object, not from the message.
			ErrorEntity err = ErrCodeParse.parseError(httpRequestAsync
					.getResponseText());
			// A null parse result ends the action here: the caller gets no message, the request is
			// freed and the loading dialog closes.
			if (err == null) {
				httpRequestAsync.free();
				dialogUtil.dismissDialog();
				return;
			} else {
				// Each known code is forwarded with the row position in arg1 and the request id in
				// arg2; any other code forwards nothing, yet the dialog still closes.
				if (msg.what == 10020) {
					Message childMsg = new Message();
					childMsg.what = 10020;
					childMsg.arg1 = msg.arg1;
					childMsg.arg2 = httpRequestAsync.getId();
					mHandler.sendMessage(childMsg);
				} else if (msg.what == 10041) {

					Message childMsg = new Message();
					childMsg.what = 10041;
					childMsg.arg1 = msg.arg1;
					childMsg.arg2 = httpRequestAsync.getId();
					mHandler.sendMessage(childMsg);
				} else if (msg.what == 10046) {

					Message childMsg = new Message();
					childMsg.what = 10046;
					childMsg.arg1 = msg.arg1;
					childMsg.arg2 = httpRequestAsync.getId();
					mHandler.sendMessage(childMsg);
				}

				dialogUtil.dismissDialog();
				httpRequestAsync.free();
			}

		}

	};

}
