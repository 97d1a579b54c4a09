/*
 * Supplies image-only cells for the horizontal goods strip in each order row, loading each goods
 * image into a recycled ImageView.
 */
package com.torlatro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torlatro.entity.GoodsEntity;
import com.torlatro.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderGoodsImgAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<GoodsEntity> glst;
	private Context context;
	
	/**
	 * Keeps the caller's list itself; OrderAdapter passes one order's getGoodsItems().
	 */
	public OrderGoodsImgAdapter(Context context, List<GoodsEntity> lst) {
		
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

		// The image view is found once per inflation; recycled cells reuse it from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.order_goods_item, null);
			
			holder.image = (ImageView)convertView.findViewById(R.id.order_goodsimg);
			
			convertView.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}

		// Every bind reloads the image, so a recycled cell switches to this entry's picture.
		ImageLoader.getInstance().displayImage(goodsEntity.getGoods_image(),holder.image);

		return convertView;
	}
	
	class ViewHolder {
		ImageView image;
	}



}
