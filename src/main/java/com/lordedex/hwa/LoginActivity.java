/*
 * Runs the login screen, which signs the user in or looks up the phones registered for password
 * recovery. The screen refills the user field from default shared preferences when "remember" was
 * ticked. A successful login posts the credentials, reads the JSON reply, stores the session
 * values in the same preferences, opens MainActivity and finishes. The password link posts only
 * the login name, parses the reply into UserContact objects and passes them to TvGetPassActivity.
 * The register menu item starts RegisterActivity for a result, and onActivityResult copies the
 * returned login name into the user field.
 */
package com.lordedex.hwa;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwa.tv.TvGetPassActivity;
import com.lordedex.hwa.user.UserContact;
import com.lordedex.hwa.util.Const;
import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.Utils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate and read again inside the login callback; editor is only created there, per
	 * successful reply.
	 */
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;	
	private EditText editUser,editPassword;
	private Button btnLogin;
	private CheckBox cbxRememberUser;
	private TextView tvGetPass;
	/**
	 * Holds the contact list from the latest recovery reply; each reply resets it first so a stale
	 * list is never forwarded.
	 */
	private List<UserContact> ucs;
	
	/**
	 * Request code sent with the register intent and matched in onActivityResult.
	 */
	private final static int REGISTER=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.activity_login);		
			pref = PreferenceManager.getDefaultSharedPreferences(this);
			
			editUser= (EditText)findViewById(R.id.editUser);
			editPassword= (EditText)findViewById(R.id.editPassword);
			btnLogin= (Button)findViewById(R.id.btnLogin);		
			tvGetPass= (TextView)findViewById(R.id.tvGetPass);		
			cbxRememberUser= (CheckBox)findViewById(R.id.cbxRememberUser);			
			// Both keys are written only by a successful login with the checkbox ticked; an
			// unticked login clears them.
			boolean isRemember=pref.getBoolean("loginRememberUser",false);	
			if(isRemember){
				String user=pref.getString("loginName","");		
				editUser.setText(user);
				cbxRememberUser.setChecked(true);
			}
			btnLogin.setOnClickListener(this);		
			tvGetPass.setOnClickListener(this);		
		}catch(Exception ex){
			Log.e("LoginActivity", ex.getMessage(), ex);
		}		
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try{
			getMenuInflater().inflate(R.menu.login, menu);
		}catch(Exception ex){
			Log.e("LoginActivity", ex.getMessage(), ex);		
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try{
			if (item.getItemId() == R.id.login_register) {
				Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
				startActivityForResult(intent,REGISTER);
				return true;
			}
		}catch(Exception ex){
			Log.e("LoginActivity", ex.getMessage(), ex);		
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		try{
			switch(v.getId()){
				case R.id.btnLogin:
					doLogin();
					break;
				case R.id.tvGetPass:
					doGetPass();
					break;
			}		
		}catch(Exception ex){
			Log.e("LoginActivity", ex.getMessage(), ex);	
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		switch(requestCode){
			case REGISTER:
				if(resultCode==RESULT_OK){
					try{
						// If data or its extras are null, the resulting exception is caught and
						// logged and the field keeps its text.
						String loginName=data.getExtras().getString("loginName");	
						editUser.setText(loginName);
					}catch(Exception ex){
						Log.e("LoginActivity", ex.getMessage(), ex);			
					}
				}
				break;
		}
	}

	private void doLogin(){
		String user=editUser.getText().toString();
		String password=editPassword.getText().toString();
		// User is checked before password, so only the first missing value is reported.
		if(Utils.isEmpty(user)){
			Utils.alert(this, "提示", "用户不能为空");
			return;
		}else if(Utils.isEmpty(password)){
			Utils.alert(this, "提示", "密码不能为空");
			return;
		}
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The same client type "2" is also saved to preferences after login; change both together.
		params.add(new BasicNameValuePair("clientTypeId", "2"));
		params.add(new BasicNameValuePair("loginName", user));
		params.add(new BasicNameValuePair("password", password));
		
		HttpUtil.doPost(LoginActivity.this, "登录中","/hw/auditService/login.action", params, new HttpUtilListener(){
			@Override
			public void onFinish(String response) {	
				try {
					// An empty reply counts as a failed login; a reply missing any of the five
					// keys makes getString throw, which lands in the catch with the same message.
					if(!Utils.isEmpty(response)){
						JSONObject ui=new JSONObject(response);
						String token=ui.getString("token");
						String userId=ui.getString("id");					
						String userName=ui.getString("name");
						String nickName=ui.getString("nickName");
						String loginName=ui.getString("loginName");
						
						editor=pref.edit();
						if(cbxRememberUser.isChecked()){
							editor.putBoolean("loginRememberUser", true);
							editor.putString("loginName", loginName);
						}else{
							// Only the remembered name is forgotten; the server, file folder and
							// music settings stay.
							editor.remove("loginRememberUser");
							editor.remove("loginName");
						}
						editor.putString("token", token);	
						editor.putString("userId", userId);	
						editor.putString("userName", userName);	
						editor.putString("nickName", nickName);	
						editor.putString("moduleId", "0");
						
						editor.putString("clientTypeId", "2");
						// commit() writes synchronously and returns only once the values are
						// stored, before MainActivity starts and this screen finishes.
						editor.commit();		
						Intent intent = new Intent(LoginActivity.this,MainActivity.class);
						startActivity(intent);
						// Finishing removes the login screen from the back stack, so Back from
						// MainActivity does not return here.
						finish();
					}else{
						Utils.alert(LoginActivity.this, "提示", "登录失败：用户或密码无效，或当前终端限制登录");
					}
				} catch (Exception ex) {	
					Log.e("LoginActivity", ex.getMessage(), ex);
					Utils.alert(LoginActivity.this, "错误", "登录失败：用户或密码无效，或当前终端限制登录");
				}
			}
			@Override
			public void onError(Exception ex) {
				Log.e("LoginActivity", "服务端错误："+ex.getMessage(), ex);
				// No alert is shown when Utils.isConnectError returns true; the error is only
				// logged.
				if(!Utils.isConnectError(ex)){
					Utils.alert(LoginActivity.this, "错误", "登录失败：用户或密码无效，或当前终端限制登录");
				}
			}				
		});
	}
	
	private void doGetPass(){
		String user=editUser.getText().toString();
		if(Utils.isEmpty(user)){
			Utils.alert(LoginActivity.this, "提示", "用户不能为空");
			return;
		}
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("loginName", user));
		
		HttpUtil.doPost(LoginActivity.this, "密保手机获取中","/hw/auditService/getContacts.action", params, new HttpUtilListener(){
			@Override
			public void onFinish(String response) {
				try {
					// Cleared first so an empty or failed reply falls into the "no contacts" alert
					// below.
					ucs=null;
					if(!Utils.isEmpty(response)){
						Gson gson = new GsonBuilder() .setDateFormat(Const.DATETIME_FORMAT).create(); 
						Type type = new TypeToken<List<UserContact>>() {}.getType();						
						ucs=gson.fromJson(response, type);	
					}
					// A null or empty list, e.g. "[]", gets the same alert as an empty response.
					if(ucs!=null && ucs.size()>0){
						Intent intent = new Intent(LoginActivity.this,TvGetPassActivity.class);	
						Bundle bundle=new Bundle();
						// The cast relies on the list Gson returns being Serializable, and the
						// UserContact items must be too for the bundle to carry them.
						bundle.putSerializable("userContacts", (Serializable)ucs);
						intent.putExtras(bundle);
						startActivity(intent);
					}else{
						Utils.alert(LoginActivity.this, "提示", "获取密保手机失败，请联系客服。");
					}
				} catch (Exception ex) {
					Log.e("LoginActivity", ex.getMessage(), ex);
					// Unlike the login failure, this alert appends the exception message.
					Utils.alert(LoginActivity.this, "错误", "获取密保手机失败，请联系客服。"+ex.getMessage());
				}
			}
			@Override
			public void onError(Exception ex) {
				Log.e("LoginActivity", "服务端错误："+ex.getMessage(), ex);
				if(!Utils.isConnectError(ex)){
					Utils.alert(LoginActivity.this, "服务端错误", "获取密保手机失败，请联系客服。");
				}				
			}				
		});	
	}
}
