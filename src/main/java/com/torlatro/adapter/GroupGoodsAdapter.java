/*
 * Binds a list of group-buy goods to rows of jifu_group_shop_item, reusing each row's views
 * through a ViewHolder kept as the row's tag. Each bind sets the picture through the shared
 * ImageLoader and fills every text from the entity, so a recycled row shows nothing of the goods
 * it held before.
 */
package com.torlatro.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlatro.entity.GroupGoodsEntity;
import com.torlatro.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Group-buy goods list: picture, name, group price, struck-through former price, pension, the
 * per-order limit and how many were bought. The list is held by reference, so the caller can add
 * a page and call notifyDataSetChanged.
 */
public class GroupGoodsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Must not be null, since getCount reads its size on each call.
	 */
	private List<GroupGoodsEntity> glst;
	private ImageLoader imageLoader;

	public GroupGoodsAdapter(Context context,List<GroupGoodsEntity> lst){
		this.context=context;
		mInflater=LayoutInflater.from(context);
		this.glst=lst;
		imageLoader=ImageLoader.getInstance();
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
		// The position doubles as the id, so an id does not stay with its goods when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View containView, ViewGroup parent) {
		ViewHolder viewHolder;
		final GroupGoodsEntity goodsEntity=glst.get(position);
		// Views are looked up only when a row is inflated; a recycled row brings its holder, and
		// its strike-through, with it.
		if(containView == null){
			viewHolder = new ViewHolder();
			containView = mInflater.inflate(R.layout.jifu_group_shop_item, null);
			viewHolder.group_shop_goods_img=(ImageView)containView.findViewById(R.id.group_shop_goods_img);
			viewHolder.group_shop_goods_title=(TextView)containView.findViewById(R.id.group_shop_goods_title);
			viewHolder.group_shop_goods_price=(TextView)containView.findViewById(R.id.group_shop_goods_price);
			viewHolder.group_shop_goods_oldprice=(TextView)containView.findViewById(R.id.group_shop_goods_oldprice);
			viewHolder.group_shop_goods_pension=(TextView)containView.findViewById(R.id.group_shop_goods_pension);
			viewHolder.group_shop_goods_xiangou=(TextView)containView.findViewById(R.id.group_shop_goods_xiangou);
			viewHolder.group_shop_goods_buy=(TextView)containView.findViewById(R.id.group_shop_goods_buy);
			// Adds the strike-through to the flags the text view already has.
			viewHolder.group_shop_goods_oldprice.setPaintFlags(viewHolder.group_shop_goods_oldprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			containView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) containView.getTag();
		}

		// The shared ImageLoader loads the picture from the entity's image address into this row's
		// view.
		imageLoader.displayImage(goodsEntity.getImage(), viewHolder.group_shop_goods_img);
		viewHolder.group_shop_goods_title.setText(goodsEntity.getName());
		// Prices are joined to the text as the getters return them, with no DecimalFormat as in
		// CartAdapter, followed by 元.
		viewHolder.group_shop_goods_price.setText(goodsEntity.getG_price()+"元");
		viewHolder.group_shop_goods_oldprice.setText(goodsEntity.getBefore_price()+"元");
		// The pension figure shown is the entity's fan_price.
		viewHolder.group_shop_goods_pension.setText("获赠养老金"+goodsEntity.getFan_price()+"元");
		// An oncemax of 0 means no limit, as on the group submit screen.
		if(goodsEntity.getOncemax() == 0){
			viewHolder.group_shop_goods_xiangou.setText("不限购");
		}else{
			// Example: an oncemax of 3 shows 每单限购3件, a limit of 3 per order.
			viewHolder.group_shop_goods_xiangou.setText("每单限购"+goodsEntity.getOncemax()+"件");
		}
		// buyNum is shown as the sold count, 已售N件.
		viewHolder.group_shop_goods_buy.setText("已售"+goodsEntity.getBuyNum()+"件");
		return containView;
	}

	class ViewHolder {
		ImageView group_shop_goods_img;
		TextView group_shop_goods_title,group_shop_goods_price,group_shop_goods_oldprice,
				group_shop_goods_pension,group_shop_goods_xiangou,group_shop_goods_buy;
	}
}
