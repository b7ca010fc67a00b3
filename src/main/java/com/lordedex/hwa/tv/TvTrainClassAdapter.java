/*
 * Draws a list of TrainClass entries, one name per row, reusing inflated rows through a ViewHolder
 * stored as the view's tag. The index given to setSelected marks one row red and leaves the rest
 * black; the new colour appears when the list next asks getView for that row.
 */
package com.lordedex.hwa.tv;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lordedex.hwa.R;
import com.lordedex.hwa.train.TrainClass;

import java.util.List;

/**
 * List adapter that shows each class's name, drawing the row at index selected in red and all
 * others in black.
 */
public class TvTrainClassAdapter extends ArrayAdapter<TrainClass> {
	
	private int resourceId;
	/**
	 * Starts at -1, which no position equals, so no row is red at first.
	 */
	private int selected = -1;

    public TvTrainClassAdapter(Context context, int resource, List<TrainClass> objects) {
        super(context, resource, objects);
        try {
        	resourceId = resource;
        } catch (Exception ex) {
        	Log.e("TvTrainClassAdapter", ex.getMessage(), ex);
        }
    }
    
	public void setSelected(int selected) {
		this.selected = selected;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder viewHolder = null;
        try {
        	
        	TrainClass tc = getItem(position);
            
    		if (convertView == null) {
				view = LayoutInflater.from(getContext()).inflate(resourceId, null);
				viewHolder = new ViewHolder();
				viewHolder.trainClassInfoTv = (TextView)view.findViewById(R.id.trainClassInfoTv);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder)view.getTag();
			}
            
    		viewHolder.trainClassInfoTv.setText(tc.getName());
    		
    		// Black is set explicitly so that a recycled view that was red is reset.
    		if (selected == position) {
    			viewHolder.trainClassInfoTv.setTextColor(Color.RED);
    		} else {
    			viewHolder.trainClassInfoTv.setTextColor(Color.BLACK);
    		}
        
        } catch (Exception ex) {
        	Log.e("TvTrainClassAdapter", ex.getMessage(), ex);
        }
        
        return view;
    }
    
   class ViewHolder {
    	TextView trainClassInfoTv;
    }

}
