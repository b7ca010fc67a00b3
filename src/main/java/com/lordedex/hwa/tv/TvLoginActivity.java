/*
 * Lets a user sign in on the TV client, or fetch the contacts used to recover a password. onCreate
 * fills the user field from the default shared preferences and sends both button clicks to
 * onClick, which calls doLogin or doGetPass. Each of those checks its input, posts form parameters
 * through HttpUtil and handles the reply in a listener. A successful login saves the session
 * fields in the same preferences and replaces this screen with TvMainActivity, while a non-empty
 * contact list is handed to TvGetPassActivity. Errors are logged and shown as alert dialogs.
 */
package com.lordedex.hwa.tv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwa.R;
import com.lordedex.hwa.user.UserContact;
import com.lordedex.hwa.util.Const;
import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TvLoginActivity extends TvBaseActivity implements View.OnClickListener{

	private EditText editUser;
	private EditText editPassword;
	private Button btnLogin;
	private Button btnGetPass;
	
	/**
	 * Set to null at the start of each contacts reply, so a blank or unparsable reply cannot reuse
	 * a list from an earlier request.
	 */
	private List<UserContact> ucs; 
	
	private SharedPreferences pref;
	/**
	 * Created from pref only when a login reply succeeds, so it stays null until then.
	 */
	private SharedPreferences.Editor editor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try{
			setContentView(R.layout.activity_tv_login);
			
			pref = PreferenceManager.getDefaultSharedPreferences(this);
			
			editUser=(EditText)findViewById(R.id.editUser);
			editPassword=(EditText)findViewById(R.id.editPassword);
			btnLogin=(Button)findViewById(R.id.btnLogin);
			btnGetPass=(Button)findViewById(R.id.btnGetPass);
			
			// Reads the loginName saved by an earlier successful login; the empty default leaves
			// the field blank on first launch.
			final String user=pref.getString("loginName", "");
			editUser.setText(user);
			
			btnLogin.setOnClickListener(this);
			btnGetPass.setOnClickListener(this);
			
		}catch(Exception ex){
			Log.e("TvLoginActivity", ex.getMessage(),ex);
		}
	}

	@Override
	public void onClick(View v) {
		try{
			// Clicks from any view other than the two buttons match no case and are ignored.
			switch(v.getId()){
			case R.id.btnLogin:
				doLogin();
				break;
			case R.id.btnGetPass:
				doGetPass();
				break;
			}
		}catch(Exception ex){
			Log.e("TvLoginActivity", ex.getMessage(),ex);
		}
	}

	private void doLogin(){
		
		String user=editUser.getText().toString();
		String password=editPassword.getText().toString();
		
		// The user field is checked first, so when both fields are empty only the user message
		// appears and no request is sent.
		if(Utils.isEmpty(user)){
			Utils.alert(this, "提示", "用户不能为空");
		}else if(Utils.isEmpty(password)){
			Utils.alert(this, "提示", "密码不能为空");
		}else{

			List<NameValuePair> params=new ArrayList<NameValuePair>();
			// The same clientTypeId value is saved to preferences after a successful login, so the
			// two places must stay in step.
			params.add(new BasicNameValuePair("clientTypeId","3"));
			params.add(new BasicNameValuePair("loginName", user));
			params.add(new BasicNameValuePair("password", password));
			
			HttpUtil.doPost(TvLoginActivity.this, 
					"登录中", 
					"/hw/auditService/login.action", 
					params, 
							new HttpUtilListener(){
						
						@Override
						public void onFinish(String response) {
							try{
								
								// A blank reply counts as a rejected login. A non-empty reply must
								// be a JSON object with all five fields, because getString throws
								// on a missing key, and the catch then shows the same failure
								// message.
								if(!Utils.isEmpty(response)){
									final JSONObject ui = new JSONObject(response);
									final String token = ui.getString("token");
									final String userId = ui.getString("id");
									final String userName = ui.getString("name");
									final String nickName = ui.getString("nickName");
									final String loginName = ui.getString("loginName");
									
									editor=pref.edit();
									
									// These keys make up the stored session, and moduleId is reset
									// to "0" on every login. commit returns only after the write
									// has finished.
									editor.putBoolean("loginRememberUser",true);
									editor.putString("loginName",loginName);
									editor.putString("token",token);
									editor.putString("userId",userId);
									editor.putString("userName",userName);
									editor.putString("nickName",nickName);
									editor.putString("moduleId","0");
									editor.putString("clientTypeId","3");
									
							        editor.commit();
							        
							        Intent intent=new Intent(TvLoginActivity.this, TvMainActivity.class);
							        startActivity(intent);
							        // finish removes the login screen, so pressing back from the
							        // main screen does not return here.
							        finish();
									
								}else{
									Utils.alert(TvLoginActivity.this, "提示", "登录失败：用户或密码无效，或当前终端限制登录");
								}
							}catch(Exception ex){
								Log.e("TvLoginActivity", ex.getMessage(), ex);
								Utils.alert(TvLoginActivity.this, "错误", "登录失败：用户或密码无效，或当前终端限制登录");
							}
						}
						
						@Override
						public void onError(Exception ex) {
							Log.e("TvLoginActivity", "服务端错误："+ex.getMessage(), ex);
							// Connection errors get no alert from this listener; only other errors
							// show the failure dialog.
							if(!Utils.isConnectError(ex)){
								Utils.alert(TvLoginActivity.this, "错误", "登录失败：用户或密码无效，或当前终端限制登录");
							}
						}
					});
		}
	}
	
	private void doGetPass(){
		String user=editUser.getText().toString();
		if(Utils.isEmpty(user)){
			Utils.alert(this, "提示", "用户不能为空");
		}else{
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("loginName", user));
			HttpUtil.doPost(TvLoginActivity.this, 
					"密保手机获取中", 
					"/hw/auditService/getContacts.action", 
					params, 
							new HttpUtilListener(){
						
						@Override
						public void onFinish(String response) {
							try{
								ucs=null;
								
								if(!Utils.isEmpty(response)){
									
									// The date format from Const lets the date fields of
									// UserContact parse. The TypeToken keeps the List element
									// type, which a plain class literal would lose to erasure.
									Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
									ucs=gson.fromJson(response,      
									          new TypeToken<List<UserContact>>() {}.getType());
									
									
								}
						
								// A null or empty list, including a blank reply or a JSON empty
								// array, is reported as a failure. Unlike login, this screen stays
								// open beneath the next activity.
								if(ucs != null && ucs.size() > 0){
									Intent intent = new Intent(TvLoginActivity.this, TvGetPassActivity.class);//创建Intent对象
									Bundle data=new Bundle();
									// The cast works because Gson builds an ArrayList for a List
									// type, and ArrayList is Serializable.
									data.putSerializable("userContacts", (Serializable)ucs);
									intent.putExtras(data);
									startActivity(intent);   //跳转到下一个Activity
								}else{
									Utils.alert(TvLoginActivity.this, "提示", "获取密保手机失败，请联系客服。");
								}
							}catch(Exception ex){
								Log.e("TvLoginActivity", ex.getMessage(),ex);
								// Unlike the login path, this alert appends the exception message.
								Utils.alert(TvLoginActivity.this, "错误", "获取密保手机失败，请联系客服。"+ex.getMessage());
							}
						}
						
						@Override
						public void onError(Exception ex) {
							Log.e("TvLoginActivity", "服务端错误："+ex.getMessage(), ex);
							if(!Utils.isConnectError(ex)){
								Utils.alert(TvLoginActivity.this, "服务端错误", "获取密保手机失败，请联系客服。");
							}
						}
					});
		}
	}
	
}
