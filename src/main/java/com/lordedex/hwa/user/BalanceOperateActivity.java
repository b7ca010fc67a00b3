/*
 * Collects an amount, transaction password and note for an operation on a member card account, and
 * validates them locally. It posts them together with the card, account, operation and business
 * ids from the launching intent and the stored user id. The server's JSON reply is parsed into
 * AccountOperateInfo, and a positive id counts as success. On success the updated card and account
 * go back to the caller as serializable extras with RESULT_OK, and the screen closes. Any other
 * outcome shows the server's message, or the default failure text, in an alert and keeps the
 * screen open.
 */
package com.lordedex.hwa.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lordedex.hwa.BaseActivity;
import com.lordedex.hwa.R;
import com.lordedex.hwa.util.Const;
import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BalanceOperateActivity extends BaseActivity {
	
	private SharedPreferences pref;
	private String userId;
	private String cardId;
	private String accountId;
	private String operateId;
	private String bizId;
	/**
	 * This default survives only when the intent has no extras; with extras but no title key it
	 * becomes empty and the window title is left unchanged.
	 */
	private String title = "账目操作";
	/**
	 * Fallback alert text; a message from an earlier failed reply stays here for later attempts.
	 */
	private String msg = "操作失败";
	private MemberCard mc = null;
	private MemberCardAccount mca = null;
	private TextView editAmount;
	private TextView editPassword;
	private TextView editDescription;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.activity_balance_operate);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			editAmount = (TextView)findViewById(R.id.editAmount);
			editPassword = (TextView)findViewById(R.id.editPassword);
			editDescription = (TextView)findViewById(R.id.editDescription);
			
			pref = PreferenceManager.getDefaultSharedPreferences(this);
			userId = pref.getString("userId", "");
			
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				cardId = bundle.getString("cardId", "");
				// When absent, these ids default to the string "0" and are sent as such; cardId
				// defaults to empty instead.
				accountId = bundle.getString("accountId", "0");
				operateId = bundle.getString("operateId", "0");
				bizId = bundle.getString("bizId", "0");
				title = bundle.getString("title", "");
				if (!Utils.isEmpty(title)) {
					setTitle(title);
				}
			}
		} catch (Exception ex) {
			Log.e("BalanceOperateActivity", ex.getMessage(), ex);
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try{
			getMenuInflater().inflate(R.menu.submit, menu);
		} catch (Exception ex) {
			Log.e("BalanceOperateActivity", ex.getMessage(), ex);
		}
		
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home and submit are consumed here; any other item, or an exception in these branches,
		// falls through to the superclass.
		boolean ret = true;
		try {
			switch (item.getItemId()) {
				case android.R.id.home:
					finish();
					return ret;
				case R.id.action_submit:
					doOperate();
					return ret;
				default:
					break;
			}
		} catch (Exception ex) {
			Log.e("BalanceOperateActivity", ex.getMessage(), ex);
		}
		
		ret = super.onOptionsItemSelected(item);
		return ret;
	}
	
	
	private void doOperate() {
		String amount = editAmount.getText().toString();
		if (Utils.isEmpty(amount)) {
			Utils.alert(this, "提示", "金额不能为空");
			return;
		}
		
		// Non-numeric text makes parseDouble throw, and the exception is only logged by the
		// caller's catch.
		double dAmount = Double.parseDouble(amount);
		if (dAmount <= 0) {
			Utils.alert(this, "提示", "金额太小了（必须大于零）。");
			return;
		}
		if (dAmount >= 100000000) {
			Utils.alert(this, "提示", "金额太大了（不能上亿）。");
			return;
		}
		// Example: 12.345 gives 1234.5, which rounds to 1235 and becomes 12.35, so it is rejected
		// as unequal; 12.34 gives 1234 and then 12.34 again, so it passes.
		double roundAmount = Math.round(dAmount * 100) / 100.0;
		if (roundAmount != dAmount) {
			Utils.alert(this, "提示", "金额精度不能小于分（小数点后只能两位数字）。");
			return;
		}
		
		String password = editPassword.getText().toString();
		if (Utils.isEmpty(password)) {
			Utils.alert(this, "提示", "交易口令不能为空");
			return;
		}
		
		String description = editDescription.getText().toString();
		if (Utils.isEmpty(description)) {
			Utils.alert(this, "提示", "备注不能为空");
			return;
		}
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String url = "/hw/memberCardService/accountOperate.action";
		String tips = title+"处理中";
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("cardId", cardId));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("accountId", accountId));
		params.add(new BasicNameValuePair("operateId", operateId));
		// The amount is sent as the text typed, not the parsed value, so "5.50" goes out as
		// "5.50".
		params.add(new BasicNameValuePair("amount", amount));
		params.add(new BasicNameValuePair("bizId", bizId));
		params.add(new BasicNameValuePair("description", description));
		
		HttpUtil.doPost(this, tips, url, params, new HttpUtilListener() {
					@Override
					public void onFinish(String response) {
						try {
							boolean isSuccess = false;
							if (!Utils.isEmpty(response)) {
								GsonBuilder gsonb = new GsonBuilder();
								Gson gson = gsonb.setDateFormat(Const.DATETIME_FORMAT).create();
								AccountOperateInfo aoi = gson.fromJson(response, AccountOperateInfo.class);
								if (aoi != null) {
									// Only a positive id is success; any other reply replaces msg
									// only when it carries a non-null message.
									if (aoi.getId() > 0) {
										isSuccess = true;
										msg = aoi.getMsg();
										mc = aoi.getCard();
										mca = aoi.getAccount();
									} else if (aoi.getMsg() != null) {
										msg = aoi.getMsg();
									}
								}
							}
							
							if (isSuccess) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putSerializable("memberCard", mc);
								bundle.putSerializable("memberCardAccount", mca);
								intent.putExtras(bundle);
								// These extras are what the launching screen receives as this
								// activity's result.
								BalanceOperateActivity.this.setResult(RESULT_OK, intent); // 返回执行结果
								BalanceOperateActivity.this.finish();
							} else {
								Utils.alert(BalanceOperateActivity.this, "提示", msg);
							}
						} catch (Exception ex) {
							Log.e("BalanceOperateActivity", ex.getMessage(), ex);
							Utils.alert(BalanceOperateActivity.this, "提示", "操作失败");
						}
					}

					@Override
					public void onError(Exception ex) {
						Log.e("ChangePassActivity", ex.getMessage(), ex);
						// Exceptions that Utils.isConnectError recognizes get no alert here; any
						// other error shows its message.
						if (!Utils.isConnectError(ex)) {
							Utils.alert(BalanceOperateActivity.this, "服务端错误", "操作失败："+ex.getMessage());
						}
					}
				});
	}
	
}
