/*
 * Lists the logged-in member's saved invoice entries, lets the user open a form to add one, and
 * hands a tapped entry back to the screen that started this one. onCreate binds the views and
 * builds the request URL from the member id. Each onResume calls initLoad, which shows a loading
 * dialog and starts a GET whose outcome arrives in mHandler with what 10052. On success the
 * handler swaps iList for the parsed list and installs a new adapter; the same handler is given to
 * the adapter. Tapping a row returns that entry and finishes.
 */
package com.torlatro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torlatro.adapter.MyInvoiceAdapter;
import com.torlatro.common.HttpRequestAsync;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.entity.InvoiceEntity;
import com.torlatro.entity.UserEntity;
import com.torlatro.global.AppContext;
import com.torlatro.global.DialogUtil;
import com.torlatro.global.ErrCodeParse;
import com.torlatro.helper.MyInvoiceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 发票管理界面
 * 
 *
 */
public class MyInvoiceActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,DialogUtil.OnDialogDismissListener{
	private Button my_invoice_back_btn;
	private RelativeLayout my_addinvoice_footer_layout;
	private ListView my_invoice_listview;
	private HttpRequestAsync httpRequestAsync = new HttpRequestAsync();
	private MyInvoiceAdapter myInvoiceAdapter;
	private AppContext appContext;
	private DialogUtil dialogUtil;
	private UserEntity userModel;
	private String sUrl;
	/**
	 * Backs the list adapter; onItemClick indexes it by row position, so it must stay the same
	 * list the current adapter was built from.
	 */
	private List<InvoiceEntity> iList = new ArrayList<InvoiceEntity>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_invoice_layout);
		this.appContext = (AppContext)getApplication();
		initView(); //初始化界面中的控件
		initData(); //初始化界面中的控件绑定的数据
		initEvent(); //给各个控件设置事件
	}
	
	/**初始化界面中的控件*/
	public void initView(){
		my_invoice_back_btn = (Button)findViewById(R.id.my_invoice_back_btn);
		my_invoice_listview = (ListView)findViewById(R.id.my_invoice_listview);
		my_addinvoice_footer_layout = (RelativeLayout)findViewById(R.id.my_addinvoice_footer_layout);
		dialogUtil = new DialogUtil(this);
	}
	
	/**初始化界面中的控件绑定的数据*/
	public void initData(){
		this.userModel = this.appContext.getUserEntity(); //获取当前登录的用户实体
		// The URL is built once, so it keeps the member id read at creation; the id is inserted
		// with %d.
		sUrl = String.format("http://appdev.shop-service.example/MobileService.ashx?cmd=getInvoice&memberID=%d",this.userModel.getMember_id());
	}
	
	/**给各个控件设置事件*/
	public void initEvent(){
		my_invoice_back_btn.setOnClickListener(this);
		my_addinvoice_footer_layout.setOnClickListener(this);
		my_invoice_listview.setOnItemClickListener(this);
		dialogUtil.setIsCancelable(true);
		dialogUtil.setIsCanceledOnTouchOutside(true);
	}
	
	public void initLoad(){
		dialogUtil.createLoadingDialog();
		// Tagging the request with what 10052 is what routes its reply into the list-loading
		// branch of mHandler.
		httpRequestAsync.openGet(sUrl, 0, mHandler, 10052);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.my_invoice_back_btn: //返回
			finish();
			break;
		case R.id.my_addinvoice_footer_layout: //添加发票
			//转到发票添加界面.
			Intent intent = new Intent(this,MyinvoiceSubmitActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("memberid", this.userModel.getMember_id());
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void DialogDismissListener() {
		httpRequestAsync.free();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate means the list is fetched again when the add form
		// finishes, so a newly added entry shows up.
		initLoad();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position comes straight from the list view, so it is valid only while iList matches the
		// adapter's rows.
		InvoiceEntity invoiceEnity = this.iList.get(position);
		Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("invoiceObject", invoiceEnity);
		resultIntent.putExtras(bundle);
		// The caller gets the entry as a Serializable under "invoiceObject" with result code 124
		// and must use both to read it.
		setResult(124,resultIntent);
		finish();
	}
	
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// arg1 1001 is the branch that reads the response and 1003 is reported as a timeout;
			// any other arg1 only reaches the free at the end.
			if (msg.arg1 == 1001) {
				if (msg.what == 10052) {
					String sResponse = httpRequestAsync.getResponseText();
					// A null response or one ErrCodeParse cannot read closes the dialog and leaves
					// the current list untouched.
					if (sResponse == null) {
						dialogUtil.dismissDialog();
						httpRequestAsync.free();
						return;
					} else {
						ErrorEntity errEntity = ErrCodeParse
								.parseError(sResponse);
						if (errEntity == null) {
							dialogUtil.dismissDialog();
							httpRequestAsync.free();
							return;
						}
						// Only errcode 1 counts as success; any other code shows the server's
						// errmsg in a toast.
						if (errEntity.getErrcode() == 1) {
							dialogUtil.dismissDialog();
							List<InvoiceEntity> mList = MyInvoiceHelper.parseInvoiceResponse(sResponse);
							// A null parse result keeps the previous list and adapter on screen.
							if(mList!=null){
								iList.clear();
								iList = mList;
								myInvoiceAdapter = new MyInvoiceAdapter(MyInvoiceActivity.this,iList,mHandler);
								my_invoice_listview.setAdapter(myInvoiceAdapter);
							}
						} else {
							dialogUtil.dismissDialog();
							Toast.makeText(MyInvoiceActivity.this, errEntity.getErrmsg(), Toast.LENGTH_SHORT).show();
						}
					}
				} else if(msg.what == 10053){
				    dialogUtil.dismissDialog();
				    int nCurrentPosition = msg.arg2;
				    if(iList!=null){
				    	iList.remove(nCurrentPosition);
				    	myInvoiceAdapter.notifyDataSetChanged();
				    }
				}
				
			} else if (msg.arg1 == 1003) {
				dialogUtil.dismissDialog();
				Toast.makeText(MyInvoiceActivity.this, "请求超时...", Toast.LENGTH_SHORT)
						.show();
			}
			// Reached after every message, including the 10053 branch, so the request object is
			// freed however the reply was handled.
			httpRequestAsync.free();
		};
	};
}
