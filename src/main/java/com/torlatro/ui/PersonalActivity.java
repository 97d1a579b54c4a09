/*
 * Account hub: a header that reflects the login state, and a grid of entries leading to other
 * screens. The header is rebuilt in onResume, so returning from the login, settings or account
 * screens shows the current user. Member entries go through checkLogin, which reads the user from
 * AppContext again. If there is none, it shows a toast and opens LoginActivity instead of the
 * target. Settings, the store station and the last two entries open without that check.
 */
package com.torlatro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlatro.entity.UserEntity;
import com.torlatro.global.AppContext;

/**
 * 个人中心（首页第四个标签页）：订单、养老金、地址、发票、联盟、门店、淘宝和设置的入口。
 * 未登录时显示登录按钮，登录后显示用户名；需要会员身份的入口在未登录时先转到登录界面。
 */
public class PersonalActivity extends Activity implements View.OnClickListener {
	private Button personal_login_button;
	private TextView personal_setting;
	private View personal;
	private View main_persionIcon_layout;
	private ImageView main_persionIcon;
	private TextView username;
	private TextView mobilephone;

	private View layout_btn_personal_allorder;
	private View layout_btn_personal_payorder;
	private View layout_btn_personal_yifuorder;
	private View layout_btn_personal_logistics;
	private View layout_btn_personal_commentorder;
	private View layout_btn_personal_pensionsearch;
	private View layout_btn_personal_address_manager;
	private View layout_btn_invoice;
	private View layout_btn_personal_merchant;
	private View layout_btn_personal_stationorder;
	private View orderLayout;
	private View layout_btn_personal_vipinfo;
	private View layout_staobao;
	private View taobaoLayout;

	/**
	 * This application object holds the current user. A null user means no one is logged in.
	 */
	private AppContext appContext;
	private UserEntity userModel;
	/**
	 * Holds the last Intent started for the order or comment screens. Nothing else reads it.
	 */
	private Intent mIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_layout);
		// getApplication must return an AppContext, otherwise this cast throws ClassCastException.
		appContext = (AppContext) getApplication();
		initView();
		// initLoad is not called here. onResume runs it right after onCreate, which covers the
		// first display.
		initEvent();
	}

	public void initView() {
		personal_login_button = (Button) findViewById(R.id.personal_login_button);
		personal_setting = (TextView) findViewById(R.id.personal_setting);
		personal = findViewById(R.id.personal);
		main_persionIcon_layout = findViewById(R.id.main_persionIcon_layout);
		main_persionIcon = (ImageView) findViewById(R.id.main_persionIcon);
		username = (TextView) findViewById(R.id.username);
		mobilephone = (TextView) findViewById(R.id.mobilephone);

		layout_btn_personal_allorder = findViewById(R.id.layout_btn_personal_allorder);
		layout_btn_personal_payorder = findViewById(R.id.layout_btn_personal_payorder);
		layout_btn_personal_yifuorder = findViewById(R.id.layout_btn_personal_yifuorder);
		layout_btn_personal_logistics = findViewById(R.id.layout_btn_personal_logistics);
		layout_btn_personal_commentorder = findViewById(R.id.layout_btn_personal_commentorder);
		layout_btn_personal_pensionsearch = findViewById(R.id.layout_btn_personal_pensionsearch);
		layout_btn_personal_address_manager = findViewById(R.id.layout_btn_personal_address_manager);
		layout_btn_invoice = findViewById(R.id.layout_btn_invoice);
		layout_btn_personal_merchant = findViewById(R.id.layout_btn_personal_merchant);
		layout_btn_personal_stationorder = findViewById(R.id.layout_btn_personal_stationorder);
		orderLayout = findViewById(R.id.orderLayout);
		layout_btn_personal_vipinfo = findViewById(R.id.layout_btn_personal_vipinfo);
		layout_staobao = findViewById(R.id.layout_staobao);
		taobaoLayout = findViewById(R.id.taobaoLayout);
	}

	public void initEvent() {
		personal_login_button.setOnClickListener(this);
		personal_setting.setOnClickListener(this);
		main_persionIcon_layout.setOnClickListener(this);
		layout_btn_personal_allorder.setOnClickListener(this);
		layout_btn_personal_payorder.setOnClickListener(this);
		layout_btn_personal_yifuorder.setOnClickListener(this);
		layout_btn_personal_logistics.setOnClickListener(this);
		layout_btn_personal_commentorder.setOnClickListener(this);
		layout_btn_personal_pensionsearch.setOnClickListener(this);
		layout_btn_personal_address_manager.setOnClickListener(this);
		layout_btn_invoice.setOnClickListener(this);
		layout_btn_personal_merchant.setOnClickListener(this);
		layout_btn_personal_stationorder.setOnClickListener(this);
		orderLayout.setOnClickListener(this);
		layout_btn_personal_vipinfo.setOnClickListener(this);
		layout_staobao.setOnClickListener(this);
		taobaoLayout.setOnClickListener(this);
	}

	/**
	 * 按当前登录状态刷新头部：未登录显示登录按钮，已登录显示用户名、手机号和头像
	 */
	public void initLoad() {
		userModel = appContext.getUserEntity();
		if (userModel == null) {
			personal_login_button.setVisibility(View.VISIBLE);
			// Views are cleared explicitly because this same instance may have shown a user before
			// a logout.
			personal.setVisibility(View.GONE);
			username.setText("");
			mobilephone.setText("");
			// Clearing the drawable removes the previous user's avatar after a logout.
			main_persionIcon.setImageDrawable(null);
		} else {
			personal_login_button.setVisibility(View.GONE);
			personal.setVisibility(View.VISIBLE);
			String sName = userModel.getMember_name();
			// A missing or empty member name falls back to the mobile number, so a user without a
			// name sees the number in both fields.
			if (sName == null || sName.equals("")) {
				sName = userModel.getMember_mobile();
			}
			username.setText(sName);
			mobilephone.setText(userModel.getMember_mobile());
			String sAvatar = userModel.getMember_avatar();
			// The literal text "null" counts as no avatar, just like null or empty, and in that
			// case no image is requested.
			if (sAvatar != null && !sAvatar.equals("") && !sAvatar.equals("null")) {
				ImageLoader.getInstance().displayImage(sAvatar, main_persionIcon);
			}
		}
	}

	/**
	 * 已登录返回true；未登录时提示并转到登录界面
	 */
	private boolean checkLogin() {
		// Reads the user again on every check instead of using the value from the last resume, so
		// a logout on another screen is picked up.
		userModel = appContext.getUserEntity();
		if (userModel == null) {
			Toast.makeText(this, "您还没有登录,请先登录哦~", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, LoginActivity.class));
			return false;
		}
		return true;
	}

	/**
	 * 打开订单列表：-1 全部, 10 待付款, 20 已付款, 30 待确认收货
	 */
	private void toOrderActivity(int nOrderState) {
		// For example, the unpaid entry passes 10 and the all-orders entry passes -1. When the
		// user is logged out, checkLogin opens login instead.
		if (checkLogin()) {
			mIntent = new Intent(this, OrderAllActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("orderstate", nOrderState);
			mIntent.putExtras(bundle);
			startActivity(mIntent);
		}
	}

	/**
	 * 需要登录的界面
	 */
	private void toMemberActivity(Class<?> cls) {
		if (checkLogin()) {
			startActivity(new Intent(this, cls));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_login_button:// 登录
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.personal_setting:// 设置
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.main_persionIcon_layout:// 账户管理
			toMemberActivity(MyAccountActivity.class);
			break;
		case R.id.layout_btn_personal_allorder:// 全部订单
			toOrderActivity(-1);
			break;
		case R.id.layout_btn_personal_payorder:// 待付款
			toOrderActivity(10);
			break;
		case R.id.layout_btn_personal_yifuorder:// 已付款
			toOrderActivity(20);
			break;
		case R.id.layout_btn_personal_logistics:// 待收货
			toOrderActivity(30);
			break;
		case R.id.layout_btn_personal_commentorder:// 待评价
			// This entry opens OrderCommentActivity with orderstate 40 instead of the order list,
			// behind the same login check.
			if (checkLogin()) {
				mIntent = new Intent(this, OrderCommentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("orderstate", 40);
				mIntent.putExtras(bundle);
				startActivity(mIntent);
			}
			break;
		case R.id.layout_btn_personal_pensionsearch:// 我的养老金
			toMemberActivity(MyPensionActivity.class);
			break;
		case R.id.layout_btn_personal_address_manager:// 收货地址
			toMemberActivity(MyAddressManagerActivity.class);
			break;
		case R.id.layout_btn_invoice:// 发票管理
			toMemberActivity(MyInvoiceActivity.class);
			break;
		case R.id.layout_btn_personal_merchant:// 联盟商城
			toMemberActivity(LianmengActivity.class);
			break;
		case R.id.layout_btn_personal_stationorder:// 联盟订单
			toMemberActivity(LianmengOrderActivity.class);
			break;
		case R.id.orderLayout:// 认领订单
			toMemberActivity(GetOrderActivity.class);
			break;
		case R.id.layout_btn_personal_vipinfo:// 门店操作台（门店账号单独登录）
			// There is no member check here, so this screen opens even when no user is logged in.
			startActivity(new Intent(this, StoreOperatStationActivity.class));
			break;
		case R.id.layout_staobao:// 淘宝搜索
			// Both this entry and the next open without a login check.
			startActivity(new Intent(this, TaobaoSearchActivity.class));
			break;
		case R.id.taobaoLayout:// 逛淘宝
			startActivity(new Intent(this, TaobaoDetailActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the header on every return to this screen, including right after onCreate.
		initLoad();
	}
}
