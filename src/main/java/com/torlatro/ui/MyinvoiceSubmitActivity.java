/*
 * Form that adds an invoice entry for a member: the user types a title and picks one of five
 * content options, and submitting posts member id, title and content to the server. The member id
 * comes from the "memberid" extra that the invoice list screen puts in its intent. resetContent
 * keeps a single checkmark visible for the picked option while onClick stores that option's text
 * in sInvoice_content. The request is tagged 10054; on errcode 1 the form finishes, and the list
 * screen reloads in onResume.
 */
package com.torlatro.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torlatro.common.HttpRequestAsync;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.global.DialogUtil;
import com.torlatro.global.ErrCodeParse;

import org.json.JSONObject;

/**
 * 添加发票抬头界面
 * 
 * 
 */
public class MyinvoiceSubmitActivity extends Activity implements
		View.OnClickListener, DialogUtil.OnDialogDismissListener {
	private Button invoice_submit_btn, my_invoice_submit_back_btn;
	private RelativeLayout layout_chose_invoiceacount, layout_chose_invoicehaocai, layout_chose_invoicework,
			layout_chose_invoicefuzhuang, layout_chose_invoicediannao;
	private ImageView layout_chose_invoiceacount_checkedimg, layout_chose_invoicehaocai_checkedimg, 
	     layout_chose_invoicework_checkedimg, layout_chose_invoicefuzhuang_checkedimg, layout_chose_invoicediannao_checkedimg;
	private HttpRequestAsync httpAsync = new HttpRequestAsync();
	private String sInvoice_title, sInvoice_content, sUrl, sPostData;
	private DialogUtil dialogUtil;
	private EditText invoice_title;
	/**
	 * Filled in initData from the "memberid" extra; the launching intent must carry extras or
	 * getExtras returns null and reading from it fails.
	 */
	private int memberid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice_submit_layout);
		initData();
		initView();
		initEvent();
	}
	
	private void initData(){
		memberid = this.getIntent().getExtras().getInt("memberid");
		// Starts as the account option's text, so submitting without tapping any option sends that
		// content.
		sInvoice_content = this.getResources().getString(R.string.invoice_account);
	}

	public void initView() {
		invoice_submit_btn = (Button) findViewById(R.id.invoice_submit_btn);
		my_invoice_submit_back_btn = (Button) findViewById(R.id.my_invoice_submit_back_btn);
		layout_chose_invoiceacount = (RelativeLayout) findViewById(R.id.layout_chose_invoiceacount);
		layout_chose_invoicehaocai = (RelativeLayout) findViewById(R.id.layout_chose_invoicehaocai);
		layout_chose_invoicework = (RelativeLayout) findViewById(R.id.layout_chose_invoicework);
		layout_chose_invoicefuzhuang = (RelativeLayout) findViewById(R.id.layout_chose_invoicefuzhuang);
		layout_chose_invoicediannao = (RelativeLayout) findViewById(R.id.layout_chose_invoicediannao);
		layout_chose_invoiceacount_checkedimg = (ImageView) findViewById(R.id.layout_chose_invoiceacount_checkedimg);
		layout_chose_invoicehaocai_checkedimg = (ImageView) findViewById(R.id.layout_chose_invoicehaocai_checkedimg);
		layout_chose_invoicework_checkedimg = (ImageView) findViewById(R.id.layout_chose_invoicework_checkedimg);
		layout_chose_invoicefuzhuang_checkedimg = (ImageView) findViewById(R.id.layout_chose_invoicefuzhuang_checkedimg);
		layout_chose_invoicediannao_checkedimg = (ImageView) findViewById(R.id.layout_chose_invoicediannao_checkedimg);
		invoice_title = (EditText) findViewById(R.id.invoice_title);
		dialogUtil = new DialogUtil(this);
	}

	public void initEvent() {
        invoice_submit_btn.setOnClickListener(this);
        my_invoice_submit_back_btn.setOnClickListener(this);
        layout_chose_invoiceacount.setOnClickListener(this);
        layout_chose_invoicehaocai.setOnClickListener(this);
        layout_chose_invoicework.setOnClickListener(this);
        layout_chose_invoicefuzhuang.setOnClickListener(this);
        layout_chose_invoicediannao.setOnClickListener(this);
        dialogUtil.setIsCancelable(true);
		dialogUtil.setIsCanceledOnTouchOutside(true);
		// Registering this listener makes dismissing the loading dialog free the request.
		dialogUtil.setOnDialogDismissListener(this);
	}

	/** 弹出吐司信息 */
	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void DialogDismissListener() {
        httpAsync.free();		
	}
	


    Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);
		// The response is parsed before what is checked; a null result from ErrCodeParse only
		// frees the request and keeps the form open.
		ErrorEntity err = ErrCodeParse.parseError(httpAsync.getResponseText());
		dialogUtil.dismissDialog();
		if (err == null) {
			httpAsync.free();
		} else {
			if (msg.what == 10054) {
				// errcode 1 shows success and closes the form; any other code shows the failure
				// toast and leaves the form open so the user can try again.
				if (err.getErrcode() == 1) {
					showToast("发票添加成功!");
					httpAsync.free();
					finish();
				} else {
					showToast("发票添加失败~!");
				}
			}
			httpAsync.free();
		}
	  };
	};
	
	private void AddInvoice(){
		/*创建请求 */
		sUrl = String.format("http://appdev.shop-service.example/MobileService.ashx?cmd=addInvoice&memberID=%d&title=%s&content=%s", this.memberid,Uri.encode(sInvoice_title),Uri.encode(sInvoice_content));
		// The body carries the same values as JSON; JSONObject.quote adds the surrounding quotes
		// and escapes characters such as a quote inside the title.
		sPostData = "{\"memberID\":"+this.memberid+",\"title\":"+JSONObject.quote(sInvoice_title)+",\"content\":"+JSONObject.quote(sInvoice_content)+"}";
		httpAsync.openPost(sUrl, sPostData, 0, mHandler,10054);
	}


	/**
	 * @MethodName: resetContent
	 * @Description: 发票内容选中框
	 * @param index 被点击控件的id
	 */
	public void resetContent(int index) {
		// Hides all five checkmarks before showing the one for the clicked option, so after any
		// option tap exactly one is visible; an id outside the five cases leaves all hidden.
		layout_chose_invoiceacount_checkedimg.setVisibility(View.GONE);
		layout_chose_invoicehaocai_checkedimg.setVisibility(View.GONE);
		layout_chose_invoicework_checkedimg.setVisibility(View.GONE);
		layout_chose_invoicefuzhuang_checkedimg.setVisibility(View.GONE);
		layout_chose_invoicediannao_checkedimg.setVisibility(View.GONE);
		switch (index) {
		case R.id.layout_chose_invoiceacount:
			layout_chose_invoiceacount_checkedimg.setVisibility(View.VISIBLE);
			break;
		case R.id.layout_chose_invoicehaocai:
			layout_chose_invoicehaocai_checkedimg.setVisibility(View.VISIBLE);
			break;
		case R.id.layout_chose_invoicework:
			layout_chose_invoicework_checkedimg.setVisibility(View.VISIBLE);
			break;
		case R.id.layout_chose_invoicefuzhuang:
			layout_chose_invoicefuzhuang_checkedimg.setVisibility(View.VISIBLE);
			break;
		case R.id.layout_chose_invoicediannao:
			layout_chose_invoicediannao_checkedimg.setVisibility(View.VISIBLE);
			break;
		}
	}


	public void onClick(View v) {
		int nId = v.getId();
		// Every click except submit resets the checkmarks, the back button included, which hides
		// them all just before the form finishes.
		if (nId != R.id.invoice_submit_btn) {
			resetContent(nId);
		}
		switch (nId) {
		case R.id.my_invoice_submit_back_btn:
			finish();
			break;
		case R.id.layout_chose_invoiceacount:
			sInvoice_content = this.getResources().getString(R.string.invoice_account);
			break;
		case R.id.layout_chose_invoicehaocai:
			sInvoice_content = this.getResources().getString(R.string.invoice_haocai);
			break;
		case R.id.layout_chose_invoicework:
			sInvoice_content = this.getResources().getString(R.string.invoice_work);
			break;
		case R.id.layout_chose_invoicefuzhuang:
			sInvoice_content = this.getResources().getString(R.string.invoice_fuzhuang);
			break;
		case R.id.layout_chose_invoicediannao:
			sInvoice_content = this.getResources().getString(R.string.invoice_diannao);
			break;
		case R.id.invoice_submit_btn:
			// The title is trimmed, so a title of only spaces counts as empty and is rejected.
			sInvoice_title = invoice_title.getText().toString().trim();
			if (TextUtils.isEmpty(sInvoice_title)) {
				showToast("请输入发票抬头!");
			} else if (sInvoice_content.equals("")) {
				showToast("请选择发票内容!!");
			} else {
	            AddInvoice(); //发送请求.
	            // The dialog is shown after the request starts; it is closed by mHandler on any
	            // reply or by the user, which frees the request.
	            dialogUtil.createLoadingDialog();
			}
			break;

		}

	}


}
