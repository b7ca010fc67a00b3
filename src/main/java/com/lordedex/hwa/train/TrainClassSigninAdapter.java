/*
 * Builds list rows for sign-in records, each showing a lesson's class name, lesson order, class
 * time and lesson state, plus the sign-in state and time once the record has been saved. getView
 * reuses recycled rows through a ViewHolder, fills the text from makeHtml and shows three state
 * buttons only for unsaved records the user can still sign. The buttons report clicks to the
 * adapter's context, which must implement View.OnClickListener, or the cast throws and the error
 * is only logged.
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

public class TrainClassSigninAdapter extends ArrayAdapter<TrainClassSignin>{
	private int resourceId;

	public TrainClassSigninAdapter(Context context, int resource, List<TrainClassSignin> objects) {
		super(context, resource, objects);
		try{
			resourceId = resource;
		}catch(Exception ex){
			Log.e("TrainClassSigninAdapter", ex.getMessage(), ex);
		}
	}
	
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
			// Inflates a new row only when no recycled view is passed in, and keeps the holder as
			// the view's tag so the else branch can read it back.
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
			// An id of 0 with canSignin 1 shows the buttons, each tagged with this record so the
			// click handler can tell which one was tapped. Every other record hides them, which
			// also clears buttons left over on a recycled row.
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
	 * Returns an HTML block whose labels read lesson order, class time and lesson state, and adds
	 * the sign-in state and sign-in time when the record's id is not 0. Each branch builds the
	 * whole string in one expression, so if a formatter throws, nothing is assigned and an empty
	 * string is returned.
	 */
	public static String makeHtml(TrainClassSignin tcs) {
		String html = "";
		try {
			if (tcs.getId() == 0) {
				html = "<h3><font color='#ff0000' face='楷体'>" + tcs.getClassName() + "</font></h3>课次：" + tcs.getLessonOrder() + "<br>上课时间："
						+ Utils.formatDateTime2(tcs.getBeginTime(), tcs.getEndTime()) + "<br>课次状态：" + tcs.getLessonStateName();
			} else {
				html = "<h3><font color='#ff0000' face='楷体'>" + tcs.getClassName() + "</font></h3>课次：" + tcs.getLessonOrder() + "<br>上课时间："
						+ Utils.formatDateTime2(tcs.getBeginTime(), tcs.getEndTime()) + "<br>课次状态：" + tcs.getLessonStateName() 
						+ "<br>签到状态：" + tcs.getStateName() 
						+ "<br>签到时间："
						+ Utils.formatDateTime(tcs.getSigninTime());
			}
		} catch (Exception ex) {
			Log.e("TrainClassSigninAdapter", ex.getMessage(), ex);
		}
		return html;
	}

}
