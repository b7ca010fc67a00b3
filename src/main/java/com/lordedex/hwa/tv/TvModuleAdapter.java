/*
 * Feeds the TV module grid, where each cell shows only an image chosen by the module's action and
 * loaded through ImageLoader at the width and height given to the constructor. Cells are recycled
 * with a view holder, and clearEx empties the loader along with the items.
 */
package com.lordedex.hwa.tv;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.lordedex.hwa.R;
import com.lordedex.hwa.util.ImageLoader;
import com.lordedex.hwa.util.Utils;

public class TvModuleAdapter extends ArrayAdapter<com.lordedex.hwa.base.Module> {
    private int resourceId;
    private ImageLoader il;

    public TvModuleAdapter(Context context, int resource, int width, int height) {
        super(context, resource);
        try {
            this.resourceId = resource;
            il = new ImageLoader(context, width, height, false);
        } catch (Exception ex) {
            Log.e("TvModuleAdapter", ex.getMessage(), ex);
        }
    }

    /**
     * Reuses convertView when given. The image is blanked before loading, so a recycled cell never
     * keeps the previous module's picture, and a module with no action stays blank. If anything
     * throws, the view built so far, possibly null, is returned.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        try {
            com.lordedex.hwa.base.Module module = getItem(position);

            ViewHolder viewHolder;

            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(resourceId, null);
                viewHolder = new ViewHolder();
                viewHolder.moduleImage = (ImageView) view.findViewById(R.id.module_image);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }

            String action = module.getAction();

            viewHolder.moduleImage.setImageDrawable(null);
            if (!Utils.isEmpty(action)) {
                il.loadRes(viewHolder.moduleImage, action);
            }
        } catch (Exception ex) {
            Log.e("TvModuleAdapter", ex.getMessage(), ex);
        }

        return view;
    }

    /**
     * Clears the image loader, then the items; the activity calls this before refilling the grid
     * and when it is destroyed.
     */
    public void clearEx() {
        try {
            if (il != null) {
                il.clearEx();
            }

            clear();
        } catch (Exception ex) {
            Log.e("TvModuleAdapter", ex.getMessage(), ex);
        }
    }

    /**
     * Caches the cell's image view in the view's tag so recycled cells skip findViewById.
     */
    class ViewHolder {
        ImageView moduleImage;
    }

}
