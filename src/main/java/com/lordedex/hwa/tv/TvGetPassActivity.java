/*
 * Two-step screen that requests a pass phrase by SMS for one of the contacts passed in the intent
 * extra "userContacts". One button drives a small state machine held in getAction. In "getCode" it
 * posts the chosen contact id to getCode.action; on success a one-second Timer sends what=1
 * messages that run a 60-second countdown, after which the action becomes "getPass". In "getPass"
 * it posts the id plus the typed code to identifyCode.action; on success a three-second Timer
 * sends what=2, showing a notice on its first tick and finishing on its second. Timer ticks run
 * off the UI thread, so every UI change goes through handler.
 */
package com.lordedex.hwa.tv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lordedex.hwa.DialogAdapter;
import com.lordedex.hwa.R;
import com.lordedex.hwa.user.UserContact;
import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TvGetPassActivity extends TvBaseActivity implements View.OnClickListener {

	private EditText editUserContactUri;
	
	private EditText editUserContactCode;

	private Button btnGetUserContactCode;
	
	private Button btnUserContactUri;
	private DialogAdapter<UserContact> adapter;
	/**
	 * Replaced in onCreate by the list from the intent; the dialog adapter is built over this same
	 * list, so dialog positions index it directly.
	 */
	private List<UserContact> ucs = new ArrayList<UserContact>();
	
	/**
	 * -1 means no contact is selected; clicks on the request button then do nothing, not even
	 * disabling it.
	 */
	private int userContactId = -1;
	/**
	 * Either "getCode" or "getPass"; it decides which request the shared button sends.
	 */
	private String getAction = "getCode";
	private Timer timer = null;
	/**
	 * Tick counter shared by both timers; it counts up from 0 and is reset only before the second
	 * timer starts.
	 */
	private int cnt = 0;

	/**
	 * Created during activity construction, so it handles messages on the UI thread, where the
	 * Timer callbacks cannot touch views.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try{
				switch(msg.what){
				// The first tick fires at once: cnt=1 shows 59, and the 60th tick shows 0. The
				// 61st tick, about 60 s in, stops the timer, re-enables the button and switches to
				// the pass step.
				case 1:
					cnt ++;
					if (cnt > 60) {
						timer.cancel();
						timer = null;
						
						btnGetUserContactCode.setText("获取口令");
						getAction = "getPass";
						btnGetUserContactCode.setEnabled(true);
					} else {
						int p = 60 - cnt;
						btnGetUserContactCode.setText("获取中("+p+")");
					}

					break;
				// The first tick at 0 ms shows the SMS notice; the next tick, 3 s later, stops the
				// timer, restores the initial state and closes the screen.
				case 2:
					cnt ++;
					if (cnt == 1) {
						Utils.alert(TvGetPassActivity.this, "提示", "口令已发送，请查阅手机短信。");
					} else {
						timer.cancel();
						timer = null;
						
						btnGetUserContactCode.setEnabled(true);
						getAction = "getCode";
						
						finish();
					}
					break;
				}
			}
			catch(Exception ex){
				Log.e("TvGetPassActivity", ex.getMessage(), ex);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.activity_tv_get_pass);
			
			editUserContactUri = (EditText)this.findViewById(R.id.editUserContactUri);
			editUserContactCode = (EditText)this.findViewById(R.id.editUserContactCode);
			btnGetUserContactCode = (Button)this.findViewById(R.id.btnGetUserContactCode);
			btnUserContactUri = (Button)this.findViewById(R.id.btnUserContactUri);

			btnGetUserContactCode.setOnClickListener(this);
			
			Intent intent=this.getIntent();
			ucs = (List<UserContact>)intent.getExtras().getSerializable("userContacts"); 
			
			// Preselects the first contact. The chooser button is wired only when there is more
			// than one contact and is hidden when there is exactly one. With none, userContactId
			// stays -1.
			if (ucs != null && ucs.size() > 0) {
				UserContact uc = ucs.get(0);
				this.userContactId = uc.getId();
				editUserContactUri.setText(uc.getUri());
				
				if (ucs.size() > 1) {
					adapter= new DialogAdapter<UserContact>(TvGetPassActivity.this, 
						R.layout.dialog_item, R.id.dialogItemText, ucs, "uri");
					btnUserContactUri.setOnClickListener(this);
				} else {
					btnUserContactUri.setVisibility(View.GONE);
				}
			}
			
		} catch(Exception ex) {
			Log.e("TvGetPassActivity", ex.getMessage(), ex);
		}
	}
	
	/**
	 * Stops a running timer so no more ticks are posted to a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();		

		try {
			if(timer != null){
				timer.cancel();
				timer = null;
			}
			
		} catch(Exception ex) {
			Log.e("TvGetPassActivity", ex.getMessage(), ex);
		}
	}
	
	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.btnUserContactUri) {
				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				dlg.setTitle("选择手机号");
				dlg.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UserContact uc = ucs.get(which);
						if (uc != null) {
							userContactId = uc.getId();
							editUserContactUri.setText(uc.getUri());
						}
					}
				});
				dlg.show();
			} else if (v.getId() == R.id.btnGetUserContactCode) {
				if (userContactId >= 0) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userContactId", String.valueOf(userContactId)));
					

					// Disabled before the request to block repeat submissions; every failure path
					// below re-enables it, while success leaves it disabled until the countdown
					// ends.
					btnGetUserContactCode.setEnabled(false);
					if (getAction.equals("getCode")) {
						HttpUtil.doPost(this, "验证码获取中", "/hw/auditService/getCode.action",
								params, new HttpUtilListener() {
							@Override
							public void onFinish(String response) {
								// The response must be a positive integer to count as success. An
								// empty response leaves 0 and takes the failure branch, and
								// non-numeric text throws and lands in the catch.
								int ret = 0;

								try {
									if (!Utils.isEmpty(response)) {
										ret = Integer.parseInt(response);

									}

									if (ret > 0) {
										//显示
										timer = new Timer();
										// No delay, one-second period; the button label shows the
										// remaining seconds.
										timer.schedule(new TimerTask() {
											@Override
											public void run() {
												try {
													Message message = new Message();
													message.what = 1;
													handler.sendMessage(message);
												} catch (Exception ex) {
													Log.e("TvGetPassActivity", ex.getMessage(), ex);
												}
											}
										}, 0, 1000);
									} else {
										Utils.alert(TvGetPassActivity.this, "提示", "获取验证码失败，请重新获取。");
										btnGetUserContactCode.setEnabled(true);
									}
								} catch (Exception ex) {
									Log.e("TvGetPassActivity", ex.getMessage(), ex);
									Utils.alert(TvGetPassActivity.this, "错误", "获取验证码失败，请重新获取。" + ex.getMessage());
									btnGetUserContactCode.setEnabled(true);
								}
							}

							@Override
							public void onError(Exception e) {
								Log.e("TvGetPassActivity", "服务端错误：" + e.getMessage(), e);
								Utils.alert(TvGetPassActivity.this, "服务端错误", "获取验证码失败，请重新获取。");
								btnGetUserContactCode.setEnabled(true);
							}
						});
					} else if (getAction.equals("getPass")) {
						String code =  editUserContactCode.getText().toString();
						if (Utils.isEmpty(code)) {
							Utils.alert(TvGetPassActivity.this, "提示", "验证码不能为空");
							btnGetUserContactCode.setEnabled(true);
						} else {
							btnGetUserContactCode.setEnabled(false);
							// params already holds userContactId, so this request sends both the
							// id and the typed code.
							params.add(new BasicNameValuePair("iCode", code));
							HttpUtil.doPost(this, "口令获取中", "/hw/auditService/identifyCode.action",
									params, new HttpUtilListener() {
								@Override
								public void onFinish(String response) {
									int ret = 0;

									try {
										if (!Utils.isEmpty(response)) {
											ret = Integer.parseInt(response);

										}

										if (ret > 0) {
											//显示
											cnt = 0;
											timer = new Timer();
											timer.schedule(new TimerTask() {
												@Override
												public void run() {
													try {
														Message message = new Message();
														message.what = 2;
														handler.sendMessage(message);
													} catch (Exception ex) {
														Log.e("TvGetPassActivity", ex.getMessage(), ex);
													}
												}
											}, 0, 3000);
										} else {
											Utils.alert(TvGetPassActivity.this, "提示", "获取口令失败，请重新获取。");
											btnGetUserContactCode.setEnabled(true);
										}
									} catch (Exception ex) {
										Log.e("LoginActivity", ex.getMessage(), ex);
										Utils.alert(TvGetPassActivity.this, "错误", "获取口令失败，请重新获取。" + ex.getMessage());
										btnGetUserContactCode.setEnabled(true);
									}
								}

								@Override
								public void onError(Exception ex) {
									Log.e("TvGetPassActivity", "服务端错误：" + ex.getMessage(), ex);
									// Errors that Utils.isConnectError recognises get no alert
									// here; the button is re-enabled in either case.
									if (!Utils.isConnectError(ex)) {
										Utils.alert(TvGetPassActivity.this, "服务端错误", "获取口令失败，请重新获取。");
									}
									btnGetUserContactCode.setEnabled(true);
								}
							});
						}
					}
				}
			}			
		} catch(Exception ex) {
			Log.e("TvGetPassActivity", ex.getMessage(), ex);
		}
	}
}
