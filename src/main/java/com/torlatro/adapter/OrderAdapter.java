/*
 * Binds a list of orders to rows showing pay code, date, status name, goods-plus-shipping total,
 * the getYlGold amount and a horizontal strip of goods images. Every bind hides all action buttons
 * and then shows only the ones the pay state allows. Pay opens PayActivity, while detail taps open
 * OrderInfoActivity. Cancel sends a GET through one request object shared by all rows. Its reply
 * returns to mHandler, which parses it, forwards a message to the caller's handler when the error
 * code is 1, and frees the request.
 */
package com.torlatro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlatro.common.HttpRequestAsync;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.entity.OrderEntity;
import com.torlatro.global.ErrCodeParse;
import com.torlatro.ui.OrderInfoActivity;
import com.torlatro.ui.PayActivity;
import com.torlatro.ui.R;
import com.torlatro.view.HorizontalListView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class OrderAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<OrderEntity> plst;
	/**
	 * Two fixed decimals with at least one integer digit, so 20.5 formats as "20.50" and 0.5 as
	 * "0.50".
	 */
	DecimalFormat df=new DecimalFormat("######0.00");
	private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	/**
	 * One request object for the whole adapter: every row's cancel click uses it, and mHandler
	 * reads its response and frees it.
	 */
	private HttpRequestAsync itemHttpRequestAsync;
	private Handler handler;
	private Context context;

	
	/**
	 * Keeps the caller's list itself, not a copy, so the caller's edits show once the adapter is
	 * told the data changed.
	 */
	public OrderAdapter(Context context, List<OrderEntity> lst,Handler handler) {
		mInflater = LayoutInflater.from(context);
		plst = lst;
		this.context=context;
		itemHttpRequestAsync=new HttpRequestAsync();
		this.handler=handler;
	}
	
	public int getCount() {
		return plst.size();
	}

	public Object getItem(int position) {
		return plst.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	/**
	 * Caches a row's child views in the row's tag so findViewById runs only when the row is first
	 * inflated.
	 */
	public class ViewHolder{  
		TextView order_paysn;
		TextView order_addtime; 
		TextView order_status;
		TextView order_price;
		TextView order_return_price;
		
		LinearLayout order_list_layout;
	    HorizontalListView order_list;
		
		Button order_wuliu_btn;
		Button order_paybtn;
		Button order_commentbtn;
		Button order_cancle_btn;
		Button order_delete_btn;
		Button order_yes;

		RelativeLayout order_toinfo;
		RelativeLayout orderitem_shoperinfo;

	}
    
    /**
     * Handles the reply to the cancel request on the looper of the thread that builds the adapter.
     * Every path, early return or not, calls free() on the shared request exactly once.
     */
    Handler mHandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	if(msg.what==10030){
                // A null parse result frees the request and sends nothing. With error code 1, a
                // new message with code 10030 goes to the caller's handler, carrying arg1 from the
                // reply and the request's id as arg2. Any other code only frees the request.
                ErrorEntity err=ErrCodeParse.parseError(itemHttpRequestAsync.getResponseText());
                if(err!=null){
                	if(err.getErrcode()==1){
                   	 // A fresh Message is needed because msg belongs to this dispatch and is
                   	 // recycled once handleMessage returns.
                   	 Message childMsg=new Message();
                   	 childMsg.what=10030;
                   	 childMsg.arg1=msg.arg1;
                   	 childMsg.arg2=itemHttpRequestAsync.getId();
                   	 handler.sendMessage(childMsg);
                	}
                }else{
               	 itemHttpRequestAsync.free();
               	 return;
                }
        	}else if(msg.what==10041){
                // Code 10041 is parsed too, but both outcomes end in free() with nothing sent.
                ErrorEntity err=ErrCodeParse.parseError(itemHttpRequestAsync.getResponseText());
                if(err==null){
               	 itemHttpRequestAsync.free();
               	 return;
                }
        	}
            itemHttpRequestAsync.free();
        }
    };
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder(); 
		final OrderEntity orderEntity=plst.get(position);

		// A new row is inflated and its views looked up once; a recycled row gets its holder back
		// from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.order_item, null);
			
			holder.order_paysn = (TextView)convertView.findViewById(R.id.order_paysn);
			holder.order_addtime = (TextView)convertView.findViewById(R.id.order_addtime);
			holder.order_status = (TextView)convertView.findViewById(R.id.order_status);
			holder.order_price = (TextView)convertView.findViewById(R.id.order_price);
			holder.order_return_price = (TextView)convertView.findViewById(R.id.order_return_price);
			
			holder.order_wuliu_btn = (Button)convertView.findViewById(R.id.order_wuliu_btn);
			holder.order_paybtn = (Button)convertView.findViewById(R.id.order_paybtn);
			holder.order_commentbtn = (Button)convertView.findViewById(R.id.order_commentbtn);
			holder.order_cancle_btn = (Button)convertView.findViewById(R.id.order_cancle_btn);
			holder.order_delete_btn = (Button)convertView.findViewById(R.id.order_delete_btn);
			holder.order_yes = (Button)convertView.findViewById(R.id.order_yes);
			
			holder.order_toinfo = (RelativeLayout)convertView.findViewById(R.id.order_toinfo);
			holder.orderitem_shoperinfo=(RelativeLayout)convertView.findViewById(R.id.orderitem_shoperinfo);
			holder.order_list_layout=(LinearLayout)convertView.findViewById(R.id.order_list_layout);
			holder.order_list=(HorizontalListView)convertView.findViewById(R.id.order_list);

			convertView.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.order_toinfo.setTag(orderEntity);
		holder.order_addtime.setText("日期："+orderEntity.getAddTime());
		holder.order_paysn.setText("支付码："+orderEntity.getPaySn());
		holder.order_status.setText(orderEntity.getPayStateName());
		// The total is goods amount plus shipping fee, both parsed from strings: "12.5" and "8"
		// give 20.5, shown as "20.50" with the unit suffix. A null or non-numeric string makes
		// Double.parseDouble throw during binding.
		holder.order_price.setText(df.format(Double.parseDouble(orderEntity.getGoodsAmount())+Double.parseDouble(orderEntity.getShippingFee()))+"元");
		holder.order_return_price.setText(orderEntity.getYlGold()+"元");
		
		//订单状态
		holder.order_yes.setVisibility(View.GONE);
		// Rows are recycled, so all six action buttons, order_yes included, are hidden on each
		// bind; otherwise buttons shown for an earlier order would linger.
		holder.order_wuliu_btn.setVisibility(View.GONE);
		holder.order_paybtn.setVisibility(View.GONE);
		holder.order_commentbtn.setVisibility(View.GONE);
		holder.order_cancle_btn.setVisibility(View.GONE);
		holder.order_delete_btn.setVisibility(View.GONE);
		//按支付状态显示操作按钮
		if(orderEntity.getPayState().equals("0")){
			
		}else if(orderEntity.getPayState().equals("10")){
			// Only pay state "10" shows buttons, pay and cancel; "0", "20", "30", "40" and any
			// other value leave all six hidden. A null pay state throws at the first equals call.
			holder.order_paybtn.setVisibility(View.VISIBLE);
			holder.order_cancle_btn.setVisibility(View.VISIBLE);
		}
		else if(orderEntity.getPayState().equals("20")){
			
		}
		else if(orderEntity.getPayState().equals("30")){
			
		}else if(orderEntity.getPayState().equals("40")){
			
		}
		
				
		//查看物流详情
		holder.order_wuliu_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				
			}
		});

		holder.order_paybtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Passes the pay code under "paySn", source type 0, and the same two-decimal total
				// shown on the row. The launch casts context to Activity, so the adapter must be
				// built with an Activity or this click throws ClassCastException.
				Intent intent=new Intent(context,PayActivity.class);
				Bundle b=new Bundle();
				b.putString("paySn",orderEntity.getPaySn());
				b.putInt("sourcetype",0);
				b.putString("price",df.format(Double.parseDouble(orderEntity.getGoodsAmount())+Double.parseDouble(orderEntity.getShippingFee())));
				intent.putExtras(b);
				((Activity) context).startActivityForResult(intent,0);
			}
		});

		holder.order_commentbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				
			}
		});

		holder.order_cancle_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The pay code is formatted straight into the query string of the cancel call.
				String url=String.format("http://appdev.shop.example/MobileService.ashx?cmd=cancelPaySn&paySn=%s",orderEntity.getPaySn());
				// The row position and code 10030 travel with the request, and the reply is
				// handled in mHandler's 10030 branch.
				itemHttpRequestAsync.openGet(url,position,mHandler,10030);	
			}
		});

		holder.order_delete_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
			}
		});
		
		
		//点击进入订单详情
		holder.orderitem_shoperinfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens order details with extras "paysn" and "paystate"; order_yes and taps on
				// the image strip launch the same screen with the same extras.
				Intent intent=new Intent(context,OrderInfoActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("paysn",orderEntity.getPaySn());
				bundle.putString("paystate",orderEntity.getPayState());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
		holder.order_yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(context,OrderInfoActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("paysn",orderEntity.getPaySn());
				bundle.putString("paystate",orderEntity.getPayState());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
		holder.order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent(context,OrderInfoActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("paysn",orderEntity.getPaySn());
				bundle.putString("paystate",orderEntity.getPayState());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
		// A new image adapter is set on every bind, so a recycled row's strip shows this order's
		// goods.
		holder.order_list.setAdapter(new OrderGoodsImgAdapter(context,orderEntity.getGoodsItems()));

		//最后返回布局
		return convertView;
	}



	
	
}
