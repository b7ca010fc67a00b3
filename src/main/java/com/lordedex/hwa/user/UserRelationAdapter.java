/*
 * Renders each UserRelation as a bold type name followed by name and phone, with a delete button
 * beside it. Rows are recycled through a ViewHolder kept in the view tag. Both the text and the
 * button carry the item as their tag and use the hosting context as click listener, so that
 * context must implement View.OnClickListener.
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

public class UserRelationAdapter extends ArrayAdapter<UserRelation> {
    /**
     * Layout id inflated for each new row.
     */
    private int resourceId;

    class ViewHolder {
        TextView tvRelationInfo;

        Button btnDel;
    }

    public UserRelationAdapter(Context context, int resource, List<UserRelation> objects) {
        super(context, resource, objects);
        try {
            resourceId = resource;
        } catch (Exception ex) {
            Log.e("UserRelationAdapter", ex.getMessage(), ex);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        try {
            UserRelation item = getItem(position);
            ViewHolder viewHolder;

            // Reusing convertView skips inflation and view lookup; the holder in its tag already
            // points at the child views.
            if (convertView == null) {
                view = LayoutInflater.from(this.getContext()).inflate(resourceId, null);
                viewHolder = new ViewHolder();
                viewHolder.tvRelationInfo = (TextView) view.findViewById(R.id.tvRelationInfo);

                viewHolder.btnDel = (Button) view.findViewById(R.id.btnDel);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }

            String html = "<b>" + item.getTypeName() + "：</b>" + item.getName() + " " + item.getPhone();
            viewHolder.tvRelationInfo.setText(Html.fromHtml(html));
            // Listener and tag are set on every bind because a recycled view may have shown
            // another item before.
            viewHolder.tvRelationInfo.setOnClickListener((View.OnClickListener) this.getContext());
            viewHolder.tvRelationInfo.setTag(item);

            viewHolder.btnDel.setOnClickListener((View.OnClickListener) this.getContext());
            viewHolder.btnDel.setTag(item);
        } catch (Exception ex) {
            Log.e("UserRelationAdapter", ex.getMessage(), ex);
        }
        return view;
    }
}
