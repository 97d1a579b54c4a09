/*
 * Shows LianmengTaobaoEntity orders as rows of text: pay price, shop title, item number, the
 * jifenbao value, add time, former trade id and a status label. Each row is inflated once and
 * recycled through a ViewHolder in its tag. The add time is shown exactly as the entity gives it.
 * The numeric status is mapped to one of five labels through the ORDER_STATUS constants.
 */
package com.torlatro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlatro.entity.LianmengTaobaoEntity;
import com.torlatro.ui.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class LianmengTaobaoOrderAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<LianmengTaobaoEntity> glst;
	private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Context context;
	/**
	 * Status codes 1 to 5 map to the created, paid, succeeded, invalid and settled labels in
	 * getView.
	 */
	final private int ORDER_STATUS_CREATED=1,ORDER_STATUS_PAID=2,ORDER_STATUS_SUCCEEDED=3,ORDER_STATUS_INVALID=4,ORDER_STATUS_SETTLED=5;
	
	public LianmengTaobaoOrderAdapter(Context context,List<LianmengTaobaoEntity> lst){
		mInflater = LayoutInflater.from(context);
    	glst = lst;
    	this.context = context;
	}
	
	@Override
	public int getCount() {
		return glst.size();
	}

	@Override
	public Object getItem(int position) {
		return glst.get(position);		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder(); 
		final LianmengTaobaoEntity taobaoEntity = glst.get(position);
		
		// A layout is inflated only for a fresh row. A recycled row's holder comes back from its
		// tag.
		if(convertView == null){
		    // Inflating with a null root means the parent's layout params are not applied.
		    convertView = mInflater.inflate(R.layout.lianmeng_shop_order_item, null);
		    holder.lianmeng_Pay_price=(TextView) convertView.findViewById(R.id.lianmeng_Pay_price);
		    holder.lianmeng_Shop_title=(TextView) convertView.findViewById(R.id.lianmeng_Shop_title);
		    holder.lianmeng_Item_num=(TextView) convertView.findViewById(R.id.lianmeng_Item_num);
		    holder.lianmeng_jifenbao=(TextView) convertView.findViewById(R.id.lianmeng_jifenbao);
		    holder.lianmeng_addtime=(TextView) convertView.findViewById(R.id.lianmeng_addtime);
		    holder.lianmeng_Trade_id_former=(TextView) convertView.findViewById(R.id.lianmeng_Trade_id_former);
		    holder.lianmeng_Status=(TextView) convertView.findViewById(R.id.lianmeng_Status);
            convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		
			holder.lianmeng_Pay_price.setText(taobaoEntity.getPay_price());
			holder.lianmeng_Shop_title.setText(taobaoEntity.getShop_title());
			holder.lianmeng_Item_num.setText(taobaoEntity.getItem_num());
			holder.lianmeng_jifenbao.setText(taobaoEntity.getJifenbao());
			// The add time is set as the raw string from the entity, with no date formatting.
			holder.lianmeng_addtime.setText(taobaoEntity.getAddtime());
			holder.lianmeng_Trade_id_former.setText(taobaoEntity.getTrade_id_former());
			// Each code from 1 to 5 picks its own label. A value outside that range leaves the
			// status text unchanged.
			int orderStatus = taobaoEntity.getStatus();
			if(orderStatus == ORDER_STATUS_CREATED){
				holder.lianmeng_Status.setText("订单创建");
			}else if(orderStatus == ORDER_STATUS_PAID){
			  holder.lianmeng_Status.setText("订单付款");
			}else if(orderStatus == ORDER_STATUS_SUCCEEDED){
				holder.lianmeng_Status.setText("订单成功");
			}else if(orderStatus == ORDER_STATUS_INVALID){
				holder.lianmeng_Status.setText("订单失效");
			}else if(orderStatus == ORDER_STATUS_SETTLED){
				holder.lianmeng_Status.setText("订单结算");
			}
			return convertView;
	}
	
	/**
	 * Holds the seven text views that each bind rewrites.
	 */
	class ViewHolder
    {
		TextView lianmeng_Pay_price;
		TextView lianmeng_Shop_title;
		TextView lianmeng_Item_num;
		TextView lianmeng_jifenbao;
		TextView lianmeng_addtime;
		TextView lianmeng_Trade_id_former;
		TextView lianmeng_Status;
    }
}
