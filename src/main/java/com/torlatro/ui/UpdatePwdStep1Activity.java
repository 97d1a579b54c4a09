/*
 * Lets a user confirm a mobile number by SMS code before choosing a new password. Tapping the
 * get-code button checks the number, shows a loading dialog and posts it to the server. The reply
 * comes back to mHandler as message 10013, and loadOperate then stores the returned code and the
 * number it was sent to, and locks the button for a 60-second countdown. Tapping next compares
 * what the user typed with those stored values, clears the form and passes the number to
 * UpdatePwdStep2Activity, which can close this screen through the static instance.
 */
package com.torlatro.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torlatro.common.HttpRequestAsync;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.global.DialogUtil;
import com.torlatro.global.ErrCodeParse;

import org.json.JSONObject;

public class UpdatePwdStep1Activity extends Activity implements View.OnClickListener, DialogUtil.OnDialogDismissListener {
	private TextView updatepwd_btn_back_step1, updatepwd_btn_tostep2;
	private EditText updatepwd_edit_mobile, updatepwd_edit_code;
	private Button updatepwd_getcode;

	/**
	 * sSmsCode and sSmsMobilePhone hold the code from the server and the number it was sent to; if
	 * the user edits the number after requesting a code, step 2 validation fails.
	 */
	private String sUrl, sMobilePhone, sPostData, sCode, sSmsCode, sSmsMobilePhone;
	private TimeCount time;
	private DialogUtil dialogUtil;
	private HttpRequestAsync httpRequestAsync = new HttpRequestAsync();
	private int next=-1;
	/**
	 * Set in onCreate so UpdatePwdStep2Activity can finish this screen once the password is reset.
	 */
	public static UpdatePwdStep1Activity instance = null;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 10013 is the id that getCode passes to openPost; any other message counts as
			// failure, and both branches dismiss the loading dialog.
			if(msg.what == 10013){
				loadOperate();
				dialogUtil.dismissDialog();
				
			}else{
				showToast("系统出错!");
				httpRequestAsync.free();
				dialogUtil.dismissDialog();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_password_step1);

		instance = this;
		initView();
		initData();
		initEvent();
	}

	public void initView() {
		updatepwd_btn_back_step1 = (TextView) findViewById(R.id.updatepwd_btn_back_step1);
		updatepwd_btn_tostep2 = (TextView) findViewById(R.id.updatepwd_btn_tostep2);
		updatepwd_edit_mobile = (EditText) findViewById(R.id.updatepwd_edit_mobile);
		updatepwd_edit_code = (EditText) findViewById(R.id.updatepwd_edit_code);
		updatepwd_getcode = (Button) findViewById(R.id.updatepwd_getcode);
		
		dialogUtil = new DialogUtil(this);
	}

	public void initData() {

	}

	public void initEvent() {
		updatepwd_btn_back_step1.setOnClickListener(this);
		updatepwd_btn_tostep2.setOnClickListener(this);
		updatepwd_getcode.setOnClickListener(this);
		
		dialogUtil.setIsCancelable(true);
		dialogUtil.setIsCanceledOnTouchOutside(true);
		dialogUtil.setOnDialogDismissListener(this);
	}
	
	/**
	 * Clears both fields and makes the get-code button clickable again; it runs when the countdown
	 * ends and before moving on to step 2.
	 */
	private void viewReset(){
		updatepwd_edit_mobile.setText("");
		updatepwd_edit_code.setText("");
		time = null;
		updatepwd_getcode.setBackgroundResource(R.drawable.btn_select);
		updatepwd_getcode.setClickable(true);
		updatepwd_getcode.setText("获取验证码");
		updatepwd_getcode.setTextColor(this.getResources().getColor(R.color.white));
	}

	/**
	 * 
	 * @param nType
	 *            1:获取验证码 2：进入下一步
	 */
	public Boolean validtor(int nType) {
		Boolean bResult = false;
		sMobilePhone = updatepwd_edit_mobile.getText().toString();
		sCode = updatepwd_edit_code.getText().toString();
		// Type 1 checks only the number, while type 2 also checks the code and compares it with
		// the stored values.
		if (nType == 1) {
			if (TextUtils.isEmpty(sMobilePhone)) {
				showToast("请输入手机号!");
			} else {
				// Accepts 11 digits that start with 1 and then 3, 4, 5, 7 or 8, so 13812345678
				// passes and 12812345678 fails.
				String telRegex = "[1][34578]\\d{9}";
				if (!sMobilePhone.matches(telRegex)) {
					showToast("请输入正确的手机号!");
				} else {
					bResult = true;
				}
			}
		} else if (nType == 2) {
			if (TextUtils.isEmpty(sMobilePhone)) {
				showToast("请输入手机号!");
			} else {
				String telRegex = "[1][34578]\\d{9}";
				if (!sMobilePhone.matches(telRegex)) {
					showToast("请输入正确的手机号!");
				} else if (sCode == null) {
					showToast("请输入校验码!");
				} else {
					// Accepts 6 to 18 letters, digits or underscores, so a 4-digit code is
					// rejected here before it is compared with sSmsCode.
					String pwdRegex = "\\w{6,18}+";
					if (!sCode.matches(pwdRegex)) {
						showToast("不可输入特殊字符,请输入6-15位数字、字母密码!");
					} else if (sCode == "") {
						showToast("验证码为空!");
					} else if (!sCode.equals(sSmsCode) || !sMobilePhone.equals(sSmsMobilePhone)) {
						showToast("验证码输入不正确!");
					} else {
						bResult = true;
					}
				}

			}

		}

		return bResult;
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The body is built from sMobilePhone, which validtor(1) has just read, for example
	 * {"user":{"mobilephone":"13812345678"}}.
	 */
	private void getCode() {
		sUrl = String.format(
				"http://www.mall.example/shop/index.php?act=login&op=mobileApp&cmd=smscode&type=%d", 2);

		sPostData = "{\"user\":{" + "\"mobilephone\":\"" + sMobilePhone
				+ "\"" + "}}";
		httpRequestAsync.openPost(sUrl, sPostData, 0, mHandler, 10013);
	}
	
	public String parseSMScodeResponse(String sResponse)
	{
		String smscode = "";
		
		try {
			JSONObject jsonObject = new JSONObject(sResponse);
			smscode = jsonObject.getString("smscode");
						
		} catch (Exception e) {
			
		}
		return smscode;
	}
	public void loadOperate() {
			String sResponse = httpRequestAsync.getResponseText();
			if (sResponse == null) {
				httpRequestAsync.free();
				return;
			}
			ErrorEntity err = ErrCodeParse.parseError(sResponse);
			if (err == null) {// 未找到
				httpRequestAsync.free();
				return;
			}
			// 1001 means the code was sent; any other errcode only shows a failure toast and
			// leaves the button enabled.
			if (err.getErrcode() == 1001) {
				sSmsCode = parseSMScodeResponse(httpRequestAsync.getResponseText());
				sSmsMobilePhone = sMobilePhone;
				Toast.makeText(this, "验证码已发送!请注意查收!", Toast.LENGTH_SHORT)
						.show();
				updatepwd_getcode.setTextColor(this.getResources().getColor(R.color.lgray));
				// 60000 ms with 1000 ms ticks, so onTick counts the label down once per second
				// until onFinish calls viewReset.
				time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
				time.start();// 开始计时
				
				updatepwd_getcode.setClickable(false);
				updatepwd_getcode.setBackgroundResource(R.drawable.btn_disable);
			} else {
				Toast.makeText(this, "获取短信验证码失败!", Toast.LENGTH_SHORT)
						.show();
			}
			httpRequestAsync.free();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.updatepwd_btn_back_step1:
			this.finish();
			break;
		case R.id.updatepwd_btn_tostep2:
			if(validtor(2)){
				viewReset();
				Intent intent = new Intent(this,UpdatePwdStep2Activity.class);
				Bundle bundle = new Bundle();
				bundle.putString("mobilephone", sMobilePhone);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.updatepwd_getcode:
			if(validtor(1)){
				dialogUtil.createLoadingDialog();
				getCode();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void DialogDismissListener() {
		httpRequestAsync.free();
	}
	
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			next=0;
			viewReset();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left; for example, 42500 ms remaining shows 42.
			updatepwd_getcode.setText("重新获取?"+String.valueOf(millisUntilFinished / 1000));
		}
	}
}
