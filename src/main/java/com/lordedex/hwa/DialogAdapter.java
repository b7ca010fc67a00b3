/*
 * Array adapter that shows one line of text per item in a list or spinner drop-down, reading the
 * text by reflection from the item's getter named after textField. Rows reuse a view holder kept
 * in the view's tag, and the drop-down uses the same row view as the closed state.
 */
package com.lordedex.hwa;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 对话框中列表每行显示的适配器
 *
 * @param <T> 通过泛型T指定数据类型
 */
public class DialogAdapter<T> extends ArrayAdapter<T> {
	
	/**
	 * 每行布局类型ID
	 */
	private int resourceId;
	
	/**
	 * 对话框中列表每行显示的对象的字段名
	 */
	private String textField;
	
	/**
	 * 构造函数
	 * @param context
	 * @param resource
	 * @param textViewResourceId
	 * @param objects
	 * @param textField
	 */
	public DialogAdapter(Context context, int resource, int textViewResourceId, List<T> objects, String textField) {
		super(context, resource, textViewResourceId, objects);
		try {
			resourceId = resource;
			this.textField = textField;
		}
		catch (Exception ex) {
			Log.e("AddressTypeAdapter", ex.getMessage(), ex);
		}
	}

	/**
	 * 显示下拉项，并显示选中的选项
	 */
    @Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
	
	/**
	 * 显示每一选项内容
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		try {
			T item = getItem(position);
			
			ViewHolder viewHolder;
			if(convertView == null) {
				view = LayoutInflater.from(getContext()).inflate(resourceId, null);
				viewHolder = new ViewHolder();
				viewHolder.dialogItemText = (TextView)view.findViewById(R.id.dialogItemText);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder)view.getTag();
			}

			String txt = "";
			// Builds the getter name by upper-casing the first letter, so textField "name" calls
			// getName(); an empty textField or a missing getter throws, and the row keeps whatever
			// text it already had.
			String first = textField.substring(0, 1).toUpperCase();
			String other = textField.substring(1);
			String field = first + other;
			Class<?> cls = item.getClass();//得到class对象
			Method mtdGet = cls.getMethod("get"+field); //反射调用get方法取出对象内的值
			Object val = mtdGet.invoke(item);
			// A null getter result shows as empty text instead of "null".
			if(val != null) txt = val.toString();		
			viewHolder.dialogItemText.setText(txt);
		}		
		catch (Exception ex) {
			Log.e("AddressTypeAdapter", ex.getMessage(), ex);
		}
		return view;
	}
	
	
	/**
	 * 对话框中列表每行显示的对象
	 */
	class ViewHolder {
		
		TextView dialogItemText;
		
	}

}
