/*
 * Menu of four cooperation types. Tapping one opens MerchantDetailActivity with that type's title,
 * its content text, and a number from 1 to 4. The four items, TITLES and CONTENTS all keep the
 * same order, so the item number minus one indexes both arrays.
 */
package com.torlatro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

/**
 * 商家合作：四种合作方式，每种打开 MerchantDetailActivity 填写申请（category 即提交的 types）
 */
public class MerchantActivity extends Activity implements View.OnClickListener {

	/** 四种合作方式的标题，依次对应 merchant_item1..4 和 merchant_content_item1..4 */
	private static final String[] TITLES = { "商家入驻", "门店加盟", "异业联盟", "项目合作" };
	/**
	 * These are string resource ids. getString reads them at click time, so the text follows the
	 * current configuration.
	 */
	private static final int[] CONTENTS = { R.string.merchant_content_item1,
			R.string.merchant_content_item2, R.string.merchant_content_item3,
			R.string.merchant_content_item4 };

	private ImageButton merchant_btn_back;
	private View merchant_item1, merchant_item2, merchant_item3, merchant_item4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_layout);
		initView();
		initEvent();
	}

	public void initView() {
		merchant_btn_back = (ImageButton) findViewById(R.id.merchant_btn_back);
		merchant_item1 = findViewById(R.id.merchant_item1);
		merchant_item2 = findViewById(R.id.merchant_item2);
		merchant_item3 = findViewById(R.id.merchant_item3);
		merchant_item4 = findViewById(R.id.merchant_item4);
	}

	public void initEvent() {
		merchant_btn_back.setOnClickListener(this);
		merchant_item1.setOnClickListener(this);
		merchant_item2.setOnClickListener(this);
		merchant_item3.setOnClickListener(this);
		merchant_item4.setOnClickListener(this);
	}

	/**
	 * @param nCategory 合作方式 1..4
	 */
	private void toMerchantDetail(int nCategory) {
		Intent intent = new Intent(this, MerchantDetailActivity.class);
		Bundle bundle = new Bundle();
		// nCategory must be 1 to 4. For example, item 3 reads TITLES[2] and CONTENTS[2]. Any other
		// value would throw ArrayIndexOutOfBoundsException.
		bundle.putString("title", TITLES[nCategory - 1]);
		bundle.putString("content", getString(CONTENTS[nCategory - 1]));
		// The same number is sent under both keys, so id and category are equal for every request
		// made from this menu.
		bundle.putInt("id", nCategory);
		bundle.putInt("category", nCategory);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.merchant_btn_back:
			finish();
			break;
		case R.id.merchant_item1:
			toMerchantDetail(1);
			break;
		case R.id.merchant_item2:
			toMerchantDetail(2);
			break;
		case R.id.merchant_item3:
			toMerchantDetail(3);
			break;
		case R.id.merchant_item4:
			toMerchantDetail(4);
			break;
		default:
			break;
		}
	}
}
