package com.torlatro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlatro.entity.CategoryEntity;
import com.torlatro.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Grid of sub-categories: picture and name per cell. The name view carries the CategoryEntity as
 * tag, which JifuCategoryFragment reads when a cell is clicked.
 */
public class CategoryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<CategoryEntity> clst;
	private ImageLoader imageLoader;

	public CategoryAdapter(Context context,List<CategoryEntity> lst){
		this.context=context;
		mInflater=LayoutInflater.from(context);
		this.clst=lst;
		// The shared ImageLoader instance. It must be initialised with a configuration before
		// displayImage is called.
		imageLoader=ImageLoader.getInstance();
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
	public View getView(int position, View containView, ViewGroup parent) {
		ViewHolder viewHolder;
		final CategoryEntity categoryEntity=clst.get(position);
		if(containView == null){
			viewHolder = new ViewHolder();
			// With a null parent, the cell root's layout_ attributes are not applied.
			containView = mInflater.inflate(R.layout.jifu_category_child_item, null);
			viewHolder.gc_thums=(ImageView)containView.findViewById(R.id.gc_thums);
			viewHolder.gc_name=(TextView)containView.findViewById(R.id.gc_name);
			containView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) containView.getTag();
		}

		// Set on every bind so a recycled cell hands over the category it shows now.
		viewHolder.gc_name.setTag(categoryEntity);
		viewHolder.gc_name.setText(categoryEntity.getGc_name());
		// Loaded on every bind so a recycled cell shows this category's picture.
		imageLoader.displayImage(categoryEntity.getGc_thumb(), viewHolder.gc_thums);
		return containView;
	}

	class ViewHolder {
		ImageView gc_thums;
		TextView gc_name;
	}
}
