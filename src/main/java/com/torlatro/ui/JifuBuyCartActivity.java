/*
 * Shows the signed-in member's shopping cart, lets the user tick goods, delete the ticked ones and
 * send them on to checkout. Each resume or login result calls initLoad, which resets the totals
 * and then either shows the login prompt or fetches the cart. mHandler receives both the cart
 * reply and the delete reply, and loadOperate fills the static clst and hands it to a CartAdapter.
 * The adapter and the select-all box change isCheck flags on clst's stores and items, and showText
 * recomputes price, freight and count from those flags. One HttpRequestAsync is reused, and each
 * path frees it when it is done.
 */
package com.torlatro.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.torlatro.adapter.CartAdapter;
import com.torlatro.common.HttpRequestAsync;
import com.torlatro.entity.CartEntity;
import com.torlatro.entity.CartGoodsEntity;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.entity.UserEntity;
import com.torlatro.global.AppContext;
import com.torlatro.global.DialogUtil;
import com.torlatro.global.ErrCodeParse;
import com.torlatro.helper.CartHelper;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class JifuBuyCartActivity extends Activity implements View.OnClickListener, DialogUtil.OnDialogDismissListener{
	
	private LinearLayout cart_empty;
	private Button login_forcart;
	private FrameLayout cart_havedata;
	private CheckBox cart_checkall;
	private TextView cart_total_price,cart_goodsnum,cart_submitbtn,cart_deletebtn;
	private ListView cartLst;
	
	/**
	 * Two-decimal pattern used both for display and to round intermediate sums in showText.
	 */
	DecimalFormat df = new DecimalFormat("######0.00");
	/**
	 * Static, so the list is shared by every instance of this activity and by any code that reads
	 * this field; loadOperate replaces it with each fetched list.
	 */
	public static List<CartEntity> clst=new ArrayList<CartEntity>();
	private SharedPreferences preferences;
	private DialogUtil dialogUtil;
	private AppContext appContext;
	private CartAdapter cartAdapter;
	private UserEntity userModel;
	
	private String sUrl = "";
	private int nid = 0;
	/**
	 * Single request object shared by the list load and the deletion; it is freed after every
	 * reply, failure or dialog dismissal.
	 */
	private HttpRequestAsync httpRequestAsync = new HttpRequestAsync();
	
	/**
	 * Recomputed from scratch by showText and zeroed by resetLayout; the checkout click reads them
	 * as they were last computed.
	 */
	private Double totalprice,totalfeight;
	private int goodsitem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.jifu_cart_layout);
		
		this.appContext = (AppContext) this.getApplication();
		
		this.initView();
		this.initEvent();
		// onResume runs initLoad afterwards, which resets again and fetches the cart.
		this.resetLayout();
	}
	
	public void initView()
	{
		this.cartLst = (ListView)this.findViewById(R.id.cart_listview);
		
		this.cart_havedata = (FrameLayout)this.findViewById(R.id.cart_havedata);
		this.cart_empty = (LinearLayout)this.findViewById(R.id.cart_empty);
		this.cart_checkall = (CheckBox)this.findViewById(R.id.cart_checkall);
		this.cart_total_price = (TextView)this.findViewById(R.id.cart_total_price);
		this.cart_goodsnum = (TextView)this.findViewById(R.id.cart_goodsnum);
		this.cart_submitbtn = (TextView)this.findViewById(R.id.cart_submitbtn);
		this.cart_deletebtn = (TextView)this.findViewById(R.id.cart_deletebtn);
		this.login_forcart = (Button)this.findViewById(R.id.login_forcart);
		
		this.dialogUtil = new DialogUtil(this);
	}
	
	public void initEvent()
	{
		this.cart_checkall.setOnClickListener(this);
		this.cart_submitbtn.setOnClickListener(this);
		this.cart_deletebtn.setOnClickListener(this);
		this.login_forcart.setOnClickListener(this);
		
		dialogUtil.setIsCancelable(true);
		dialogUtil.setIsCanceledOnTouchOutside(true);
		dialogUtil.setOnDialogDismissListener(this);
	}
	
	/**
	 * Returns false when no member is stored in the application context; initLoad ignores the
	 * result and checks userModel directly.
	 */
	public Boolean initData()
	{
		this.userModel = appContext.getUserEntity();
		if(this.userModel == null) return false;
		return true;
	}
	
	public void initLoad()
	{
		// The user is read again on each load, so a login made in LoginActivity is seen on return.
		initData();
		resetLayout();
		if(this.userModel == null) { //还未登录
			this.cart_empty.setVisibility(View.VISIBLE);
			this.login_forcart.setVisibility(View.VISIBLE);
		}else{  //已经登录
			this.cart_empty.setVisibility(View.GONE);
			this.login_forcart.setVisibility(View.GONE);
			
			// The loading dialog stays up until mHandler gets the 10037 reply or the
			// network-failure message.
			dialogUtil.createLoadingDialog();
			sUrl = String.format("http://api.mall.example/MobileService.ashx?cmd=getShopCart&memberID=%s", this.userModel.getMember_id());
			this.httpRequestAsync.openGet(sUrl, nid, mHandler, 10037);
		}
	}

	public void resetLayout()
	{
		this.cart_total_price.setText("合计：0元");
		this.cart_goodsnum.setText("共0件");
		this.totalprice = 0.00;
		this.totalfeight = 0.00;
		this.goodsitem = 0;
		this.cart_checkall.setChecked(false);
		this.cart_havedata.setVisibility(View.GONE);
		this.cart_empty.setVisibility(View.GONE);
	}
	
	/**
	 * Collects the cart_id of every checked item across all stores into a comma list; for example,
	 * ids 5 and 9 give "5,9," and then "5,9" once the trailing comma is cut. Nothing is sent when
	 * there is no user, the cart is empty or no item is checked.
	 */
	public void deleteCart()
	{
		String cartIDListStr = "";

		if(this.userModel == null || clst == null || clst.size() <= 0) return;
		
		for(int i=0;i < clst.size(); i++)
		{
			for(int j=0;j<clst.get(i).getShopnccartitems().size(); j++)
			{
				if(clst.get(i).getShopnccartitems().get(j).getIsCheck()){
					cartIDListStr += clst.get(i).getShopnccartitems().get(j).getCart_id() + ",";
				}
			}
		}
		
		if(cartIDListStr != "")
		{
			dialogUtil.createLoadingDialog();
			cartIDListStr = cartIDListStr.substring(0, cartIDListStr.length()-1);
			sUrl = String.format("http://api.mall.example/MobileService.ashx?cmd=deleteShopCartBat&cartIDList=%s",cartIDListStr);
			this.httpRequestAsync.openGet(sUrl, nid, mHandler, 10038);
		}
	}
	
	/**
	 * Handles replies to both requests: arg1 1003 takes the network-failure path with a toast, and
	 * arg1 1001 dispatches on msg.what, which is compared with the codes passed to openGet.
	 */
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg.arg1 == 1003)
			{
				Toast.makeText(JifuBuyCartActivity.this, "网络连接不畅~", Toast.LENGTH_SHORT).show();
				dialogUtil.dismissDialog();
				httpRequestAsync.free();
			}else if(msg.arg1 == 1001)
			{
				//请求购物车列表
				if(msg.what == 10037)
				{
					loadOperate();
					dialogUtil.dismissDialog();
					httpRequestAsync.free();
				}
				
				//删除购物车列表
				else if(msg.what == 10038)
				{
					String sResponse;
					sResponse = httpRequestAsync.getResponseText();
					
					if(sResponse == null)
					{
						dialogUtil.dismissDialog();
						httpRequestAsync.free();
						return;
					}
					
					ErrorEntity err=ErrCodeParse.parseError(sResponse);
					
					if(err == null)
					{
						dialogUtil.dismissDialog();
						httpRequestAsync.free();
						return;
					}
					
					// Errcode 1 counts as success; the cart is then reloaded from the server
					// rather than edited locally in clst.
					if(err.getErrcode() == 1)
					{
						dialogUtil.dismissDialog();
						httpRequestAsync.free();
						initLoad();
					}else
					{
						Toast.makeText(JifuBuyCartActivity.this, err.getErrmsg(), Toast.LENGTH_SHORT).show();
						dialogUtil.dismissDialog();
						httpRequestAsync.free();
					}
				}
			}
		}
	};
	
	/**
	 * Parses the 10037 reply: errcode 1 with a non-empty list shows the list, a null or empty list
	 * shows the empty-cart view, and any other errcode shows the server message.
	 */
	public void loadOperate()
	{
		String sResponse;
		List<CartEntity> list;
		
		sResponse = this.httpRequestAsync.getResponseText();
		if(sResponse == null)
		{
			this.httpRequestAsync.free();
			return;
		}
		
		ErrorEntity err=ErrCodeParse.parseError(sResponse);
		
		if(err == null)
		{
			this.httpRequestAsync.free();
			return;
		}
		
		if(err.getErrcode() == 1)
		{
			list = CartHelper.parseCartItemString(sResponse);
			// Emptied before the null and empty checks, so an old cart is not kept when the server
			// returns none.
			clst.clear();
			if(list == null)
			{
				this.cart_empty.setVisibility(View.VISIBLE);
				return;
			}
			if(list.size() <= 0)
			{
				this.cart_empty.setVisibility(View.VISIBLE);
				return;
			}
			
			this.cart_havedata.setVisibility(View.VISIBLE);
			clst.clear();
			clst = list;
			
			// A new adapter is built on each load; it is given cHandler so that tick changes
			// inside the list come back here.
			cartAdapter = new CartAdapter(JifuBuyCartActivity.this, clst, cHandler);
			this.cartLst.setAdapter(cartAdapter);
		}else
		{
			Toast.makeText(this, err.getErrmsg(), Toast.LENGTH_SHORT).show();
		}
		
		this.httpRequestAsync.free();
	}
	
	/**
	 * Receives messages from CartAdapter; code 10113 unticks select-all, and every message
	 * refreshes the list and the totals.
	 */
	Handler cHandler = new Handler(){
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			//取消全选
			if(msg.what == 10113) 
			{
				cart_checkall.setChecked(false);
			}
			cartAdapter.notifyDataSetChanged();
			showText();
		}
	};
	
	/**
	 * The checkbox has already toggled when this runs, so its new state is copied onto every store
	 * and every item in clst.
	 */
	public void checkAll()
	{
		//记录全选点击的操作
		Boolean b = true;
		if(this.cart_checkall.isChecked())
		{
			this.cart_deletebtn.setEnabled(true);
			b = true;
		}
		else{
			this.cart_deletebtn.setEnabled(false);
			b = false;
		}
		
		//改变列表与子列表项复选框的状态
		for(int i=0;i < clst.size(); i++)
		{
			clst.get(i).setIsCheck(b);
			for(int j=0;j<clst.get(i).getShopnccartitems().size(); j++)
			{
				clst.get(i).getShopnccartitems().get(j).setIsCheck(b);
			}
		}
		
		// showText then sets the delete button again from the checked count, so with an empty cart
		// it ends disabled even when select-all is ticked.
		this.showText();
		cartAdapter.notifyDataSetChanged();
	}
	
	//更新界面ui数据
	public void showText()
	{
		// Sums only checked items: each line's price × quantity is rounded to two decimals and
		// added, the running total is rounded again, and freight is summed unrounded. For example,
		// one item at 12.5 × 2 with freight 6 gives totalprice 25.0 and totalfeight 6.0, which
		// display as 合计31.00元 and 共1件. The count is of checked lines, not of units.
		this.totalprice = 0.00;
		this.goodsitem = 0;
		this.totalfeight = 0.00;
		for(int i=0;i < clst.size(); i++)
		{
			for(int j=0;j<clst.get(i).getShopnccartitems().size(); j++)
			{
				CartGoodsEntity item = clst.get(i).getShopnccartitems().get(j);
				if(item.getIsCheck())
				{
					item.getGoods_price();
					item.getGoods_num();
					Double temp = item.getGoods_price() * item.getGoods_num();
					temp = Double.parseDouble(this.df.format(temp));
					this.totalprice = this.totalprice + temp;
					this.totalprice = Double.parseDouble(this.df.format(this.totalprice));
					this.totalfeight = this.totalfeight + item.getGoods_freight();
					this.goodsitem++;
				}
			}
		}
		// The displayed total includes freight.
		this.cart_total_price.setText("合计" + this.df.format(this.totalprice + this.totalfeight) + "元");
		this.cart_goodsnum.setText("共" + this.goodsitem + "件");
		this.cart_deletebtn.setEnabled(this.goodsitem > 0);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;
		String cartIDListStr = "";
		
		switch(v.getId())
		{
			//全选
			case R.id.cart_checkall:
				// Select-all does nothing until a cart has been loaded and an adapter exists.
				if(this.cartAdapter != null)
				{
					this.checkAll();
					this.cartAdapter.notifyDataSetChanged();
				}
				break;
			//结算
			case R.id.cart_submitbtn:
				// goodsitem comes from the last showText run, so it counts checked lines.
				if(this.goodsitem == 0)
				{
					Toast.makeText(this, "请选择至少一件商品!", Toast.LENGTH_SHORT).show();
				}else
				{
					dialogUtil.createLoadingDialog();
					Double freight = 0.0;
					//拼接商品购物车ID-CartIDList
					for(int i=0;i < clst.size(); i++)
					{
						for(int j=0;j<clst.get(i).getShopnccartitems().size(); j++)
						{
							if(clst.get(i).getShopnccartitems().get(j).getIsCheck()){
								cartIDListStr += clst.get(i).getShopnccartitems().get(j).getCart_id() + ",";
								freight += clst.get(i).getShopnccartitems().get(j).getGoods_freight();
							}
						}
					}
					dialogUtil.dismissDialog();
					// The checkout screen gets orderSource 1, an amount equal to goods plus
					// freight from the last showText, the freight, and the cart id list. That list
					// still ends with a comma here, unlike in deleteCart.
					intent = new Intent(this, OrderSubmitActivity.class);
					bundle = new Bundle();
					bundle.putInt("orderSource", 1);
					bundle.putDouble("orderAmount", totalprice + totalfeight);
					bundle.putDouble("freight", totalfeight);
					bundle.putString("cartIDList", cartIDListStr);
					
					// The whole clst is passed, unchecked items included; the cast requires the
					// list instance to be Serializable.
					bundle.putSerializable("cart",(Serializable)clst);
					
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			//删除
			case R.id.cart_deletebtn:
				//弹出Dialog提醒是否删除购物车记录？!
				new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("操作提示!")
				.setContentText("确认从购物车删除此商品吗？小福宝好伤心~")
				.setCancelText("取消")
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .setConfirmText("确认")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        //执行请求删除购物车记录
                    	sweetAlertDialog.dismiss();
                    	// Runs only after the user confirms; deleteCart itself sends nothing if no
                    	// item is checked.
                    	deleteCart();
                    }
                }).show();
				break;
				
			case R.id.login_forcart:
				//登录
				intent = new Intent(this, LoginActivity.class);
				// Uses request code 1; onActivityResult reloads the cart whatever the result.
				startActivityForResult(intent, 1);
				break;
				
			case R.id.orderinfo_btn_back:
				this.finish();
				break;
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The cart is fetched again each time the activity comes to the front.
		this.initLoad();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		this.initLoad();
	}

	@Override
	public void DialogDismissListener() {
		// Frees the shared request when the cancelable loading dialog is dismissed, including by
		// back or by a touch outside it.
		this.httpRequestAsync.free();
	}
}
