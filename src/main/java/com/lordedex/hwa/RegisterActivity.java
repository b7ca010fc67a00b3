/*
 * Collects a new account's details in a form, checks them locally and posts them to the register
 * service, handing the login name from the server's reply back to the calling activity. onCreate
 * binds the form fields and wires the birthday button to a date picker that writes a formatted
 * date back into the birthday box. The year, month and day fields carry the picker's starting date
 * into the dialog constructor. The submit menu item validates required fields in a fixed order,
 * stops at the first failure with an alert, then sends the form through HttpUtil.doPost. On a
 * non-empty reply it sets RESULT_OK with a loginName extra and finishes; otherwise it shows an
 * alert.
 */
package com.lordedex.hwa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;

import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	private static final String TAG = "RegisterActivity";

	/**
	 * Only these two radio buttons are read; when either is unchecked, the submit code takes the
	 * alternative value for role or sex.
	 */
	private RadioButton rbRoleStudent, rbSexMale;
	/**
	 * editPassword2 must match editPassword exactly, and editBirthday holds text written by
	 * Utils.formatDate and read back by Utils.toDate.
	 */
	private EditText editLoginName, editNickName, editName, editCardId,
			editPassword, editPassword2, editBirthday, editDescription;
	private Button btnBirthday;

	// 日期变量
	private int year, month, day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A failure anywhere in setup is logged and swallowed, so the rest of this block is
		// skipped but the activity still shows.
		try {
			setContentView(R.layout.activity_register);

			// 设置标题栏
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			rbRoleStudent = (RadioButton) findViewById(R.id.rbRoleStudent);

			editLoginName = (EditText) findViewById(R.id.editLoginName);
			editNickName = (EditText) findViewById(R.id.editNickName);
			editName = (EditText) findViewById(R.id.editName);
			editCardId = (EditText) findViewById(R.id.editCardId);
			rbSexMale = (RadioButton) findViewById(R.id.rbSexMale);
			editPassword = (EditText) findViewById(R.id.editPassword);
			editPassword2 = (EditText) findViewById(R.id.editPassword2);
			editBirthday = (EditText) findViewById(R.id.editBirthday);
			editDescription = (EditText) findViewById(R.id.editDescription);

			// 得到按钮
			btnBirthday = (Button) findViewById(R.id.btnBirthday);

			// 设置监听
			btnBirthday.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// 得到显示内容
						String text = editBirthday.getText().toString();

						// 得到日期
						Date date = null;
						// If the box is empty or Utils.toDate returns null, the picker starts at
						// the current time instead.
						if (!Utils.isEmpty(text)) {
							date = Utils.toDate(text);
						}
						if (date == null) {
							date = new Date(System.currentTimeMillis());
						}

						// 得到日历对象
						final Calendar c = Calendar.getInstance();
						c.setTime(date);
						year = c.get(Calendar.YEAR);
						// Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so
						// it is passed through unchanged; for example, 2001-03-15 gives year 2001,
						// month 2, day 15.
						month = c.get(Calendar.MONTH);
						day = c.get(Calendar.DAY_OF_MONTH);

						// 创建对话框
						Context mContext = RegisterActivity.this;
						DatePickerDialog mDialog = new DatePickerDialog(
								mContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK,
								new DatePickerDialog.OnDateSetListener() {

									// These parameters shadow the outer year, month and day
									// fields, so choosing a date updates only the captured
									// Calendar c and the text box, not those fields.
									@Override
									public void onDateSet(DatePicker view,
											int year, int monthOfYear,
											int dayOfMonth) {
										try {
											// 设置日期
											c.set(year, monthOfYear, dayOfMonth);

											// 格式化日期
											String text = Utils.formatDate(c
													.getTime());

											// 设置文本显示
											editBirthday.setText(text);
										} catch (Exception ex) {
											Log.e(TAG, ex.getMessage(), ex);
										}
									}
								}, year, month, day);

						// 显示对话框
						mDialog.show();
					} catch (Exception ex) {
						Log.e(TAG, ex.getMessage(), ex);
					}
				}
			});
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getMenuInflater().inflate(R.menu.submit, menu);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}

		// Returning true shows the menu even if inflation threw and was only logged.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			// The up arrow enabled in onCreate closes the form without setting a result.
			case android.R.id.home:
				finish();
				return true;

			// Checks run in this order: login name, nickname, name, password, confirmation, match,
			// birthday. Each failure alerts and returns true, so the event counts as handled and
			// nothing is sent.
			case R.id.action_submit: {
				// 获取登录名
				String loginName = editLoginName.getText().toString();
				if (Utils.isEmpty(loginName)) {
					Utils.alert(this, "提示", "登录名不能为空");
					return true;
				}

				// 获取昵称
				String nickName = editNickName.getText().toString();
				if (Utils.isEmpty(nickName)) {
					Utils.alert(this, "提示", "昵称不能为空");
					return true;
				}

				// 获取姓名
				String name = editName.getText().toString();
				if (Utils.isEmpty(name)) {
					Utils.alert(this, "提示", "姓名不能为空");
					return true;
				}

				// 获取密码
				String password = editPassword.getText().toString();
				if (Utils.isEmpty(password)) {
					Utils.alert(this, "提示", "密码不能为空");
					return true;
				}

				// 获取确认密码
				String password2 = editPassword2.getText().toString();
				if (Utils.isEmpty(password2)) {
					Utils.alert(this, "提示", "确认密码不能为空");
					return true;
				}

				// 判断
				if (!password.equals(password2)) {
					Utils.alert(this, "提示", "两次输入的密码不一致");
					return true;
				}

				// 获取出生日期
				String birthday = editBirthday.getText().toString();
				if (Utils.isEmpty(birthday)) {
					Utils.alert(this, "提示", "出生日期不能为空");
					return true;
				}

				// 获取角色
				String roleId;
				// Role goes to the server as the string "2" when the student option is checked and
				// "3" otherwise.
				if (rbRoleStudent.isChecked()) {
					roleId = "2";
				} else {
					roleId = "3";
				}

				// 获取性别
				String sex;
				// Sex is sent as "男" when the male option is checked, else "女".
				if (rbSexMale.isChecked()) {
					sex = "男";
				} else {
					sex = "女";
				}

				// 获取身份证号
				String cardId = editCardId.getText().toString();

				// 获取用户说明
				String description = editDescription.getText().toString();

				// 创建集合
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				// Card ID and description are not checked and may be sent empty; identifyId is
				// always the fixed "1".
				pairs.add(new BasicNameValuePair("roleId", roleId));
				pairs.add(new BasicNameValuePair("loginName", loginName));
				pairs.add(new BasicNameValuePair("nickName", nickName));
				pairs.add(new BasicNameValuePair("name", name));
				pairs.add(new BasicNameValuePair("cardId", cardId));
				pairs.add(new BasicNameValuePair("sex", sex));
				pairs.add(new BasicNameValuePair("password", password));
				pairs.add(new BasicNameValuePair("birthday", birthday));
				pairs.add(new BasicNameValuePair("identifyId", "1"));
				pairs.add(new BasicNameValuePair("description", description));

				// 网络操作
				HttpUtil.doPost(this, "注册中", "/hw/auditService/register.action",
						pairs, new HttpUtilListener() {
							// A non-empty reply must be a JSON object with a loginName string;
							// otherwise JSONObject or getString throws and the catch shows the
							// failure alert with the exception message.
							@Override
							public void onFinish(String response) {
								try {
									if (!Utils.isEmpty(response)) {
										// JSON串转换为对象
										JSONObject json = new JSONObject(
												response);

										// 把获取的结果传递回前面
										Intent intent = new Intent();
										// setResult must come before finish so the caller receives
										// RESULT_OK together with the login name exactly as the
										// server returned it.
										intent.putExtra("loginName",
												json.getString("loginName"));

										// 设置返回结果
										setResult(Activity.RESULT_OK, intent);

										// 关闭Activity
										RegisterActivity.this.finish();
									} else {
										Utils.alert(RegisterActivity.this, "提示",
												"注册失败");
									}
								} catch (Exception ex) {
									Log.e(TAG, ex.getMessage(), ex);
									Utils.alert(RegisterActivity.this, "错误",
											"注册失败：" + ex.getMessage());
								}
							}

							@Override
							public void onError(Exception ex) {
								Log.e(TAG, ex.getMessage(), ex);

								// When Utils.isConnectError is true, this listener only logs; all
								// other errors also show the server-error alert.
								if (!Utils.isConnectError(ex)) {
									Utils.alert(RegisterActivity.this,
											"服务端错误", "注册失败：" + ex.getMessage());
								}
							}
						});
			}
				// The request completes later through the listener, so true here only marks the
				// submit tap as handled.
				return true;
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}

		// Other items, and any item whose handling threw, fall through to the base class.
		return super.onOptionsItemSelected(item);
	}
}
