/*
 * Shows a student's sign-in rows for one training class and lets them mark attendance. onCreate
 * reads the class from the intent, and loadData posts its ids with the stored user id. The raw
 * JSON reply is kept in jsonData, and showData parses it again on every filter change, so the
 * radio tabs filter locally without a new request. A present, leave or absent button opens a
 * confirm dialog. doSignin then posts the choice, patches the tapped row, and writes the patched
 * list back into jsonData so later filtering reflects the sign-in.
 */
package com.lordedex.hwa.train;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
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

public class TrainClassSigninDetailActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private SharedPreferences pref;
	/**
	 * userId and userName come from default shared preferences and default to empty; an empty
	 * userId stops loadData from sending anything, and doSignin later parses userId as an int.
	 */
	private String userId;
	private String userName;

	private RadioGroup navMenu;
	private ListView lvTrainClassSignin;
	private TrainClassSigninAdapter adapter = null;

	/**
	 * Set from the "train_class" extra; classId and classTypeId are its ids as strings, sent as
	 * request parameters.
	 */
	private TrainClass tc = null;
	private String classId;
	private String classTypeId;

	/**
	 * Last raw JSON list from the server, the one source showData re-parses; doSignin rewrites it
	 * after a sign-in. Empty means nothing has loaded yet.
	 */
	private String jsonData = "";
	/**
	 * Rows currently bound to the list view, a filtered subset of what jsonData holds.
	 */
	private List<TrainClassSignin> tcs;
	/**
	 * Row whose button was tapped, taken from the button's tag; doSignin updates this object in
	 * place.
	 */
	private TrainClassSignin currentTcs = null;

	/**
	 * Chosen state and its label are held in fields so the dialog's positive-button listener can
	 * pass them to doSignin after the user confirms.
	 */
	private int stateId;
	private String stateName;

	/**
	 * Radio id of the active filter; showData reads it to choose which rows to keep.
	 */
	private int filterId = R.id.navMenuItemTC4SigninAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_train_class_signin_detail);

			// 启用程序左上角图标的返回键功能
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			pref = PreferenceManager.getDefaultSharedPreferences(this);
			userId = pref.getString("userId", "");
			userName = pref.getString("userName", "");

			navMenu = (RadioGroup) findViewById(R.id.navMenuTC4Detail);
			navMenu.setOnCheckedChangeListener(this);

			lvTrainClassSignin = (ListView) findViewById(R.id.lvTrainClassSignin);

			Intent intent = getIntent();
			tc = (TrainClass) intent.getExtras().getSerializable("train_class");
			// Without a class in the intent, no data is loaded and the list stays empty.
			if (tc != null) {
				classId = String.valueOf(tc.getId());
				classTypeId = String.valueOf(tc.getTypeId());
				loadData();
			}

		} catch (Exception ex) {
			Log.e("TrainClassSigninDetailActivity", ex.getMessage(), ex);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		try {
			switch (item.getItemId()) {

			// The action-bar home arrow just closes the screen.
			case android.R.id.home:
				finish();
				return true;

			default:
				break;
			}
		} catch (Exception ex) {
			Log.e("TrainClassSigninDetailActivity", ex.getMessage(), ex);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the three filter ids are handled; the choice is stored before showData so the
		// re-parse applies it.
		switch (checkedId) {
		case R.id.navMenuItemTC4SigninAll:
		case R.id.navMenuItemTC4SigninCompleted:
		case R.id.navMenuItemTC4SigninNotCompleted:
			try {
				filterId = checkedId;
				showData();
			} catch (Exception ex) {
				Log.e("TrainClassSigninDetailActivity", ex.getMessage(), ex);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			switch (id) {
			case R.id.btnSigninPresent:
			case R.id.btnSigninAskLeave:
			case R.id.btnSigninAbsent:
				Button btn = (Button) v;
				currentTcs = (TrainClassSignin) btn.getTag();

				// Maps the button to a state code: present 1, leave 2, absent 3; with 0 no dialog
				// is shown.
				stateId = 0;
				// The button's own text is the state label, used both in the prompt and as
				// stateName sent to the server.
				stateName = (String) btn.getText();
				if (v.getId() == R.id.btnSigninPresent) {
					stateId = 1;
				} else if (v.getId() == R.id.btnSigninAskLeave) {
					stateId = 2;
				} else if (v.getId() == R.id.btnSigninAbsent) {
					stateId = 3;
				}

				if (stateId > 0) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setIcon(android.R.drawable.ic_dialog_info);
					dialog.setTitle("确认");
					dialog.setMessage("你确定要" + stateName + "吗？");
					dialog.setCancelable(true);
					// Only "yes" sends the request; "no" or cancelling just dismisses the dialog.
					dialog.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										doSignin(stateId, stateName);
									} catch (Exception ex) {
										Log.e("TrainClassSigninDetailActivity",
												ex.getMessage(), ex);
									}
								}
							});
					dialog.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					dialog.show();
				}

				break;
			}
		} catch (Exception ex) {
			Log.e("TrainClassSigninDetailActivity", ex.getMessage(), ex);
		}
	}

	private void loadData() {
		// Both the class id and the user id must be non-empty; classTypeId is sent without a
		// check.
		if (!Utils.isEmpty(classId) && !Utils.isEmpty(userId)) {
			// Cleared before the request, so until the reply arrives showData finds it empty and
			// rebinds nothing.
			jsonData = "";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("classId", classId));
			params.add(new BasicNameValuePair("classTypeId", classTypeId));
			params.add(new BasicNameValuePair("userId", userId));

			HttpUtil.doPost(this, "加载中",
					"/hw/trainClassSigninService/findAllWithNameByStudentUserId.action",
					params, new HttpUtilListener() {

						@Override
						public void onFinish(String response) {
							try {
								// The reply is stored unparsed; showData parses it under whatever
								// filter is current.
								jsonData = response;
								showData();
							} catch (Exception ex) {
								Log.e("TrainClassSigninDetailActivity",
										ex.getMessage(), ex);
							}
						}

						@Override
						public void onError(Exception ex) {
							Log.e("TrainClassSigninDetailActivity",
									ex.getMessage(), ex);
						}
					});
		}
	}

	private void showData() {
		try {
			// tcs is reset on each call; if jsonData is empty the adapter is not replaced, so the
			// list view keeps what it showed before.
			tcs = new ArrayList<TrainClassSignin>();

			if (!Utils.isEmpty(jsonData)) {

				Gson gson = new GsonBuilder().setDateFormat(
						Const.DATETIME_FORMAT).create();

				List<TrainClassSignin> tmp = gson.fromJson(jsonData,
						new TypeToken<List<TrainClassSignin>>() {
						}.getType());

				// A row counts as signed in when its id is positive, and as not yet signed in when
				// its id is 0. For ids 5, 0 and 7, Completed keeps 5 and 7 and NotCompleted keeps
				// the 0 row; negative ids appear only under All.
				if (filterId == R.id.navMenuItemTC4SigninAll) {
					tcs = tmp;
				} else if (filterId == R.id.navMenuItemTC4SigninCompleted) {
					for (TrainClassSignin item : tmp) {
						if (item.getId() > 0) {
							tcs.add(item);
						}
					}
				} else if (filterId == R.id.navMenuItemTC4SigninNotCompleted) {
					for (TrainClassSignin item : tmp) {
						if (item.getId() == 0) {
							tcs.add(item);
						}
					}
				}

				// A new adapter is built on each call, replacing the previous one; doSignin needs
				// this field set before it will send.
				adapter = new TrainClassSigninAdapter(this,
						R.layout.train_class_signin_item, tcs);
				lvTrainClassSignin.setAdapter(adapter);

			}

		} catch (Exception ex) {
			Log.e("TrainClassSigninDetailActivity", ex.getMessage(), ex);
		}

	}

	private void doSignin(int stateId, String stateName) {
		// Needs a tapped row and a bound adapter, so nothing is sent before data has loaded.
		if (currentTcs != null && adapter != null) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("classId", classId));
			params.add(new BasicNameValuePair("lessonId",
					String.valueOf(currentTcs.getLessonId())));
			params.add(new BasicNameValuePair("studentId",
					String.valueOf(currentTcs.getStudentId())));
			params.add(new BasicNameValuePair("userId", userId));
			params.add(new BasicNameValuePair("stateId", String.valueOf(stateId)));
			params.add(new BasicNameValuePair("stateName", stateName));

			HttpUtil.doPost(this, "签到中",
					"/hw/trainClassSigninService/set.action", params,
					new HttpUtilListener() {

						@Override
						public void onFinish(String response) {
							try {
								// An empty reply leaves the row and the list unchanged.
								if (!Utils.isEmpty(response)) {

									Gson gson = new GsonBuilder()
											.setDateFormat(
													Const.DATETIME_FORMAT)
											.create();

									TrainClassSignin saved = gson.fromJson(
											response, TrainClassSignin.class);

									// 更新列表
									currentTcs.setCanSignin(0);
									// The saved record supplies the new id and sign-in time;
									// giving the row a positive id is what moves it into the
									// Completed filter.
									currentTcs.setId(saved.getId());
									currentTcs.setSigninTime(saved
											.getSigninTime());
									currentTcs.setStateId(stateId);
									currentTcs.setStateName(stateName);
									currentTcs.setUserId(Integer
											.parseInt(userId));
									currentTcs.setStudentName(userName);

									// The row is also written into a fresh parse of jsonData,
									// matched by lesson id, so later filter changes, which
									// re-parse jsonData, show the signed-in state.
									List<TrainClassSignin> tmp = gson.fromJson(
											jsonData,
											new TypeToken<List<TrainClassSignin>>() {
											}.getType());

									for (TrainClassSignin item : tmp) {
										if (item.getLessonId() == saved
												.getLessonId()) {
											int index = tmp.indexOf(item);
											tmp.set(index, currentTcs);
										}
									}

									jsonData = gson.toJson(tmp,
											new TypeToken<List<TrainClassSignin>>() {
											}.getType());

									// Under NotCompleted the row no longer qualifies, so it is
									// dropped from the shown list; under other filters it stays
									// and is redrawn with its new state.
									if (filterId == R.id.navMenuItemTC4SigninNotCompleted) {
										tcs.remove(currentTcs);
									}

									adapter.notifyDataSetChanged();
								}
							} catch (Exception ex) {
								Log.e("TrainClassSigninDetailActivity",
										ex.getMessage(), ex);
							}
						}

						@Override
						public void onError(Exception ex) {
							Log.e("TrainClassSigninDetailActivity",
									"服务端错误：" + ex.getMessage(), ex);
						}
					});
		}
	}
}
