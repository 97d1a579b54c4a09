package com.torlatro.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the plain screens. onCreate hands over to initContentView, which sets the layout and
 * calls init itself (init then runs loadView, initData and bindEvent). Every click on a view that
 * has this activity as its listener is passed on to widgetClick.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only initContentView is called here. init, and through it loadView, initData and
		// bindEvent, runs only if the screen calls it.
		initContentView();
	}

	/** Sets the content view; the screen calls init from here when it is ready. */
	public abstract void initContentView();

	/** Runs the other set-up steps in the screen's own order. */
	public abstract void init();

	/** Looks up the views. */
	public abstract void loadView();

	/** Reads the data the screen starts with. */
	public abstract void initData();

	/** Binds listeners to the views. */
	public abstract void bindEvent();

	/** Handles a click on one of the screen's views. */
	public abstract void widgetClick(View v);

	@Override
	public void onClick(View v) {
		// Only views that were given this activity as their listener arrive here.
		widgetClick(v);
	}
}
