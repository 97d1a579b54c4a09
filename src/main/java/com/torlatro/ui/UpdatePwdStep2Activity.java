/*
 * Resets the password for the phone number handed over from step 1. After both entries match, it
 * sends the URL-encoded new password in a GET request. The reply comes back to mHandler as message
 * 10042 and is read by loadOperate. On errcode 1 the user is logged out through AppContext,
 * LoginActivity opens, and both this screen and the step-1 screen close. On any other code the
 * server's errmsg is shown and the user stays on this screen.
 */
package com.torlatro.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torlatro.common.HttpRequestAsync;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.global.AppContext;
import com.torlatro.global.DialogUtil;
import com.torlatro.global.ErrCodeParse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UpdatePwdStep2Activity extends Activity implements View.OnClickListener {

	private TextView updatepwd_btn_back_step2;
	private EditText updatepwd_edit_pwd1, updatepwd_edit_pwd2;
	private Button updatepwd_submit_step2;
	private String sUrl, sPwd1, sPwd2, mobilePhone;
	private Bundle bundle;

	private AppContext appcontext;

	private DialogUtil dialogUtil;
	private HttpRequestAsync httpRequestAsync = new HttpRequestAsync();

	private SharedPreferences preferences;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 10042 is the id passed to openGet in updatePwd; after loadOperate runs, the request
			// is freed and the dialog dismissed whatever the outcome.
			if (msg.what == 10042) {
				loadOperate();
				httpRequestAsync.free();
				dialogUtil.dismissDialog();

			} else {
				showToast("系统出错!");
				httpRequestAsync.free();
				dialogUtil.dismissDialog();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_password_step2);
		appcontext = ((AppContext) getApplication());
		initView();
		initData();
		initEvent();
	}

	public void initView() {
		updatepwd_btn_back_step2 = (TextView) findViewById(R.id.updatepwd_btn_back_step2);
		updatepwd_edit_pwd1 = (EditText) findViewById(R.id.updatepwd_edit_pwd1);
		updatepwd_edit_pwd2 = (EditText) findViewById(R.id.updatepwd_edit_pwd2);
		updatepwd_submit_step2 = (Button) findViewById(R.id.updatepwd_submit_step2);
		dialogUtil = new DialogUtil(this);
	}

	/**
	 * Returns false when the intent has no extras, and mobilePhone then stays null.
	 */
	public Boolean initData() {
		bundle = this.getIntent().getExtras();
		if (bundle == null) {
			return false;
		} else {
			mobilePhone = bundle.getString("mobilephone");
		}
		return true;
	}

	public void initEvent() {
		updatepwd_btn_back_step2.setOnClickListener(this);
		updatepwd_submit_step2.setOnClickListener(this);
		
		dialogUtil.setIsCancelable(true);
		dialogUtil.setIsCanceledOnTouchOutside(true);
	}

	/**
	 * Checks run in order and stop at the first failure, so each tap shows only one toast; for
	 * example, "abc" and "abd" both pass the empty checks and fail on the mismatch.
	 */
	public Boolean validtor() {
		sPwd1 = updatepwd_edit_pwd1.getText().toString();
		sPwd2 = updatepwd_edit_pwd2.getText().toString();
		if (sPwd1 == null) {
			showToast("密码为空!");
			return false;
		} else if (sPwd2 == null) {
			showToast("请再次输入密码!");
			return false;
		} else if (sPwd1.equals("")) {
			showToast("密码为空!");
			return false;
		} else if (sPwd2.equals("")) {
			showToast("请再次输入密码!");
			return false;
		} else if (!sPwd1.equals(sPwd2)) {
			showToast("两次输入的密码不一致!");
			return false;
		}
		return true;
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	private void updatePwd() {
		// 密码作为查询参数传递，需进行URL编码
		String sEncodedPwd;
		try {
			// Encoding keeps characters such as space or & from breaking the query, so "a b&c" is
			// sent as "a+b%26c".
			sEncodedPwd = URLEncoder.encode(sPwd2, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			sEncodedPwd = sPwd2;
		}
		sUrl = String
				.format("https://appdev.mall.example/MobileService.ashx?cmd=updatePwd&phone=%s&newPwd=%s",
						mobilePhone, sEncodedPwd);
		httpRequestAsync.openGet(sUrl, 0, mHandler, 10042);
	}

	public void loadOperate() {
		// A null or unparsable response returns without a toast; the handler still frees the
		// request and closes the dialog.
		String sResponse = httpRequestAsync.getResponseText();
		if (sResponse == null) {
			return;
		}
		ErrorEntity err = ErrCodeParse.parseError(sResponse);
		if (err == null) {// 未找到
			return;
		}
		// 1 means success here, unlike the 1001 that step 1 checks for.
		if (err.getErrcode() == 1) {
			httpRequestAsync.free();
			dialogUtil.dismissDialog();
			showToast("密码已重置!");
				appcontext.doLoginOut();
			Intent intent = new Intent(UpdatePwdStep2Activity.this,
					LoginActivity.class);
			startActivity(intent);
			// Depends on UpdatePwdStep1Activity having set instance in its onCreate before
			// starting this screen.
			UpdatePwdStep1Activity.instance.finish();
			finish();
		} else {
			Toast.makeText(this, err.getErrmsg(), Toast.LENGTH_SHORT).show();
			httpRequestAsync.free();
			dialogUtil.dismissDialog();
		}

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.updatepwd_btn_back_step2:
			finish();
			break;

		case R.id.updatepwd_submit_step2:
			if (validtor()) {

				// 调用重置密码接口
				dialogUtil.createLoadingDialog();
				updatePwd();
			}
			break;
		}
	}

}
