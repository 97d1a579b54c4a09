package com.torlatro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlatro.entity.AreaEntity;
import com.torlatro.ui.R;

import java.util.List;

/**
 * Area list of the address chooser, one name per row. The row's text view carries its AreaEntity
 * as tag, which AddressChooseActivity reads when the row is clicked.
 */
public class AreaAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<AreaEntity> alst;

	public AreaAdapter(Context context,List<AreaEntity> lst){
		this.context=context;
		mInflater=LayoutInflater.from(context);
		this.alst=lst;
	}

	@Override
	public int getCount() {
		// The list is held by reference. Changes show after notifyDataSetChanged.
		return alst.size();
	}

	@Override
	public Object getItem(int position) {
		return alst.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View containView, ViewGroup parent) {
		ViewHolder viewHolder;
		final AreaEntity areaEntity=alst.get(position);
		// The holder is built only for a new row. A recycled row brings its own holder in the tag.
		if(containView == null){
			viewHolder = new ViewHolder();
			// With a null parent, the row root's layout_ attributes are not applied.
			containView = mInflater.inflate(R.layout.my_set_addresschoose_listview_item, null);
			viewHolder.my_set_adresschoose_textview=(TextView)containView.findViewById(R.id.my_set_adresschoose_textview);
			containView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) containView.getTag();
		}

		// Set on every bind so a recycled row hands over the area it shows now.
		viewHolder.my_set_adresschoose_textview.setTag(areaEntity);
		viewHolder.my_set_adresschoose_textview.setText(areaEntity.getName());
		return containView;
	}

	class ViewHolder {
		TextView my_set_adresschoose_textview;
	}
}
