/*
 * Shows LogisticsEntity tracking steps as a vertical timeline. Each row shows the step's text and
 * time, plus a marker image and a connector line whose look depends on the row's position. Rows
 * are recycled through a ViewHolder in the view's tag, so every bind sets the marker and the
 * line's visibility again.
 */
package com.torlatro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlatro.entity.LogisticsEntity;
import com.torlatro.ui.R;

import java.util.List;

/**
 * 物流
 * */
public class LogisticsAdapter extends BaseAdapter {

    private Context context;
    
    private LayoutInflater inflater;
    
    private List<LogisticsEntity> list;
    
    public LogisticsAdapter(Context context, List<LogisticsEntity> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not an id from the entity.
        return position;
    }

    @Override
    public View getView(int position, View containView, ViewGroup parent) {
        ViewHolder viewHolder;
        LogisticsEntity entity = list.get(position);
        // A holder is created only for a fresh row. A recycled row reads its holder from the tag.
        if (containView == null) {
            viewHolder = new ViewHolder();
            containView = inflater.inflate(R.layout.logistics_item, null);
            viewHolder.logisics_context = (TextView) containView.findViewById(R.id.logisics_context);
            viewHolder.logisics_time = (TextView) containView.findViewById(R.id.logisics_time);
            viewHolder.logisics_arrive_img = (ImageView) containView.findViewById(R.id.logisics_arrive_img);
            viewHolder.logisics_arrive_line = containView.findViewById(R.id.logisics_arrive_line);
            containView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) containView.getTag();
        }
        
        // Attaches the bound entity to the text view so code that has this view can read the item
        // back. It is set on every bind, so a recycled row does not keep the old entity.
        viewHolder.logisics_context.setTag(entity);
        viewHolder.logisics_context.setText(entity.getContext());
        viewHolder.logisics_time.setText(entity.getTime());
        // Position 0 is checked first, so a list with one item gets the arrival marker and a
        // visible line. With three items, row 0 is the arrival, row 1 is a point, and row 2 is the
        // end point with its line gone.
        if (position == 0) {
            viewHolder.logisics_arrive_img.setBackgroundResource(R.drawable.logistics_arrive);
            viewHolder.logisics_arrive_line.setVisibility(View.VISIBLE);
        } else if (position == getCount() - 1) {
            viewHolder.logisics_arrive_img.setBackgroundResource(R.drawable.logistics_point_view);
            viewHolder.logisics_arrive_line.setVisibility(View.GONE);
        } else {
            viewHolder.logisics_arrive_img.setBackgroundResource(R.drawable.logistics_point);
            viewHolder.logisics_arrive_line.setVisibility(View.VISIBLE);
        }
        return containView;
    }
    
    /**
     * Caches the two texts, the marker image and the connector line view.
     */
    class ViewHolder
    {
        TextView logisics_time, logisics_context;
        ImageView logisics_arrive_img;
        View logisics_arrive_line;
    }
}
