package com.torlatro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlatro.ui.R;

/**
 * Search history list, one saved term per row, in the order they were saved. The array is shown
 * as given, so an empty entry is a blank row.
 */
public class HistoryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private String[] hisArrays;

	public HistoryAdapter(Context context,String[] hisArrays){
		this.context=context;
		mInflater=LayoutInflater.from(context);
		this.hisArrays=hisArrays;
	}

	@Override
	public int getCount() {
		// The array must not be null. An empty array gives an empty list.
		return hisArrays.length;
	}

	@Override
	public Object getItem(int position) {
		return hisArrays[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View containView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The holder is built only for a new row. A recycled row brings its own holder in the tag.
		if(containView == null){
			viewHolder = new ViewHolder();
			containView = mInflater.inflate(R.layout.search_history_item, null);
			viewHolder.search_history_title=(TextView)containView.findViewById(R.id.search_history_title);
			containView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) containView.getTag();
		}

		// Set on every bind, so a recycled row never keeps an old term.
		viewHolder.search_history_title.setText(hisArrays[position]);
		return containView;
	}

	class ViewHolder {
		TextView search_history_title;
	}
}
