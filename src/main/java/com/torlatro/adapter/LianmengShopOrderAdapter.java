/*
 * Shows LianmengShopEntity orders as rows of text: sales, mall name, item count, the Fxje amount,
 * order time, order code and a status label. Each row is inflated once and then recycled through a
 * ViewHolder in its tag, and each bind rewrites every text. The order time comes in as a string of
 * epoch seconds. It is formatted with a SimpleDateFormat owned by the adapter, using the device's
 * default locale and time zone.
 */
package com.torlatro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlatro.entity.LianmengShopEntity;
import com.torlatro.ui.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class LianmengShopOrderAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<LianmengShopEntity> glst;
	/**
	 * SimpleDateFormat is not thread-safe. Here it is used only from getView, which runs on the UI
	 * thread.
	 */
	private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Context context;
	
	public LianmengShopOrderAdapter(Context context,
			List<LianmengShopEntity> lst) {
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
			final LianmengShopEntity shopEntity = glst.get(position);
			
			// A new layout is inflated and its seven text views cached only when no recycled view
			// is passed in.
			if(convertView == null){
			    // A null root means the parent's layout params are not applied to the row's root
			    // view.
			    convertView = mInflater.inflate(R.layout.lianmeng_taobao_order_item, null);
			    holder.lianmeng_Sales=(TextView) convertView.findViewById(R.id.lianmeng_Sales);
			    holder.lianmeng_Mall_name=(TextView) convertView.findViewById(R.id.lianmeng_Mall_name);
			    holder.lianmeng_Item_count=(TextView) convertView.findViewById(R.id.lianmeng_Item_count);
			    holder.lianmeng_Fxje=(TextView) convertView.findViewById(R.id.lianmeng_Fxje);
			    holder.lianmeng_Order_time=(TextView) convertView.findViewById(R.id.lianmeng_Order_time);
			    holder.lianmeng_Order_code=(TextView) convertView.findViewById(R.id.lianmeng_Order_code);
			    holder.lianmeng_taobao_Status=(TextView) convertView.findViewById(R.id.lianmeng_taobao_Status);
	            convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
		  holder.lianmeng_Sales.setText(shopEntity.getSales());
   	  holder.lianmeng_Mall_name.setText(shopEntity.getMall_name());
   	  holder.lianmeng_Item_count.setText(shopEntity.getItem_count());
   	  holder.lianmeng_Fxje.setText(shopEntity.getFxje());
   	  // order time is given in seconds
   	  holder.lianmeng_Order_time.setText(sDateFormat.format(Long.parseLong(shopEntity.getOrder_time())*1000));
   	  holder.lianmeng_Order_code.setText(shopEntity.getOrder_code());
   	  // Status 0 shows the unconfirmed label, -1 the invalid-order label and 1 the valid-order
   	  // label. Any other value leaves the text unchanged.
   	  int shopStatus = shopEntity.getStatus();
   	  if(shopStatus == 0){
   		  holder.lianmeng_taobao_Status.setText("未确认 ");
   	  }else if(shopStatus == -1){
   		  holder.lianmeng_taobao_Status.setText("无效订单");
   	  }else if(shopStatus == 1){
   		  holder.lianmeng_taobao_Status.setText("有效订单");
   	  }
			return convertView;
	    }
	
	/**
	 * Holds the seven text views that getView fills on each bind.
	 */
	class ViewHolder
    {	
    	TextView lianmeng_Sales;
    	TextView lianmeng_Mall_name;
    	TextView lianmeng_Item_count;
    	TextView lianmeng_Fxje;
    	TextView lianmeng_Order_time;
    	TextView lianmeng_Order_code;
    	TextView lianmeng_taobao_Status;
    }
}
