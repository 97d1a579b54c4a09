/*
 * Hosts four tabs, each backed by its own activity, and switches them from four image buttons
 * whose icons swap between normal and clicked drawables. The tab host and buttons sit in static
 * fields so that goToCurrentTab can switch tabs from other screens. This works only after onCreate
 * has run initView.
 */
package com.torlatro.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

public class JifuActivity extends TabActivity implements View.OnClickListener {

	/**
	 * Static so the static tab switch can reach the running instance's views.
	 */
	private static TabHost tabHost;
	private static ImageView jifu_home, jifu_category, jifu_buycar, personal;
	@SuppressWarnings("unused")
	private String CurrentNum = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jifu_layout);
		initView(); // 初始化界面
		initEvent(); // 建立事件
	}

	private void initView() {
		tabHost = getTabHost();
		// The tags given here are the ones setCurrentTabByTag looks up, so they must stay in step
		// with the click and switch code.
		tabHost.addTab(tabHost.newTabSpec("home")
				.setIndicator("A")
				.setContent(new Intent(this, JifuHomeActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("category")
				.setIndicator("B")
				.setContent(new Intent(this, JifuCategoryActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("cart")
				.setIndicator("C")
				.setContent(new Intent(this, JifuBuyCartActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("persional")
				.setIndicator("D")
				.setContent(new Intent(this, PersonalActivity.class)));

		jifu_home = (ImageView) findViewById(R.id.radio_home);
		jifu_category = (ImageView) findViewById(R.id.radio_category);
		jifu_buycar = (ImageView) findViewById(R.id.radio_cart);
		personal = (ImageView) findViewById(R.id.radio_persional);
	}

	public void initEvent() {
		jifu_home.setOnClickListener(this);
		jifu_category.setOnClickListener(this);
		jifu_buycar.setOnClickListener(this);
		personal.setOnClickListener(this);
	}
	
	/********************** 对外接口 ************************/
	
	/**
	 * 切换到指定的标签页
	 * @param currentitem 2 为分类，3 为购物车
	 */
	public static void goToCurrentTab(int currentitem){
		// Only 2 and 3 are handled; any other value changes nothing.
		switch (currentitem) {
		case 2:// 分类连接
			toNormalNav();
			toClickNav(jifu_category, R.drawable.nav_b_click);
			tabHost.setCurrentTabByTag("category");
			break;
		case 3:// 购物车
			toNormalNav();
			toClickNav(jifu_buycar, R.drawable.nav_d_click);
			tabHost.setCurrentTabByTag("cart");
			break;
		default:
			break;
		}
	}

	/**
	 * Resets all four icons before one is highlighted. The home button uses its background rather
	 * than its image, which is why it is never passed to toClickNav.
	 */
	private static void toNormalNav() {
		jifu_home.setBackgroundResource(R.drawable.nav_a_normal);
		jifu_category.setImageResource(R.drawable.nav_b_normal);
		jifu_buycar.setImageResource(R.drawable.nav_d_normal);
		personal.setImageResource(R.drawable.nav_e_normal);
	}

	private static void toClickNav(ImageView nav, int resid) {
		nav.setImageResource(resid);
	}

	@Override
	public void onClick(View v) {
		// Resets first so only the tapped button shows as clicked.
		toNormalNav();
		switch (v.getId()) {
		case R.id.radio_home:
			jifu_home.setBackgroundResource(R.drawable.nav_a_click);
			tabHost.setCurrentTabByTag("home");
			break;
		case R.id.radio_category:
			toClickNav(jifu_category, R.drawable.nav_b_click);
			tabHost.setCurrentTabByTag("category");
			break;
		case R.id.radio_cart:
			toClickNav(jifu_buycar, R.drawable.nav_d_click);
			tabHost.setCurrentTabByTag("cart");
			break;
		case R.id.radio_persional:
			toClickNav(personal, R.drawable.nav_e_click);
			tabHost.setCurrentTabByTag("persional");
			break;

		default:
			break;
		}
	}
	
}
