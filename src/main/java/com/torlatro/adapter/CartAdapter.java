package com.torlatro.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlatro.entity.CartEntity;
import com.torlatro.entity.CartGoodsEntity;
import com.torlatro.ui.R;
import com.torlatro.view.MeasureListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shopping cart, one row per store with a nested MeasureListView of that store's goods. The check
 * boxes and the +/- buttons only change the entities (isCheck, goods_num, total_price); after each
 * change the handler is told, and it redraws the list and recomputes the totals. what 10113 means
 * something was unchecked, so the "all" check box must be unchecked too; 10114 is any other change.
 */
public class CartAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<CartEntity> clst;
	private Handler handler;
	private ImageLoader imageLoader;

	/**
	 * Always two decimals with at least one integer digit, e.g. 3.5 -> "3.50", 0.456 -> "0.46".
	 */
	DecimalFormat df = new DecimalFormat("######0.00");

	public CartAdapter(Context context,List<CartEntity> lst,Handler handler){
		this.context=context;
		mInflater=LayoutInflater.from(context);
		this.clst=lst;
		this.handler=handler;
		imageLoader=ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return clst.size();
	}

	@Override
	public Object getItem(int position) {
		return clst.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View containView, ViewGroup parent) {
		ViewHolder viewHolder;
		final CartEntity cartEntity=clst.get(position);
		if(containView == null){
			viewHolder = new ViewHolder();
			containView = mInflater.inflate(R.layout.jifu_cart_item, null);
			viewHolder.cart_store_check=(CheckBox)containView.findViewById(R.id.cart_store_check);
			viewHolder.cart_store_name=(TextView)containView.findViewById(R.id.cart_store_name);
			viewHolder.cart_goods_list=(MeasureListView)containView.findViewById(R.id.cart_goods_list);
			containView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) containView.getTag();
		}

		// The same list goes to the child adapter, so the store check's cascade shows in the goods
		// rows after the redraw.
		final List<CartGoodsEntity> goodsList=goodsOf(cartEntity);
		viewHolder.cart_store_name.setTag(cartEntity);
		viewHolder.cart_store_name.setText(cartEntity.getStore_name());
		viewHolder.cart_store_check.setChecked(cartEntity.getIsCheck());
		// A click listener, not a checked-change one, so setChecked while binding reports nothing.
		viewHolder.cart_store_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read after the click has toggled the box, so b is the new state.
				boolean b=((CheckBox) v).isChecked();
				cartEntity.setIsCheck(b);
				for(CartGoodsEntity goods : goodsList){
					goods.setIsCheck(b);
				}
				// Unchecking sends 10113 so the "all" box is cleared as well.
				notifyChange(b ? 10114 : 10113);
			}
		});

		// A new child adapter on every bind so a recycled row shows this store's goods.
		viewHolder.cart_goods_list.setAdapter(new CartGoodsAdapter(cartEntity,goodsList));
		return containView;
	}

	class ViewHolder {
		CheckBox cart_store_check;
		TextView cart_store_name;
		MeasureListView cart_goods_list;
	}

	/**
	 * The store's goods; a store parsed without goods (null) counts as having none.
	 */
	private List<CartGoodsEntity> goodsOf(CartEntity cartEntity){
		List<CartGoodsEntity> goodsList=cartEntity.getShopnccartitems();
		if(goodsList == null){
			goodsList=new ArrayList<CartGoodsEntity>();
		}
		return goodsList;
	}

	private void notifyChange(int what){
		// With no handler the entities still change, but nothing redraws.
		if(handler == null) return;
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}

	/**
	 * The goods of one store: check box, picture, name, price, count with -/+ and the subtotal and
	 * freight of the row.
	 */
	class CartGoodsAdapter extends BaseAdapter {
		private CartEntity cartEntity;
		private List<CartGoodsEntity> glst;

		public CartGoodsAdapter(CartEntity cartEntity,List<CartGoodsEntity> lst){
			this.cartEntity=cartEntity;
			this.glst=lst;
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
		public View getView(int position, View containView, ViewGroup parent) {
			GoodsViewHolder viewHolder;
			final CartGoodsEntity goodsEntity=glst.get(position);
			if(containView == null){
				viewHolder = new GoodsViewHolder();
				// The goods rows use the outer adapter's inflater.
				containView = mInflater.inflate(R.layout.jifu_cart_goods_item, null);
				viewHolder.cart_goods_check=(CheckBox)containView.findViewById(R.id.cart_goods_check);
				viewHolder.cartgoods_goodsimg=(ImageView)containView.findViewById(R.id.cartgoods_goodsimg);
				viewHolder.cartgoods_goodsname=(TextView)containView.findViewById(R.id.cartgoods_goodsname);
				viewHolder.cartgoods_product_reduce=(Button)containView.findViewById(R.id.cartgoods_product_reduce);
				viewHolder.edit_goodsaccount=(TextView)containView.findViewById(R.id.edit_goodsaccount);
				viewHolder.cartgoods_product_add=(Button)containView.findViewById(R.id.cartgoods_product_add);
				viewHolder.cartgoods_goodsprice=(TextView)containView.findViewById(R.id.cartgoods_goodsprice);
				viewHolder.cartgoods_goodstotalprice=(TextView)containView.findViewById(R.id.cartgoods_goodstotalprice);
				viewHolder.cartgoods_goodstotalfeight=(TextView)containView.findViewById(R.id.cartgoods_goodstotalfeight);
				containView.setTag(viewHolder);
			}else{
				viewHolder = (GoodsViewHolder) containView.getTag();
			}

			viewHolder.cartgoods_goodsname.setTag(goodsEntity);
			// Loaded on every bind so a recycled row shows this goods' picture. ImageLoader must
			// be initialised with a configuration before use.
			imageLoader.displayImage(goodsEntity.getGoods_image(), viewHolder.cartgoods_goodsimg);
			viewHolder.cartgoods_goodsname.setText(goodsEntity.getGoods_name());
			viewHolder.cartgoods_goodsprice.setText(df.format(goodsEntity.getGoods_price())+"元");
			viewHolder.edit_goodsaccount.setText(String.valueOf(goodsEntity.getGoods_num()));
			// Computed from price and count, not from total_price, e.g. 12.5 x 3 -> "小计：37.50元".
			viewHolder.cartgoods_goodstotalprice.setText("小计："+df.format(goodsEntity.getGoods_price()*goodsEntity.getGoods_num())+"元");
			viewHolder.cartgoods_goodstotalfeight.setText("运费："+df.format(goodsEntity.getGoods_freight())+"元");
			// The count never goes below 1; removing goods is the delete button's job.
			viewHolder.cartgoods_product_reduce.setEnabled(goodsEntity.getGoods_num() > 1);
			viewHolder.cart_goods_check.setChecked(goodsEntity.getIsCheck());

			viewHolder.cart_goods_check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean b=((CheckBox) v).isChecked();
					goodsEntity.setIsCheck(b);
					if(b){
						// The store is checked once all its goods are.
						boolean all=true;
						for(CartGoodsEntity goods : glst){
							if(!goods.getIsCheck()){
								all=false;
								break;
							}
						}
						// The store is checked only if no goods is left unchecked.
						cartEntity.setIsCheck(all);
						notifyChange(10114);
					}else{
						// Unchecking any goods unchecks its store.
						cartEntity.setIsCheck(false);
						notifyChange(10113);
					}
				}
			});
			viewHolder.cartgoods_product_reduce.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checked again because the button's enabled state only refreshes on the
					// redraw that follows the message.
					if(goodsEntity.getGoods_num() > 1){
						setCount(goodsEntity, goodsEntity.getGoods_num()-1);
					}
				}
			});
			viewHolder.cartgoods_product_add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// No upper bound on the count here.
					setCount(goodsEntity, goodsEntity.getGoods_num()+1);
				}
			});
			return containView;
		}

		/**
		 * Changes the count only on the entity (the order submit screen reads goods_num from it)
		 * and keeps total_price in step with it.
		 */
		private void setCount(CartGoodsEntity goodsEntity,int num){
			goodsEntity.setGoods_num(num);
			// Rounded to cents, e.g. 19.99 x 3 -> 59.97.
			goodsEntity.setTotal_price(Math.round(goodsEntity.getGoods_price()*num*100)/100.0);
			notifyChange(10114);
		}
	}

	class GoodsViewHolder {
		CheckBox cart_goods_check;
		ImageView cartgoods_goodsimg;
		TextView cartgoods_goodsname,edit_goodsaccount,cartgoods_goodsprice,
				cartgoods_goodstotalprice,cartgoods_goodstotalfeight;
		Button cartgoods_product_reduce,cartgoods_product_add;
	}
}
