/*
 * Lets the stored user change their password. onCreate reads the user id from the default
 * SharedPreferences and wires the OK button. onClick checks that the old and new passwords are
 * non-empty and that the new one was typed twice identically, stopping with an alert at the first
 * failed check. It then posts the id and the old and new passwords, closes the screen when the
 * reply parses as a number above zero, and otherwise alerts a failure.
 */
package com.lordedex.hwa.tv;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lordedex.hwa.R;
import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TvChangePassActivity extends TvBaseActivity implements
		View.OnClickListener {

	private SharedPreferences pref;
	/**
	 * Stays empty if no userId preference is stored.
	 */
	private String userId = "";

	private EditText editPassword0;
	private EditText editPassword;
	private EditText editPassword1;

	private Button btnOK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			setContentView(R.layout.activity_tv_change_pass);

			this.pref = PreferenceManager.getDefaultSharedPreferences(this);
			this.userId = pref.getString("userId", "");

			editPassword0 = (EditText) findViewById(R.id.editPassword0);
			editPassword = (EditText) findViewById(R.id.editPassword);
			editPassword1 = (EditText) findViewById(R.id.editPassword1);

			btnOK = (Button) findViewById(R.id.btnOK);
			btnOK.setOnClickListener(this);

		} catch (Exception ex) {
			Log.e("TvChangePassActivity", ex.getMessage(), ex);
		}
	}

	@Override
	public void onClick(View v) {

		try {

			String password0;
			String password;
			String password1;

			// Each break after an alert leaves the switch, so the later checks and the request run
			// only when every earlier check passed.
			switch (v.getId()) {
			case R.id.btnOK:

				password0 = editPassword0.getText().toString();
				if (Utils.isEmpty(password0)) {
					Utils.alert(TvChangePassActivity.this, "提示", "旧密码不能为空");
					break;
				}

				password = editPassword.getText().toString();
				if (Utils.isEmpty(password)) {
					Utils.alert(TvChangePassActivity.this, "提示", "新密码不能为空");
					break;
				}

				password1 = editPassword1.getText().toString();
				// password1 is only compared and is not sent; the server receives the old and new
				// values.
				if (Utils.isEmpty(password1) || !password.equals(password1)) {
					Utils.alert(TvChangePassActivity.this, "提示", "两次输入的密码不一致");
					break;
				}

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id", this.userId));
				params.add(new BasicNameValuePair("password0", password0));
				params.add(new BasicNameValuePair("password", password));

				HttpUtil.doPost(TvChangePassActivity.this, "密码修改中",
						"/hw/auditService/changePW.action", params, new HttpUtilListener() {

							@Override
							public void onFinish(String response) {

								// Stays false for an empty reply or a number of zero or below,
								// e.g. 0 or -1, and both lead to the failure alert.
								boolean flag = false;
								try {
									if (!Utils.isEmpty(response)) {
										// The server replies with a number, and a value above zero
										// means success. A non-numeric reply throws and is shown as
										// a failure.
										int ret = Integer.parseInt(response);
										if (ret > 0) {
											flag = true;
										}
									}

									if (flag) {
										// Closing the screen is the only sign of success; no
										// message is shown.
										finish();
									} else {
										Utils.alert(TvChangePassActivity.this,
												"提示", "密码修改失败");
									}

								} catch (Exception ex) {
									Log.e("TvChangePassActivity",
											ex.getMessage(), ex);
									Utils.alert(TvChangePassActivity.this,
											"提示", "密码修改失败");
								}
							}

							@Override
							public void onError(Exception ex) {
								Log.e("TvChangePassActivity", ex.getMessage(),
										ex);
								// Connection errors get no alert; any other error shows its
								// message.
								if (!Utils.isConnectError(ex)) {
									Utils.alert(TvChangePassActivity.this,
											"服务端错误", "密码修改失败："
													+ ex.getMessage());
								}
							}
						});

				break;
			}

		} catch (Exception ex) {
			Log.e("TvChangePassActivity", ex.getMessage(), ex);
		}

	}

}
