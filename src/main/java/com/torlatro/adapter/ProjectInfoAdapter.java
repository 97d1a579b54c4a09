/*
 * Lists project entries as single text rows, each showing the entry's title. A row is inflated
 * only when none is recycled, and its one TextView is cached on the row's tag.
 */
package com.torlatro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlatro.entity.ProjectInfo;
import com.torlatro.ui.R;

import java.util.List;

public class ProjectInfoAdapter extends BaseAdapter {

	private Context context;
	private List<ProjectInfo> projectinfolist;
	private LayoutInflater mInflater;

	public ProjectInfoAdapter(Context context,
			List<ProjectInfo> projectinfolist) {
		mInflater = LayoutInflater.from(context);
		this.projectinfolist = projectinfolist;
		this.context = context;

	}

	@Override
	public int getCount() {

		return projectinfolist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return projectinfolist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {

		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.projectinfo_item_layout,
					null);
			holder.projectinfo_item_text = (TextView) convertView
					.findViewById(R.id.projectinfo_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The title is set on every call, since a recycled row still holds the text of the entry
		// it showed before.
		holder.projectinfo_item_text.setText(projectinfolist.get(position)
				.getTitle());
		return convertView;
	}

	private class ViewHolder {
		TextView projectinfo_item_text;
	}

}
