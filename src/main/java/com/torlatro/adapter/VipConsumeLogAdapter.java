/*
 * Shows consumption records, one row each with the paid amount, the member mobile and a formatted
 * time, and reuses inflated rows through a ViewHolder kept on the row's tag.
 */
package com.torlatro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlatro.entity.ConsumeRecordEntity;
import com.torlatro.ui.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class VipConsumeLogAdapter extends BaseAdapter {

	/**
	 * One formatter is shared by all rows. SimpleDateFormat formats in the device's default time
	 * zone, so the same stored value can show different clock times on devices set to different
	 * zones.
	 */
	private SimpleDateFormat sDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private Context context;
	private LayoutInflater mInflater;
	private List<ConsumeRecordEntity> clst;

	public VipConsumeLogAdapter(Context context, List<ConsumeRecordEntity> lst) {
		mInflater = LayoutInflater.from(context);
		this.clst = lst;
		this.context = context;
	}

	@Override
	public int getCount() {
		return clst.size();
	}

	@Override
	public Object getItem(int position) {
		return clst.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		ConsumeRecordEntity cEntity = clst.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.viptrade_log_item, null);
			holder.viptrade_item_Pay_price = (TextView) convertView
					.findViewById(R.id.viptrade_item_Pay_price);
			holder.viptrade_item_memberMobile = (TextView) convertView
					.findViewById(R.id.viptrade_item_memberMobile);
			holder.viptrade_item_time = (TextView) convertView
					.findViewById(R.id.viptrade_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The time string must hold whole seconds: 86400 becomes 86400000 ms before formatting. A
		// non-numeric or null value makes Long.parseLong throw NumberFormatException, and that
		// exception escapes getView.
		holder.viptrade_item_Pay_price.setText(cEntity.getJmoney());
		// the record time is in seconds, the formatter expects milliseconds
		holder.viptrade_item_time.setText(sDateFormat.format(
				Long.parseLong(cEntity.getTime()) * 1000));
		holder.viptrade_item_memberMobile.setText(cEntity.getMember_mobile());
		return convertView;
	}

	class ViewHolder {
		TextView viptrade_item_Pay_price;
		TextView viptrade_item_memberMobile;
		TextView viptrade_item_time;

	}

}
