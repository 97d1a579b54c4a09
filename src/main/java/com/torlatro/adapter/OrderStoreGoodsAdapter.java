/*
 * Lists the goods of one store in an order being submitted, each row showing image, title, price
 * and count. OrderSubmitAdapter creates one of these per store row and hands it that store's goods
 * list.
 */
package com.torlatro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlatro.entity.OrderSubmitGoodsEntity;
import com.torlatro.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderStoreGoodsAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Context context;
	private List<OrderSubmitGoodsEntity> glst;
	
	private ImageLoader imageLoader;

	
	public OrderStoreGoodsAdapter(Context context,List<OrderSubmitGoodsEntity> lst){
		this.context=context;
		mInflater=LayoutInflater.from(context);
		this.glst=lst;

		// Fetches the image loader singleton once; every bind reuses it.
		imageLoader=ImageLoader.getInstance();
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
		ImageView order_productImg;
		TextView ordersubmit_goodTitle;
		TextView ordersubmit_goodprice;
		TextView ordersubmit_goodscount;
	}

	@Override
	public View getView(int position, View containView, ViewGroup parent) {
		ViewHolder viewHolder;
		final OrderSubmitGoodsEntity goodsEntity=glst.get(position);
		// The holder is built and the four views looked up only when inflating; recycled rows read
		// the holder back from the tag.
		if(containView == null){
			viewHolder = new ViewHolder();
			containView = mInflater.inflate(R.layout.ordersubmit_gooditem, null);

			viewHolder.order_productImg=(ImageView)containView.findViewById(R.id.order_productImg);
			viewHolder.ordersubmit_goodTitle=(TextView)containView.findViewById(R.id.ordersubmit_goodTitle);
			viewHolder.ordersubmit_goodprice=(TextView)containView.findViewById(R.id.ordersubmit_goodprice);
			viewHolder.ordersubmit_goodscount=(TextView)containView.findViewById(R.id.ordersubmit_goodscount);

			containView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) containView.getTag();
		}
		
		// The title view also carries the goods entity as its tag.
		viewHolder.ordersubmit_goodTitle.setTag(goodsEntity);
		viewHolder.ordersubmit_goodTitle.setText(goodsEntity.getGoodsName());
		// Price is joined with the unit suffix before String.valueOf, so a price of 12.5 shows as
		// "12.5" followed by the suffix.
		viewHolder.ordersubmit_goodprice.setText(String.valueOf(goodsEntity.getGoodsPrice()+"元"));
		// A count of 2 shows as "x2".
		viewHolder.ordersubmit_goodscount.setText("x"+String.valueOf(goodsEntity.getGoodsCount()));
		
		
		// The URL comes from getGoodsImages, and each bind reloads it into this row's view.
		imageLoader.displayImage(goodsEntity.getGoodsImages(),viewHolder.order_productImg);
		
		return containView;
	}

}
