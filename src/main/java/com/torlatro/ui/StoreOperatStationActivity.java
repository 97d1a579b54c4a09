/*
 * Acts as the store operations hub that opens after login. On creation, initLoad reads user_title
 * and user_id from the "storeLoginInfo" preferences. If either is empty, it sends the user to
 * StoreLoginActivity and closes itself. The buttons close the screen, open the VIP trade or
 * consume log screens, or log out after a confirmation dialog by clearing the saved login fields.
 */
package com.torlatro.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 门店操作台
 */
public class StoreOperatStationActivity extends Activity implements View.OnClickListener {

    private Button storestation_btn;
    private Button storestation_btn_loginout;
    private TextView storestation_viptrade;
    private TextView storestation_viplog;
    private SharedPreferences preferences;

    private String user_name;
    private String user_id;
    private Intent mIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_operat_station_layout);
        initView();
        initEvent();
        // initLoad comes last because it may finish this activity and start the login screen.
        initLoad();
    }


    public void initView(){
        storestation_btn = (Button) findViewById(R.id.storestation_btn);
        storestation_btn_loginout = (Button) findViewById(R.id.storestation_btn_loginout);
        storestation_viptrade = (TextView) findViewById(R.id.storestation_viptrade);
        storestation_viplog = (TextView) findViewById(R.id.storestation_viplog);
    }

    public void initEvent(){
        storestation_btn.setOnClickListener(this);
        storestation_btn_loginout.setOnClickListener(this);
        storestation_viptrade.setOnClickListener(this);
        storestation_viplog.setOnClickListener(this);
    }

    public Boolean initData(){
        Boolean result = false;
        try {
            preferences = getSharedPreferences("storeLoginInfo", MODE_PRIVATE);
            // Missing keys fall back to "", which is the value initLoad tests for.
            user_name = preferences.getString("user_title", "");
            user_id = preferences.getString("user_id", "");
            result = true;
        }catch (Exception e){
            result = false;
        }
        return result;
    }

    public void initLoad(){
        initData();
        // If either value is empty, the user counts as not logged in. For example, after logout
        // both keys are removed, so both read "" and the login screen opens.
        if (user_name.equals("") || user_id.equals("")) {//是否有登录信息
            Intent intent=new Intent(this,StoreLoginActivity.class);
            startActivity(intent);
            finish();
        }
    }
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId){
            case R.id.storestation_btn://返回
                finish();
               break;
            case R.id.storestation_btn_loginout://退出注销
                new SweetAlertDialog(StoreOperatStationActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("操作提示!")
                        .setContentText("确认注销?")
                        .setConfirmText("确认")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                SharedPreferences.Editor editor = getSharedPreferences("storeLoginInfo", MODE_PRIVATE).edit();
                                // Putting null for a key removes it from SharedPreferences. The
                                // next read then returns the "" default, and initLoad redirects to
                                // login.
                                editor.putString("parent_user_id", null);
                                editor.putString("branch_id", null);
                                editor.putString("user_id", null);
                                editor.putString("user_title", null);
                                editor.commit();
                                finish();
                            }
                        })
                        .show();
                break;
            case R.id.storestation_viptrade://会员交易记录
               mIntent=new Intent(this,VipTradeActivity.class);
                Bundle b2 = new Bundle();
                // VipTradeActivity receives orderstate 10 through the extras bundle.
                b2.putInt("orderstate",10);
                mIntent.putExtras(b2);
                startActivity(mIntent);
                break;
            case R.id.storestation_viplog://会员消费日志
                mIntent=new Intent(this,VipConsumeLogActivity.class);
                startActivity(mIntent);
                break;
            default:
            break;
        }
    }
}
