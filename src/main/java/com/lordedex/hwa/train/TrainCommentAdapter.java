/*
 * Turns each TrainClassComment into a row with a text and a delete button, reusing recycled rows
 * through a ViewHolder kept in the row tag. Both views get the item as their tag and the hosting
 * context as click listener. The context must therefore implement View.OnClickListener, and its
 * handler reads the comment back from the tag.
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
import android.widget.TextView;

import com.lordedex.hwa.R;
import com.lordedex.hwa.util.Utils;

import java.util.List;

public class TrainCommentAdapter extends ArrayAdapter<TrainClassComment> {

	/**
	 * Layout inflated for each new row; it must contain tvCommentInfo and btnDel.
	 */
	private int resourceId; 
	
	public TrainCommentAdapter(Context context, int resource, List<TrainClassComment> objects) {
        super(context, resource, objects);
        try {
        	resourceId = resource;
        } catch(Exception ex) {
			Log.e("TrainCommentAdapter", ex.getMessage(), ex);
        }
    }  
	
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {
    	View view = null;
        try {
        	//注意position代表的是每行数据的位置，而不是选中项
        	TrainClassComment item = getItem(position); // 获取当前项的实例  
        	
        	ViewHolder viewHolder;
        	//如果view为null，表示是第一次创建view，就要根据布局生成不同的view
        	if (convertView == null) {  
        		view = LayoutInflater.from(getContext()).inflate(resourceId, null);  
        		viewHolder = new ViewHolder();
        		viewHolder.tvCommentInfo = (TextView)view.findViewById(R.id.tvCommentInfo);
        		viewHolder.btnDel = (Button)view.findViewById(R.id.btnDel);
        		// Keeping the holder in the tag lets recycled rows skip findViewById.
        		view.setTag(viewHolder);
        	} else {
        		view = convertView;  
        		viewHolder = (ViewHolder)view.getTag();
        	}  
	        
	        // 获取控件实例，并调用set...方法使其显示出来
	        String html="";
	        // Type 1 adds the bold student name in brackets; every type then shows the text, the
	        // score in full-width parentheses and the date, so "Good" with score 5 gives "Good（5）"
	        // followed by the date.
	        if(item.getTypeId()==1) { //学生
	        	html = "【<b>" + item.getStudentName() + "</b>】"; 
	        }
	        html += item.getComments() + "（" + item.getScore() 
	        	+ "）"  + Utils.formatDateTime(item.getCommentDate());
	        viewHolder.tvCommentInfo.setText(Html.fromHtml(html));
	        viewHolder.tvCommentInfo.setOnClickListener((View.OnClickListener)getContext());
	        // The tag is reset on every bind so a recycled row always points at its current item.
	        viewHolder.tvCommentInfo.setTag(item);
	
	        viewHolder.btnDel.setOnClickListener((View.OnClickListener)getContext());
	        viewHolder.btnDel.setTag(item);
        } catch(Exception ex) {
			Log.e("TrainCommentAdapter", ex.getMessage(), ex);
        }
        return view;  
    }  
	
	class ViewHolder{
		TextView tvCommentInfo;
		Button btnDel;		
	}
}
