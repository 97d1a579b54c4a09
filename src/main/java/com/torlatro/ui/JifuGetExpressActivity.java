/*
 * Activity whose onCreate sets getexpress_layout as its content view and does no other setup or
 * loading.
 */
package com.torlatro.ui;

import android.app.Activity;
import android.os.Bundle;

public class JifuGetExpressActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getexpress_layout);
	}

	public void initView() {

	}

	public void initData() {

	}

	public void initEvent() {

	}

	public void initLoad() {

	}
}
