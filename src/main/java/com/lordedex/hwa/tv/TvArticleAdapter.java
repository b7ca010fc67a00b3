/*
 * Binds Article objects to grid cells, each with one text label and one icon, and reuses cells
 * through a ViewHolder stored as the view's tag. For each article it picks an icon by typeId. When
 * the article has content, it stores in the holder the file name, URL and last-modified date
 * derived from it with Utils, and TvArticleActivity reads these on tap. clearEx empties the list
 * and the single ImageLoader shared by all cells.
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
import com.lordedex.hwa.base.Article;
import com.lordedex.hwa.util.ImageLoader;
import com.lordedex.hwa.util.Utils;

import java.util.Date;

public class TvArticleAdapter extends ArrayAdapter<Article> {

	private int resourceId;
	private ImageLoader il;

	public TvArticleAdapter(Context context, int textViewResourceId,
			int imgWidth, int imgHeight) {
		super(context, textViewResourceId);

		try {

			this.resourceId = textViewResourceId;

			// One loader serves every cell; clearEx releases it.
			this.il = new ImageLoader(context, imgWidth, imgHeight, false);

		} catch (Exception ex) {
			Log.e("TvArticleAdapter", ex.getMessage(), ex);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		try {

			Article a = getItem(position);

			ViewHolder viewHolder;

			// A new cell is inflated and its holder attached as the tag. A recycled cell reuses
			// the holder already on it.
			if (convertView == null) {
				view = LayoutInflater.from(getContext()).inflate(
						this.resourceId, null);

				viewHolder = new ViewHolder();
				viewHolder.itemText = (TextView) view
						.findViewById(R.id.itemText);
				viewHolder.itemImage = (ImageView) view
						.findViewById(R.id.itemImage);

				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			// These are reset on every bind because a recycled holder may still carry the previous
			// article's file data. Folder items leave them null.
			viewHolder.fileName = null;
			viewHolder.url = null;
			viewHolder.lastModified = null;

			// typeId 0 gets the folder resource, and 2 and 3 get the fixed doc and video icons.
			// Any other value shows the article's own icon from its URL.
			if (a.getTypeId() == 0) {
				viewHolder.itemText.setText(a.getTitle());
				this.il.loadRes(viewHolder.itemImage, "folder");
			} else if (a.getTypeId() == 2) {

				viewHolder.itemText.setText(a.getTitle());

				String content = a.getContent();
				if (!Utils.isEmpty(content)) {
					viewHolder.fileName = Utils.toFileName(content);
					viewHolder.url = Utils.toUrl(content);
					viewHolder.lastModified = a.getLastModified();
				}
				this.il.loadRes(viewHolder.itemImage, "doc");
			} else if(a.getTypeId() == 3) {
				viewHolder.itemText.setText(a.getTitle());

				String content = a.getContent();
				
				if (!Utils.isEmpty(content)) {
					viewHolder.fileName = Utils.toFileName(content);
					viewHolder.url = Utils.toUrl(content);
					viewHolder.lastModified = a.getLastModified();
				}
				this.il.loadRes(viewHolder.itemImage, "video");
			} 
			else {
				viewHolder.itemText.setText(a.getTitle());

				String icon = a.getIcon();

				// Without an icon, the img resource is used. Otherwise the icon is fetched by file
				// name and URL, with the article's date passed along.
				if (Utils.isEmpty(icon)) {
					this.il.loadRes(viewHolder.itemImage, "img");
				} else {
					String iconFileName = Utils.toFileName(icon);
					String iconUrl = Utils.toUrl(icon);

					this.il.loadUrl(viewHolder.itemImage, iconFileName,
							iconUrl, a.getLastModified());
				}

				String content = a.getContent();
				if (!Utils.isEmpty(content)) {
					viewHolder.fileName = Utils.toFileName(content);
					viewHolder.url = Utils.toUrl(content);
					viewHolder.lastModified = a.getLastModified();
				}
			}

		} catch (Exception ex) {
			Log.e("TvArticleAdapter", ex.getMessage(), ex);
		}

		return view;
	}

	public void clearEx() {

		if (this.il != null) {
			this.il.clearEx();
		}

		this.clear();
	}
	
	/**
	 * Per-cell cache of the two views, plus the download details that the list screen passes on to
	 * the detail screen.
	 */
	class ViewHolder {
		TextView itemText;
		ImageView itemImage;

		String fileName;
		String url;
		Date lastModified;
	}
}
