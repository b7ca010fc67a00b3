/*
 * Renders each work item as a grid cell with an HTML caption and a thumbnail. Caption color and
 * wording depend on the state id and comments, while the image comes from corrected content, then
 * submitted content, then a bundled placeholder, all through one ImageLoader built per adapter at
 * the caller's size. clearEx releases the loader's cache and empties the list; the owning activity
 * calls it when destroyed.
 */
package com.lordedex.hwa.train;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.hwa.R;
import com.lordedex.hwa.util.ImageLoader;
import com.lordedex.hwa.util.Utils;

import java.util.List;

/**
 * 课次作业列表适配器
 * 
 */
public class TrainWorkAdapter extends ArrayAdapter<TrainClassWork> {
  private int resourceId;
  private ImageLoader il;

  public TrainWorkAdapter(Context context, int textViewResourceId, List<TrainClassWork> objects, int width, int height) {
    super(context, textViewResourceId, objects);
    try {
      resourceId = textViewResourceId;
      // The loader is sized with the width and height given by the caller, e.g. 80 by 80 from
      // TrainWorkActivity.
      il = new ImageLoader(context, width, height, false);
    } catch (Exception ex) {
      Log.e("TrainWorkAdapter", ex.getMessage(), ex);
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = null;
    try {
      TrainClassWork item = getItem(position); // 获取当前作业实例
      ViewHolder viewHolder = null;
      if (convertView == null) {
        view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        viewHolder = new ViewHolder();
        viewHolder.itemText = (TextView) view.findViewById(R.id.itemText);
        viewHolder.itemImage = (ImageView) view.findViewById(R.id.itemImage);
        view.setTag(viewHolder);
      } else {
        view = convertView;
        viewHolder = (ViewHolder) view.getTag();
      }
      
      // 显示名称及状态，颜色按状态区分
      String html = "课次" + item.getLessonOrder() + "的作业";
      html += "（";
      // State 3 and state 2 each get their own font color, and every other state shares a third.
      if (item.getStateId() == 3) {
        html += "<font color='#ff0000'>";
      }else if (item.getStateId() == 2) {
        html += "<font color='#00ae00'>";
      }else {
        html += "<font color='#000000'>";
      }
      String cmts = item.getComments();
      // A state-3 item with non-empty comments shows 已批注 instead of its state name.
      if (item.getStateId() == 3 && !Utils.isEmpty(cmts)) {
        html += "已批注";
      }else {
        html += item.getStateName();
      }
      html += "</font>）";
      viewHolder.itemText.setText(Html.fromHtml(html));
      
      // Corrected content wins over the submitted work content, so an uncorrected item shows the
      // student's own image.
      String content = item.getCorrectContent();
      if(Utils.isEmpty(content)) {
        content = item.getWorkContent();
      }
      if(!Utils.isEmpty(content)) {
        // File name and url are derived from the same content string and passed with the
        // last-modified date to the loader.
        viewHolder.fileName = Utils.toFileName(content);
        viewHolder.url = Utils.toUrl(content);
        il.loadUrl(viewHolder.itemImage, viewHolder.fileName, viewHolder.url, item.getLastModified());
      }else{ // 加载本地资源
        // With no content at all the cell shows the bundled upload_file resource.
        il.loadRes(viewHolder.itemImage, "upload_file");
      }
    } catch (Exception ex) {
      Log.e("TrainWorkAdapter", ex.getMessage(), ex);
    }
    return view;
  }

  /**
   * 清理缓存
   */
  public void clearEx() {
    try {
      // il stays null if constructing the loader failed, so only the list is cleared then.
      if (il != null) {
        il.clearEx();
      }
      clear();
    } catch (Exception ex) {
      Log.e("TrainWorkAdapter", ex.getMessage(), ex);
    }
  }

  class ViewHolder {
    ImageView itemImage;
    TextView itemText;
    String fileName, url;
  }
}
