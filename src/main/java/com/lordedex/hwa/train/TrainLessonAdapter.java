/*
 * Turns each lesson into one HTML-formatted text row for the lesson list, reusing row views
 * through a ViewHolder stored in each view's tag.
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

/**
 * 课次列表适配器
 */
public class TrainLessonAdapter extends ArrayAdapter<TrainClassLesson> {
  private int resourceId;

  public TrainLessonAdapter(Context context, int textViewResourceId, List<TrainClassLesson> objects) {
    super(context, textViewResourceId, objects);
    try {
      // Kept so getView can inflate the same row layout that was given to the superclass.
      resourceId = textViewResourceId;
    } catch (Exception ex) {
      Log.e("TrainLessonAdapter", ex.getMessage(), ex);
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = null;
    try {
      TrainClassLesson tcl = getItem(position); // 获取当前课次实例
      ViewHolder viewHolder = null;
      // A new row is inflated and its TextView cached in the tag; recycled rows take the holder
      // back, so findViewById runs once per row view.
      if (convertView == null) {
        view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        viewHolder = new ViewHolder();
        viewHolder.trainLessonInfo = (TextView) view.findViewById(R.id.trainLessonInfo);
        view.setTag(viewHolder);
      } else {
        view = convertView;
        viewHolder = (ViewHolder) view.getTag();
      }
      
      // 格式化显示内容
      String html = "<b>课次" + tcl.getLessonOrder() + "：</b>";
      html += Utils.formatDateTime2(tcl.getBeginTime(), tcl.getEndTime()) + "，" + tcl.getStateName();
      // The pending-correction count is appended only when above zero, e.g. a count of 2 adds the
      // text 2个待批改 after the state name.
      if (tcl.getWorkCount() > 0) {
        html += "&nbsp;（<font color='#00ae00'>" + tcl.getWorkCount() + "个待批改</font>）";
      }
      viewHolder.trainLessonInfo.setText(Html.fromHtml(html));
    } catch (Exception ex) {
      Log.e("TrainLearnLessonAdapter", ex.getMessage(), ex);
    }
    return view;
  }

  class ViewHolder {
    TextView trainLessonInfo;
  }
}
