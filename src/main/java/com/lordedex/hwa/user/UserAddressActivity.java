/*
 * Shows a user's address list taken from the launching intent, lets the user add or edit entries
 * through UserAddressEditActivity opened for a result, and deletes entries by a server post after
 * a confirm dialog. The field ua carries the chosen entry between steps: null means the next edit
 * result is an add, otherwise that entry's position in uas is replaced. Rows get their clicks from
 * the adapter, which tags the text and delete button with their UserAddress and routes both to
 * onClick here. Only after a change does the up or back button send the whole list back with RESULT_OK.
 */
package com.lordedex.hwa.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lordedex.hwa.BaseActivity;
import com.lordedex.hwa.R;
import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserAddressActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code that onActivityResult matches to pick up the edit screen's reply.
	 */
	private static final int EDIT_ADDRESS=1;
	private ListView lvUserAddress;
	private UserAddressAdapter adapter;
    /**
     * Same list object the adapter wraps, so entries are changed here and then shown by
     * notifyDataSetChanged.
     */
    private List<UserAddress> uas=new ArrayList<UserAddress>();
    private String userId;
    /**
     * Entry picked for edit or delete; null tells onActivityResult to append instead of replace.
     */
    private UserAddress ua=null;
    private boolean hasModified=false; //是否已了编辑修改

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		try{

			setContentView(R.layout.activity_user_address);

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			Intent intent=this.getIntent();
			Bundle bundle=intent.getExtras();
			userId=bundle.getString("userId");
			// Without this extra the empty list from the field initializer is kept.
			Serializable t=bundle.getSerializable("userAddresses");
			if(t!=null){
				uas=(List<UserAddress>)t;
			}
			// 重建时恢复列表、所选地址和修改标志
			if(savedInstanceState!=null){
				uas=(List<UserAddress>)savedInstanceState.getSerializable("userAddresses");
				int index=savedInstanceState.getInt("index");
				ua=index<0?null:uas.get(index);
				hasModified=savedInstanceState.getBoolean("hasModified");
			}

			lvUserAddress=(ListView)findViewById(R.id.lvUserAddress);
			// Built after uas may have been replaced above, so the adapter wraps the list that
			// later adds, edits and removals change.
			adapter=new UserAddressAdapter(UserAddressActivity.this,R.layout.user_address_item,uas);
			lvUserAddress.setAdapter(adapter);

		}catch(Exception ex){
			Log.e("UserAddressActivity",ex.getMessage(),ex);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putSerializable("userAddresses",(Serializable)uas);
		outState.putInt("index",uas.indexOf(ua));
		outState.putBoolean("hasModified",hasModified);
	}

	@Override
	public void onBackPressed(){
		// 系统返回键同标题栏返回，带回修改后的地址
		if(hasModified){
			setResult(RESULT_OK,new Intent().putExtra("userAddresses",(Serializable)uas));
		}
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try{
			getMenuInflater().inflate(R.menu.add, menu);
		}catch(Exception ex){
			Log.e("UserAddressActivity",ex.getMessage(),ex);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		try{

			switch(item.getItemId()){
			case android.R.id.home:
				// With no change no result is set, so the caller gets the default RESULT_CANCELED.
				if(hasModified){
					Intent intent=new Intent();
					Bundle bundle=new Bundle();
					bundle.putSerializable("userAddresses", (Serializable)uas);
					intent.putExtras(bundle);
					UserAddressActivity.this.setResult(RESULT_OK,intent);
				}
				UserAddressActivity.this.finish();
				return true;
			case R.id.action_add:
				// Add is skipped without a userId, since the edit screen is given it.
				if(!Utils.isEmpty(userId)){
					//添加地址
					ua=null;
					// Clearing ua just before this call makes the reply count as an add.
					doEdit(ua);
				}
				return true;
			}

		}catch(Exception ex){
			Log.e("UserAddressActivity",ex.getMessage(),ex);
		}
		// Items not handled above go to the default handling.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

		try{

			switch(v.getId()){
			case R.id.tvAddressInfo:
				//编辑用户地址信息
				TextView tv=(TextView)v;
				// Kept in the field so onActivityResult can find this entry's position.
				ua=(UserAddress)tv.getTag();
				if(ua!=null){
					doEdit(ua);
				}
				break;
			case R.id.btnDel:
				//删除
				Button btn=(Button)v;
				// The confirm callback below reads this field when the user taps yes, not a copy.
				ua=(UserAddress)btn.getTag();
				if(ua!=null){

					AlertDialog.Builder dialog=new AlertDialog.Builder(UserAddressActivity.this);
					dialog.setIcon(android.R.drawable.ic_dialog_info);
					dialog.setTitle("确认");
					dialog.setMessage("确定删除吗？");
					dialog.setCancelable(true);
					dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try{
								doDel(ua);
							}catch(Exception ex){
								Log.e("UserAddressActivity",ex.getMessage(),ex);
							}
						}
					});
					// Empty handler, so the dialog only closes.
					dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					dialog.show();

				}
				break;
			}

		}catch(Exception ex){
			Log.e("UserAddressActivity",ex.getMessage(),ex);
		}
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){

		switch(requestCode){
		case EDIT_ADDRESS:
			if(resultCode==RESULT_OK){
				try{

					Bundle bundle=data.getExtras();
					if(bundle!=null){

						// The edit screen sends back one address under this key.
						Serializable t=bundle.getSerializable("userAddress");
						if(t!=null){

							UserAddress ret=(UserAddress)t;
							if(ua!=null){
								//编辑
								int index=uas.indexOf(ua);
								// indexOf finds the entry by equals.
								uas.set(index, ret);
							}else{
								//添加
								uas.add(ret);
							}
							adapter.notifyDataSetChanged();
							// Set only after a real change, so the up or back button returns the list.
							hasModified=true;
						}

					}

				}catch(Exception ex){
					Log.e("UserAddressActivity",ex.getMessage(),ex);
				}
			}
			break;
		}
	}

	/**
	 * Posts the entry's id; the reply is read as a number, and only a value above zero counts as
	 * deleted. An empty reply leaves ret at 0 and shows the failure alert, and a non-numeric reply
	 * throws and is alerted from the catch.
	 */
	private void doDel(final UserAddress ua){

        List<NameValuePair> params=new ArrayList<NameValuePair>();
  		params.add(new BasicNameValuePair("id",String.valueOf(ua.getId())));
  		HttpUtil.doPost(UserAddressActivity.this,"删除中","/hw/userAddressService/del.action",params,new HttpUtilListener(){

  			public void onFinish(String response){
  				int ret=0;
   				try{
   					if(!Utils.isEmpty(response)){
   						ret=Integer.parseInt(response);
   					}
  					if(ret>0){
  						// The entry leaves the local list only after the server confirmed it.
  						uas.remove(ua);
  						adapter.notifyDataSetChanged();
  						hasModified=true;
  					}else{
  						Utils.alert(UserAddressActivity.this,"提示","删除失败");
  					}
   				}catch(Exception ex){
   					Log.e("UserEditActivity",ex.getMessage(),ex);
   					Utils.alert(UserAddressActivity.this,"错误","删除失败："+ex.getMessage());
   				}
  			}

  			public void onError(Exception ex){
  				Log.e("UserEditActivity",ex.getMessage(),ex);
  				// When Utils.isConnectError is true no alert is shown from here.
  				if(!Utils.isConnectError(ex)){
  					Utils.alert(UserAddressActivity.this,"服务端错误","删除失败："+ex.getMessage());
  				}
  			}

  		});

	}

	/**
	 * Passes userId and the entry, or null for a new one, and the reply comes back in
	 * onActivityResult under EDIT_ADDRESS.
	 */
	private void doEdit(UserAddress ua){
		Intent intent=new Intent(UserAddressActivity.this,UserAddressEditActivity.class);
		Bundle bundle=new Bundle();
		bundle.putString("userId", userId);
		bundle.putSerializable("userAddress", ua);
		intent.putExtras(bundle);
		startActivityForResult(intent,EDIT_ADDRESS);
	}

}
