/*
 * Supplies rows for a list of Module entries: getView inflates the constructor's row layout only
 * when no recycled view is given, keeps its text view in a ViewHolder tag, and writes the module's
 * name. setSelected only stores an index, and getView compares it with each row's position to pick
 * red or black.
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
import com.lordedex.hwa.base.Module;

import java.util.List;

/**
 * List adapter that shows each entry's name (content tabs, video controls), drawing the row at
 * index selected in red and all others in black.
 */
public class TvContentTypeAdapter extends ArrayAdapter<Module> {
	
	private int resourceId;
	/**
	 * -1 matches no position, so every row is black until setSelected is called.
	 */
	private int selected = -1;

    public TvContentTypeAdapter(Context context, int resource, List<Module> objects) {
        super(context, resource, objects);
        try {
        	resourceId = resource;
        } catch (Exception ex) {
        	Log.e("TvContentTypeAdapter", ex.getMessage(), ex);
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
        	
        	Module m = getItem(position);
            
    		if (convertView == null) {
				view = LayoutInflater.from(getContext()).inflate(resourceId, null);
				viewHolder = new ViewHolder();
				viewHolder.contentTypeInfoTv = (TextView)view.findViewById(R.id.contentTypeInfoTv);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder)view.getTag();
			}
            
    		viewHolder.contentTypeInfoTv.setText(m.getName());
    		
    		// Both colours are always set because a recycled view may still be red, e.g. with
    		// selected 2, row 2's reused view drawn for row 5 turns back to black.
    		if (selected == position) {
    			viewHolder.contentTypeInfoTv.setTextColor(Color.RED);
    		} else {
    			viewHolder.contentTypeInfoTv.setTextColor(Color.BLACK);
    		}
        
        } catch (Exception ex) {
        	Log.e("TvContentTypeAdapter", ex.getMessage(), ex);
        }
        
        return view;
    }
    
   class ViewHolder {
    	TextView contentTypeInfoTv;
    }

}
