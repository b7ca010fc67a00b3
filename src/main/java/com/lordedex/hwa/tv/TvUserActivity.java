/*
 * Shows the signed-in user's name, nickname and login name from default shared preferences as
 * styled HTML text, and opens the password-change screen from a button. Missing preferences fall
 * back to empty strings, so a field shows blank rather than failing.
 */
package com.lordedex.hwa.tv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lordedex.hwa.R;

public class TvUserActivity extends TvBaseActivity {

	private SharedPreferences pref;
	private TextView tvUserInfo;
	private Button btnChangePass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.activity_tv_user);
			
			pref = PreferenceManager.getDefaultSharedPreferences(this);
			tvUserInfo = (TextView)findViewById(R.id.tvUserInfo);
			btnChangePass = (Button)findViewById(R.id.btnChangePass);
			
			String loginName = pref.getString("loginName", "");
			String nickName = pref.getString("nickName", "");
			String userName = pref.getString("userName", "");
			// The user name becomes a red heading; nickname and login name follow as labelled
			// lines separated by br tags.
			String html = "<h3><font color='#ff0000' face='楷体'>" + userName + "</font></h3>昵称：" + nickName + "<br>登录名：" + loginName + "<br>";
			tvUserInfo.setText(Html.fromHtml(html));
			
			btnChangePass.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The text above is read only in onCreate, so changes made on the next
						// screen show here only when this activity is created again.
						Intent intent = new Intent(TvUserActivity.this, TvChangePassActivity.class);
						startActivity(intent);
					} catch (Exception ex) {
						Log.e("TvUserActivity", ex.getMessage(), ex);
					}
				}
			});
		} catch (Exception ex) {
			Log.e("TvUserActivity", ex.getMessage(), ex);
		}
	}
	
}
