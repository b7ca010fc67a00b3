/*
 * Binds one lesson content item to each grid cell, for whichever of four content types the list
 * holds. It picks the thumbnail and records the file name and URL that the activity later reads
 * from the row's holder. Each bind first clears those two fields and shows the "img" resource,
 * then branches on the item's runtime class. Textbooks and copybooks load their remote image,
 * videos show the "video" resource, and datums load the remote image only for type 1 and show
 * "doc" otherwise. One ImageLoader sized to the requested width and height serves every row, and
 * clearEx releases it together with the list.
 */
package com.lordedex.hwa.train;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.hwa.R;
import com.lordedex.hwa.util.ImageLoader;
import com.lordedex.hwa.util.Utils;

public class TrainLearnLessonContentAdapter<T> extends ArrayAdapter<T> {

	private int resourceId;
	private ImageLoader il;

	public TrainLearnLessonContentAdapter(Context context, int resource,
			int width, int height) {
		// No backing list is given here; rows arrive later through addAll.
		super(context, resource);
		try {
			resourceId = resource;
			il = new ImageLoader(context, width, height, false);
		} catch (Exception ex) {
			Log.e("TrainLearnLessonContentAdapter", ex.getMessage(), ex);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		try {
			T t = getItem(position);
			ViewHolder vhr;
			if (convertView == null) {
				view = LayoutInflater.from(getContext()).inflate(resourceId,
						null);
				vhr = new ViewHolder();
				vhr.itemText = (TextView) view
						.findViewById(R.id.lessonContentItemText);
				vhr.itemImage = (ImageView) view
						.findViewById(R.id.lessonContentItemImage);
				view.setTag(vhr);
			} else {
				view = convertView;
				vhr = (ViewHolder) view.getTag();
			}
			// A recycled holder still carries the previous row's values; without this reset, a row
			// with empty content would open the earlier row's file.
			vhr.fileName = null;
			vhr.url = null;
			// Placeholder shown first; the branches below may replace it with a remote image or
			// another resource.
			il.loadRes(vhr.itemImage, "img");
			if (t instanceof TrainLessonTextbook) {
				TrainLessonTextbook textbook = (TrainLessonTextbook) t;
				vhr.itemText.setText(textbook.getTextbookName() + " " + textbook.getPage());
				String content = textbook.getContent();
				if (!Utils.isEmpty(content)) {
					vhr.fileName = Utils.toFileName(content);
					vhr.url = Utils.toUrl(content);
					il.loadUrl(vhr.itemImage, vhr.fileName, vhr.url, textbook.getLastModified());
				}
			} else if (t instanceof TrainLessonCopybook) {
				TrainLessonCopybook copybook = (TrainLessonCopybook) t;
				vhr.itemText.setText(copybook.getCopybookName() + " " + copybook.getPage());
				String content = copybook.getMediumChar();
				if (!Utils.isEmpty(content)) {
					vhr.fileName = Utils.toFileName(content);
					vhr.url = Utils.toUrl(content);
					il.loadUrl(vhr.itemImage, vhr.fileName, vhr.url, copybook.getLastModified());
				}
			} else if (t instanceof TrainLessonVideo) {
				TrainLessonVideo video = (TrainLessonVideo) t;
				vhr.itemText.setText(video.getVideoName() + " " + video.getCharactor());
				String content = video.getContent();
				// Videos never load a remote thumbnail; fileName and url only tell the player
				// where to store and fetch the video.
				il.loadRes(vhr.itemImage, "video");
				if (!Utils.isEmpty(content)) {
					vhr.fileName = Utils.toFileName(content);
					vhr.url = Utils.toUrl(content);
				}
			} else if (t instanceof TrainClassDatum) {
				TrainClassDatum datum = (TrainClassDatum) t;
				vhr.itemText.setText(datum.getName() + " " + datum.getTypeName());
				String content = datum.getContent();
				// Type 1 is handled as an image and gets a loaded thumbnail below; every other
				// type keeps the "doc" resource.
				if (datum.getTypeId() != 1) {
					il.loadRes(vhr.itemImage, "doc");
				}
				if (!Utils.isEmpty(content)) {
					vhr.fileName = Utils.toFileName(content);
					vhr.url = Utils.toUrl(content);
					if (datum.getTypeId() == 1) {
						il.loadUrl(vhr.itemImage, vhr.fileName, vhr.url, datum.getLastModified());
					}
				}
			}
		} catch (Exception ex) {
			Log.e("TrainLearnLessonContentAdapter", ex.getMessage(), ex);
		}
		return view;
	}

	/**
	 * Releases the image loader before emptying the list; the activity calls this before each
	 * refill and in onDestroy.
	 */
	public void clearEx() {
		try {
			if (il != null) {
				il.clearEx();
			}
			clear();
		} catch (Exception ex) {
			Log.e("TrainLearnLessonContentAdapter", ex.getMessage(), ex);
		}
	}

	/**
	 * fileName and url are read back by the activity's click listener through view.getTag, so they
	 * must be set during binding.
	 */
	class ViewHolder {
		TextView itemText;
		ImageView itemImage;
		String fileName;
		String url;
	}
}
