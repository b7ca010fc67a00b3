/*
 * Shows the logged-in user's sign-in records for one class, which comes in as the "train_class"
 * extra. The records are fetched once and the raw JSON is kept. Switching the radio filter then
 * parses that JSON again and filters it locally without another request. Tapping a row opens
 * TrainLearnLessonContentActivity with a TrainClassLesson holding just the lesson id and the class
 * id.
 */
package com.lordedex.hwa.train;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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

public class TrainLearnLessonActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	private SharedPreferences pref;
	private String userId;
	private RadioGroup navMenu;
	private ListView lvTrainLearnLesson;
	private TrainLearnLessonAdapter adapter = null;
	private TrainClass tc = null;

	private String classId;
	private String classTypeId;

	/**
	 * The raw response is kept so filter changes need no new request; it is cleared before each
	 * load.
	 */
	private String jsonData = "";
	/**
	 * Rebuilt by showData on every load or filter change; row positions index into it.
	 */
	private List<TrainClassSignin> tcs;

	/**
	 * The chosen filter survives across loads, so a fresh response is filtered the same way.
	 */
	private int filterId = R.id.navMenuItemTLLSigninAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_train_learn_lesson);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			pref = PreferenceManager.getDefaultSharedPreferences(this);
			userId = pref.getString("userId", "");
			navMenu = (RadioGroup) findViewById(R.id.navMenuTLLDetail);
			navMenu.setOnCheckedChangeListener(this);
			lvTrainLearnLesson = (ListView) findViewById(R.id.lvTrainLearnLesson);
			lvTrainLearnLesson
					.setOnItemClickListener(new ListView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							try {
								if (tcs.size() > 0) {
									TrainClassSignin t = tcs.get(position);
									Intent intent = new Intent(
											TrainLearnLessonActivity.this,
											TrainLearnLessonContentActivity.class);
									Bundle b = new Bundle();
									// Only the lesson id and class id are set on the object passed
									// on.
									TrainClassLesson tcl = new TrainClassLesson();
									tcl.setId(t.getLessonId());
									tcl.setClassId(tc.getId());
									b.putSerializable("train_class_lesson", tcl);
									intent.putExtras(b);
									startActivity(intent);
								}
							} catch (Exception ex) {
								Log.e("TrainLearnLessonActivity",
										ex.getMessage(), ex);
							}
						}
					});

			Intent intent = getIntent();
			tc = (TrainClass) intent.getExtras().getSerializable("train_class");
			// Without a class nothing is loaded and the list stays empty.
			if (tc != null) {
				classId = String.valueOf(tc.getId());
				classTypeId = String.valueOf(tc.getTypeId());
				loadData();
			}
		} catch (Exception ex) {
			Log.e("TrainLearnLessonActivity", ex.getMessage(), ex);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			}
		} catch (Exception ex) {
			Log.e("TrainLearnLessonActivity", ex.getMessage(), ex);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other checked id is ignored, leaving filterId and the list unchanged.
		switch (checkedId) {
		case R.id.navMenuItemTLLSigninAll:
		case R.id.navMenuItemTLLSigninCompleted:
		case R.id.navMenuItemTLLSigninNotCompleted:
			try {
				filterId = checkedId;
				showData();
			} catch (Exception ex) {
				Log.e("TrainLearnLessonActivity", ex.getMessage(), ex);
			}
			break;
		}
	}

	private void loadData() {
		// The request is skipped when either id is empty.
		if (!Utils.isEmpty(classId) && !Utils.isEmpty(userId)) {
			jsonData = "";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("classId", classId));
			params.add(new BasicNameValuePair("classTypeId", classTypeId));
			params.add(new BasicNameValuePair("userId", userId));
			HttpUtil
					.doPost(
							this,
							"加载中",
							"/hw/trainClassSigninService/findAllWithNameByStudentUserId.action",
							params, new HttpUtilListener() {
								@Override
								public void onFinish(String response) {
									try {
										jsonData = response;
										showData();
									} catch (Exception ex) {
										Log.e("TrainLearnLessonActivity",
												ex.getMessage(), ex);
									}
								}

								@Override
								public void onError(Exception ex) {
									Log.e("TrainLearnLessonActivity", "服务端错误："
											+ ex.getMessage(), ex);
								}
							});
		}
	}

	private void showData() {
		try {
			// Starts as an empty list that the filtered branches append to.
			tcs = new ArrayList<TrainClassSignin>();
			if (!Utils.isEmpty(jsonData)) {
				Gson gson = new GsonBuilder().setDateFormat(
						Const.DATETIME_FORMAT).create();
				List<TrainClassSignin> tmp = gson.fromJson(jsonData,
						new TypeToken<List<TrainClassSignin>>() {
						}.getType());
				// A record with an id above 0 counts as completed and one with id 0 as not
				// completed; for example ids 12 and 0 go to those two filters. A negative id
				// appears only under "all".
				if (filterId == R.id.navMenuItemTLLSigninAll) {
					tcs = tmp;
				} else if (filterId == R.id.navMenuItemTLLSigninCompleted) {
					for (TrainClassSignin item : tmp) {
						if (item.getId() > 0) {
							tcs.add(item);
						}
					}
				} else if (filterId == R.id.navMenuItemTLLSigninNotCompleted) {
					for (TrainClassSignin item : tmp) {
						if (item.getId() == 0) {
							tcs.add(item);
						}
					}
				}
				// A new adapter is built on each call rather than refreshing the old one.
				adapter = new TrainLearnLessonAdapter(this,
						R.layout.train_class_signin_item, tcs);
				lvTrainLearnLesson.setAdapter(adapter);
			}
		} catch (Exception ex) {
			Log.e("TrainLearnLessonActivity", ex.getMessage(), ex);
		}
	}
}
