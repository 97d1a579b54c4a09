/*
 * Shows one group-buy item fetched from the server and lets the user dial its store or go on to
 * buy it. initContentView checks for intent extras, then init runs loadView, initData, bindEvent
 * and initLoad in that order. initData reads the groupID that initLoad puts into the GET request,
 * and the reply comes back on mHandler, which passes it to loadOperate to fill the views. Once a
 * user is logged in, the buy button hands the GroupGoodsEntity from the extras, not the fetched
 * detail, to JifuGroupSubmitActivity.
 */
package com.torlatro.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.torlatro.common.HttpRequestAsync;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.entity.GroupGoodInfoEntity;
import com.torlatro.entity.GroupGoodsEntity;
import com.torlatro.entity.UserEntity;
import com.torlatro.global.AppContext;
import com.torlatro.global.DialogUtil;
import com.torlatro.global.ErrCodeParse;
import com.torlatro.helper.GroupGoodsHelper;
import com.torlatro.view.BaseFragmentActivity;
import com.torlatro.view.ImageViewPager;

import java.text.DecimalFormat;

public class JifuGroupShopDetailActivity extends BaseFragmentActivity {

	private int groupID;
	private Bundle bundle;
	private AppContext appContext;
	private UserEntity userModel;	
	private GroupGoodInfoEntity groupGoodInfoEntity;	
	private ImageButton group_back_btn;
	private TextView group_title;
	private ImageViewPager groupGoodsImgViewpager;
	private TextView group_goods_name;
	private TextView group_goods_price;
	private TextView group_goods_old_price;
	private TextView group_goods_pension;
	private TextView group_goods_type;
	private TextView group_store_name;
	private TextView group_store_address;
	private ImageView group_shop_detail_more;
	private ImageView group_shop_detail_shopstore_go;
	private ImageView group_goods_call_phone;
	private DialogUtil dialogUtil;	
	private HttpRequestAsync httpRequestAsync = new HttpRequestAsync();
	private GroupGoodsEntity groupGoods;
	private TextView group_shop_submitbtn;//立即购买
	private String sUrl;
	DecimalFormat df  = new DecimalFormat("######0.00");
	
	private TextView group_goods_detail_showImgCount;
	
	@Override
	public void initContentView() {
		// Without extras there is no groupID to load, so the activity closes before any layout is
		// set and init never runs.
		bundle = getIntent().getExtras();		
		if (bundle==null) {
			finish();
		}else{
		     setContentView(R.layout.jifu_group_shop_detail_layout);
		     appContext = (AppContext) getApplication();
		     init();
		}
		
	}

	/**
	 * loadView must run before bindEvent, which sets listeners on the views it finds. initData
	 * must run before initLoad, which builds the request from groupID.
	 */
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
		group_back_btn = (ImageButton)findViewById(R.id.group_back_btn);
		group_title = (TextView)findViewById(R.id.group_title);
		group_goods_name = (TextView)findViewById(R.id.group_goods_name);
		group_goods_price = (TextView)findViewById(R.id.group_goods_price);
		group_goods_old_price = (TextView)findViewById(R.id.group_goods_old_price);
		group_goods_pension = (TextView)findViewById(R.id.group_goods_pension);
		group_goods_type = (TextView)findViewById(R.id.group_goods_type);
		group_store_name = (TextView)findViewById(R.id.group_store_name);
		group_store_address = (TextView)findViewById(R.id.group_store_address);
		
		group_shop_submitbtn = (TextView)findViewById(R.id.group_shop_submitbtn);
		
		group_goods_detail_showImgCount = (TextView)findViewById(R.id.group_goods_detail_showImgCount);
		groupGoodsImgViewpager = (ImageViewPager)findViewById(R.id.groupGoodsImgViewpager);
		group_shop_detail_more = (ImageView)findViewById(R.id.group_shop_detail_more);
		group_shop_detail_shopstore_go = (ImageView)findViewById(R.id.group_shop_detail_shopstore_go);
		group_goods_call_phone = (ImageView)findViewById(R.id.group_goods_call_phone);
	}

	@Override
	public void initData() {
		// getInt returns 0 when the key is absent, so the request would then ask for group 0.
		groupID = bundle.getInt("groupID");
		groupGoods = (GroupGoodsEntity)bundle.getSerializable("groupGoodInfo");
	}

	@Override
	public void bindEvent() {
		dialogUtil.setIsCancelable(true);
		dialogUtil.setIsCanceledOnTouchOutside(true);		
		group_back_btn.setOnClickListener(this);
		group_shop_submitbtn.setOnClickListener(this);
		group_shop_detail_more.setOnClickListener(this);
		group_shop_detail_shopstore_go.setOnClickListener(this);
		group_goods_call_phone.setOnClickListener(this);
	}

	/**
	 * The request runs in the background. Its reply arrives on mHandler tagged 10058, the value
	 * handleMessage checks before it calls loadOperate.
	 */
	public void initLoad(){
		sUrl = String.format("http://api.groupshop.example/MobileService.ashx?cmd=getGroupsDetailByID&groupID=%d", groupID);
		httpRequestAsync.openGet(sUrl,0,mHandler,10058);
	}
	
	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.group_back_btn:
			 finish();
			break;
		case R.id.group_goods_call_phone:
			// The store's phone is kept in the tag once the detail has come.
			if (v.getTag() != null) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + v.getTag())));
			}
			break;
		case R.id.group_shop_submitbtn:
			// With no user in AppContext, the login screen opens for a result with request code
			// 129. Otherwise the item from the extras is passed on under the same "groupGoodInfo"
			// key that JifuGroupSubmitActivity reads.
			if(!checkUser()){
				Intent intent = new Intent(this,LoginActivity.class);
			    startActivityForResult(intent,129);
			}else{
				Intent intent = new Intent(this,JifuGroupSubmitActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("groupGoodInfo", groupGoods);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
		
	}
	
	  /**
	   * Builds an alert with a fixed title and one confirm button whose listener only dismisses
	   * it.
	   */
	  public void showDialog(String msg) {
	    	new SweetAlertDialog(this, 4)
			.setTitleText("操作提示!").setContentText(msg).setConfirmText("确认")
			.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sDialog) {
					sDialog.dismiss();
				}
			}).show();
	    }
	
	//数据处理
	 Handler mHandler = new Handler(){
			// Only arg1 1001 leads to parsing; any other arg1 shows a network-problem toast. Every
			// path dismisses the loading dialog and frees the request.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.arg1 == 1001){
					// A reply that does not parse as an error entity ends here without touching
					// the views.
					ErrorEntity err = ErrCodeParse.parseError(httpRequestAsync.getResponseText());
					if(err == null){
						dialogUtil.dismissDialog();
						//释放资源
						httpRequestAsync.free();
						return;
					}
					if(msg.what == 10058){ 
						loadOperate();			
					}
				}else{
					Toast.makeText(JifuGroupShopDetailActivity.this, "网络连接不畅～", Toast.LENGTH_SHORT).show();
				}
				dialogUtil.dismissDialog();
				//释放资源
				httpRequestAsync.free();
				return;
			}
		};
		
		/**
		 * Re-reads the user from AppContext on each call, so userModel also picks up a login made
		 * since the last check.
		 */
		public Boolean checkUser(){
			userModel = appContext.getUserEntity();
			if(userModel == null){
				return false;
			}else{
				return true;
			}
		}
		
		//数据处理
		public void loadOperate(){
			// Empty or unparsable replies leave the views as they were laid out.
			String sResponse = httpRequestAsync.getResponseText();
			if(sResponse == null){
				//释放资源
				httpRequestAsync.free();
				return;
			}
			ErrorEntity err = ErrCodeParse.parseError(sResponse);
			if(err == null){
				//释放资源
				httpRequestAsync.free();
				return;
			}
			// Only errcode 1 leads to parsing the detail; any other code has its errmsg shown as a
			// toast.
			if(err.getErrcode() == 1){
				GroupGoodInfoEntity goodsDetailEntity = GroupGoodsHelper.parseGoodInfo(sResponse);
				if(goodsDetailEntity == null){
					
				}else{
					groupGoodInfoEntity = goodsDetailEntity;
					// The detail holds a single image, so the pager gets a one-element array and
					// the counter is fixed at 1/1.
					String [] images={groupGoodInfoEntity.getImage()};
				    groupGoodsImgViewpager.setData(this,images);
				    
				    group_goods_detail_showImgCount.setText("1/1");
					groupGoodsImgViewpager.loadcylcImg();
					
					group_goods_name.setText(groupGoodInfoEntity.getName());
					group_goods_price.setText(String.valueOf(groupGoodInfoEntity.getG_price()+"元"));
					group_goods_old_price.setText(groupGoodInfoEntity.getBefore_price()+"元");
					// OR-ing the strike-through flag into the current flags keeps the other flags
					// already set on the view.
					group_goods_old_price.setPaintFlags(group_goods_old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); 
					group_goods_pension.setText("获赠养老金"+String.valueOf(groupGoodInfoEntity.getFan_price()+"元"));
					group_goods_type.setText(groupGoodInfoEntity.getClassName());
					group_store_name.setText(groupGoodInfoEntity.getStore_name());
					group_store_address.setText("地址："+groupGoodInfoEntity.getStore_address());
					// Until this runs the tag stays null, so the dial tap in widgetClick is
					// ignored.
					group_goods_call_phone.setTag(groupGoodInfoEntity.getStore_tel());
					group_shop_submitbtn.setText("点击购买"+groupGoodInfoEntity.getG_price());
				}
				   			
			}else{
				Toast.makeText(this, err.getErrmsg(), Toast.LENGTH_SHORT).show();
			}
			//释放资源
			httpRequestAsync.free();
		}
		
		/**
		 * When the returned result code is 129, userModel is refreshed from AppContext; other
		 * results are ignored.
		 */
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (resultCode) {
			case 129:
				checkUser();
				break;
			}
		}
	
}
