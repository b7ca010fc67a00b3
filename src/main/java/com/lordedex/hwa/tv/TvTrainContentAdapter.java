/*
 * Renders the four kinds of lesson content as grid cells with a label and a thumbnail or icon.
 * getView picks the label and file field by the item's runtime class and derives a local file name
 * and url from the file field with Utils. It stores the file name, url and lastModified in the
 * row's ViewHolder for the activity's click handler. clearEx empties both the ImageLoader and the
 * item list.
 */
package com.lordedex.hwa.tv;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.hwa.R;
import com.lordedex.hwa.train.TrainClassDatum;
import com.lordedex.hwa.train.TrainLessonCopybook;
import com.lordedex.hwa.train.TrainLessonTextbook;
import com.lordedex.hwa.train.TrainLessonVideo;
import com.lordedex.hwa.util.ImageLoader;
import com.lordedex.hwa.util.Utils;

import java.util.Date;

public class TvTrainContentAdapter<T> extends ArrayAdapter<T> {
	private int resourceId;
	private ImageLoader il;

	/**
	 * Uses the ArrayAdapter constructor without a list, so the adapter starts empty and items
	 * arrive through addAll; width and height size the ImageLoader's thumbnails.
	 */
	public TvTrainContentAdapter(Context context, int textViewResourceId, int width, int height) {
		super(context, textViewResourceId);
		
		try {
			resourceId = textViewResourceId;
			il = new ImageLoader(context, width, height, false);
		}
		catch(Exception ex) {
			Log.e("TvTrainContentAdapter", ex.getMessage(), ex);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
        try {
	    	T t = getItem(position);
	    	ViewHolder vhr;
	    	
	        if (convertView == null) {
	            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
	            vhr = new ViewHolder();
	            
	            vhr.itemText = (TextView) view.findViewById(R.id.lessonContentItemText);
	            vhr.itemImage = (ImageView) view.findViewById(R.id.lessonContentItemImage);
	            
	            view.setTag(vhr);
	        }
	        else {
	            view = convertView;
	            vhr = (ViewHolder) view.getTag();
	        }
	        // Views are recycled, so the previous row's file data and image are cleared first;
	        // otherwise a row without content would keep the old values and a click would open the
	        // wrong file.
	        vhr.fileName = null;
	        vhr.url = null;
	        vhr.lastModified = null;
	        vhr.itemImage.setImageDrawable(null);
	        
	        // Each item class has its own label and file fields; fileName, url and lastModified
	        // are filled only when that file field is non-empty.
	        if (t instanceof TrainLessonTextbook) {
	        	TrainLessonTextbook tBook = (TrainLessonTextbook) t;
	            vhr.itemText.setText(tBook.getPage());
	            
	            String content = tBook.getContent();
	            
	            if (!Utils.isEmpty(content)) {
	            	vhr.fileName = Utils.toFileName(content);
	            	vhr.url = Utils.toUrl(content);
	            	vhr.lastModified = tBook.getLastModified();
	            	
		            il.loadUrl(vhr.itemImage, vhr.fileName, vhr.url, tBook.getLastModified());
	            }
	        }
	        else if (t instanceof TrainLessonCopybook) {
	        	TrainLessonCopybook cBook = (TrainLessonCopybook) t;
	            vhr.itemText.setText(cBook.getCharactor());
	            
	            String content = cBook.getMediumChar();
	            
	            if (!Utils.isEmpty(content)) {
	            	vhr.fileName = Utils.toFileName(content);
	            	vhr.url = Utils.toUrl(content);
	            	vhr.lastModified = cBook.getLastModified();
	            	
		            il.loadUrl(vhr.itemImage, vhr.fileName, vhr.url, cBook.getLastModified());
	            }
	        }
	        else if (t instanceof TrainLessonVideo) {
	        	TrainLessonVideo video = (TrainLessonVideo) t;
	        	vhr.itemText.setText(video.getCharactor());
	        	
	            String content = video.getContent();
	            
	            if (!Utils.isEmpty(content)) {
	            	vhr.fileName = Utils.toFileName(content);
	            	vhr.url = Utils.toUrl(content);
	            	vhr.lastModified = video.getLastModified();
	            }
	            // Videos get the "video" resource icon even when their content is empty.
	            il.loadRes(vhr.itemImage, "video");
	        }
	        else if (t instanceof TrainClassDatum) {
	        	TrainClassDatum datum = (TrainClassDatum) t;
	        	vhr.itemText.setText(datum.getName());
	        	
	            String content = datum.getContent();
	            
	            if (!Utils.isEmpty(content)) {
	            	vhr.fileName = Utils.toFileName(content);
	            	vhr.url = Utils.toUrl(content);
	            	vhr.lastModified = datum.getLastModified();
	            	
	            	// typeId picks the thumbnail: 1 loads the file itself, 3 shows the video icon
	            	// and any other value the doc icon, matching how the activity opens each type.
	            	if (datum.getTypeId() == 1) {
	            		il.loadUrl(vhr.itemImage, vhr.fileName, vhr.url, datum.getLastModified());
	            	}
	            	else if (datum.getTypeId() == 3) {
	            		il.loadRes(vhr.itemImage, "video");
	            	}
	            	else {
	            		il.loadRes(vhr.itemImage, "doc");
	            	}
	            }
	        }
        }
        catch(Exception ex) {
            Log.e("TvTrainContentAdapter", ex.getMessage(), ex);
        }
        
        return view;
	}
    
    /**
     * Clears the image loader, then removes all items; il is null when creating the ImageLoader in
     * the constructor threw.
     */
    public void clearEx() {
    	try {
            if (il != null) {
                il.clearEx();
            }

            clear();
		}
		catch(Exception ex) {
			Log.e("TvTrainContentAdapter", ex.getMessage(), ex);
		}
    }
	
	/**
	 * Set as each row's tag; besides the two views it carries the current item's file name, url
	 * and lastModified, which TvTrainContentActivity reads back on click.
	 */
	class ViewHolder {
        TextView itemText;
        ImageView itemImage;
        String fileName;
        String url;
        Date lastModified;
    }
}
