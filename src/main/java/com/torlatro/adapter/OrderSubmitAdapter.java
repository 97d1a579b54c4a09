/*
 * Shows one row per store in an order being submitted: store name, freight, order total, the
 * number of goods entries, and a nested MeasureListView that lists that store's goods through
 * OrderStoreGoodsAdapter. Rows are recycled through a ViewHolder kept in the tag, and the nested
 * list gets a fresh adapter on every bind.
 */
package com.torlatro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlatro.entity.OrderSubmitEntity;
import com.torlatro.entity.OrderSubmitGoodsEntity;
import com.torlatro.ui.R;
import com.torlatro.view.MeasureListView;

import java.util.List;

public class OrderSubmitAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<OrderSubmitEntity> glst;

	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public OrderSubmitAdapter(Context context,List<OrderSubmitEntity> lst){
		this.context=context;
		mInflater=LayoutInflater.from(context);
		this.glst=lst;
	}
	
	public int getCount() {
		return glst.size();
	}

	public Object getItem(int position) {
		return glst.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	class ViewHolder {
		MeasureListView order_storegoods_list;
		
		TextView ordersubmit_store_name;
		TextView ordersubmit_freight;
		TextView ordersubmit_totalprice;
		TextView ordersubmit_goodcountdesc;
	}

	@Override
	public View getView(int position, View containView, ViewGroup parent) {
		ViewHolder viewHolder;
		final OrderSubmitEntity orderentity=glst.get(position);
		// Read once and used for both the count text and the nested adapter.
		final List<OrderSubmitGoodsEntity> goodsList=orderentity.getGoodsLst();
		if(containView == null){
			viewHolder = new ViewHolder();
			containView = mInflater.inflate(R.layout.ordersubmit_storeitem, null);

			viewHolder.ordersubmit_store_name=(TextView) containView.findViewById(R.id.ordersubmit_store_name);
			viewHolder.ordersubmit_freight=(TextView) containView.findViewById(R.id.ordersubmit_freight);
			viewHolder.ordersubmit_totalprice=(TextView) containView.findViewById(R.id.ordersubmit_totalprice);
			viewHolder.ordersubmit_goodcountdesc=(TextView) containView.findViewById(R.id.ordersubmit_goodcountdesc);
			viewHolder.order_storegoods_list=(MeasureListView) containView.findViewById(R.id.order_storegoods_list);

			containView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) containView.getTag();
		}
		
		viewHolder.ordersubmit_store_name.setTag(orderentity);
		viewHolder.ordersubmit_store_name.setText(orderentity.getStoreName());
		// Freight and total are shown as the entity returns them, each followed by the unit
		// suffix.
		viewHolder.ordersubmit_freight.setText("快递费："+orderentity.getFreight()+"元");
		viewHolder.ordersubmit_totalprice.setText("共计："+orderentity.getOrderAmount()+"元");
		// The count is the number of goods entries, not the sum of their quantities: two entries
		// with counts 3 and 1 show as 2.
		viewHolder.ordersubmit_goodcountdesc.setText(String.valueOf(goodsList.size()) +"件商品");

		// A new adapter replaces any adapter left on a recycled row, so the nested list always
		// shows this store's goods.
		OrderStoreGoodsAdapter storeGoodsAdapter=new OrderStoreGoodsAdapter(context,goodsList);
		viewHolder.order_storegoods_list.setAdapter(storeGoodsAdapter);

		
		
		return containView;
	}

	
}
