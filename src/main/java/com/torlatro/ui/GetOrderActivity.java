/*
 * Lets a logged-in user claim an order by its number. onCreate finishes at once when AppContext
 * has no user. Submitting checks the trimmed number, shows a loading dialog and posts the order
 * number and the user's mobile through HttpRequestAsync, tagged 10023. mHandler reads the result
 * back from the same HttpRequestAsync, shows a message for the errcode and frees the request. On
 * success it opens LianmengOrderActivity.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.torlatro.common.HttpRequestAsync;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.entity.UserEntity;
import com.torlatro.global.AppContext;
import com.torlatro.global.DialogUtil;
import com.torlatro.global.ErrCodeParse;

import org.json.JSONObject;

/**
 * @describe : 认领订单。
 * 需要登录才能认领订单。
 */
public class GetOrderActivity extends Activity implements View.OnClickListener{

	private EditText getOrder_ordersn;
	private ImageButton getOrder_btn_back;
	private Button getOrder_btn_submit;
	
	private HttpRequestAsync httpRequestAsync = new HttpRequestAsync();
	private String sUrl = "";
	private String sPostData = "";
	private DialogUtil dialogUtil;
	private AppContext appContext;
	private SharedPreferences preferences;
	private UserEntity userModel;
	private String sOrderSn = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.getorder_layout);
		appContext=(AppContext)getApplication();
		initView();
		// With no user the activity finishes and initEvent never runs, so the buttons are never
		// wired.
		if(!initData()){
			finish();
		}else{
			initEvent();
		}
	}
	
	public void initView(){
		
		getOrder_ordersn=(EditText)findViewById(R.id.getOrder_ordersn);				//订单号
		getOrder_btn_back=(ImageButton)findViewById(R.id.getOrder_btn_back);		//返回按钮
		getOrder_btn_submit=(Button)findViewById(R.id.getOrder_btn_submit);			//认领按钮。
		dialogUtil=new DialogUtil(this);
		
	}

	/**
	 * Returns false when there is no user or when reading it throws; the user is kept in userModel
	 * for the request body.
	 */
	public Boolean initData(){
		try {
			userModel=appContext.getUserEntity();
			if(userModel==null){
				Toast.makeText(this, "请先登录后操作!", Toast.LENGTH_LONG).show();
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	public void initEvent(){
		getOrder_btn_back.setOnClickListener(this);
		getOrder_btn_submit.setOnClickListener(this);
		dialogUtil.setIsCancelable(true);
		dialogUtil.setIsCanceledOnTouchOutside(true);
	}
	
	public void doGetOrder() {
		dialogUtil.createLoadingDialog();
		sUrl = "https://union.shop.example/index.php?mod=app&act=comfirm";
		// JSONObject.quote adds quotes and escapes the order number and the tel value, so the
		// hand-built body stays valid JSON. tel is filled from getMember_mobile.
		sPostData="{\"q\":"+JSONObject.quote(sOrderSn)+",\"tel\":"+JSONObject.quote(String.valueOf(userModel.getMember_mobile()))+"}";
		// 10023 comes back as msg.what, and the handler acts on a finished request only when it
		// matches.
		httpRequestAsync.openPost(sUrl, sPostData, 0, mHandler, 10023);
	}
	
	/**
	 * Also stores the trimmed number in sOrderSn, which doGetOrder reads, so this must run before
	 * each request; blank input returns false and nothing is sent.
	 */
	public Boolean validtorEdtitor() {
		if(userModel==null){
			Toast.makeText(this, "请先登录后操作!", Toast.LENGTH_LONG).show();
			return false;
		}else{
			sOrderSn=getOrder_ordersn.getText().toString().trim();
			return sOrderSn.equals("")?false:true;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.getOrder_btn_back:
			finish();
			break;
		case R.id.getOrder_btn_submit:
			if(validtorEdtitor()){
				doGetOrder();
			} 
			break;
		}
	}
	
	/**
	 * Built without a Looper argument, it handles messages on the thread that created the
	 * activity.
	 */
	Handler mHandler=new Handler(){//异步请求处理。
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 1003 shows a timeout message; 1001 reads the response. Other values, and other
			// what values, are ignored.
			if (msg.arg1 == 1003) {
				Toast.makeText(GetOrderActivity.this, "连接超时!", Toast.LENGTH_SHORT).show();
				dialogUtil.dismissDialog();
				httpRequestAsync.free();
			}else if (msg.arg1 == 1001) {
			    if(msg.what == 10023){
			    	// 1.先把请求返回的JSON字符串得到。
					String sJsonData = httpRequestAsync.getResponseText();
					// 2.如果返回的字符串为空，那么就是代表任何数据都没有
					// 返回,直接返回。
					if (sJsonData == null) {
						// Each early exit still frees the request and closes the dialog.
						httpRequestAsync.free();
						dialogUtil.dismissDialog();
						return;
					}

					// 3.把返回的JSON字符串变成ErrorEntity。
					ErrorEntity errEntity = ErrCodeParse
							.parseError(sJsonData);
					// 4.如果errorEntity为空，那么也什么都没有返回，直接
					// 返回。
					if (errEntity == null) {
						httpRequestAsync.free();
						dialogUtil.dismissDialog();
						return;
					}
					// errcode 1 means claimed, 0 and -1 get fixed messages, and any other code
					// shows the server's errmsg.
					if (errEntity.getErrcode() == 1) {			//认领成功！
						Toast.makeText(GetOrderActivity.this, "订单认领成功!", Toast.LENGTH_SHORT).show();
					    Intent i=new Intent(GetOrderActivity.this,LianmengOrderActivity.class);
						Bundle b=new Bundle();
						// currentTable 1 is passed to LianmengOrderActivity in the extras.
						b.putInt("currentTable", 1);
						i.putExtras(b);
						startActivity(i);
					}else if(errEntity.getErrcode() == 0){
						Toast.makeText(GetOrderActivity.this, "用户不存在!", Toast.LENGTH_SHORT).show();
					}else if(errEntity.getErrcode() == -1){
						Toast.makeText(GetOrderActivity.this, "订单不存在或已被认领!", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(GetOrderActivity.this, errEntity.getErrmsg(), Toast.LENGTH_SHORT).show();
					}
					// Reached by every errcode branch, so the dialog closes and the request is
					// freed after the message.
					dialogUtil.dismissDialog();
					httpRequestAsync.free();
				}
			}
	   }
	};
}
