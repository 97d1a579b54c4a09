/*
 * Binds orders to rows that show the store name, the number of goods lines and the order amount,
 * with a nested goods list and a comment button. Each bind builds a fresh OrderGoodsAdapter over
 * that order's goods for the MeasureListView inside the row, so the inner list matches the outer
 * row. The comment button starts OrderCommentSubmitActivity and passes the whole order in a Bundle
 * under the key "myorder". Rows are recycled through a ViewHolder stored as the view's tag, so
 * each inflated row's views are looked up only once.
 */
package com.torlatro.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.torlatro.common.HttpRequestAsync;
import com.torlatro.entity.GoodsEntity;
import com.torlatro.entity.OrderInfoEntity;
import com.torlatro.global.DialogUtil;
import com.torlatro.ui.OrderCommentSubmitActivity;
import com.torlatro.ui.R;
import com.torlatro.view.MeasureListView;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	
	private List<OrderInfoEntity> olst;
	private Context context;
	private int nType; 
	private Handler  mHandler;
	private DialogUtil dialogUtil;
	private HttpRequestAsync httpRequestAsync = new HttpRequestAsync();
	
	/**
	 * Holds the views found at inflation. Reused rows read it back from the tag instead of calling
	 * findViewById again.
	 */
	public class ViewHolder{
		TextView orderinfo_store_name;
		TextView orderinfo_freight;
		TextView orderinfo_goodcountdesc;
		TextView orderinfo_totalprice;
		Button orderinfo_cancle_btn;
		Button order_wuliu_btn;
		Button order_comment_btn;
		Button order_receipt_btn;
		MeasureListView orderinfo_goods_list;
	}
	
	public MyOrderAdapter(Context context, List<OrderInfoEntity> lst,Handler mHandler){
		this.mInflater = LayoutInflater.from(context);
		this.olst = lst;
		this.context = context;
		this.mHandler = mHandler;
	
		dialogUtil = new DialogUtil(context);
		dialogUtil.setIsCanceledOnTouchOutside(true);
		dialogUtil.setIsCancelable(true);
	
	}
	@Override
	public int getCount() {
		return olst.size();
	}

	@Override
	public Object getItem(int position) {
		return olst.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Final so that the click listener below captures the order at this position.
		final OrderInfoEntity orderEntity = olst.get(position);
		
		if(convertView == null){
			holder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.orderinfo_item, null);
			holder.orderinfo_store_name = (TextView)convertView.findViewById(R.id.orderinfo_store_name);
			holder.orderinfo_freight = (TextView)convertView.findViewById(R.id.orderinfo_freight);
			holder.orderinfo_goodcountdesc = (TextView)convertView.findViewById(R.id.orderinfo_goodcountdesc);
			holder.orderinfo_totalprice = (TextView)convertView.findViewById(R.id.orderinfo_totalprice);
			
			holder.orderinfo_cancle_btn = (Button)convertView.findViewById(R.id.orderinfo_cancle_btn);
			holder.order_wuliu_btn = (Button)convertView.findViewById(R.id.order_wuliu_btn);
			holder.order_comment_btn= (Button)convertView.findViewById(R.id.order_comment_btn);
			holder.order_receipt_btn= (Button)convertView.findViewById(R.id.order_receipt_btn);
			holder.orderinfo_goods_list = (MeasureListView)convertView.findViewById(R.id.orderinfo_goods_list);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		List<GoodsEntity> glst = olst.get(position).getGoodsItems();
		holder.orderinfo_store_name.setText(orderEntity.getStoreName());
		// The count is the size of the goods list, not a sum of quantities: an order with two
		// goods lines of 3 pieces each shows 2.
		holder.orderinfo_goodcountdesc.setText("共计"+String.valueOf(glst.size())+"件商品");
		holder.orderinfo_totalprice.setText(orderEntity.getOrderAmount());
		Double d = 0.0;
		
		// Set to visible on every bind, whatever the order's state.
		holder.order_comment_btn.setVisibility(View.VISIBLE);
		holder.order_comment_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The context starts the screen. Passing the order through putSerializable
				// requires OrderInfoEntity to implement Serializable.
				Intent intent = new Intent(context, OrderCommentSubmitActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("myorder", orderEntity);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
		// A new adapter on each bind replaces the one a recycled row held, so the nested list
		// shows this order's goods rather than the previous order's.
		holder.orderinfo_goods_list.setAdapter(new OrderGoodsAdapter(context, glst));
		
		return convertView;
	}

}
