/*
 * Binds goods entities to rows showing image, name, spec, unit price and count, keeping a
 * ViewHolder in each row's tag so recycled rows skip the view lookups.
 */
package com.torlatro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlatro.entity.GoodsEntity;
import com.torlatro.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderGoodsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<GoodsEntity> glst;
	private Context context;
	
	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public OrderGoodsAdapter(Context context, List<GoodsEntity> lst) {
		
		mInflater = LayoutInflater.from(context);
		glst = lst;
		this.context=context;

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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder(); 
		final GoodsEntity goodsEntity=glst.get(position);

		// View lookups happen only on fresh inflation; a recycled row takes its holder from the
		// tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.orderinfo_goodsitem, null);
			
			holder.orderinfo_goodsimg = (ImageView)convertView.findViewById(R.id.orderinfo_goodsimg);
			holder.orderinfo_goodsname = (TextView)convertView.findViewById(R.id.orderinfo_goodsname);
			holder.orderinfo_goodsprice = (TextView)convertView.findViewById(R.id.orderinfo_goodsprice);
			holder.orderinfo_goodspacecolor = (TextView)convertView.findViewById(R.id.orderinfo_goodspacecolor);
			holder.orderinfo_goodscount = (TextView)convertView.findViewById(R.id.orderinfo_goodscount);
			
			convertView.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.orderinfo_goodsname.setText(goodsEntity.getGoods_name());
		holder.orderinfo_goodspacecolor.setText(goodsEntity.getGoods_spec());
		// Price and count are shown as given: a price of 9.9 shows as "9.9" with the unit suffix,
		// and a count of 3 shows as "x3".
		holder.orderinfo_goodsprice.setText("商品单价:"+goodsEntity.getGoods_price()+"元");
		holder.orderinfo_goodscount.setText("x"+String.valueOf(goodsEntity.getGoods_count()));

		// Loads the image through the Universal Image Loader singleton, which must already be
		// configured; the getGoods_image URL is bound to this row's ImageView.
		ImageLoader.getInstance().displayImage(goodsEntity.getGoods_image(),holder.orderinfo_goodsimg);

		
		
		return convertView;
	}
	
	/**
	 * Holds the five child views looked up when the row is inflated.
	 */
	class ViewHolder {
		ImageView orderinfo_goodsimg;
		TextView orderinfo_goodsname;
		TextView orderinfo_goodsprice;
		TextView orderinfo_goodspacecolor;
		TextView orderinfo_goodscount;
	}



}
