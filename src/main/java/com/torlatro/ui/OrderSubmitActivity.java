/*
 * Builds an order confirmation screen from either the checked cart items, grouped by store, or a
 * single goods item. It lists them with the total and fetches the member's default address and
 * invoice through two separate request objects whose replies arrive on one Handler, told apart by
 * the message what code. The user can replace the address or invoice in child activities, whose
 * results overwrite addressid and InvoiceID. Submitting builds a JSON body from olst and those ids
 * and posts it on the first request object. On success it opens the pay screen with the pay serial
 * number taken from the response and finishes.
 */
package com.torlatro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlatro.adapter.OrderSubmitAdapter;
import com.torlatro.common.HttpRequestAsync;
import com.torlatro.entity.CartEntity;
import com.torlatro.entity.CartGoodsEntity;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.entity.GoodsEntity;
import com.torlatro.entity.InvoiceEntity;
import com.torlatro.entity.MyAddressEntity;
import com.torlatro.entity.OrderSubmitEntity;
import com.torlatro.entity.OrderSubmitGoodsEntity;
import com.torlatro.entity.UserEntity;
import com.torlatro.global.AppContext;
import com.torlatro.global.DialogUtil;
import com.torlatro.global.ErrCodeParse;
import com.torlatro.helper.MyAddressHelper;
import com.torlatro.helper.MyInvoiceHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderSubmitActivity extends Activity implements View.OnClickListener,DialogUtil.OnDialogDismissListener{
	private TextView address_name;
	private TextView address_mobilephone;
	private TextView address_info;
	private LinearLayout address_empty;
	private LinearLayout address_havedata;
	private TextView order_total_price;
	private TextView myinvoicedesc;
	private ImageButton ordersubmit_btn_back;
	private TextView order_submitbtn;
	private ListView ordersubmit_listview;
	private GoodsEntity goodsEntity;
	/**
	 * Two request objects let the address and invoice loads run at the same time; the first one is
	 * reused for the order post, so its response text is read and then freed per reply.
	 */
	private HttpRequestAsync httpRequestAsync = new HttpRequestAsync();
	private HttpRequestAsync httpRequestAsync2 = new HttpRequestAsync();
	private UserEntity userModel;
	private AppContext appContext;
	private Button ordersubmit_addaddress_button;
	private DialogUtil dialogUtil;
	/**
	 * Rounds to two decimals, so 13.5 formats as "13.50" and parses back to 13.5; used only for
	 * the per-store totals built from the cart.
	 */
	DecimalFormat df=new DecimalFormat("######0.00");
	private List<CartEntity> clst;
	/**
	 * Comes from the intent extras and is shown as the total and passed on as the pay price; it is
	 * not recomputed from olst.
	 */
	private Double orderAmount =0.0;
	private Double gfreight = 0.0;
	/**
	 * Zero means no address is chosen, and submission is refused while it stays zero.
	 */
	private int addressid = 0;
	private String sRemarks ="";
	private int orderSource;
	private String cartIDList;
	/**
	 * Holds one entry per store. initData fills it, and both the list adapter and the post body
	 * read it.
	 */
	List<OrderSubmitEntity> olst = new ArrayList<OrderSubmitEntity>();
	OrderSubmitAdapter osAdapter;
	/**
	 * Sent in the Pay section of the order body; only a result for request 126 changes it.
	 */
	private String paytype = "online";
	private LinearLayout orderUserInfo;
    private CheckBox invoice_check;	
	private RelativeLayout layout_btn_invoice;
	private String sPostData;
	private String InvoiceDesc;
	/**
	 * Zero means no invoice; it blocks submission only when the invoice checkbox is ticked.
	 */
	private int InvoiceID = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ordersubmit_layout);
		appContext = (AppContext)this.getApplication();
		initView();
		initEvent();
		// The loading dialog is shown before the requests start; each reply branch in mHandler
		// dismisses it.
		dialogUtil.createLoadingDialog();
		// initData returns false when no user is logged in, so nothing loads; the submit button
		// then sends the user to log in, and the login result reruns this setup.
		if(initData()){
			if(olst!=null){
			 initLoad();
			 // Hides both address panes so that the address reply alone decides which one becomes
			 // visible.
			 resetAddressLayout();
			}
		}
	}

	public void initView(){
		orderUserInfo = (LinearLayout)findViewById(R.id.orderUserInfo);
		layout_btn_invoice = (RelativeLayout)findViewById(R.id.layout_btn_invoice);
		address_empty = (LinearLayout)findViewById(R.id.address_empty);
		address_havedata=(LinearLayout)findViewById(R.id.address_havedata);
		ordersubmit_btn_back = (ImageButton)findViewById(R.id.ordersubmit_btn_back);
		ordersubmit_listview = (ListView)findViewById(R.id.ordersubmit_listview);
		order_total_price = (TextView)findViewById(R.id.order_total_price);
		myinvoicedesc = (TextView)findViewById(R.id.myinvoicedesc);
		ordersubmit_addaddress_button = (Button)findViewById(R.id.ordersubmit_addaddress_button);		
		address_name = (TextView)findViewById(R.id.address_name);
		address_mobilephone = (TextView)findViewById(R.id.address_mobilephone);
		address_info = (TextView)findViewById(R.id.address_info);
		order_submitbtn = (TextView)findViewById(R.id.order_submitbtn);
		invoice_check = (CheckBox)findViewById(R.id.invoice_check);
		// Created here because initEvent and onCreate call dialogUtil right after initView
		// returns.
		dialogUtil = new DialogUtil(this);
	}
	/**
	 * Expects the intent to carry extras; reads the source, amount, freight and cart id list
	 * before building olst.
	 */
	public Boolean initData(){
		userModel =	appContext.getUserEntity();
		if(userModel==null){
			return false;
		}else{
		Bundle bundle = this.getIntent().getExtras();
		orderSource = bundle.getInt("orderSource");
		orderAmount = bundle.getDouble("orderAmount");
		gfreight = bundle.getDouble("freight");
		cartIDList = bundle.getString("cartIDList");
		// Source 1 builds olst from the serialized cart; any other value takes the single goods
		// path.
		if(orderSource == 1){
			clst = (List<CartEntity>)bundle.getSerializable("cart");
			for(int i=0;i<clst.size();i++){
				OrderSubmitEntity orderSubmitEntity = new OrderSubmitEntity();
				List<CartGoodsEntity> cartGoodsLst = clst.get(i).getShopnccartitems();
				List<OrderSubmitGoodsEntity> orderGoodsLst = new ArrayList<OrderSubmitGoodsEntity>();
				Double freight = 0.0,orderprice = 0.0;
				Boolean flag = false;
				// Copies only checked items. The flag keeps stores with no checked item out of
				// olst; Integer.parseInt throws on non-numeric id, class or type strings.
				for(int j=0;j<cartGoodsLst.size();j++){
					OrderSubmitGoodsEntity ordergoodsEntity = new OrderSubmitGoodsEntity();
					if(cartGoodsLst.get(j).getIsCheck()){
					  flag =true;
					  ordergoodsEntity.setGoodsClass(Integer.parseInt(cartGoodsLst.get(j).getGoods_gc_id()));
					  ordergoodsEntity.setGoodsCount(cartGoodsLst.get(j).getGoods_num());
					  ordergoodsEntity.setGoodsID(Integer.parseInt(cartGoodsLst.get(j).getGoods_id()));
					  ordergoodsEntity.setGoodsImages(cartGoodsLst.get(j).getGoods_image());
					  ordergoodsEntity.setGoodsName(cartGoodsLst.get(j).getGoods_name());
					  ordergoodsEntity.setGoodsPrice(cartGoodsLst.get(j).getGoods_price());
					  ordergoodsEntity.setGoodsType(Integer.parseInt(cartGoodsLst.get(j).getGoods_type()));
					  freight = freight + cartGoodsLst.get(j).getGoods_freight();  //计算小计运费
					  // For checked items priced 10.5 x2 and 3 x1, with freights 5 and 0, the
					  // subtotal is 24 and the freight is 5, so the store amount becomes 29.
					  orderprice = orderprice + cartGoodsLst.get(j).getGoods_price() * cartGoodsLst.get(j).getGoods_num(); //计算小计金额
					  orderGoodsLst.add(ordergoodsEntity);
					}
				}
				if(flag){
				  orderSubmitEntity.setStoreId(clst.get(i).getStore_id());
				  orderSubmitEntity.setStoreName(clst.get(i).getStore_name());
				  // The sum passes through the two-decimal format and is parsed back, which drops
				  // floating-point noise from the additions.
				  orderSubmitEntity.setOrderAmount(Double.parseDouble(df.format(orderprice+freight).toString()));
				  orderSubmitEntity.setFreight(freight);
				  orderSubmitEntity.setGoodsLst(orderGoodsLst);
				  olst.add(orderSubmitEntity);	
				}
			}
		}else{
		   // Single-item path: the freight comes from the goods, the amount is the orderAmount
		   // extra as given, and the goods type is fixed at 1.
		   goodsEntity =(GoodsEntity)bundle.getSerializable("goods");
		   OrderSubmitEntity orderSubmitEntity = new OrderSubmitEntity();
		   orderSubmitEntity.setStoreId(String.valueOf(goodsEntity.getStore_id()));
		   orderSubmitEntity.setStoreName(goodsEntity.getStore_name());
		   orderSubmitEntity.setFreight(goodsEntity.getGoods_freight().doubleValue());
		   orderSubmitEntity.setOrderAmount(orderAmount);
		   List<OrderSubmitGoodsEntity> orderGoodsLst = new ArrayList<OrderSubmitGoodsEntity>();
		   OrderSubmitGoodsEntity ordergoodsEntity = new OrderSubmitGoodsEntity();
		   ordergoodsEntity.setGoodsClass(goodsEntity.getGc_id());
		   ordergoodsEntity.setGoodsCount(goodsEntity.getGoods_count());
		   ordergoodsEntity.setGoodsID(goodsEntity.getGoods_id());
		   ordergoodsEntity.setGoodsImages(goodsEntity.getGoods_image());
		   ordergoodsEntity.setGoodsName(goodsEntity.getGoods_name());
		   ordergoodsEntity.setGoodsPrice(goodsEntity.getGoods_price());
		   ordergoodsEntity.setGoodsType(1);
		   orderGoodsLst.add(ordergoodsEntity);
		   orderSubmitEntity.setGoodsLst(orderGoodsLst);
		   olst.add(orderSubmitEntity);		   
		}
		// Returns true even if no cart item was checked and olst is empty; orderSubmit then
		// refuses to post.
		return true;
		}
	}
	public void initEvent(){
		invoice_check.setOnClickListener(this);
		order_submitbtn.setOnClickListener(this);
		layout_btn_invoice.setOnClickListener(this);
		ordersubmit_btn_back.setOnClickListener(this);
		orderUserInfo.setOnClickListener(this);
		ordersubmit_addaddress_button.setOnClickListener(this);
		// The loading dialog can be cancelled by the user; its dismiss callback frees the first
		// request object.
		dialogUtil.setIsCancelable(true);
		dialogUtil.setIsCanceledOnTouchOutside(true);
		dialogUtil.setOnDialogDismissListener(this);
	}
	public void initLoad(){
		// Shows the orderAmount extra, not a sum of the store amounts in olst.
		order_total_price.setText("合计(含运费)："+orderAmount+"元");
		osAdapter = new OrderSubmitAdapter(this,olst);
		ordersubmit_listview.setAdapter(osAdapter);
		// Both requests are sent together, and their replies may arrive in either order.
		getDefaultAddress();
		getDefaultInvoice();
	}
	/**
	 * Tests only the user captured by the latest initData call, which the login result refreshes.
	 */
	public Boolean checkUser(){
		if(userModel==null){
			return false;
		}else{
			return true;
		}
	}
	public void getDefaultAddress(){
		String sAddressUrl = String.format("https://api.shop.example/MobileService.ashx?cmd=getAddress&memberID=%d", userModel.getMember_id());
		// The reply is delivered to mHandler with what 10025.
		httpRequestAsync.openGet(sAddressUrl, 0, mHandler, 10025);
	}
	public void getDefaultInvoice(){
		String sInvoiceUrl = String.format("http://api.shop.example/MobileService.ashx?cmd=getInvoice&memberID=%d", userModel.getMember_id());
		// The reply is delivered to mHandler with what 10052, on the second request object so it
		// does not overwrite the address reply.
		httpRequestAsync2.openGet(sInvoiceUrl, 0, mHandler, 10052);
	}
	public void getMyAddress(){
		
	}
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// arg1 carries the request status and what carries the tag passed when the request was
			// opened.
			if(msg.arg1==1001){  //请求成功
			  if(msg.what==10018){  //提交订单
                dialogUtil.dismissDialog();
				operateData();  //解析订单详细接口数据
                // Freed only after operateData, because operateData reads this object's response
                // text.
                httpRequestAsync.free();
			  }else if(msg.what==10025){  //默认收货地址
				String sResponse = httpRequestAsync.getResponseText(); //获取返回结果
				// A missing response or an unparsable status ends the branch with the dialog
				// dismissed and the request freed, leaving both address panes hidden.
				if(sResponse==null){
					dialogUtil.dismissDialog();
					httpRequestAsync.free();
					return;
				}
				ErrorEntity  err= ErrCodeParse.parseError(sResponse); //判断状态
				if(err==null){
					dialogUtil.dismissDialog();
					httpRequestAsync.free();
					return;
				}
				if(err.getErrcode()==1){
				  List<MyAddressEntity>  lst = MyAddressHelper.parseAddressResponse(sResponse); //获取返回实体集合
				  if(lst!=null){
					  // The first address in the parsed list is taken as the default, and its id
					  // becomes addressid.
					  address_name.setText(lst.get(0).getTrue_name());
					  address_mobilephone.setText(lst.get(0).getMob_phone());
					  address_info.setText(lst.get(0).getArea_info()+lst.get(0).getAddress());
					  addressid = lst.get(0).getAddress_id();
					  address_havedata.setVisibility(View.VISIBLE);
				 }else{
					 // A null parse result shows the empty pane, which offers the add-address
					 // button.
					 address_empty.setVisibility(View.VISIBLE);
				 }
			    dialogUtil.dismissDialog();
			    httpRequestAsync.free();
				}else{
				 address_empty.setVisibility(View.VISIBLE);
				 dialogUtil.dismissDialog();
				 httpRequestAsync.free();
				}
				}else if(msg.what==10052){  //默认发票
					String sResponse = httpRequestAsync2.getResponseText(); //获取返回结果
					if(sResponse==null){
						dialogUtil.dismissDialog();
						httpRequestAsync2.free();
						return;
					}
					ErrorEntity  err= ErrCodeParse.parseError(sResponse); //判断状态
					if(err==null){
						dialogUtil.dismissDialog();
						httpRequestAsync2.free();
						return;
					}
					if(err.getErrcode()==1){
					  List<InvoiceEntity>  lst = MyInvoiceHelper.parseInvoiceResponse(sResponse); //获取返回实体集合
					  if(lst!=null){
						  // The first invoice is taken as the default, and its id becomes
						  // InvoiceID.
						  InvoiceDesc = lst.get(0).getInv_title(); 
						  InvoiceID = lst.get(0).getInv_id();
						  myinvoicedesc.setText("普通发票/"+InvoiceDesc);
					 }else{
						 myinvoicedesc.setText("还没有发票，点击添加或选择发票!");
					 }
				    dialogUtil.dismissDialog();
				    httpRequestAsync2.free();
					}else{
					 myinvoicedesc.setText("还没有发票，点击添加或选择发票!");
					 dialogUtil.dismissDialog();
					 httpRequestAsync2.free();
					}
				}
		 }else if(msg.arg1==1003){  //连接超时
				showToast("连接超时!");
				dialogUtil.dismissDialog();
			    httpRequestAsync.free();
			    httpRequestAsync2.free();
		}
		}
		// Error code 1 is success, 4 is a stock failure whose message lists each short item, and
		// any other code shows the server's message.
		private void operateData(){		
			ErrorEntity  err= ErrCodeParse.parseError(httpRequestAsync.getResponseText()); //判断状态
			if(err!=null){
				if(err.getErrcode()==1){
				  Intent intent = new Intent(OrderSubmitActivity.this,PayActivity.class);
				  Bundle bundle = new Bundle();
				  // getInfo returns null when items is empty and "" when parsing fails; either
				  // case shows the toast and stays on this screen.
				  String sPaySn = getInfo(1,httpRequestAsync.getResponseText());
				  if(sPaySn==null || sPaySn.equals("")){
				   showToast("生成订单号失败,程序猿正在抓紧修复!");
				  }else{
				   bundle.putString("paySn",sPaySn);
				   // The pay screen gets orderAmount as the price and source type 0.
				   bundle.putString("price",String.valueOf(orderAmount));
				   bundle.putInt("sourcetype",0);
				   intent.putExtras(bundle);
				   startActivity(intent);
				   // Finishing removes this screen, so going back from the pay screen does not
				   // return to a submitted order.
				   finish();
				  }
				}else if(err.getErrcode()==4){  //库存不足
					showToast(getInfo(4,httpRequestAsync.getResponseText()));
				}else{
					showToast(err.getErrmsg());
				}
			}
		}
	};
	private void showToast(String msg){
		Toast.makeText(OrderSubmitActivity.this, msg, Toast.LENGTH_LONG).show();
	}
	/**
	 * Hides both panes; the address reply or the address result later shows one of them.
	 */
	private void resetAddressLayout(){
		address_empty.setVisibility(View.GONE);
		address_havedata.setVisibility(View.GONE);
	}
	public void orderSubmit(){
		 // Repeats the checks made in onClick so that any caller still needs goods, an address
		 // and, when the invoice checkbox is ticked, an invoice.
		 if((olst!=null && olst.size()>0) && (addressid!=0)){   //前提必须有商品和地址
			  if(invoice_check.isChecked()){  
				 if(InvoiceID==0){
					 return;
				 }
			   }
			 // The body is built by string concatenation in the shape
			 // {"User":{...},"Shop":[{...,"OrderItems":[{...}]}],"Pay":{...},"Coupons":{...},"Integral":{...}}.
			 // The remarks, store name and goods name go through JSONObject.quote, and the numbers
			 // are appended as plain text.
			 sPostData = "{";
	         sPostData = sPostData + "\"User\": {" + "\"MemberID\": "+userModel.getMember_id()+",\"AddressID\": "+addressid+",\"InvoiceID\": "+(invoice_check.isChecked()?InvoiceID:0)+",\"Remarks\": "+JSONObject.quote(sRemarks)+",\"OrderSource\": \""+orderSource+"\",\"CartIDList\":\""+cartIDList+"\"" + "},";  
			 sPostData += "\"Shop\": [";
			 for(int i=0;i<olst.size();i++){
		       OrderSubmitEntity item = olst.get(i);	 
			   sPostData = sPostData + "{";
			   sPostData = sPostData + "\"Storeid\":" + item.getStoreId() + ",";
			   sPostData = sPostData + "\"StoreName\":" + JSONObject.quote(item.getStoreName()) + ",";
			   sPostData = sPostData + "\"OrderAmount\":" + item.getOrderAmount() + ",";
			   sPostData = sPostData + "\"Freight\":" + item.getFreight() + ",";
			   sPostData = sPostData + "\"OrderItems\":[";
			   for(int j=0;j<item.getGoodsLst().size();j++){
				 OrderSubmitGoodsEntity childitem = item.getGoodsLst().get(j); 
				 sPostData = sPostData + "{";
				 sPostData = sPostData + "\"GoodsID\":" + childitem.getGoodsID() + ",";
				 sPostData = sPostData + "\"GoodsCount\":" + childitem.getGoodsCount() + ",";
				 sPostData = sPostData + "\"GoodsName\":" + JSONObject.quote(childitem.getGoodsName()) + ",";
				 sPostData = sPostData + "\"GoodsImages\":" + "\"" + childitem.getGoodsImages() + "\"" + ",";
				 sPostData = sPostData + "\"GoodsPrice\":" + childitem.getGoodsPrice() + ",";
				 sPostData = sPostData + "\"GoodsClass\":" + childitem.getGoodsClass() + ",";
				 sPostData = sPostData + "\"GoodsType\":" + childitem.getGoodsType() + "";
				 sPostData = sPostData + "}";
				 // A comma is placed after every element except the last; the same rule is applied
				 // to the stores below.
				 if(j!=item.getGoodsLst().size()-1){
				  sPostData += ",";
				 }
			   }
			   sPostData = sPostData + "]";
			   sPostData = sPostData + "}";
			   if(i!=olst.size()-1){
				   sPostData += ",";
			   }
			 }    
			 sPostData += "],";
			 sPostData += "\"Pay\": {"+"\"PayType\": \""+paytype+"\"" +"},";
			 // Coupons and points are always sent as zero.
			 sPostData += "\"Coupons\": {"+"\"CouponsID\": \"0\",\"CouponsCount\": 0},";
			 sPostData += "\"Integral\": {"+"\"IntegralQuantity\": 0}";
			 sPostData += "}";
	         String url = "http://api.shop.example/MobileService.ashx?cmd=order";
	         // Posted on the first request object with tag 10018, which mHandler routes to
	         // operateData.
	         httpRequestAsync.openPost(url, sPostData,0, mHandler, 10018);
		 }
	}   	
	
	
	/**
	 * For type 1 it joins every item's paySn, and for type 4 a stock message per goods name; other
	 * types give "". For example, items [{"paySn":"A"},{"paySn":"B"}] yields "AB".
	 */
	private String getInfo(int type,String sResponse){
		  String s = "";
			  try {
					JSONArray jsonArray = new JSONObject(sResponse).getJSONArray("items"); 
					if(jsonArray.length()>0) 
					{
					s = "";
					for (int i = 0; i < jsonArray.length(); i++) 
					   {
					    JSONObject childJsonObject = jsonArray.getJSONObject(i);
					    if(type==1){  //获取paySN
					     s += childJsonObject.getString("paySn");
					    }else if(type==4){  //货物库存不足
					     s += "库存不足"+childJsonObject.getString("goodsName");
					    }
					   } 
					}else
					{
					   // An empty items array gives null, as opposed to the "" returned on any
					   // parse failure or missing key.
					   s = null;
					}
					} catch (Exception e) {
						s="";
					}
			return s;
	}
	@Override
	public void onClick(View arg0) {
		 Intent intent;
		 switch(arg0.getId()){
		 case R.id.ordersubmit_btn_back:
			  finish();
			 break;
		 // Tapping the address area and the add button both open the address manager under request
		 // 123, whose result sets addressid.
		 case R.id.orderUserInfo:	 //点击去修改收货地址或新建收货地址			 
			 intent = new Intent(this,MyAddressManagerActivity.class);
			 startActivityForResult(intent,123);
			 break;
		 case R.id.ordersubmit_addaddress_button:	//点击去添加收货地址
			 intent = new Intent(this,MyAddressManagerActivity.class);
			 startActivityForResult(intent,123);
			 break;
		 case R.id.layout_btn_invoice:
			 intent = new Intent(this,MyInvoiceActivity.class);
			 startActivityForResult(intent,124);
			 break;
		 case R.id.order_submitbtn:
			 // Without a logged-in user, login opens under request 129, and its result reruns
			 // initData and initLoad.
			 if(!checkUser()){
				  Toast.makeText(this, "您还没有登录!", Toast.LENGTH_LONG).show();
			 	  Intent tintent = new Intent(this,LoginActivity.class);
			 	  startActivityForResult(tintent,129);
			 }else{
				 if(addressid==0){
					 showToast("需要收货地址噢,没有就快去添加一个吧!");
				 }else{
					  // With the invoice checkbox ticked, submission needs a chosen invoice;
					  // without the checkbox, InvoiceID 0 is sent.
					  if(invoice_check.isChecked()){
							 if(InvoiceID==0){
							   showToast("还没有添加发票信息哦,没有就快去添加一个吧!");
							   return;
							 }else{
								 dialogUtil.createLoadingDialog();
					             orderSubmit();
							 }
					  }else{
			             dialogUtil.createLoadingDialog();
			             orderSubmit();
					  }
				 }
			 }
			 break;
		 }
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 123:   //添加或修改地址
			// A child that returns no data leaves the current address untouched.
			if(data!=null){
			 MyAddressEntity myaddress = (MyAddressEntity)data.getExtras().getSerializable("addressObject");
			 address_name.setText(myaddress.getTrue_name());
			 address_mobilephone.setText(myaddress.getMob_phone());
			 address_info.setText(myaddress.getArea_info()+myaddress.getAddress());
			 // Replaces the default address from the reply, and the empty pane is swapped for the
			 // filled one.
			 addressid = myaddress.getAddress_id();			
			 address_empty.setVisibility(View.GONE);
			 address_havedata.setVisibility(View.VISIBLE);
			}
			break;
		case 124:   //选择发票
			if(data!=null){
			 InvoiceEntity invoice = (InvoiceEntity)data.getExtras().getSerializable("invoiceObject");
			 InvoiceDesc = invoice.getInv_title();
			 InvoiceID = invoice.getInv_id();
			 myinvoicedesc.setText("普通发票/"+InvoiceDesc);
			}
			break;
		case 129:   //登录
			// After login, the user is read again and the order list and defaults are loaded.
			if(initData()){
			 initLoad();
			 resetAddressLayout();
			}
			break;
		case 125:   //备注
			// Reads the remarks sent later in the User section of the order body.
			sRemarks = data.getExtras().getString("remarks");
			break;
		case 126:   //支付方式
			paytype = data.getExtras().getString("paytype");
			if(paytype.equals("online")){
			}else{
			}
			break;
		}
	}
	
	@Override
	public void DialogDismissListener() {
		// Runs when the loading dialog is dismissed, releasing the first request object.
		httpRequestAsync.free();
	}
	
}
