/*
 * Renders each TrainClassSignin in a list row as one block of HTML-formatted text. getView reuses
 * recycled rows through a ViewHolder kept in the view's tag, builds the markup with makeHtml and
 * shows it through Html.fromHtml. makeHtml picks one of two layouts by the record's id. An id of
 * zero gets a fixed red status label in place of the state name and sign-in time, which every
 * other id shows.
 */
package com.lordedex.hwa.train;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lordedex.hwa.R;
import com.lordedex.hwa.util.Utils;

import java.util.List;

public class TrainLearnLessonAdapter extends ArrayAdapter<TrainClassSignin> {
	private int resourceId;

	public TrainLearnLessonAdapter(Context context, int resource,
			List<TrainClassSignin> objects) {
		super(context, resource, objects);
		try {
			resourceId = resource;
		} catch (Exception ex) {
			Log.e("TrainLearnLessonAdapter", ex.getMessage(), ex);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Stays null only if an exception is thrown before a row is inflated or reused; that null
		// is what gets returned.
		View view = null;
		try {
			TrainClassSignin tcs = getItem(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				view = LayoutInflater.from(getContext()).inflate(resourceId,
						null);
				viewHolder = new ViewHolder();
				viewHolder.trainClassSigninInfo = (TextView) view
						.findViewById(R.id.trainClassSigninInfo);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			// If makeHtml fails, it returns the empty string, so the row shows blank text and
			// keeps its holder.
			String html = makeHtml(tcs);
			viewHolder.trainClassSigninInfo.setText(Html.fromHtml(html));
		} catch (Exception ex) {
			Log.e("TrainLearnLessonAdapter", ex.getMessage(), ex);
		}
		return view;
	}

	/**
	 * Returns the empty string when tcs is null or any getter or formatter throws, because the
	 * exception is caught and logged instead of passed on.
	 */
	public static String makeHtml(TrainClassSignin tcs) {
		String html = "";
		try {
			if (tcs.getId() == 0) {
				html = "<h3><font color='#ff0000' face='楷体'>"
						+ tcs.getClassName() + "</font></h3>课次："
						+ tcs.getLessonOrder()
						+ "<br>上课时间："
						+ Utils.formatDateTime2(tcs.getBeginTime(),
								tcs.getEndTime()) + "<br>课次状态："
						+ tcs.getLessonStateName() + "<br>签到状态：<font color='#ff0000' face='楷体'>未签到</font>";
			} else {
				html = "<h3><font color='#ff0000' face='楷体'>"
						+ tcs.getClassName() + "</font></h3>课次："
						+ tcs.getLessonOrder()
						+ "<br>上课时间："
						+ Utils.formatDateTime2(tcs.getBeginTime(),
								tcs.getEndTime()) + "<br>课次状态："
						+ tcs.getLessonStateName() + "<br>签到状态："
						+ tcs.getStateName() + "<br>签到时间："
						+ Utils.formatDateTime(tcs.getSigninTime());
			}
		} catch (Exception ex) {
			Log.e("TrainLearnLessonAdapter", ex.getMessage(), ex);
		}
		return html;
	}

	class ViewHolder {
		TextView trainClassSigninInfo;
	}

}
