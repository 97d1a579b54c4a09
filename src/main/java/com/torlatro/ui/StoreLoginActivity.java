/*
 * Drives the store staff login screen. A click on the login button runs validtor, which copies and
 * checks both text fields. loginStoreSys then posts username, password, appid and a signature key
 * through httpAsync and shows a loading dialog. The reply comes back to mHandler, which hands it
 * to operateUserResponse. On success that method stores the store identity in the "storeLoginInfo"
 * preferences, opens StoreOperatStationActivity and finishes this screen. Every path that ends a
 * request, including dismissing the dialog, calls httpAsync.free().
 */
package com.torlatro.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.torlatro.common.HttpRequestAsyncNameValue;
import com.torlatro.common.SignCommon;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.entity.StoreEntity;
import com.torlatro.global.DialogUtil;
import com.torlatro.global.ErrCodeParse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class StoreLoginActivity extends Activity implements View.OnClickListener,DialogUtil.OnDialogDismissListener{

    /**
     * Filled by validtor from the two inputs and read by loginStoreSys. They hold the last values
     * checked, not live text.
     */
    private String edit_loginaccountData;
    private String edit_loginpasswordData;

    /**
     * 请求登录的what值
     */
    private final int REQUEST_LOGIN_WHAT = 1001;

    private String sUrl;
    private EditText edit_store_loginaccount;
    private EditText edit_store_loginpassword;
    private DialogUtil dialogUtil;
    private SharedPreferences sharedPreferences;
    /**
     * One shared request object. Its response text is read in mHandler and operateUserResponse,
     * and it is released through free() after each outcome.
     */
    private HttpRequestAsyncNameValue httpAsync = new HttpRequestAsyncNameValue();

    private TextView store_btn_back;
    private Button btn_store_login;
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storelogin_layout);
        // initView must run before initEvent, because initEvent uses btn_store_login,
        // store_btn_back and dialogUtil, which initView assigns.
        initView();
        initEvent();
        store_btn_back = (TextView) findViewById(R.id.store_btn_back);
        store_btn_back.setOnClickListener(this);
        btn_store_login = (Button) findViewById(R.id.btn_store_login);
        btn_store_login.setOnClickListener(this);
    }



    public void initView() {
        btn_store_login = (Button) findViewById(R.id.btn_store_login);
        store_btn_back = (TextView) findViewById(R.id.store_btn_back);
        edit_store_loginaccount = (EditText) findViewById(R.id.edit_store_loginaccount);
        edit_store_loginpassword = (EditText) findViewById(R.id.edit_store_loginpassword);
        dialogUtil = new DialogUtil(this);
    }

    public void initEvent() {
        btn_store_login.setOnClickListener(this);
        store_btn_back.setOnClickListener(this);
        // Lets the loading dialog be cancelled with back or an outside touch. The dismissal then
        // reaches DialogDismissListener, which frees the request.
        dialogUtil.setIsCancelable(true);
        dialogUtil.setIsCanceledOnTouchOutside(true);
    }

    private void showToast(String msg){
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * 门店登入系统
     */
    private void loginStoreSys() {
        // Nothing is sent unless validtor returns true. It has already shown a toast for the first
        // failing check.
        if (validtor()) {
            sUrl = "https://m.store-api.example/interface/set/traderLogin";
            NameValuePair usernameNameValue = new BasicNameValuePair("username", edit_loginaccountData);
            NameValuePair passwordNameValue = new BasicNameValuePair("password", edit_loginpasswordData);
            NameValuePair appidNameValue = new BasicNameValuePair("appid", "YOUR_APP_ID");
            List<NameValuePair> pairsList = new ArrayList<NameValuePair>();
            pairsList.add(usernameNameValue);
            pairsList.add(passwordNameValue);
            pairsList.add(appidNameValue);

            // The same three fields are repeated in a map only to build the signature. The list is
            // what gets posted.
            Map<String, String> param = new HashMap<String, String>();
            param.put("username", edit_loginaccountData);
            param.put("password", edit_loginpasswordData);
            param.put("appid", "YOUR_APP_ID");

            // The signature is the MD5 of SignCommon's string built from the map, uppercased, and
            // sent as the extra "key" field.
            String sign = DESencrypt.encodeMD5(SignCommon.createSignString(param)).toUpperCase();
            NameValuePair keyNameValue = new BasicNameValuePair("key", sign);
            pairsList.add(keyNameValue);

            // The last argument, 10048, is the value mHandler checks in msg.what before treating
            // the reply as a login response.
            httpAsync.openPost(sUrl, pairsList, 0, mHandler, 10048);
            dialogUtil.createLoadingDialog();

        }
    }

    /**
     * 检测输入数据
     */
    public Boolean validtor(){
        // Checks run in order and stop at the first failure: empty account, empty password,
        // pattern, then Chinese characters. Only passing all of them sets true.
        Boolean result=false;
        edit_loginaccountData = edit_store_loginaccount.getText().toString();
        edit_loginpasswordData = edit_store_loginpassword.getText().toString();
        if(TextUtils.isEmpty(edit_loginaccountData)){
            showToast("请输入登录账号!");
        }else if (TextUtils.isEmpty(edit_loginpasswordData)) {
            showToast("请输入密码!");
        }else {
            // Accepts 6 to 18 word characters, so "abc_12" passes while "abc12" (too short) and
            // "ab#123" (symbol) fail.
            String pwdRegex = "\\w{6,18}+"; // 只能输入6-18个字母、数字、下划线
            boolean pwdMatch = edit_loginpasswordData.matches(pwdRegex);
            if (!pwdMatch) {
                showToast("不可输入特殊字符,请输入6-15位数字、字母密码!");
            } else {
                boolean isZh = StoreLoginActivity.hasChinese(edit_loginpasswordData);
                if (isZh) {
                    showToast("密码不可以输入中文!");
                } else {
                    result=true;
                }
            }
        }
        return result;
    }

    /**
     * 检查一个字符串是否含有中文
     */
    public static boolean hasChinese(String source) {
        // The group matches zero or more characters in the range, so find() also returns empty
        // matches. Only a non-empty group counts. For "a中b" the empty matches are skipped and the
        // match "中" sets the flag.
        String reg_charset = "([\\u4E00-\\u9FA5]*+)";
        Pattern p = Pattern.compile(reg_charset);
        Matcher m = p.matcher(source);
        boolean hasChinese = false;
        while (m.find()) {
            if (!"".equals(m.group(1))) {
                hasChinese = true;
            }
        }
        return hasChinese;
    }
    /**
     * 存入登录信息
     */
    public void saveLoginInfo(StoreEntity storeEntity) {
        // These keys are the ones StoreOperatStationActivity reads. It treats an empty user_title
        // or user_id as logged out.
        sharedPreferences = getSharedPreferences("storeLoginInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("parent_user_id", storeEntity.getParent_user_id());
        editor.putString("branch_id", storeEntity.getBranch_id());
        editor.putString("user_id", storeEntity.getUser_id());
        editor.putString("user_title", storeEntity.getUser_title());
        editor.commit();
    }

    public void operateUserResponse(String sResponse) {
        try {
            if (sResponse != null) {
                // Drops a leading byte order mark, which would otherwise break JSON parsing.
                if (sResponse.startsWith("\ufeff"))
                    sResponse = sResponse.substring(1);
            }
            JSONObject jsonObject = new JSONObject(sResponse);
            if (sResponse == null) {
                httpAsync.free();
            } else {
                //判断业务是否执行成功
                ErrorEntity err = ErrCodeParse.parseWeixinError(httpAsync.getResponseText());
                if (err.getErrcode() == 1) {
                    // A missing "data" object or a missing field throws here and lands in the
                    // catch, which shows a generic request-error toast.
                    JSONObject storeJson = jsonObject.getJSONObject("data");
                    StoreEntity storeEntity = new StoreEntity();
                    storeEntity.setParent_user_id(storeJson.getString("parent_user_id"));
                    storeEntity.setBranch_id(storeJson.getString("branch_id"));
                    storeEntity.setUser_id(storeJson.getString("user_id"));
                    storeEntity.setUser_title(storeJson.getString("user_title"));
                    showToast("登录成功!");

                    saveLoginInfo(storeEntity);
                    dialogUtil.dismissDialog();
                    httpAsync.free();
                    startActivity(new Intent(this, StoreOperatStationActivity.class));
                    finish();
                } else {
                    showToast(err.getErrmsg());
                }

            }
        } catch (Exception e) {
            showToast("请求异常~快联系我们吧!");
        }

    }


    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dispatch is on arg1 and not on what. 1002 shows a request-error toast and 1003 shows
            // a connection-timeout toast.
            switch (msg.arg1) {
                case REQUEST_LOGIN_WHAT: {// 登录
                    if (msg.what == 10048) {
                        operateUserResponse(httpAsync.getResponseText());
                    }
                    // Runs after operateUserResponse too, so the dialog is dismissed and the
                    // request freed whether or not parsing succeeded.
                    dialogUtil.dismissDialog();
                    httpAsync.free();
                }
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
    };

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        switch (vId) {
            case R.id.store_btn_back:
                this.finish();
                break;
            case R.id.btn_store_login:
                loginStoreSys();
                break;
            default:
                break;

        }
    }

    @Override
    public void DialogDismissListener() {
        httpAsync.free();
    }
}
