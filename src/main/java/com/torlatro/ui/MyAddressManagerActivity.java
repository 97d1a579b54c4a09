/*
 * Lists the signed-in member's saved addresses, refetched in every onResume so an address added in
 * MyAddressAddActivity shows on return. initData builds the query from the member id held by
 * AppContext, initLoad shows a loading dialog and issues a GET, and mHandler handles the reply:
 * arg1 1001 with what 10025 replaces the list and adapter, 1001 with 10027 drops the row at arg2,
 * and 1003 shows a toast. The adapter is given mHandler, so it can post messages back. Tapping a
 * row returns that address with result code 123 and closes.
 */
package com.torlatro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torlatro.adapter.MyAddressAdapter;
import com.torlatro.common.HttpRequestAsync;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.entity.MyAddressEntity;
import com.torlatro.entity.UserEntity;
import com.torlatro.global.AppContext;
import com.torlatro.global.DialogUtil;
import com.torlatro.global.ErrCodeParse;
import com.torlatro.helper.MyAddressHelper;

import java.util.ArrayList;
import java.util.List;

public class MyAddressManagerActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, DialogUtil.OnDialogDismissListener {

    private Button my_set_address_btn;
    private RelativeLayout my_set_addaddress_layout;
    private ListView my_set_address_listview;
    private HttpRequestAsync httpRequestAsync;
    private String sUrl;
    private DialogUtil dialogUtil;
    private MyAddressAdapter myAddressAdapter;
    private UserEntity userModel;
    private AppContext appContext;
    /**
     * Backing list for the adapter; replaced by the parsed list on each successful load, so
     * positions in onItemClick and the 10027 branch index the latest list.
     */
    private List<MyAddressEntity> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_set_address_layout);
        appContext = (AppContext) this.getApplication();
        initView();
        // initData needs appContext, set just above, and a non-null user from it to build the
        // query.
        initData();
        initEvent();
    }

    public void initView() {
        my_set_address_btn = (Button) findViewById(R.id.my_set_address_btn);
        my_set_address_listview = (ListView) findViewById(R.id.my_set_address_listview);
        my_set_addaddress_layout = (RelativeLayout) findViewById(R.id.my_set_addaddress_layout);
        dialogUtil = new DialogUtil(this);
    }

    public void initData() {
        userModel = appContext.getUserEntity();
        httpRequestAsync = new HttpRequestAsync();
        // %d formats the member id, so id 42 gives a query ending in memberID=42.
        sUrl = String.format("https://api.shop.example/MobileService.ashx?cmd=getAddress&memberID=%d", userModel.getMember_id());
    }

    public void initEvent() {
        my_set_address_btn.setOnClickListener(this);
        my_set_addaddress_layout.setOnClickListener(this);
        my_set_address_listview.setOnItemClickListener(this);
        dialogUtil.setIsCancelable(true);
        dialogUtil.setIsCanceledOnTouchOutside(true);
    }

    public void initLoad() {
        dialogUtil.createLoadingDialog();
        // 10025 is the what code mHandler matches for this list reply.
        httpRequestAsync.openGet(sUrl, 0, mHandler, 10025);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.my_set_address_btn:
                MyAddressManagerActivity.this.finish();
                break;
            case R.id.my_set_addaddress_layout:
                Intent intent = new Intent(MyAddressManagerActivity.this, MyAddressAddActivity.class);
                Bundle bundle = new Bundle();
                // The add screen reads this with getExtras().getInt, so the extra has to be
                // present.
                bundle.putInt("memberid", userModel.getMember_id());
                intent.putExtras(bundle);
                MyAddressManagerActivity.this.startActivity(intent);
                break;
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only arg1 values 1001 and 1003 are handled; any other value falls through to the
            // free() at the end.
            if (msg.arg1 == 1001) {
                if (msg.what == 10025) {
                    String sResponse = httpRequestAsync.getResponseText();
                    // A missing body or an unparsable envelope closes the dialog and frees the
                    // request itself, since the return skips the shared free() below.
                    if (sResponse == null) {
                        dialogUtil.dismissDialog();
                        httpRequestAsync.free();
                        return;
                    }
                    ErrorEntity err = ErrCodeParse.parseError(sResponse);
                    if (err == null) {
                        dialogUtil.dismissDialog();
                        httpRequestAsync.free();
                        return;
                    }
                    if (err.getErrcode() == 1) {
                        dialogUtil.dismissDialog();
                        // If parsing yields null the previous list and adapter stay on screen.
                        List<MyAddressEntity> list = MyAddressHelper.parseAddressResponse(sResponse);
                        if (list != null) {
                            // The old list is emptied before the field points at the new one; the
                            // adapter is rebuilt rather than notified because it holds the old
                            // list.
                            mList.clear();
                            mList = list;
                            myAddressAdapter = new MyAddressAdapter(MyAddressManagerActivity.this, mList, mHandler);
                            my_set_address_listview.setAdapter(myAddressAdapter);
                        }
                    } else {
                        dialogUtil.dismissDialog();
                        Toast.makeText(MyAddressManagerActivity.this, err.getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } else if (msg.what == 10027) {
                    dialogUtil.dismissDialog();
                    int nCurrentPosition = msg.arg2;
                    if (mList != null) {
                        // arg2 is the row index; it has to fall inside the current mList or
                        // remove() throws.
                        mList.remove(nCurrentPosition);
                        myAddressAdapter.notifyDataSetChanged();
                    }
                }
            } else if (msg.arg1 == 1003) {
                dialogUtil.dismissDialog();
                Toast.makeText(MyAddressManagerActivity.this, "请求超时...", Toast.LENGTH_SHORT).show();
            }
            // Every message that reaches here frees the request, including unhandled arg1 values;
            // the two early returns free it themselves.
            httpRequestAsync.free();
        }
    };

    @Override
    public void DialogDismissListener() {
        httpRequestAsync.free();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initLoad();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns the chosen entity as a Serializable extra under addressObject with result code
        // 123, for a caller that started this screen for a result.
        MyAddressEntity entity = mList.get(position);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("addressObject", entity);
        intent.putExtras(bundle);
        setResult(123, intent);
        MyAddressManagerActivity.this.finish();
    }
}
