/*
 * Extends BaseActivity with all six of its hooks left empty, so it adds no layout, data or click
 * handling.
 */
package com.torlatro.ui;

import android.view.View;

import com.torlatro.view.BaseActivity;

/**
 * @describe : 反馈意见。
 */
public class FeedbackActivity extends BaseActivity{

	@Override
	public void initContentView() {
	}

	@Override
	public void init() {
	}

	@Override
	public void loadView() {
	}

	@Override
	public void initData() {
	}

	@Override
	public void bindEvent() {
	}

	@Override
	public void widgetClick(View v) {
	}

}
