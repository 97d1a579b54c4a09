/*
 * Binds a list of GoodsEntity items to rows in one of two layouts, chosen by the type passed to
 * the constructor. Type 1 shows the image, name, price and a struck-through market price. Type 2
 * shows the image, name, price and a pension amount. getView inflates a layout only when it gets
 * no recycled view, and keeps the child views in a ViewHolder stored as the view's tag. Images
 * load through the shared ImageLoader singleton. The list is held by reference, so changes to it
 * appear once the owner notifies the adapter.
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

import com.torlatro.entity.GoodsEntity;
import com.torlatro.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class JifuGoodsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<GoodsEntity> glst;
    private Context context;
    /**
     * Fixed for the adapter's lifetime. Every recycled row was inflated for this same type, so its
     * holder has the fields this type's branch reads.
     */
    private int type;
    private ImageLoader imageLoader; 

	
	public JifuGoodsAdapter(Context context,List<GoodsEntity> lst,int type){
        this.context = context;
		mInflater = LayoutInflater.from(context);
		glst = lst;
		this.type = type;
        imageLoader = ImageLoader.getInstance();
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
		// The id is just the position, not an id taken from the goods.
		return position;
	}

	@Override
	public View getView(final int position, View containView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder(); 
		final GoodsEntity goodsEntity = glst.get(position);
		
		// A layout is inflated and its views looked up only for a fresh row. A recycled row reuses
		// the holder from its tag.
		if(containView == null){
            if(type == 1){
                // Inflating with a null root means the parent's layout params are not applied to
                // the row's root view.
                containView = mInflater.inflate(R.layout.jifu_goods_item_list, null);
                holder.jifu_goodsImg=(ImageView) containView.findViewById(R.id.jifu_goodsImg);
                holder.jifu_goodTitle=(TextView) containView.findViewById(R.id.jifu_goodTitle);
                holder.jifu_goodsprice=(TextView) containView.findViewById(R.id.jifu_goodsprice);
                holder.jifu_goodsoldprice=(TextView) containView.findViewById(R.id.jifu_goodsoldprice);
            }else if(type == 2){
                containView = mInflater.inflate(R.layout.jifu_goods_item_list_pro, null);
                holder.jifu_grid_goodsImg=(ImageView) containView.findViewById(R.id.jifu_grid_goodsImg);
                holder.jifu_grid_goodTitle=(TextView) containView.findViewById(R.id.jifu_grid_goodTitle);
                holder.jifu_grid_goodsprice=(TextView) containView.findViewById(R.id.jifu_grid_goodsprice);
                holder.jifu_goodspension=(TextView) containView.findViewById(R.id.jifu_goodspension);
            }
			// The holder is stored as the tag so the else branch can get it back without calling
			// findViewById again.
			containView.setTag(holder);
		}else{
			holder = (ViewHolder) containView.getTag();
		}
		
        if(type == 1){
            imageLoader.displayImage(goodsEntity.getGoods_image(), holder.jifu_goodsImg);
            holder.jifu_goodTitle.setText(goodsEntity.getGoods_name());
            // The price goes through String.valueOf and is followed by 元. For example, a getter
            // value of 12.5 shows as "12.5元".
            holder.jifu_goodsprice.setText(String.valueOf(goodsEntity.getGoods_price()) + "元");
            holder.jifu_goodsoldprice.setText(String.valueOf(goodsEntity.getGoods_marketprice()) + "元");
            // The strike-through flag is OR'd into the current flags, so other flags stay set. For
            // example, 0x1 | 0x10 gives 0x11, and repeating it on every bind changes nothing.
            holder.jifu_goodsoldprice.setPaintFlags(holder.jifu_goodsoldprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }else if(type == 2){
            imageLoader.displayImage(goodsEntity.getGoods_image(), holder.jifu_grid_goodsImg);
            holder.jifu_grid_goodTitle.setText(goodsEntity.getGoods_name());
            holder.jifu_grid_goodsprice.setText(String.valueOf(goodsEntity.getGoods_price()) + "元");
            // The pension value is placed between the fixed prefix text and 元 by plain string
            // concatenation.
            holder.jifu_goodspension.setText("可获养老金"+ goodsEntity.getOldAgePensionfrom() +"元");
        }
		return containView;
	}
	
	/**
	 * Holds view references for both layouts. Only the group that matches the adapter's type is
	 * filled in.
	 */
	class ViewHolder
	{
		TextView jifu_goodTitle,jifu_goodsprice,jifu_goodsoldprice;
		ImageView jifu_goodsImg;

        TextView jifu_grid_goodTitle,jifu_grid_goodsprice,jifu_goodspension;
        ImageView jifu_grid_goodsImg;
	}

}
