/*
 * Turns each UserContact into a list row showing its type name in bold followed by its URI, next
 * to a delete button. Rows are recycled through a ViewHolder kept as the row's tag. The text and
 * the button each carry the row's contact as their own tag and send clicks to the hosting context,
 * which must implement View.OnClickListener.
 */
package com.lordedex.hwa.user;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lordedex.hwa.R;

import java.util.List;

public class UserContactAdapter extends ArrayAdapter<UserContact> {
    private int resourceId;

    public UserContactAdapter(Context context, int resource, List<UserContact> objects) {
        super(context, resource, objects);
        try {
            resourceId = resource;
        }
        catch (Exception ex)
        {
            Log.e("UserContactAdapter", ex.getMessage(), ex);
        }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view=null;
        try {
            UserContact item = getItem(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                // A new row is inflated only when there is no recycled view to reuse.
                view = LayoutInflater.from(getContext()).inflate(resourceId, null);
                viewHolder = new ViewHolder();
                viewHolder.tvContactInfo = (TextView) view.findViewById(R.id.tvRelationInfo);
                viewHolder.btnDel = (Button) view.findViewById(R.id.btnDel);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            String html="<b>"+item.getTypeName()+"：</b>"+item.getUri();
            viewHolder.tvContactInfo.setText(Html.fromHtml(html));
            viewHolder.tvContactInfo.setOnClickListener((View.OnClickListener)getContext());
            // Tags and listeners are set on every call, because a recycled row may have shown a
            // different contact before.
            viewHolder.tvContactInfo.setTag(item);
            viewHolder.btnDel.setOnClickListener((View.OnClickListener)getContext());
            viewHolder.btnDel.setTag(item);
        }
        catch (Exception ex)
        {
            Log.e("UserContactAdapter", ex.getMessage(), ex);
        }
        return view;
    }

    class ViewHolder {
        TextView tvContactInfo;
        Button btnDel;
    }
}
