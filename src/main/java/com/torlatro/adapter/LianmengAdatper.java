/*
 * Shows a list of LianmengEntity items as rows that each hold one icon, loaded through the shared
 * ImageLoader. Rows are recycled through a ViewHolder kept in the view's tag. The image address
 * comes from the entity's img value, and a fixed host is put in front when the value contains
 * "upload".
 */
package com.torlatro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlatro.entity.LianmengEntity;
import com.torlatro.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LianmengAdatper extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<LianmengEntity> lmlst;
    private Context context;
    private ImageLoader imageLoader;
	
	public LianmengAdatper(Context context,List<LianmengEntity> lmlst){
		mInflater = LayoutInflater.from(context);
        this.context = context;
		this.lmlst = lmlst;
        imageLoader = ImageLoader.getInstance();
	}
	
	@Override
	public int getCount() {
		return lmlst.size();
	}

	@Override
	public Object getItem(int position) {
		return lmlst.get(position);		
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not an id from the entity.
		return position;
	}

	@Override
	public View getView(final int position, View containView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder(); 
		final LianmengEntity lianmengEntity = lmlst.get(position);
		
		// Only a fresh row is inflated and looked up. A recycled row gets its icon view back from
		// the tag.
		if(containView == null){
		    containView = mInflater.inflate(R.layout.lianmeng_item, null);
            holder.lianmeng_icon=(ImageView) containView.findViewById(R.id.lianmeng_icon);
            containView.setTag(holder);
		}else{
			holder = (ViewHolder) containView.getTag();
		}
        // uploaded images come as relative paths on the image host
        if (lianmengEntity.getImg().contains("upload")) {
            // The substring match can succeed anywhere in the value. For example, "upload/a.png"
            // becomes the host followed by "upload/a.png". Any other value goes to the loader
            // unchanged.
            imageLoader.displayImage("http://img.example/"+ lianmengEntity.getImg(), holder.lianmeng_icon);
        } else {
            imageLoader.displayImage(lianmengEntity.getImg(), holder.lianmeng_icon);
        }
		return containView;
	}
	
	/**
	 * Caches the row's views so that recycled rows skip findViewById.
	 */
	class ViewHolder
	{
		ImageView lianmeng_icon;
		TextView jifu_grid_goodTitle,jifu_grid_goodsprice;
	}

}
