/*
 * Logs a user in with a phone number and password. Clicking login first runs validtor on the two
 * fields and, if they pass, posts a JSON login request and opens a loading dialog. mHandler gets
 * the request's outcome. For a response, operateUserResponse parses the JSON and, when errcode is
 * 1001, builds a UserEntity, saves it through the application object, returns result 127 and
 * closes. Other clicks close the screen or open the register and password-reset screens.
 */
package com.torlatro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torlatro.common.DESencrypt;
import com.torlatro.common.HttpRequestAsync;
import com.torlatro.entity.UserEntity;
import com.torlatro.global.AppContext;
import com.torlatro.global.DialogUtil;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener, DialogUtil.OnDialogDismissListener {
    private Button loginbtn;
    private EditText edit_loginpassword, edit_loginaccount;
    private String edit_loginpasswordData, edit_loginaccountData, sPostData, sUrl;
    private Intent mIntent;
    private DialogUtil dialogUtil;
    private AppContext appContext;
    private TextView loginbackbtn, login_registe, find_password;
    /**
     * This is the message what for the login request. The handler also switches on arg1 values,
     * including 1001, and that is a separate field.
     */
    private final int REQUEST_LOGIN_WHAT = 1001;
    private HttpRequestAsync httpAsync = new HttpRequestAsync();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        appContext = (AppContext) getApplication();
        initView();
        initEvent();
    }

    public void initView() {
        loginbtn = (Button) this.findViewById(R.id.login);
        loginbackbtn = (TextView) this.findViewById(R.id.login_btn_back);
        find_password = (TextView) this.findViewById(R.id.find_password);
        login_registe = (TextView) this.findViewById(R.id.login_register);
        edit_loginaccount = (EditText) this.findViewById(R.id.edit_loginaccount);
        edit_loginpassword = (EditText) this.findViewById(R.id.edit_loginpassword);
        dialogUtil = new DialogUtil(this);
    }

    public void initEvent() {
        loginbtn.setOnClickListener(this);
        loginbackbtn.setOnClickListener(this);
        login_registe.setOnClickListener(this);
        find_password.setOnClickListener(this);
        dialogUtil.setIsCancelable(true);
        dialogUtil.setIsCanceledOnTouchOutside(true);
        dialogUtil.setOnDialogDismissListener(this);
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages with any other what are ignored. Within this one, arg1 1001 carries a
            // response, while 1002 and 1003 only show a toast. All three dismiss the dialog and
            // free the request.
            if (msg.what == REQUEST_LOGIN_WHAT) {
                switch (msg.arg1) {
                    case 1001:
                        // operateUserResponse may already have dismissed the dialog and freed the
                        // request on success. The calls that follow repeat this on every path.
                        operateUserResponse(httpAsync.getResponseText());
                        dialogUtil.dismissDialog();
                        httpAsync.free();
                        break;
                    case 1002:
                        showToast("请求异常~快联系我们吧!");
                        dialogUtil.dismissDialog();
                        httpAsync.free();
                        break;
                    case 1003:
                        showToast("啊呀,连接超时了...!");
                        dialogUtil.dismissDialog();
                        httpAsync.free();
                        break;
                }
            }
        }
    };

    private void loginSys() {
        sUrl = "https://mall.example/shop/index.php?act=login&op=mobileApp&cmd=login";
        // mobilephone is written without quotes, so it becomes a JSON number. validtor lets
        // through only 11 digits, which keeps it a valid number. The password is sent as the
        // output of DESencrypt.encodeMD5, not as typed.
        sPostData = "{" +
                "\"user\":{" +
                "\"mobilephone\":" + edit_loginaccountData + "," +
                "\"password\":\"" + DESencrypt.encodeMD5(edit_loginpasswordData) + "\"," +
                "\"timestamp\":\"5958489494984929819484845\"," +
                "\"driverid\":\"SUM-I9220\"}" +
                "}";
        httpAsync.openPost(sUrl, sPostData, 0, mHandler, REQUEST_LOGIN_WHAT);
    }

    /**
     * Returns true only if both fields are non-empty, the whole account string matches the
     * pattern, and the password has no character in the range hasChinese checks. For example,
     * "13812345678" passes, while "12812345678" fails because its second digit is not one of 3, 4,
     * 5, 7 or 8. It also stores the field text that loginSys and operateUserResponse read later.
     */
    public Boolean validtor() {
        Boolean bStatus = false;
        edit_loginaccountData = edit_loginaccount.getText().toString();
        edit_loginpasswordData = edit_loginpassword.getText().toString();
        if (TextUtils.isEmpty(edit_loginaccountData)) {
            showToast("请输入手机号!");
        } else if (TextUtils.isEmpty(edit_loginpasswordData)) {
            showToast("请输入密码!");
        } else {
            String telRegex = "[1][34578]\\d{9}";
            if (edit_loginaccountData.matches(telRegex) != true) {
                showToast("请输入正确的手机号!");
            } else {
                if (hasChinese(edit_loginpasswordData)) {
                    bStatus = false;
                } else {
                    bStatus = true;
                }
            }
        }
        return bStatus;
    }

    public static boolean hasChinese(String source) {
        // The possessive star also matches the empty string, so find returns empty matches between
        // other characters, and those are skipped below.
        String reg_charset = "([\\u4E00-\\u9FA5]*+)";
        Pattern p = Pattern.compile(reg_charset);
        Matcher m = p.matcher(source);
        boolean hasChinese = false;
        // For "ab中", find returns empty matches at positions 0 and 1, then "中" at position 2,
        // whose non-empty group sets the result to true.
        while (m.find()) {
            if (!"".equals(m.group(1))) {
                hasChinese = true;
            }
        }
        return hasChinese;
    }

    @SuppressWarnings("null")
    public void operateUserResponse(String sResponse) {
        try {
            // strip a leading byte order mark
            if (sResponse != null && sResponse.startsWith("\ufeff")) {
                sResponse = sResponse.substring(1);
            }
            // A null response, non-JSON text or any missing key throws here or below, and the
            // catch ends the method without a message.
            JSONObject jsonObject = new JSONObject(sResponse);
            if (sResponse == null) {
                httpAsync.free();
            } else {
                int errCode = jsonObject.getInt("errcode");
                // errmsg is read and decoded before errcode is checked, so a response without
                // errmsg fails even when the login succeeds. The one-argument decode uses the
                // platform default charset.
                String errMsg = URLDecoder.decode(jsonObject.getString("errmsg"));
                if (errCode == 1001) {
                    UserEntity userEntity = new UserEntity();
                    int memberid = jsonObject.getInt("member_id");
                    String jszxid = jsonObject.getString("jszxId");
                    String username = jsonObject.getString("member_name");
                    String member_avatar = jsonObject.getString("member_avatar");
                    int member_level = jsonObject.getInt("member_level");
                    userEntity.setMember_id(memberid);
                    userEntity.setMember_jszxId(jszxid);
                    userEntity.setMember_name(username);
                    userEntity.setMember_level(member_level);
                    userEntity.setMember_avatar(member_avatar);
                    // The phone and password come from the fields read by validtor, not from the
                    // response.
                    userEntity.setMember_mobile(edit_loginaccountData);
                    userEntity.setMember_passwd(edit_loginpasswordData);
                    appContext.saveUserInfo(userEntity);
                    showToast("登录成功!");
                    dialogUtil.dismissDialog();
                    httpAsync.free();
                    // 127 is the result code the calling screen receives on a successful login.
                    setResult(127);
                    finish();
                } else {
                    showToast(errMsg);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        switch (vId) {
            case R.id.login_btn_back:
                finish();
                break;
            case R.id.login:
                if (validtor() == true) {
                    loginSys();
                    // The dialog is created after the post is started. That still works because
                    // the handler's answer is delivered only after onClick has returned on this
                    // thread.
                    dialogUtil.createLoadingDialog();
                }
                break;
            case R.id.login_register:
                mIntent = new Intent(this, RegisterStep1Activity.class);
                startActivity(mIntent);
                break;
            case R.id.find_password:
                mIntent = new Intent(this, UpdatePwdStep1Activity.class);
                startActivity(mIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void DialogDismissListener() {
        // The dialog is cancelable, so closing it early frees the login request that is still
        // pending.
        httpAsync.free();
    }
}
