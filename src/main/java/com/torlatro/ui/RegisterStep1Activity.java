/*
 * Runs the first registration screen: the user enters a mobile number, requests an SMS code, then
 * types that code to go on. validtor(1) checks the number before getCode posts it. The reply
 * reaches mHandler, which on success stores the returned code together with the number it was sent
 * for, and starts a 60-second TimeCount that keeps the button disabled. validtor(2) compares the
 * typed code and number with those stored values before passing the number to
 * RegisterStep2Activity. The static instance lets the second step close this screen once
 * registration succeeds.
 */
package com.torlatro.ui;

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

public class RegisterStep1Activity extends Activity implements View.OnClickListener,
        DialogUtil.OnDialogDismissListener {
    /**
     * Set in onCreate and read by RegisterStep2Activity, which calls finish() on it after a
     * successful registration so this screen closes along with the second step.
     */
    public static RegisterStep1Activity instance = null;
    private TextView register_btn_back;
    private EditText edit_mobile;
    private EditText edit_code;
    private Button rigister_btn_getCode;
    private Button register_next;
    private TimeCount time;
    private int next = -1;
    /**
     * Code taken from the server reply on the last successful request; validtor(2) requires the
     * typed code to equal it.
     */
    private String sCode = "";
    /**
     * Number the stored code belongs to. It stays null until a request succeeds, so validtor(2)
     * cannot pass before then, because equals(null) is false.
     */
    private String sCodeMobilePhone;
    private String sEditorMobilePhone;
    private String sEditorCode;
    private String sUrl;
    private String sPostData;
    private DialogUtil dialogUtil;
    private HttpRequestAsync httpAsync = new HttpRequestAsync();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_step1_layout);
        instance = this;
        initView();
        initEvent();
    }

    public void initView() {
        register_btn_back = (TextView) findViewById(R.id.register_btn_back);
        edit_mobile = (EditText) findViewById(R.id.edit_mobile);
        edit_code = (EditText) findViewById(R.id.edit_code);
        rigister_btn_getCode = (Button) findViewById(R.id.rigister_btn_getCode);
        register_next = (Button) findViewById(R.id.register_next);
        dialogUtil = new DialogUtil(this);
    }

    public void initEvent() {
        rigister_btn_getCode.setOnClickListener(this);
        register_next.setOnClickListener(this);
        register_btn_back.setOnClickListener(this);
        dialogUtil.setIsCancelable(true);
        dialogUtil.setIsCanceledOnTouchOutside(true);
        dialogUtil.setOnDialogDismissListener(this);
    }

    /**
     * Reads both fields into sEditorMobilePhone and sEditorCode, then checks them by nType: 1
     * checks only the number; 2 checks the number, the code format and the match with the stored
     * code and number; any other value passes. Each failure shows a toast and returns false.
     */
    public Boolean validtor(int nType) {
        sEditorMobilePhone = edit_mobile.getText().toString();
        sEditorCode = edit_code.getText().toString();
        Boolean b;
        if (nType == 1) {
            if (TextUtils.isEmpty(sEditorMobilePhone)) {
                showToast("请输入手机号!");
                b = false;
            } else {
                // Eleven digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more. For example,
                // 13000000000 passes and 12000000000 fails on its second digit.
                String telRegex = "[1][34578]\\d{9}";
                if (!sEditorMobilePhone.matches(telRegex)) {
                    showToast("请输入正确的手机号!");
                    b = false;
                } else {
                    b = true;
                }
            }
        } else if (nType == 2) {
            if (TextUtils.isEmpty(sEditorMobilePhone)) {
                showToast("请输入手机号!");
                b = false;
            } else if (sEditorCode == null) {
                showToast("请输入校验码!");
                b = false;
            } else {
                // Six to eighteen word characters (letters, digits, underscore) over the whole
                // string, so a 5-character code or one containing a hyphen is rejected here.
                String pwdRegex = "\\w{6,18}+";
                if (!sEditorCode.matches(pwdRegex)) {
                    showToast("不可输入特殊字符,请输入6-15位数字、字母密码!");
                    b = false;
                } else if (sEditorCode == "") {
                    showToast("验证码为空!");
                    b = false;
                } else if (!sEditorCode.equals(sCode) || !sEditorMobilePhone.equals(sCodeMobilePhone)) {
                    showToast("验证码输入不正确!");
                    b = false;
                } else {
                    b = true;
                }
            }
        } else {
            b = true;
        }
        return b;
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Drives the resend lock on the code button: mHandler starts it after a code is sent, it shows
     * the seconds left, and it restores the button when it ends.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            next = 0;
            // Undoes what mHandler set on success: the enabled background, clickability and the
            // original label.
            rigister_btn_getCode.setBackgroundResource(R.drawable.btn_select);
            rigister_btn_getCode.setClickable(true);
            rigister_btn_getCode.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, so a tick with 59999 ms left shows 59.
            rigister_btn_getCode.setText(millisUntilFinished / 1000 + "");
        }
    }

    /**
     * Posts the number as an unquoted JSON value, read again from the field, and has httpAsync
     * report to mHandler with what set to 10013.
     */
    private void getCode() {
        sUrl = String.format("http://www.shop.example/shop/index.php?act=login&op=mobileApp&cmd=smscode&type=%d", 1);
        sPostData = "{\"user\":{\"mobilephone\":" + edit_mobile.getText().toString() + "}}";
        httpAsync.openPost(sUrl, sPostData, 0, mHandler, 10013);
    }

    /**
     * Receives the result of getCode. It is created on the main thread and so runs there. Each
     * branch that handles a message dismisses the loading dialog and calls httpAsync.free().
     */
    Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10013) {
                ErrorEntity err = ErrCodeParse.parseError(httpAsync.getResponseText());
                // An arg1 of 1001 leads to parsing the response and 1003 is reported as a timeout;
                // any other arg1 falls through the switch with no action.
                switch (msg.arg1) {
                    case 1001:
                        if (err == null) {
                            showToast("程序异常!");
                            dialogUtil.dismissDialog();
                            httpAsync.free();
                        } else if (err.getErrcode() == 1001) {
                            showToast("短信验证码已发至手机号,注意查收!");
                            // The code and number are stored together here for validtor(2). The
                            // number is the one validtor last read, normally the one just sent,
                            // and the response text is read before free() is called.
                            sCode = parseSMScodeResponse(httpAsync.getResponseText());
                            sCodeMobilePhone = sEditorMobilePhone;
                            httpAsync.free();
                            dialogUtil.dismissDialog();
                            // Sixty-second lock with one-second ticks. Clickability is turned off
                            // in the same step, so no new request can start until onFinish runs.
                            time = new TimeCount(60000, 1000);
                            time.start();
                            rigister_btn_getCode.setClickable(false);
                            rigister_btn_getCode.setBackgroundResource(R.drawable.btn_disable);
                        } else {
                            dialogUtil.dismissDialog();
                            showToast(err.getErrmsg());
                            httpAsync.free();
                        }
                        break;
                    case 1003:
                        dialogUtil.dismissDialog();
                        showToast("请求超时!");
                        httpAsync.free();
                        break;

                }
            } else {
                // A message with any other what value is reported as a timeout too.
                dialogUtil.dismissDialog();
                showToast("请求超时!");
                httpAsync.free();
            }
        }
    };

    /**
     * Returns the smscode field. A null or malformed response, or a missing field, throws inside
     * the try and leaves the empty default.
     */
    public String parseSMScodeResponse(String sResponse) {
        String s = "";
        try {
            // Strip a leading byte-order mark before parsing
            if (null != sResponse && sResponse.startsWith("\ufeff")) {
                sResponse = sResponse.substring(1);
            }
            JSONObject jObject = new JSONObject(sResponse);
            s = jObject.getString("smscode");
        } catch (Exception e) {

        }
        return s;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_btn_back:
                finish();
                break;
            case R.id.rigister_btn_getCode:
                // The request is sent before the loading dialog is created. The reply comes
                // through mHandler on this same thread, so it cannot run until onClick returns and
                // the dialog exists.
                if (validtor(1)) {
                    getCode();
                    dialogUtil.createLoadingDialog();
                }
                break;
            case R.id.register_next:
                // Only the number goes on to the next step, under the key that
                // RegisterStep2Activity reads in onCreate.
                if (validtor(2)) {
                    Intent nextIntent = new Intent(this, RegisterStep2Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("mobilephone", sEditorMobilePhone);
                    nextIntent.putExtras(bundle);
                    startActivity(nextIntent);
                }
                break;
        }
    }

    @Override
    public void DialogDismissListener() {
        httpAsync.free();
    }

}
