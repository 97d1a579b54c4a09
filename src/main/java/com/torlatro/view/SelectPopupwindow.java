package com.torlatro.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.torlatro.ui.R;

/**
 * The bottom menu for choosing a picture: take a photo, pick one from the gallery, or cancel.
 * The first two buttons go to the caller's listener (which dismisses the window); cancel, or a
 * tap above the menu, dismisses it.
 */
public class SelectPopupwindow extends PopupWindow {

	private View mMenuView;
	private Button chooseCamra_btn, chooseGellery_btn, chooseCancel_btn;

	public SelectPopupwindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		// Inflated with no parent, so the layout's own root size is dropped. The window size is
		// set below.
		mMenuView = LayoutInflater.from(context).inflate(R.layout.camera_populwindow_layout, null);
		chooseCamra_btn = (Button) mMenuView.findViewById(R.id.chooseCamra_btn);
		chooseGellery_btn = (Button) mMenuView.findViewById(R.id.chooseGellery_btn);
		chooseCancel_btn = (Button) mMenuView.findViewById(R.id.chooseCancel_btn);

		chooseCancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Camera and gallery share the caller's listener, which tells them apart by view id. The
		// window does not dismiss itself for them.
		chooseCamra_btn.setOnClickListener(itemsOnClick);
		chooseGellery_btn.setOnClickListener(itemsOnClick);

		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// The window fills the screen so that taps above the menu land on mMenuView.
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable, so the window takes key events such as back.
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// Half-transparent black over the screen behind the menu.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));

		// A tap above the menu closes the window.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The listener is on mMenuView, so event.getY() and the menu's top are in the same
				// coordinates.
				int top = mMenuView.findViewById(R.id.pop_layout).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < top) {
					dismiss();
				}
				// Every touch on the dimmed area is consumed, so nothing behind the window reacts.
				return true;
			}
		});
	}
}
