/*
 * Fills a list with one row per module, showing the module's name and an icon that the image
 * loader loads from the module's action string. Rows are reused through a view holder kept in each
 * row's tag. clearEx empties the image loader as well as the items.
 */
package com.lordedex.hwa;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.hwa.base.Module;
import com.lordedex.hwa.util.ImageLoader;
import com.lordedex.hwa.util.Utils;

public class ModuleAdapter extends ArrayAdapter<Module> {
	private int resourceId;
	private ImageLoader imageLoader;
	
	public ModuleAdapter(Context context, int resource, int rw, int rh) {
		super(context, resource);
		try {
			resourceId = resource;
			// rw and rh are passed unchanged to the image loader.
			imageLoader = new ImageLoader(context, rw, rh, false);
		}
		catch (Exception ex) {
			Log.e("ModuleAdapter", ex.getMessage(), ex);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		try {
			Module module = getItem(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				// A new row is inflated only when no recycled view is offered; its child views are
				// looked up once and kept in the holder.
				view = LayoutInflater.from(getContext()).inflate(resourceId, null);
				viewHolder = new ViewHolder();
				viewHolder.moduleImage = (ImageView) view.findViewById(R.id.module_image);
				viewHolder.moduleName = (TextView) view.findViewById(R.id.module_name);
				view.setTag(viewHolder);
			}
			else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.moduleName.setText(module.getName());
			String action = module.getAction();
			// The old image is cleared first so a reused row does not keep the previous module's
			// icon while the new one loads or when the module has no action.
			viewHolder.moduleImage.setImageDrawable(null);
			if (!Utils.isEmpty(action)) {
				imageLoader.loadRes(viewHolder.moduleImage, action);
			}
		}
		catch (Exception ex) {
			Log.e("ModuleAdapter", ex.getMessage(), ex);
		}
		return view;
	}
	
	/**
	 * Clears the image loader along with the adapter's items; MainActivity calls this before
	 * refilling the list and in onDestroy.
	 */
	public void clearEx() {
		try {
			if (imageLoader != null) imageLoader.clearEx();
			clear();
		}
		catch (Exception ex) {
			Log.e("ModuleAdapter", ex.getMessage(), ex);
		}
	}
	
	class ViewHolder {
		ImageView moduleImage;
		TextView moduleName;
	}
}
