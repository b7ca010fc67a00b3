/*
 * Renders each TrainClass as one TextView row whose text is HTML built by makeHtml in one of three
 * modes: title, summary or detail. getView reuses rows through a ViewHolder kept as the view tag
 * and converts the HTML with Html.fromHtml. makeHtml is static and works with any TrainClass and
 * mode string.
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

public class TrainClassAdapter extends ArrayAdapter<TrainClass> {

	/**
	 * Mode keys; makeHtml treats any value other than TITLE or SUMMARY as DETAIL.
	 */
	public final static String TITLE = "title";
	public final static String SUMMARY = "summary";
	public final static String DETAIL = "detail";
	
	private int resourceId;
	
	private String type;
	

	public TrainClassAdapter(Context context, int resource, List<TrainClass> objects, String type) {
		super(context, resource, objects);
		
		try {
			resourceId = resource;
			
			this.type = type;
		}
		catch (Exception ex) {
			Log.e("TrainClassAdapter", ex.getMessage(), ex);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		
		try {
			TrainClass tc = getItem(position);
			
			if (convertView == null) {
				// Inflating with a null parent drops the item root's layout parameters; the holder
				// is attached once so recycled rows skip findViewById.
				view = LayoutInflater.from(getContext()).inflate(resourceId, null);
				
				ViewHolder viewHolder = new ViewHolder();
				
				viewHolder.trainClassInfo = (TextView)view.findViewById(R.id.trainClassInfo);
				
				view.setTag(viewHolder);
			}
			else {
				view = convertView;
			}

			ViewHolder viewHolder = (ViewHolder)view.getTag(); // 获取ViewHolder实例
			
			String html = makeHtml(tc, type);
			
			viewHolder.trainClassInfo.setText(Html.fromHtml(html));
		} 
		catch (Exception ex) {
			Log.e("TrainClassAdapter", ex.getMessage(), ex);
		}
		
		return view;
	}
	

	public static String makeHtml(TrainClass tc, String type) {
		String ret = "";
		
		try {
			String teacherName = tc.getTeacherName();
			
			// Only teacherName gets a default; other null fields print as "null" through string
			// concatenation.
			if (teacherName == null) teacherName = "";
			
			if (type.equals(TITLE)) {
				// Title mode is plain text joined by spaces; teacher "T", type "A" and name "B"
				// give "T A B".
				ret += teacherName + " " + tc.getTypeName() + " " + tc.getName();
			}
			else if (type.equals(SUMMARY)) {
				// Summary shows the name as a red heading, then course, type, teacher, dates,
				// host, address and state, one per line.
				ret += "<h3><font color='#ff0000'>" + tc.getName() + "</font></h3>" +
						"课程：" + tc.getCourseName() + "<br>" +
						"类型：" + tc.getTypeName() + "<br>" +
						"老师：" + teacherName + "<br>" +
						"开始时间：" + Utils.formatDateTime(tc.getBeginDate()) + "<br>" +
						"结束时间：" + Utils.formatDateTime(tc.getEndDate()) + "<br>" +
						"主办方：" + tc.getHostUserName() + "<br>" +
						"主办地点：" + tc.getHostAddress() + "<br>" +
						"状态：" + tc.getStateName();
			}
			else {
				// Detail adds description, publisher, publish date and the three count fields to
				// the summary lines.
				ret += "<h3><font color='#ff0000'>" + tc.getName() + "</font></h3>" +
						"课程：" + tc.getCourseName() + "<br>" +
						"类型：" + tc.getTypeName() + "<br>" +
						"老师：" + teacherName + "<br>" +
						"描述：" + tc.getDescription() + "<br>" +
						"开始时间：" + Utils.formatDateTime(tc.getBeginDate()) + "<br>" +
						"结束时间：" + Utils.formatDateTime(tc.getEndDate()) + "<br>" +
						"主办方：" + tc.getHostUserName() + "<br>" +
						"主办地点：" + tc.getHostAddress() + "<br>" +
						"发布者：" + tc.getPublishUserName() + "<br>" +
						"发布日期：" + Utils.formatDateTime(tc.getPublishDate()) + "<br>" +
						"作业最少批改次数：" + tc.getLeastCorrectCount() + "<br>" +
						"奖励卡兑换张数：" + tc.getRewardCardExchangeCount() + "<br>" + 
						"学生最大数：" + tc.getStudentMaxCount() + "<br>" + 
						"状态：" + tc.getStateName();
			}
		} 
		catch (Exception ex) {
			Log.e("TrainClassAdapter", ex.getMessage(), ex);
		}
		
		// Returns "" or the text built so far if a getter or the mode comparison throws, for
		// example when type is null.
		return ret;
	}
	
	public class ViewHolder {
		TextView trainClassInfo;
	}
	

}
