/*
 * Shows the goods of one order as rows where the user rates each item and writes a comment about
 * it. Edits go straight back into the GoodsEntity objects: a TextWatcher copies the typed text
 * into the goods' comment, and the RatingBar listener copies the star count into its score. As a
 * result, the caller's own list holds the form's state. Because rows are recycled, each bind
 * detaches the previous watcher, loads the goods' saved text and rating, and attaches listeners
 * tied to the current goods.
 */
package com.torlatro.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torlatro.common.HttpRequestAsync;
import com.torlatro.entity.GoodsEntity;
import com.torlatro.global.DialogUtil;
import com.torlatro.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyOrderSubmitAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<GoodsEntity> glst;
	private Context context;
	private int nType; 
	private Handler  mHandler;
	private DialogUtil dialogUtil;
	private HttpRequestAsync httpRequestAsync = new HttpRequestAsync();
	
	public class ViewHolder{
		
		ImageView order_goods_comment_img;
		RatingBar ratingbar_goodsstar;
		TextView order_goods_comment_goodsname;
		TextView order_goods_comment_goodsprice;
		TextView order_goods_comment_goodscount;
		EditText order_goods_comment_edit;
		/**
		 * Kept in the holder so the next bind of this row can remove exactly this watcher. An
		 * EditText keeps every watcher added to it and calls all of them, so a stale one would go
		 * on writing into another goods.
		 */
		TextWatcher watcher;
	}
	
	public MyOrderSubmitAdapter(Context context, List<GoodsEntity> lst,Handler mHandler){
		this.mInflater = LayoutInflater.from(context);
		this.glst = lst;
		this.context = context;
		this.mHandler = mHandler;
	
		dialogUtil = new DialogUtil(context);
		dialogUtil.setIsCanceledOnTouchOutside(true);
		dialogUtil.setIsCancelable(true);
	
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Final so that the watcher and the rating listener write into the goods at this position.
		final GoodsEntity goodsEntity = glst.get(position);
		
		if(convertView == null){
			holder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.order_goods_comment_item, null);
			holder.order_goods_comment_img = (ImageView)convertView.findViewById(R.id.order_goods_comment_img);
			holder.ratingbar_goodsstar = (RatingBar)convertView.findViewById(R.id.ratingbar_goodsstar);
			holder.order_goods_comment_goodsname = (TextView)convertView.findViewById(R.id.order_goods_comment_goodsname);
			holder.order_goods_comment_goodsprice = (TextView)convertView.findViewById(R.id.order_goods_comment_goodsprice);
			holder.order_goods_comment_goodscount = (TextView)convertView.findViewById(R.id.order_goods_comment_goodscount);
			holder.order_goods_comment_edit = (EditText)convertView.findViewById(R.id.order_goods_comment_edit);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.order_goods_comment_goodsname.setText(goodsEntity.getGoods_name());
		holder.order_goods_comment_goodsprice.setText("商品单价:"+goodsEntity.getGoods_price());
		holder.order_goods_comment_goodscount.setText("x"+String.valueOf(goodsEntity.getGoods_count()));
		
		Double d = 0.0;
	
		
		// A recycled row drops the watcher of the goods it showed before and shows this goods' words.
		if(holder.watcher!=null){
			holder.order_goods_comment_edit.removeTextChangedListener(holder.watcher);
		}
		// Runs while no watcher is attached, so loading the text fires no onTextChanged and
		// overwrites no goods' comment.
		holder.order_goods_comment_edit.setText(goodsEntity.getGevalcontent());
		holder.watcher=new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires on each change and stores the whole current text, so the entity always
				// holds what the field shows.
				goodsEntity.setGevalcontent(String.valueOf(s));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		};
		holder.order_goods_comment_edit.addTextChangedListener(holder.watcher);
		
		// Setting a new listener replaces the previous one, so a recycled row stops writing into
		// the goods it showed before.
		holder.ratingbar_goodsstar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// The rating is truncated to an int, so 3.5 stars would be stored as 3.
				goodsEntity.setGevalscores((int)ratingBar.getRating());
			}
		});
		// A goods not rated yet gets 4; the bar shows the goods' own score on every bind.
		if(goodsEntity.getGevalscores()==0) goodsEntity.setGevalscores(4);   //默认好评
		// The listener is already attached here, so this call may report back and store the same
		// score into the same goods.
		holder.ratingbar_goodsstar.setRating(goodsEntity.getGevalscores());
		
		// Loads the goods image from its address into the row asynchronously. The shared
		// ImageLoader must be initialised before the first bind.
		ImageLoader.getInstance().displayImage(goodsEntity.getGoods_image(), holder.order_goods_comment_img);
		return convertView;
	}

}
