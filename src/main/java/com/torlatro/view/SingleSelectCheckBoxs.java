package com.torlatro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.torlatro.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A row of check boxes, one per entry of setData (in key order), of which one at most is checked:
 * a tap checks that box, unchecks the others and tells the OnSelectListener the entry's key and
 * text. None is checked until the user taps one.
 */
public class SingleSelectCheckBoxs extends LinearLayout {

	private LinearLayout single_select_root;
	/**
	 * Holds the check boxes in the same order as their rows; the click handler walks it to uncheck
	 * the rest.
	 */
	private List<CheckBox> checkBoxs = new ArrayList<CheckBox>();
	private OnSelectListener onSelectListener;

	public interface OnSelectListener {
		void onSelect(int position, String result);
	}

	public SingleSelectCheckBoxs(Context context) {
		super(context);
		initView(context);
	}

	public SingleSelectCheckBoxs(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_single_select_chk, this, true);
		single_select_root = (LinearLayout) findViewById(R.id.single_select_root);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	/** Shows one check box per entry, replacing any earlier ones. */
	public void setData(Map<Integer, String> data) {
		single_select_root.removeAllViews();
		checkBoxs.clear();
		if (data == null) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The TreeMap copy orders the boxes by key and leaves the caller's map as it was. A null
		// key throws NullPointerException here.
		for (Map.Entry<Integer, String> entry : new TreeMap<Integer, String>(data).entrySet()) {
			final int position = entry.getKey();
			final String result = entry.getValue();
			View item = inflater.inflate(R.layout.item_single_select, single_select_root, false);
			final CheckBox chk = (CheckBox) item.findViewById(R.id.single_select_chk);
			chk.setText(result);
			chk.setChecked(false);
			chk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					for (CheckBox box : checkBoxs) {
						// A click has already toggled the tapped box. The loop checks it again
						// even if the tap unchecked it, so tapping a checked box keeps it checked
						// and reports it again.
						box.setChecked(box == chk);
					}
					if (onSelectListener != null) {
						// position is the entry's key, not the row's index.
						onSelectListener.onSelect(position, result);
					}
				}
			});
			checkBoxs.add(chk);
			single_select_root.addView(item);
		}
	}
}
