/*
 * Screen that changes a password, either for the logged-in user or, when started with a non-empty
 * "cardId" extra, for that member card. onCreate reads the user id from the default shared
 * preferences and the card id from the intent, and that choice later decides the title, the id
 * sent and the endpoint used by changePW. The submit menu item runs changePW, which checks the
 * three fields in order and posts the old and new passwords through HttpUtil. A positive integer
 * reply closes the screen; any other reply shows a failure alert.
 */
package com.lordedex.hwa;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改密码页面类
 */
public class ChangePassActivity extends BaseActivity {

	/**
	 * Old password, new password and its confirmation, read in that order by changePW.
	 */
	private EditText editPassword0;
	private EditText editPassword;
	private EditText editPassword1;
	
	private SharedPreferences pref;				// 配置参数对象
	
	private String userId = "";					// 当前登录用户Id
	
	private String cardId = "";					// 需要修改密码的会员卡Id，为空时修改当前登录用户的密码。
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_change_pass);
			
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			
			pref = PreferenceManager.getDefaultSharedPreferences(this);
			userId = pref.getString("userId", "");
			
			editPassword0 = (EditText)findViewById(R.id.editPassword0);
			editPassword = (EditText)findViewById(R.id.editPassword);
			editPassword1 = (EditText)findViewById(R.id.editPassword1);
			
			// 存储需要修改密码的会员卡Id
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			// Without extras cardId keeps its empty default, which selects the user-password path.
			if(bundle != null)
				cardId = bundle.getString("cardId", "");
			
			if(Utils.isEmpty(cardId))
				setTitle("修改用户密码");
			else
				setTitle("修改会员卡密码");
		}
		catch (Exception ex) {
			Log.e("ChangePassActivity", ex.getMessage(), ex);
		}
	}
	
	/**
	 * 页面初始化时加载菜单布局文件，进而在页面上显示菜单
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		try {
	        getMenuInflater().inflate(R.menu.submit, menu);
		}
		catch (Exception ex) {
			Log.e("ChangePassActivity", ex.getMessage(), ex);
		}
        return true;
    }

	/**
	 * 监听标题栏按钮事件
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
		try {
    		switch(item.getItemId()) {
	    		case android.R.id.home:
					finish();
	    			return result;
	            case R.id.action_submit:
	            	changePW();
	                return result;
	    		default:
	    			break;
    		}
    		
        }
		catch (Exception ex) {
			Log.e("ChangePassActivity", ex.getMessage(), ex);
		}
        // Items other than home and submit, or a handled item whose handler threw, fall through to
        // the default handling.
        result = super.onOptionsItemSelected(item);
        return result;
    }
	
	
	/**
	 * 密码修改事件
	 */
	private void changePW() {
		String password0 = editPassword0.getText().toString();
		// Validation stops at the first failure, checking an empty old password, then an empty new
		// password, then an empty or mismatched confirmation, each with its own alert and no
		// request sent.
		if(Utils.isEmpty(password0)) {
			Utils.alert(this, "提示", "旧密码不能为空");
		} else {
			String password = editPassword.getText().toString();
			if(Utils.isEmpty(password)) {
				Utils.alert(this, "提示", "新密码不能为空");
			} else {
				String password1 = editPassword1.getText().toString();
				if(Utils.isEmpty(password1) || !password.equals(password1)) {
					Utils.alert(this, "提示", "两次输入的密码不一致");
				} else {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// Defaults to the user endpoint with userId as the id; a non-empty cardId
					// swaps in both the card id and the member-card endpoint.
					String url = "/hw/auditService/changePW.action";
					if(Utils.isEmpty(cardId)) {
						params.add(new BasicNameValuePair("id", userId));
					} else {
						params.add(new BasicNameValuePair("id", cardId));
						url = "/hw/memberCardService/changePW.action";
					}
					params.add(new BasicNameValuePair("password0", password0));
					params.add(new BasicNameValuePair("password", password));
					
					HttpUtil.doPost(ChangePassActivity.this, "密码修改中", url, params, new HttpUtilListener(){
						@Override
						public void onFinish(String response) {
							boolean ok = false;
							try {
								if (!Utils.isEmpty(response)) {
									// The server must reply with a plain integer; any value above
									// zero counts as success. A non-numeric reply throws here and
									// is shown as a failure.
									int ret = Integer.parseInt(response);
									if (ret > 0)
										ok = true;
								}

								if (ok) {
									ChangePassActivity.this.finish();
								} else {
									Utils.alert(ChangePassActivity.this, "提示", "密码修改失败");
								}
							}
							catch (Exception ex) {
								Log.e("ChangePassActivity", ex.getMessage(), ex);
								Utils.alert(ChangePassActivity.this, "提示", "密码修改失败");
							}
						}
						@Override
						public void onError(final Exception ex) {
							Log.e("ChangePassActivity", ex.getMessage(), ex);
							
							// Errors that Utils.isConnectError flags get no alert from this
							// listener; all others show the exception message to the user.
							if(!Utils.isConnectError(ex)) {
								Utils.alert(ChangePassActivity.this, "服务端错误", "密码修改失败：" + ex.getMessage());
							}
						}
					});
					
				}
			}
		}
	}
	
}
