/*
 * Builds the rows of the lesson roll in TrainClassLookActivity. Each row shows one student's
 * sign-in record as HTML text and, while that student can still be marked, three state buttons.
 * getView reuses recycled row views through a ViewHolder and calls makeHtml for the text, and the
 * buttons report clicks to the adapter's context, which must implement View.OnClickListener.
 */
package com.lordedex.hwa.train;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordedex.hwa.R;
import com.lordedex.hwa.util.Utils;

import java.util.List;

public class TrainClassLookAdapter extends ArrayAdapter<TrainClassSignin>{
	private int resourceId;

	public TrainClassLookAdapter(Context context, int resource,
			List<TrainClassSignin> objects) {
		super(context, resource, objects);
		try{
			resourceId = resource;
		}catch(Exception ex){
			Log.e("TrainClassLookAdapter", ex.getMessage(), ex);
		}
	}
	
	/**
	 * Caches the row's child views so that a recycled row skips the findViewById calls.
	 */
	class ViewHolder{
		TextView trainClassSigninInfo;
		LinearLayout trainClassSigninOperate;
		Button btnSigninPresent;
		Button btnSigninAskLeave;
		Button btnSigninAbsent;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		try{
			TrainClassSignin tcs = getItem(position);
			ViewHolder viewHolder = null;
			// A null convertView means no recycled row is available, so the layout is inflated and
			// its holder is stored as the view's tag.
			if (convertView == null){
				view = LayoutInflater.from(getContext()).inflate(resourceId, null);
				viewHolder = new ViewHolder();
				viewHolder.trainClassSigninInfo = (TextView) view.findViewById(R.id.trainClassSigninInfo);
				viewHolder.trainClassSigninOperate = (LinearLayout) view.findViewById(R.id.trainClassSigninOperate);
				viewHolder.btnSigninPresent = (Button) view.findViewById(R.id.btnSigninPresent);
				viewHolder.btnSigninAskLeave = (Button) view.findViewById(R.id.btnSigninAskLeave);
				viewHolder.btnSigninAbsent = (Button) view.findViewById(R.id.btnSigninAbsent);
				view.setTag(viewHolder);
			} else{
				view = convertView;
				viewHolder = (ViewHolder)view.getTag();
			}
			
			String html = makeHtml(tcs);
			viewHolder.trainClassSigninInfo.setText(Html.fromHtml(html));
			// The buttons show only for a record with no saved id and canSignin 1. Each button
			// gets the record as a tag so the click handler knows which student was tapped, and
			// GONE clears buttons left over on a recycled row.
			if (tcs.getId() == 0 && tcs.getCanSignin() == 1){
				viewHolder.trainClassSigninOperate.setVisibility(View.VISIBLE);
				viewHolder.btnSigninPresent.setTag(tcs);
				viewHolder.btnSigninAskLeave.setTag(tcs);
				viewHolder.btnSigninAbsent.setTag(tcs);
				viewHolder.btnSigninPresent.setOnClickListener((View.OnClickListener) getContext());
				viewHolder.btnSigninAskLeave.setOnClickListener((View.OnClickListener) getContext());
				viewHolder.btnSigninAbsent.setOnClickListener((View.OnClickListener) getContext());
			} else{
				viewHolder.trainClassSigninOperate.setVisibility(View.GONE);
			}
		}catch(Exception ex){
			Log.e("TrainClassSigninAdapter", ex.getMessage(), ex);
		}
		return view;
	}
	
	/**
	 * An id of 0 means no sign-in yet, so only the name appears. Otherwise the state name gets one
	 * color for state 1, another for state 2 and a third for any other value, and the time is
	 * added when present. For example, stateId 2 with no time gives the name, a space and the
	 * colored state name inside the outer font tag. If a step throws, the text built so far is
	 * returned.
	 */
	public static String makeHtml(TrainClassSignin tcs){
		String html = "";
		try{
			if (tcs.getId() == 0){
				html = "<font size='16'>"
						+ tcs.getStudentName()
						+ "</font>";
			} else{
				String clr = "";
				if (tcs.getStateId() == 1){
					clr = "#22B14C";
				} else if (tcs.getStateId() == 2){
					clr = "#FFC90E";
				} else{
					clr = "#FF0000";
				}
				html += "<font size='16'>"
						+ tcs.getStudentName()
						+ "&nbsp;<font color='" + clr + "'>"
						+ tcs.getStateName()
						+ "</font>";
				if (tcs.getSigninTime() != null){
					html += "&nbsp;" + Utils.formatTime(tcs.getSigninTime());					
				}
				html += "</font>";
				
			}
		}catch(Exception ex){
			Log.e("TrainClassLookAdapter", ex.getMessage(), ex);
		}
		return html;
	}

}
