/*
 * Shows the settings screen: logout, image cache clearing, password change and an update check
 * through UpdateManager. Each onResume reruns initData, which hides the logout button when no user
 * is logged in, and initLoad, which shows the installed version and starts an update check.
 * UpdateManager is given handler and START_CHECK_ACTIVITY_WHAT, and a message with that what makes
 * the check_version_true label visible.
 */
package com.torlatro.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlatro.entity.UserEntity;
import com.torlatro.global.AppContext;
import com.torlatro.util.UpdateManager;

public class SettingActivity extends Activity implements View.OnClickListener {
    private Button setting_back_btn;
    private Button setting_outlogin_btn;
    private TextView setting_clear_cache;
    private TextView setting_version;
    private TextView check_version_true;
    private TextView setting_updatepwd;
    private RelativeLayout setting_check_update;
    private AppContext appContext;
    private UpdateManager manager = new UpdateManager();
    private static final int START_LONGIN_ACTIVITY_WHAT = 1024;
    private static final int START_CHECK_ACTIVITY_WHAT = 1025;

    /**
     * Created on the main thread, so it may change views. Only START_CHECK_ACTIVITY_WHAT has any
     * effect.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == START_CHECK_ACTIVITY_WHAT) {
                check_version_true.setVisibility(View.VISIBLE);
            }
        }
    };
    private UserEntity userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        appContext = (AppContext) getApplication();
        initView();
        initEvent();
    }

    public void initView() {
        setting_outlogin_btn = (Button) findViewById(R.id.setting_outlogin_btn);
        setting_back_btn = (Button) findViewById(R.id.setting_back_btn);
        setting_clear_cache = (TextView) findViewById(R.id.setting_clear_cache);
        setting_version = (TextView) findViewById(R.id.setting_version);
        check_version_true = (TextView) findViewById(R.id.check_version_true);
        setting_updatepwd = (TextView) findViewById(R.id.setting_updatepwd);
        setting_check_update = (RelativeLayout) findViewById(R.id.setting_check_update);
    }

    /**
     * A null user, or any exception from getUserEntity, hides the logout button.
     */
    public void initData() {
        try{
            userModel= appContext.getUserEntity();
            if(userModel==null){
                setting_outlogin_btn.setVisibility(View.GONE);
            }
        }catch(Exception e){
            setting_outlogin_btn.setVisibility(View.GONE);
        }
    }

    public void initEvent() {
        setting_outlogin_btn.setOnClickListener(this);
        setting_clear_cache.setOnClickListener(this);
        setting_check_update.setOnClickListener(this);
        setting_back_btn.setOnClickListener(this);
        setting_updatepwd.setOnClickListener(this);
    }

    public void initLoad() {
        try{
            // Looks up the version name of the package named here; if the lookup throws, the label
            // v1.0 is shown instead.
            String sVersionName =this.getPackageManager().getPackageInfo("com.torlatro.ui", 0).versionName;
            setting_version.setText("v"+sVersionName);
        }catch(Exception e){
            setting_version.setText("v1.0");
        }
        // init receives get type 0 for the automatic check that runs on every resume; the update
        // row sets type 1 before its own check.
        manager.init(this, handler, START_CHECK_ACTIVITY_WHAT, 0);
        manager.checkUpdate();
    }

    /**
     * Asks for confirmation. Only the positive button calls appContext.doLoginOut() and closes the
     * screen; the negative button only dismisses the dialog.
     */
    public void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("操作提示");
        builder.setMessage("您确定要注销登录吗？");
        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        appContext.doLoginOut();
                        finish();
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_back_btn:
                finish();
                break;
            case R.id.setting_check_update:
                manager.setGetType(1);
                manager.checkUpdate();
                break;
            case R.id.setting_clear_cache:
                // Clears both the in-memory and the on-disk caches of the Universal Image Loader
                // singleton before the toast confirms it.
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiscCache();
                Toast.makeText(SettingActivity.this, "缓存清除成功!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.setting_updatepwd:
                Intent mIntent = new Intent(SettingActivity.this, UpdatePwdStep1Activity.class);
                startActivity(mIntent);
                break;
            case R.id.setting_outlogin_btn:
                showNoticeDialog();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
        initLoad();
    }
}
