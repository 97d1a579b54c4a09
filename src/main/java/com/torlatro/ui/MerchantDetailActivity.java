/*
 * Collects a merchant cooperation application: it shows a title and text taken from the launching
 * Intent, checks six form fields, posts them with a signature, and handles the reply on the main
 * thread. validtor copies the field text into the sMerchant_* fields, and reportMerchant reads
 * those fields, so validation must run right before each submit. The request result reaches
 * mHandler, which passes what code 10034 to loadOperate, then frees the request object and closes
 * the loading dialog. A reply whose errcode is 1 clears the form for another entry.
 */
package com.torlatro.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torlatro.common.DESencrypt;
import com.torlatro.common.HttpRequestAsyncNameValue;
import com.torlatro.common.SignCommon;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.global.DialogUtil;
import com.torlatro.global.ErrCodeParse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MerchantDetailActivity extends Activity implements View.OnClickListener {

    private TextView merchant_title;
    private int id;
    private String title;
    private String sMerchant_shop_title;
    private String sMerchant_name;
    private String sMerchant_contact_number;
    private String sMerchant_shop_area;
    private String sMerchant_staff_number;
    private String sMerchant_address;
    private String content;
    private TextView merchant_content;
    private EditText merchant_shop_title;
    private EditText merchant_name;
    private EditText merchant_contact_number;
    private EditText merchant_shop_area;
    private EditText merchant_staff_number;
    private EditText merchant_address;
    private TextView merchant_submit;
    private ImageButton merchant_btn_back;
    /**
     * Read from the Intent extra "category" (Bundle.getInt gives 0 when it is absent), sent as the
     * types parameter, and included in the signature.
     */
    private int category;
    private String sUrl;
    private DialogUtil dialogUtil;
    /**
     * One request object serves the whole screen; it is reused for every submission and freed in
     * mHandler after each reply.
     */
    private HttpRequestAsyncNameValue httpRequestAsync = new HttpRequestAsyncNameValue();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.merchant_detail_layout);

        // getExtras returns null when the Intent carries no extras, so this screen must be started
        // with a Bundle holding title, content, id and category.
        Bundle budl = this.getIntent().getExtras();
        title = budl.getString("title");
        content = budl.getString("content");
        id = budl.getInt("id");
        category = budl.getInt("category");

        initView();
        initEvent();
        // Runs after initView because it writes to the EditText fields bound there; the form
        // always opens empty.
        resetEditorText();
    }

    public void initView() {
        this.merchant_title = (TextView) this.findViewById(R.id.merchant_title);
        this.merchant_submit = (TextView) this.findViewById(R.id.merchant_submit);
        this.merchant_btn_back = (ImageButton) this.findViewById(R.id.merchant_btn_back);
        this.merchant_content = (TextView) this.findViewById(R.id.merchant_content);
        this.merchant_shop_title = (EditText) this.findViewById(R.id.merchant_shop_title);
        this.merchant_name = (EditText) this.findViewById(R.id.merchant_name);
        this.merchant_contact_number = (EditText) this.findViewById(R.id.merchant_contact_number);
        this.merchant_shop_area = (EditText) this.findViewById(R.id.merchant_shop_area);
        this.merchant_staff_number = (EditText) this.findViewById(R.id.merchant_staff_number);
        this.merchant_address = (EditText) this.findViewById(R.id.merchant_address);

        this.dialogUtil = new DialogUtil(this);
        this.dialogUtil.setIsCancelable(true);
        this.dialogUtil.setIsCanceledOnTouchOutside(true);
    }

    public void initEvent() {
        this.merchant_title.setText(title);
        this.merchant_content.setText(content);
        this.merchant_btn_back.setOnClickListener(this);
        this.merchant_submit.setOnClickListener(this);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows one toast and returns
     * false. Empty fields are checked first, then the phone format, then the digit-only rules. On
     * every call the current text is stored in the sMerchant_* fields, even when validation fails.
     */
    public Boolean validtor() {
        sMerchant_shop_title = this.merchant_shop_title.getText().toString();
        sMerchant_name = this.merchant_name.getText().toString();
        sMerchant_contact_number = this.merchant_contact_number.getText().toString();
        sMerchant_shop_area = this.merchant_shop_area.getText().toString();
        sMerchant_staff_number = this.merchant_staff_number.getText().toString();
        sMerchant_address = this.merchant_address.getText().toString();
        if (sMerchant_shop_title.equals("")) {
            showToast("请输入商家名称");
            return false;
        }
        if (sMerchant_name.equals("")) {
            showToast("请输入联系人姓名");
            return false;
        }
        if (sMerchant_contact_number.equals("")) {
            showToast("请输入联系电话");
            return false;
        }
        if (sMerchant_shop_area.equals("")) {
            showToast("请输入商家店铺面积");
            return false;
        }
        if (sMerchant_staff_number.equals("")) {
            showToast("请输入商家员工人数");
            return false;
        }
        if (sMerchant_address.equals("")) {
            showToast("请输入商家所在地址");
            return false;
        }
        // The number must be exactly 11 digits, start with 1, and have 3, 5, 7 or 8 second. For
        // example, 13812345678 passes, while 12812345678 and the 10-digit 1381234567 both fail.
        String telRegex = "[1][3587]\\d{9}";// 第1位为1，第2位为3、5、8、7之一，后面为9位数字
        String pwdRegex = "\\w{6,18}+";
        if (!sMerchant_contact_number.matches(telRegex)) {
            showToast("请输入正确的手机号!");
            return false;
        }

        // Staff count and shop area must be digits only: area "120" passes, but "120.5" or "120m"
        // shows the digits toast. A phone number that passed the check above is 11 word
        // characters, so it also meets the 6–18 pattern.
        if (sMerchant_contact_number.matches(pwdRegex) && sMerchant_staff_number.matches("\\d+") && sMerchant_shop_area.matches("\\d+")) {
            return true;
        } else {
            showToast("不可输入特殊字符,请输入数字!");
            return false;
        }
    }

    public void reportMerchant() {
        sUrl = String.format("https://m.merchant-service.example/interface/set/businessCooperation");
        NameValuePair pair1 = new BasicNameValuePair("shop_title", sMerchant_shop_title);
        NameValuePair pair2 = new BasicNameValuePair("name", sMerchant_name);
        NameValuePair pair3 = new BasicNameValuePair("contact_number", sMerchant_contact_number);
        NameValuePair pair4 = new BasicNameValuePair("shop_area", sMerchant_shop_area);
        NameValuePair pair5 = new BasicNameValuePair("contact_number", sMerchant_contact_number);
        NameValuePair pair6 = new BasicNameValuePair("staff_number", sMerchant_staff_number);
        NameValuePair pair7 = new BasicNameValuePair("address", sMerchant_address);
        NameValuePair pair8 = new BasicNameValuePair("types", String.valueOf(category));
        // The post body carries the form pairs in this order; appid and key are added only after
        // the signature is computed.
        List<NameValuePair> pairList = new ArrayList<NameValuePair>();
        pairList.add(pair1);
        pairList.add(pair2);
        pairList.add(pair3);
        pairList.add(pair4);
        pairList.add(pair5);
        pairList.add(pair6);
        pairList.add(pair7);
        pairList.add(pair8);

        // 生成签名
        Map<String, String> params = new HashMap<String, String>();

        params.put("shop_title", sMerchant_shop_title);
        params.put("name", sMerchant_name);
        params.put("contact_number", sMerchant_contact_number);
        params.put("shop_area", sMerchant_shop_area);
        params.put("contact_number", sMerchant_contact_number);
        params.put("staff_number", sMerchant_staff_number);
        params.put("address", sMerchant_address);
        params.put("types", String.valueOf(category));
        params.put("appid", "YOUR_APP_ID");
        // HashMap iteration order is undefined, so any ordering in the signing string comes from
        // SignCommon.createSignString. The map covers the form values plus appid but not key
        // itself.
        String sTemp = SignCommon.createSignString(params);
        // The upper-cased MD5 of the signing string is sent as key. A field added to pairList
        // without also being added to params is posted but not covered by key.
        String sKey = DESencrypt.encodeMD5(sTemp).toUpperCase(); // 将签名转成大写
        NameValuePair pair9 = new BasicNameValuePair("appid", "YOUR_APP_ID");
        NameValuePair pair10 = new BasicNameValuePair("key", sKey);
        pairList.add(pair9);
        // openPost then sends this list and later posts to mHandler with what set to 10034, the
        // value handleMessage checks.
        pairList.add(pair10);
        // 用于提交
        httpRequestAsync.openPost(sUrl, pairList, 0, mHandler, 10034);
    }

    /**
     * Created during field initialization, so it is bound to the thread that builds the activity
     * and handleMessage runs there, where touching views is allowed.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Any other what value gets the generic error toast. In both branches the request is
            // freed and the loading dialog opened in onClick is closed.
            if (msg.what == 10034) {
                loadOperate();
            } else {
                showToast("系统出错!");
            }
            httpRequestAsync.free();
            dialogUtil.dismissDialog();
        }
    };

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void resetEditorText() {
        this.merchant_shop_title.setText("");
        this.merchant_name.setText("");
        this.merchant_contact_number.setText("");
        this.merchant_shop_area.setText("");
        this.merchant_staff_number.setText("");
        this.merchant_address.setText("");
    }

    public void loadOperate() {
        String sResponse = httpRequestAsync.getResponseText();
        // A null response, or one that ErrCodeParse cannot turn into an ErrorEntity, produces no
        // feedback at all. Errcode 1 clears the form; any other code shows the server's errmsg.
        if (sResponse != null) {
            // 解析返回错误
            ErrorEntity err = ErrCodeParse.parseWeixinError(sResponse);
            if (err != null) {
                if (err.getErrcode() == 1) {
                    resetEditorText();
                } else {
                    Toast.makeText(this, err.getErrmsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.merchant_btn_back:
            this.finish();
            break;
        case R.id.merchant_submit:
            if (validtor()) {
                reportMerchant();
                // The loading dialog is opened after the request starts; mHandler dismisses it
                // when the reply arrives.
                dialogUtil.createLoadingDialog();
            }
            break;
        default:
            break;
        }

    }

}
