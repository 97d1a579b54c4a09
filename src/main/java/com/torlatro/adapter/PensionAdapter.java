/*
 * Shows pension entries, each row giving a masked member name, the insurance name and the
 * insurance amount, and reuses inflated rows through a ViewHolder kept on the row's tag.
 */
package com.torlatro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlatro.entity.PensionEntity;
import com.torlatro.ui.R;

import java.util.List;

public class PensionAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<PensionEntity> plst;

	public PensionAdapter(Context context, List<PensionEntity> list) {
		mInflater = LayoutInflater.from(context);
		this.plst = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.plst.size();
	}

	@Override
	public Object getItem(int position) {
		return this.plst.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		PensionEntity entity = plst.get(position);
		// Views are looked up only when a row is inflated; a recycled row gets its holder back
		// from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pension_top_item, null);
			holder.pensiontop_item_jgz_member_id = (TextView) convertView
					.findViewById(R.id.pensiontop_item_jgz_member_id);
			holder.pensiontop_item_insurance_name = (TextView) convertView
					.findViewById(R.id.pensiontop_item_insurance_name);
			holder.pensiontop_item_insurance_money = (TextView) convertView
					.findViewById(R.id.pensiontop_item_insurance_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only two- and three-character names are masked: "AB" becomes "A*" and "ABC" becomes
		// "A**C". Any other length leaves showName empty, so that row shows no name at all.
		String sMemberName = entity.getMember_name();
		String showName = "";
		if (sMemberName.length() == 2) {
			showName = sMemberName.substring(0, sMemberName.length() - 1)
					+ "*";
		} else if (sMemberName.length() == 3) {
			// For three characters the middle one becomes two stars, so the shown name is one
			// character longer than the real one.
			showName = sMemberName.substring(0, sMemberName.length() - 2)
					+ "**"
					+ sMemberName.substring(sMemberName.length() - 1,
							sMemberName.length());
		}

		holder.pensiontop_item_jgz_member_id.setText(showName);
		holder.pensiontop_item_insurance_name.setText(entity.getInsurance_name());
		holder.pensiontop_item_insurance_money.setText(entity
				.getInsurance_money());
		return convertView;
	}

	private class ViewHolder {
		TextView pensiontop_item_jgz_member_id;
		TextView pensiontop_item_insurance_name;
		TextView pensiontop_item_insurance_money;
	}
}
