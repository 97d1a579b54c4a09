/*
 * Lets a logged-in user choose how many of one group-buy item to order, keeps the subtotal and
 * total in step with that quantity, and posts the order. initContentView closes the screen when
 * there are no extras, and sends a user who is not logged in to LoginActivity before closing.
 * Otherwise init runs loadView, initData, bindEvent and initLoad in order. The quantity box and
 * its minus and plus buttons all feed updatePrice, which sets nCurrentNum and totalprice, and
 * toastOncemax, which enables or disables the submit button against the item's per-order limit.
 * The order reply arrives on mHandler, and operateData opens PayActivity with the pay serial
 * number and total.
 */
package com.torlatro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torlatro.common.HttpRequestAsyncNameValue;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.entity.GroupGoodsEntity;
import com.torlatro.entity.UserEntity;
import com.torlatro.global.AppContext;
import com.torlatro.global.DialogUtil;
import com.torlatro.global.ErrCodeParse;
import com.torlatro.view.BaseActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class JifuGroupSubmitActivity extends BaseActivity {

	private DialogUtil dialogUtil;
	private AppContext appContext;
	private Bundle bundle;
	
	private ImageButton group_shop_submit_btn_back;
	private TextView group_shop_submit_title;
	private TextView group_shop_submit_price;
	private TextView group_shop_submit_xiaoji;
	private TextView group_shop_submit_totalprice;
	private TextView group_submit_tel;
	private EditText group_submit_goodsaccount;
	private Button group_submit_goods_reduce;
	private Button group_submit_goods_add;
	private Button group_shop_submit_btn;
	/**
	 * Starts at the unit price and is reset by updatePrice to quantity times unit price, rounded
	 * to two decimals. This is the price passed to PayActivity.
	 */
	private Double totalprice;
	private Double xjprice;
	private UserEntity userModel;
	private GroupGoodsEntity groupGoods;
	private String sUrl;
	private String sPostData;
	private int groupID;
	/**
	 * Quantity sent as buyNum; updatePrice keeps it at 1 or more.
	 */
	private int nCurrentNum;
	private HttpRequestAsyncNameValue httpAsyncNameValue = new HttpRequestAsyncNameValue();
	/**
	 * US symbols make the formatter write a dot as the decimal separator, so Double.parseDouble in
	 * updatePrice can read its output back in any device locale.
	 */
	DecimalFormat df  = new DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.US));
	
	@Override
	public void initContentView() {
		bundle = getIntent().getExtras();		
		if (bundle==null) {
			finish();
		}else{
		     setContentView(R.layout.jifu_group_shop_submit_layout);
		     appContext = (AppContext) getApplication();
		     if(!checkUser()){
			     startActivity(new Intent(this,LoginActivity.class));
			     finish();
		     }else{
			     init();
		     }
		}
	}

	@Override
	public void init() {
		loadView();
		initData();
		bindEvent();
		initLoad();
	}

	@Override
	public void loadView() {
		dialogUtil = new DialogUtil(this);
		group_shop_submit_btn_back = (ImageButton)findViewById(R.id.group_shop_submit_btn_back);
		group_shop_submit_title  = (TextView)findViewById(R.id.group_shop_submit_title);
		group_shop_submit_price = (TextView)findViewById(R.id.group_shop_submit_price);
		group_shop_submit_xiaoji = (TextView)findViewById(R.id.group_shop_submit_xiaoji);
		group_shop_submit_totalprice = (TextView)findViewById(R.id.group_shop_submit_totalprice);
		group_submit_tel = (TextView)findViewById(R.id.group_submit_tel);
		group_submit_goodsaccount  = (EditText)findViewById(R.id.group_submit_goodsaccount);
		group_submit_goods_reduce = (Button)findViewById(R.id.group_submit_goods_reduce);
		group_submit_goods_add = (Button)findViewById(R.id.group_submit_goods_add);
		group_shop_submit_btn = (Button)findViewById(R.id.group_shop_submit_btn);
	}

	@Override
	public void initData() {
		// checkUser fills userModel here, which initLoad and the order post both read.
		checkUser();
		groupGoods = (GroupGoodsEntity)bundle.getSerializable("groupGoodInfo");
		nCurrentNum = 1;
		// Quantity starts at 1, so subtotal and total start at the unit price.
		totalprice = groupGoods.getG_price();
		xjprice =   groupGoods.getG_price();
	}

	@Override
	public void bindEvent() {
		group_shop_submit_btn_back.setOnClickListener(this);
		group_submit_goods_reduce.setOnClickListener(this);
		group_submit_goods_add.setOnClickListener(this);
		group_shop_submit_btn.setOnClickListener(this);
		group_submit_goodsaccount.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			     // Clearing the box prices one item but leaves the box empty.
			     if(s.toString().equals("")){
			    	  updatePrice(Integer.parseInt("1"));
			     }else{
			    	 // Writing "1" fires this watcher again with "1"; the outer call then goes on
			    	 // with the old value, which updatePrice clamps to 1. Example: typing "0" ends
			    	 // with the text "1" and nCurrentNum 1.
			    	 if(Integer.parseInt(s.toString())<=0){
			    		 group_submit_goodsaccount.setText("1");
			    	 }
			    	 updatePrice(Integer.parseInt(s.toString()));			    	 
			     }
			     toastOncemax();
			}	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}

	public void initLoad(){
		group_shop_submit_title.setText(groupGoods.getName());
		group_shop_submit_price.setText(groupGoods.getG_price()+"元");
		group_shop_submit_xiaoji.setText(groupGoods.getG_price()+"元");
		group_shop_submit_totalprice.setText(groupGoods.getG_price()+"元");
		// userModel was set by checkUser, so the user's mobile number fills the phone row.
		group_submit_tel.setText(userModel.getMember_mobile());
		// Moves the cursor past the existing text in the quantity box.
		group_submit_goodsaccount.setSelection(group_submit_goodsaccount.getText().length());
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.group_shop_submit_btn_back:
			 finish();
			break;
		case R.id.group_submit_goods_reduce:
			// Example: the text "3" gives result 2, so the box shows "2" and two items are priced.
			// The text "1" or an empty box gives 0, so the box is reset to "1". Setting the text
			// also fires the TextWatcher, which prices the same count again.
			String sCount = group_submit_goodsaccount.getText().toString();
			int editCount = sCount.equals("") ? 1 : Integer.parseInt(sCount);
			int result = editCount - 1;
			if (result >= 1) {
				group_submit_goodsaccount.setText(String.valueOf(result));
				updatePrice(result);
				toastOncemax();
			}				
			if(result < 1){
				group_submit_goodsaccount.setText(String.valueOf(1));
				updatePrice(1);
				toastOncemax();
			}
			break;
		case R.id.group_submit_goods_add:
			      String sAddCount = group_submit_goodsaccount.getText().toString();
			      // An empty box counts as 1, so plus then shows 2; the new text is read back to
			      // price it.
			      group_submit_goodsaccount.setText(String.valueOf((sAddCount.equals("") ? 1 : Integer.parseInt(sAddCount))+1));
			      updatePrice(Integer.parseInt(group_submit_goodsaccount.getText().toString()));
			      toastOncemax();
			break;
		case R.id.group_shop_submit_btn:
			// Posts memberID, the item's G_id as groupID, and the current quantity. The loading
			// dialog stays open until mHandler handles the reply tagged 10018.
			NameValuePair membeIDNameValuePair = new BasicNameValuePair("memberID",String.valueOf(userModel.getMember_id()));
			NameValuePair groupIDNameValuePair = new BasicNameValuePair("groupID",String.valueOf(groupGoods.getG_id()));
			NameValuePair ordernumNameValuePair = new BasicNameValuePair("buyNum", String.valueOf(nCurrentNum));
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
			nameValuePairList.add(membeIDNameValuePair);
			nameValuePairList.add(groupIDNameValuePair);
			nameValuePairList.add(ordernumNameValuePair);
			dialogUtil.createLoadingDialog();
			String sPostUrl = "https://api.groupshop.example/MobileService.ashx?cmd=groupOrder";
			httpAsyncNameValue.openPost(sPostUrl,nameValuePairList,0,mHandler,10018);
			break;
		}
	}
	
	//数据处理
			 Handler mHandler = new Handler(){
					// Only arg1 1001 with what 10018 processes the order reply, and arg1 1003
					// shows a timeout toast. Both dismiss the loading dialog and free the request,
					// while other arg1 values do neither.
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if(msg.arg1 == 1001){
							if(msg.what == 10018){
							    dialogUtil.dismissDialog();
							    operateData();
							    //释放资源
								httpAsyncNameValue.free();
							}
						}else if(msg.arg1 == 1003){
							showToast("连接超时!");
							dialogUtil.dismissDialog();
							//释放资源
							httpAsyncNameValue.free();
						}
						
					}
				};
				
				
				private void showToast(String msg){
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				}
		  //数据处理
				private void operateData(){
					// A reply that gives no error entity is dropped with no message.
					ErrorEntity err = ErrCodeParse.parseError(httpAsyncNameValue.getResponseText());
					if(err == null){
						return;
					}
					// On errcode 1, the pay serial numbers from the reply go to PayActivity with
					// the total and source type 1, and this screen closes; an empty serial keeps
					// the user here with a toast. Errcode 4 shows the stock message built by
					// getInfo, and other codes show errmsg.
					if(err.getErrcode()==1){
						Intent intent = new Intent(this,PayActivity.class);
						Bundle bundle = new Bundle();
						String sPaySn = getInfo(1, httpAsyncNameValue.getResponseText());
						if("".equals(sPaySn)){
							showToast("生成订单号失败,程序猿正在修复!");
						}else{
							bundle.putString("paySn", sPaySn);
							bundle.putString("price", String.valueOf(totalprice));
							bundle.putInt("sourcetype", 1);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						}
					}else if(err.getErrcode() == 4){
						showToast(getInfo(4, httpAsyncNameValue.getResponseText()));
					}else{
						showToast(err.getErrmsg());
					}
				}
				
				
				/**
				 * Walks every element of the reply's "items" array and appends one text per
				 * element: its paySn for type 1, a stock-shortage text for 4, and an over-limit
				 * text for 9. Other types append nothing. An empty array or any parse error gives
				 * "". Example: two items with paySn "A" and "B" give "AB".
				 */
				private String getInfo(int type,String sResponse){
					JSONObject jsonObject = null;
					JSONArray jsonArray = null;
					String s = "";
					try {
						jsonObject = new JSONObject(sResponse);
						jsonArray = jsonObject.getJSONArray("items");
						if(jsonArray.length()<=0){
							return s;
						}
						for(int i=0;i<jsonArray.length();i++){
							JSONObject childJsonObject = jsonArray.getJSONObject(i);
							if(type == 1){
								s += childJsonObject.getString("paySn");
							}else if (type == 4) {
								s += "库存不足";
							}else if(type == 9){
								s += "已超出最大购买量";
							}
						}
					} catch (Exception e) {
						  s = "";
					}
					return s;
				}
				/**
				 * A limit of 0 leaves the button as it is. Example with a limit of 5: a quantity
				 * of 3 or 5 enables it as the submit button, and 6 disables it and labels it as
				 * over the limit.
				 */
				private void toastOncemax(){
					if(groupGoods.getOncemax()==0){//无限制
					}else{
						if(nCurrentNum == groupGoods.getOncemax()){
							group_shop_submit_btn.setEnabled(true);
							group_shop_submit_btn.setBackgroundResource(R.drawable.btn_select);
	    					group_shop_submit_btn.setTextColor(getResources().getColor(R.color.white));
	    					group_shop_submit_btn.setText("提交订单");
						}else if(nCurrentNum > groupGoods.getOncemax()){
							group_shop_submit_btn.setEnabled(false);
							group_shop_submit_btn.setBackgroundResource(R.drawable.btn_noable);
	    					group_shop_submit_btn.setTextColor(getResources().getColor(R.color.dgray));
	    					group_shop_submit_btn.setText("超出最大限额");	
						}else if(nCurrentNum < groupGoods.getOncemax()){
							group_shop_submit_btn.setEnabled(true);
							group_shop_submit_btn.setBackgroundResource(R.drawable.btn_select);
	    					group_shop_submit_btn.setTextColor(getResources().getColor(R.color.white));
	    					group_shop_submit_btn.setText("提交订单");
						}
					}
					
				}	
				
				//修改价格
				private void updatePrice(int result){
					// Example: a unit price of 12.5 and a quantity of 3 give 37.5, which is
					// formatted to "37.50" and parsed back to 37.5, so the views show "37.5元". A
					// count of 0 or less is priced as 1.
					this.nCurrentNum = result;
					if(nCurrentNum <=0){
						this.nCurrentNum = 1;
					}
					totalprice = Double.parseDouble(df.format(nCurrentNum*groupGoods.getG_price()));
					xjprice = totalprice;
					group_shop_submit_xiaoji.setText(xjprice+"元");
					group_shop_submit_totalprice.setText(totalprice+"元");
				}
				
				/**
				 * Reads the current user from AppContext into userModel and reports whether one
				 * exists.
				 */
				public Boolean checkUser(){
					userModel = appContext.getUserEntity();
					if(userModel == null){
						return false;
					}else{
						return true;
					}
				}
	
}
