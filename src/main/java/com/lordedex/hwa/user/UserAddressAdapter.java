/*
 * Turns each UserAddress into a row with formatted text and a delete button, reusing recycled rows
 * through a ViewHolder kept as the row's tag. Clicks are not handled here: the Context is cast to
 * View.OnClickListener and both views are tagged with the row's item, so the hosting screen must
 * implement that interface and read the tag.
 */
package com.lordedex.hwa.user;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lordedex.hwa.R;

import java.util.List;

public class UserAddressAdapter extends ArrayAdapter<UserAddress> {

	/**
	 * Row layout id from the constructor, used when inflating new rows.
	 */
	private int resourceId;

	public UserAddressAdapter(Context context,int resource,List<UserAddress> objects) {
		super(context,resource,objects);
		try{
			resourceId=resource;
		}catch(Exception ex){
			Log.e("UserAddressAdapter",ex.getMessage(),ex);
		}
	}

	@Override
	public View getView(int position,View convertView,ViewGroup parent){

		View view=null;
		try{

			UserAddress ua=getItem(position);
			ViewHolder viewHolder;
			if(convertView==null){
				view=LayoutInflater.from(getContext()).inflate(resourceId, null);
				viewHolder=new ViewHolder();
				viewHolder.tvAddressInfo=(TextView)view.findViewById(R.id.tvAddressInfo);
				viewHolder.btnDel=(Button)view.findViewById(R.id.btnDel);
				view.setTag(viewHolder);
			}else{
				view=convertView;
				viewHolder=(ViewHolder)view.getTag();
			}

			// Bold type label, then province, city, district and street joined with no separator,
			// then postcode in full-width brackets; for type "Home", "A","B","C","1 Rd", "100000"
			// it gives "<b>Home：</b>ABC1 Rd（100000）".
			String html="<b>"+ua.getTypeName()+"："+"</b>"+ua.getProvinceName()+ua.getCityName()+ua.getDistrictName()+TextUtils.htmlEncode(ua.getAddress())+"（"+ua.getPostcode()+"）";
			viewHolder.tvAddressInfo.setText(Html.fromHtml(html));
			viewHolder.tvAddressInfo.setOnClickListener((View.OnClickListener)getContext());
			// Reset on every bind so a recycled row points at its current item.
			viewHolder.tvAddressInfo.setTag(ua);

			viewHolder.btnDel.setOnClickListener((View.OnClickListener)getContext());
			viewHolder.btnDel.setTag(ua);

		}catch(Exception ex){
			Log.e("UserAddressAdapter",ex.getMessage(),ex);
		}
		return view;

	}

	/**
	 * Caches the row's two views so recycled rows skip findViewById.
	 */
	class ViewHolder{

		TextView tvAddressInfo;
		Button btnDel;

	}

}
