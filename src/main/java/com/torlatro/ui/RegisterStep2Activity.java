/*
 * Runs the second registration screen. It takes the mobile number passed by RegisterStep1Activity,
 * collects a password, an area from AddressChooseActivity and an optional sex from
 * SexChooseActivity, then posts them as a JSON registration request. Choices come back through
 * onActivityResult into the fields that register() reads. mHandler handles the reply; on success
 * it opens LoginActivity and finishes both registration screens.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlatro.common.DESencrypt;
import com.torlatro.common.HttpRequestAsync;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.global.DialogUtil;
import com.torlatro.global.ErrCodeParse;

import org.json.JSONObject;

public class RegisterStep2Activity extends Activity implements View.OnClickListener,
        DialogUtil.OnDialogDismissListener {
    private TextView register_btn_back_step2;
    private RelativeLayout my_set_address_layout;
    private RelativeLayout my_set_sex_layout;
    private TextView my_set_address_desc;
    private TextView my_set_sex_desc;
    private EditText edit_password;
    private Button rigister_submit_step2;
    /**
     * Read from the mobilephone extra in onCreate. The extras must be present, since getExtras()
     * is used without a null check.
     */
    private String sMobilePhone;
    private String sAreainfo;
    private String sEditPassword;
    /**
     * The area ids and sex stay 0 until a choice returns. Sex is never required, so if none is
     * chosen it is sent as 0.
     */
    private int nAreaid = 0;
    private int nCityid = 0;
    private int nProvinceid = 0;
    private int nSex = 0;
    private String sUrl;
    private String sPostData;
    private DialogUtil dialogUtil;
    private HttpRequestAsync httpAsync = new HttpRequestAsync();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_step2_layout);
        Intent cIntent = getIntent();
        Bundle bundle = cIntent.getExtras();
        sMobilePhone = bundle.getString("mobilephone");
        initView();
        initEvent();
    }

    public void initView() {
        my_set_sex_layout = (RelativeLayout) findViewById(R.id.my_set_sex_layout);
        my_set_address_layout = (RelativeLayout) findViewById(R.id.my_set_address_layout);
        register_btn_back_step2 = (TextView) findViewById(R.id.register_btn_back_step2);
        my_set_address_desc = (TextView) findViewById(R.id.my_set_address_desc);
        my_set_sex_desc = (TextView) findViewById(R.id.my_set_sex_desc);
        edit_password = (EditText) findViewById(R.id.edit_password);
        rigister_submit_step2 = (Button) findViewById(R.id.rigister_submit_step2);
        dialogUtil = new DialogUtil(this);
    }

    public void initEvent() {
        register_btn_back_step2.setOnClickListener(this);
        my_set_address_layout.setOnClickListener(this);
        my_set_sex_layout.setOnClickListener(this);
        rigister_submit_step2.setOnClickListener(this);
        dialogUtil.setIsCancelable(true);
        dialogUtil.setIsCanceledOnTouchOutside(true);
        dialogUtil.setOnDialogDismissListener(this);
    }

    /**
     * Requires a non-empty password without Chinese characters, as judged by
     * LoginActivity.hasChinese, and a chosen area. Only an address result sets sAreainfo, so
     * skipping the area picker fails here.
     */
    public Boolean validtor() {
        sEditPassword = edit_password.getText().toString();
        Boolean b;
        if (TextUtils.isEmpty(sEditPassword)) {
            showToast("密码不可以为空!");
            b = false;
        } else if (LoginActivity.hasChinese(sEditPassword)) {
            showToast("密码不可以设置为中文!");
            b = false;
        } else if (sAreainfo == null) {
            showToast("请设置您所在地区!");
            b = false;
        } else {
            b = true;
        }
        return b;
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void register() {
        sUrl = "https://www.shop.example/shop/index.php?act=login&op=mobileApp&cmd=register";
        // Builds the JSON by hand: the number and ids are unquoted, and the password is trimmed
        // and passed through DESencrypt.encodeMD5. validtor checks the untrimmed text, so " abc "
        // passes there and is sent as encodeMD5("abc").
        sPostData = "{\"user\":{\"mobilephone\":" + sMobilePhone + ",\"password\":\""
                + DESencrypt.encodeMD5(sEditPassword.trim()) + "\"," +
                "\"areaid\":" + nAreaid + ",\"cityid\":" + nCityid + ",\"provinceid\":" + nProvinceid + "," +
                "\"sex\":" + nSex + "}}";
        httpAsync.openPost(sUrl, sPostData, 0, mHandler, 10014);
    }

    /**
     * Unlike step 1, this handler tests arg1 first: 1001 leads to parsing when what is 10014, 1003
     * is reported as a timeout, and any other arg1 is ignored.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1001) {
                if (msg.what == 10014) {
                    ErrorEntity err = ErrCodeParse.parseError(httpAsync.getResponseText());
                    if (err == null) {
                        dialogUtil.dismissDialog();
                        showToast("注册失败...!");
                        httpAsync.free();
                    } else if (err.getErrcode() == 1001) {
                        dialogUtil.dismissDialog();
                        showToast("注册成功!");
                        httpAsync.free();
                        Intent intent = new Intent(RegisterStep2Activity.this, LoginActivity.class);
                        startActivity(intent);
                        // Uses the static instance set in RegisterStep1Activity.onCreate, so step
                        // 1 closes together with this screen and the login screen is left on top.
                        RegisterStep1Activity.instance.finish();
                        finish();
                    } else {
                        dialogUtil.dismissDialog();
                        showToast(err.getErrmsg());
                        httpAsync.free();
                    }
                }
            } else if (msg.arg1 == 1003) {
                dialogUtil.dismissDialog();
                showToast("请求超时!");
                httpAsync.free();
            }
        }
    };

    /**
     * Returns the memberid field, or -1 when the text is not JSON or lacks an integer memberid.
     */
    public int parseMember_idResponse(String sResponse) {
        int nMemberid = -1;
        try {
            JSONObject jObject = new JSONObject(sResponse);
            nMemberid = jObject.getInt("memberid");
        } catch (Exception e) {
        }
        return nMemberid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_btn_back_step2:
                finish();
                break;
            case R.id.my_set_address_layout:
                Intent addressIntent = new Intent(this, AddressChooseActivity.class);
                // Request codes 121 and 122 are passed here, but onActivityResult branches on the
                // result code.
                startActivityForResult(addressIntent, 121);
                break;
            case R.id.my_set_sex_layout:
                Intent sexIntent = new Intent(this, SexChooseActivity.class);
                startActivityForResult(sexIntent, 122);
                break;
            case R.id.rigister_submit_step2:
                if (validtor()) {
                    // The dialog comes first, then the request, so the handler has a dialog to
                    // dismiss when the reply arrives.
                    dialogUtil.createLoadingDialog();
                    register();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 121 is read as an address choice, and 122, which SexChooseActivity
        // sets, as a sex choice. Leaving a picker without choosing gives another code, so neither
        // branch runs and data, which may then be null, is not touched.
        if (resultCode == 121) {
            Bundle bundle = data.getExtras();
            my_set_address_desc.setText(bundle.getString("areainfo"));
            nAreaid = bundle.getInt("areaid");
            nCityid = bundle.getInt("cityid");
            nProvinceid = bundle.getInt("provinceid");
            sAreainfo = bundle.getString("areainfo");
        } else if (resultCode == 122) {
            Bundle bundle = data.getExtras();
            my_set_sex_desc.setText(bundle.getString("sexinfo"));
            nSex = bundle.getInt("sex");
        }
    }

    @Override
    public void DialogDismissListener() {
        httpAsync.free();
    }
}
