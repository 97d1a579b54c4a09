/*
 * Binds pension records to rows that show an amount, a time, a shop title and a benefit amount.
 * Every value is shown as stored except the time, which is converted from epoch seconds to a
 * formatted date and time.
 */
package com.torlatro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlatro.entity.MyPensionEntity;
import com.torlatro.ui.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class MyPensionAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<MyPensionEntity> clst;
	private Context context;
	/**
	 * One formatter serves all rows and uses the device's default locale and time zone. It is used
	 * only from getView.
	 */
	private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	class ViewHolder {
		TextView pensional_money;
		TextView pensional_time;
		TextView pensional_title;
		TextView pensional_jszx_benifit_amout;
	}
	
	public MyPensionAdapter(Context context, List<MyPensionEntity> lst){
		this.mInflater = LayoutInflater.from(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		final MyPensionEntity cEntity = clst.get(position);
		
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.my_pension_item, null);
			
			holder.pensional_money = (TextView)convertView.findViewById(R.id.pensional_money);
			holder.pensional_time = (TextView)convertView.findViewById(R.id.pensional_time);
			holder.pensional_title = (TextView)convertView.findViewById(R.id.pensional_title);
			holder.pensional_jszx_benifit_amout = (TextView)convertView.findViewById(R.id.pensional_jszx_benifit_amout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		holder.pensional_money.setText(cEntity.getMoney());
		// time is stored in seconds
		holder.pensional_time.setText(sDateFormat.format(Long.parseLong(cEntity.getTime()) * 1000));
		holder.pensional_title.setText(cEntity.getShop_title());
		holder.pensional_jszx_benifit_amout.setText(cEntity.getJszx_benifit_amout());
		return convertView;
	}

}
