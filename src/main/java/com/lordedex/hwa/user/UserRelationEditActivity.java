/*
 * Lets the user create or edit one contact relation for a user, then returns the saved record to
 * the calling screen. onCreate reads the user id and an optional serialized UserRelation from the
 * intent extras and fills the edit boxes. The type button loads relation types from the server on
 * first use, caches them in types, and shows them in a pick dialog that sets typeId and the type
 * name. The submit menu item checks the fields and posts them. A non-empty response is parsed into
 * a UserRelation and handed back with RESULT_OK before the activity finishes.
 */
package com.lordedex.hwa.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwa.BaseActivity;
import com.lordedex.hwa.DialogAdapter;
import com.lordedex.hwa.R;
import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserRelationEditActivity extends BaseActivity implements View.OnClickListener {
	private String userId;                         //用户编号
	/**
	 * Null means a new relation is being added; when set, submitData sends its id, userId and
	 * relationUserId in place of the defaults.
	 */
	private UserRelation ur = null;                //用户联系人对象
	
	private EditText editTypeName;                 //关系类型名
	private EditText editName;                     //联系人
	private EditText editPhone;                    //联系电话
	private Button btnTypeName;                    //关系类型名选择按钮
	
	//字典
	private int typeId = -1;                       //关系类型编号
	/**
	 * Stays null until a load succeeds; after that the picker reuses this list and does not ask
	 * the server again.
	 */
	private List<RelationType> types = null;       //关系类型集合
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_user_relation_edit);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			//初始化编辑框
			editTypeName = (EditText)findViewById(R.id.editTypeName);
			editName = (EditText)findViewById(R.id.editName);
			editPhone = (EditText)findViewById(R.id.editPhone);
			btnTypeName = (Button)findViewById(R.id.btnTypeName);
			//读取用户联系人对象
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			// If this is empty, the submit menu item does nothing at all.
			userId = bundle.getString("userId");
			Serializable t = bundle.getSerializable("userRelation");
			// The extra is only present when an existing relation is being edited.
			if(t != null){
				ur = (UserRelation)t;
				editTypeName.setText(ur.getTypeName());
				editName.setText(ur.getName());
				editPhone.setText(ur.getPhone());
				// The stored type id is copied so the form can be submitted without opening the
				// picker again.
				typeId = ur.getTypeId();
			}
			//设置选择按钮事件
			btnTypeName.setOnClickListener(this);
		} catch (Exception ex) {
			Log.e("UserRelationEditActivity", ex.getMessage(), ex);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getMenuInflater().inflate(R.menu.submit, menu);
		} catch (Exception ex) {
			Log.e("UserRelationEditActivity", ex.getMessage(), ex);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch(item.getItemId()){
			case android.R.id.home:
				finish();
				return true;
			case R.id.action_submit:
				// The event is consumed even when userId is empty and nothing is sent.
				if(!Utils.isEmpty(userId)){
					submitData();
				}
				return true;
			default:
				break;
			}
		} catch (Exception ex) {
			Log.e("UserRelationEditActivity", ex.getMessage(), ex);
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		try {
			switch(v.getId()){
			case R.id.btnTypeName:
				loadRelationType();
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			Log.e("UserRelationEditActivity", ex.getMessage(), ex);
		}
	}
	
	private void loadRelationType() {
		// The button is disabled while the request runs so repeated taps do not start duplicate
		// loads; both onFinish and onError enable it again.
		if(this.types == null){
			btnTypeName.setEnabled(false);
			HttpUtil.doPost(this, "关系类型加载中", "/hw/relationTypeService/find.action", null, new HttpUtilListener(){
				public void onFinish(String response) {
					try {
						btnTypeName.setEnabled(true);
						if(!Utils.isEmpty(response)){
							Gson gson = new Gson();
							// If parsing yields null or throws, types stays null, so the next tap
							// sends the request again.
							types = gson.fromJson(response, new TypeToken<List<RelationType>>(){}.getType());
							if(types != null){
								selectRelationType();
							}
						}
					} catch (Exception ex) {
						Log.e("UserRelationEditActivity", ex.getMessage(), ex);
					}
				}
				public void onError(Exception ex) {
					Log.e("UserRelationEditActivity", "服务端错误：" + ex.getMessage(), ex);
					btnTypeName.setEnabled(true);
				}
			});
		} else{
			selectRelationType();
		}
	}
	
	private void selectRelationType(){
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("选择关系类型");
		DialogAdapter<RelationType> adapter = new DialogAdapter<RelationType>(this, R.layout.dialog_item, R.id.dialogItemText, types, "name");
		dlg.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The which index matches the order of types as given to the adapter.
				RelationType type = types.get(which);
				if(type != null){
					typeId = type.getId();
					editTypeName.setText(type.getName());
				}
			}
		});
		dlg.show();
	}

	private void submitData(){
		String typeName = editTypeName.getText().toString();
		// The relation type is checked first; the message for a missing type comes from the else
		// branch at the end.
		if(typeId >= 0 && !Utils.isEmpty(typeName)){
			String name = editName.getText().toString();
			if(Utils.isEmpty(name)){
				Utils.alert(this, "提示", "联系人不能为空");
				return;
			}
			String phone = editPhone.getText().toString();
			if(Utils.isEmpty(phone)){
				Utils.alert(this, "提示", "联系电话不能为空");
				return;
			}
			// Defaults for a new relation are id "0", the userId extra, and relationUserId "0".
			// When editing, all three come from ur, so the userId sent is the record's own value,
			// not the extra.
			String id = "0";
			String uid = userId;
			String relationUserId = "0";
			if(ur != null){
				id = String.valueOf(ur.getId());
				uid = String.valueOf(ur.getUserId());
				relationUserId = String.valueOf(ur.getRelationUserId());
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", id));
			params.add(new BasicNameValuePair("userId", uid));
			params.add(new BasicNameValuePair("typeId", String.valueOf(typeId)));
			params.add(new BasicNameValuePair("typeName", typeName));
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("phone", phone));
			params.add(new BasicNameValuePair("relationUserId", relationUserId));
			
			String path = "/hw/userRelationService/set.action";
			// On success the saved record goes back under the "userRelation" key, the same key
			// that onCreate reads.
			HttpUtil.doPost(this, "保存中", path, params, new HttpUtilListener(){
				public void onFinish(String response) {
					try {
						if(!Utils.isEmpty(response)){
							Gson gson = new Gson();
							UserRelation ret = gson.fromJson(response, UserRelation.class);
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("userRelation", ret);
							intent.putExtras(bundle);
							setResult(Activity.RESULT_OK, intent);
							finish();
						} else{
							// An empty body is treated as a failed save and the screen stays open.
							Utils.alert(UserRelationEditActivity.this, "提示", "保存失败");
						}
					} catch (Exception ex) {
						Log.e("UserRelationEditActivity", ex.getMessage(), ex);
						Utils.alert(UserRelationEditActivity.this, "错误", "保存失败：" + ex.getMessage());
					}
				}
				public void onError(Exception ex) {
					Log.e("UserRelationEditActivity", ex.getMessage(), ex);
					// Connection errors get no second alert here, because
					// HttpUtilTask.onPostExecute has already shown a network tip for them.
					if(!Utils.isConnectError(ex)){
						Utils.alert(UserRelationEditActivity.this, "服务端错误", "保存失败：" + ex.getMessage());
					}
				}
			});
		} else{
			Utils.alert(this, "提示", "关系类型不能为空");
		}
	}
}
