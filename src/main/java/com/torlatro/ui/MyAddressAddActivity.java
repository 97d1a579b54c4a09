/*
 * Collects a recipient name, mobile number, region and street address for the member whose id
 * arrives in the launching intent, checks them, and posts them as a JSON body to the address
 * insert command. onClick either validates and sends, closes the screen, or opens
 * AddressChooseActivity, whose result fills the region text and the three region ids. The reply
 * comes back through mHandler, which reads the response from the shared HttpRequestAsync, closes
 * the loading dialog and, on message 10026 with error code 1, shows a toast and finishes. The
 * region ids stay 0 until a choice comes back.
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

import com.torlatro.common.HttpRequestAsync;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.global.DialogUtil;
import com.torlatro.global.ErrCodeParse;

import org.json.JSONObject;

public class MyAddressAddActivity extends Activity implements View.OnClickListener, DialogUtil.OnDialogDismissListener {

    private Button addaddress_submit;
    private TextView my_set_addaddress_btn;
    private RelativeLayout my_set_addaddress_areainfolayout;
    private EditText my_set_addaddress_turename, my_set_addaddress_mobilephone, my_set_addaddress_areainfo, my_set_addaddress_addressinfo;
    private String sMy_set_addaddress_turename, sMy_set_addaddress_mobilephone, sMy_set_addaddress_areainfo, sMy_set_addaddress_addressinfo;
    private DialogUtil dialogUtil;
    private HttpRequestAsync httpAsync;
    private String sPostData, sUrl;
    /**
     * Region ids written bare into the body; only onActivityResult sets them, so a submit without
     * a region choice sends 0 for each.
     */
    private int nProvinceid = 0, nCityid = 0, nAreaid = 0, memberid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_set_addaddress_layout);
        initData();
        initView();
        initEvent();
    }

    private void initData() {
        httpAsync = new HttpRequestAsync();
        // getExtras() is dereferenced directly, so the launching intent must carry extras;
        // MyAddressManagerActivity puts memberid there.
        memberid = getIntent().getExtras().getInt("memberid");
    }

    public void initView() {
        addaddress_submit = (Button) findViewById(R.id.addaddress_submit);
        my_set_addaddress_btn = (TextView) findViewById(R.id.my_set_addaddress_btn);
        my_set_addaddress_areainfolayout = (RelativeLayout) findViewById(R.id.my_set_addaddress_areainfolayout);
        my_set_addaddress_turename = (EditText) findViewById(R.id.my_set_addaddress_turename);
        my_set_addaddress_mobilephone = (EditText) findViewById(R.id.my_set_addaddress_mobilephone);
        my_set_addaddress_areainfo = (EditText) findViewById(R.id.my_set_addaddress_areainfo);
        my_set_addaddress_addressinfo = (EditText) findViewById(R.id.my_set_addaddress_addressinfo);
        dialogUtil = new DialogUtil(this);
    }

    public void initEvent() {
        addaddress_submit.setOnClickListener(this);
        my_set_addaddress_btn.setOnClickListener(this);
        my_set_addaddress_areainfolayout.setOnClickListener(this);
        dialogUtil.setIsCancelable(true);
        dialogUtil.setIsCanceledOnTouchOutside(true);
    }

    /**
     * Runs when the insert request completes; the error envelope is parsed from the response text
     * before anything else.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ErrorEntity err = ErrCodeParse.parseError(httpAsync.getResponseText());
            // The dialog closes for every message, so any outcome other than the two branches
            // below just leaves the form open.
            dialogUtil.dismissDialog();
            if (err == null) {
                httpAsync.free();
            } else if (msg.what == 10026 && err.getErrcode() == 1) {
                showToast("地址添加成功!");
                httpAsync.free();
                MyAddressAddActivity.this.finish();
            }
        }
    };

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the body by concatenation: name and address go through JSONObject.quote so quotes or
     * backslashes are escaped, ids are written bare, telphone is sent empty, and the mobile number
     * sits between literal quotes, relying on validtor having matched it to digits. For example
     * memberid 7, name Li and area 3 give {"memberID":7,"trueName":"Li","areaID":3,...}. The what
     * code 10026 is the one mHandler checks.
     */
    private void AddAddresss() {
        sUrl = "http://api.shop.example/MobileService.ashx?cmd=insertAddress";
        sPostData = "{\"memberID\":" + memberid + ",\"trueName\":" + JSONObject.quote(sMy_set_addaddress_turename) + ",\"areaID\":" + nAreaid + ",\"cityID\":" + nCityid + ",\"provinceID\":" + nProvinceid + ",\"address\":" + JSONObject.quote(sMy_set_addaddress_addressinfo) + ",\"telphone\":\"\",\"mobilePhone\":\""+ sMy_set_addaddress_mobilephone +"\"}";
        httpAsync.openPost(sUrl, sPostData, 0, mHandler, 10026);
    }

    /**
     * Copies all four fields into the string fields that AddAddresss reads, then checks them in
     * order, toasting only the first problem and returning false. True needs every field non-empty
     * and the number to match the pattern: 13812345678 passes, 12812345678 fails on its second
     * digit, and 1381234567 fails with ten digits.
     */
    public Boolean validtor() {
        sMy_set_addaddress_turename = my_set_addaddress_turename.getText().toString();
        sMy_set_addaddress_mobilephone = my_set_addaddress_mobilephone.getText().toString();
        sMy_set_addaddress_areainfo = my_set_addaddress_areainfo.getText().toString();
        sMy_set_addaddress_addressinfo = my_set_addaddress_addressinfo.getText().toString();
        Boolean b;
        if (TextUtils.isEmpty(sMy_set_addaddress_turename)) {
            showToast("请输入收件人姓名!");
            b = false;
        } else if (TextUtils.isEmpty(sMy_set_addaddress_mobilephone)) {
            showToast("请输入手机号!");
            b = false;
        } else if (TextUtils.isEmpty(sMy_set_addaddress_areainfo)) {
            showToast("请选择所在地区!");
            b = false;
        } else if (TextUtils.isEmpty(sMy_set_addaddress_addressinfo)) {
            showToast("请输入详细地址!");
            b = false;
        } else {
            //手机号码规则
            String telRegex = "[1][358]\\d{9}";//"[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
            // matches() needs the whole string to fit, so a leading plus or surrounding spaces
            // fail.
            if (!sMy_set_addaddress_mobilephone.matches(telRegex)) {
                b = false;
                showToast("请输入正确的手机号!");
            } else {
                b = true;
            }
        }
        return b;
    }


    @Override
    public void onClick(View view) {
        int vId = view.getId();
        switch (vId) {
            case R.id.addaddress_submit:
                // The request is sent before the loading dialog appears; initEvent made that
                // dialog cancellable.
                if (validtor()) {
                    AddAddresss();
                    dialogUtil.createLoadingDialog();
                }
                break;
            case R.id.my_set_addaddress_btn:
                MyAddressAddActivity.this.finish();
                break;
            case R.id.my_set_addaddress_areainfolayout:
                Intent addressIntent = new Intent(MyAddressAddActivity.this, AddressChooseActivity.class);
                // onActivityResult tests the result code 121, not this request code, so the
                // chooser has to set 121 as its result.
                startActivityForResult(addressIntent, 121);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 121) {
            // data is used without a null check, so a 121 result must come with an intent holding
            // these extras.
            Bundle bundle = data.getExtras();
            my_set_addaddress_areainfo.setText(bundle.getString("areainfo"));
            nAreaid = bundle.getInt("areaid");
            nCityid = bundle.getInt("cityid");
            nProvinceid = bundle.getInt("provinceid");
            // Keeps the string field in step with the text just set, although validtor rereads the
            // EditText before sending.
            sMy_set_addaddress_areainfo = bundle.getString("areainfo");
        }
    }

    @Override
    public void DialogDismissListener() {
        // Releases the shared request object when the dialog goes away, such as a cancel during a
        // submit.
        httpAsync.free();
    }
}
