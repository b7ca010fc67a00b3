/*
 * Lists the logged-in user's training classes in state "4", fetched from the server by user id.
 * The radio group switches rows between summary and detail format, and each switch fetches the
 * list again. Tapping a row opens TrainLearnLessonActivity with that class as the "train_class"
 * extra.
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

public class TrainLearnActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	private SharedPreferences pref;
	private RadioGroup navMenu;
	private ListView lvTrainClassState41;
	/**
	 * Replaced on each non-empty response and given to the new adapter, so list positions index
	 * straight into it.
	 */
	private List<TrainClass> tcs = null;
	private String userId;
	/**
	 * Passed to the adapter to choose how much of each class a row shows; it must be set before
	 * loadData so the new adapter uses it.
	 */
	private String type = TrainClassAdapter.SUMMARY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_train_learn);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			pref = PreferenceManager.getDefaultSharedPreferences(this);
			userId = pref.getString("userId", "");
			navMenu = (RadioGroup) findViewById(R.id.navMenuTC41);
			navMenu.setOnCheckedChangeListener(this);
			lvTrainClassState41 = (ListView) findViewById(R.id.lvTrainClassState41);
			lvTrainClassState41
					.setOnItemClickListener(new ListView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// position indexes tcs directly, which holds because the adapter was
							// built from this same list.
							if (tcs.size() > 0) {
								TrainClass t = tcs.get(position);
								Intent intent = new Intent(TrainLearnActivity.this,
										TrainLearnLessonActivity.class);
								Bundle b = new Bundle();
								b.putSerializable("train_class", t);
								intent.putExtras(b);
								startActivity(intent);
							}
						}
					});
			// The first load uses the default SUMMARY type.
			loadData("4");
		} catch (Exception ex) {
			Log.e("TrainLearnActivity", ex.getMessage(), ex);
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
			Log.e("TrainLearnActivity", ex.getMessage(), ex);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		try {
			// type is set before loadData because the adapter is built with it when the response
			// arrives; the same state "4" is fetched again on each switch.
			switch (checkedId) {
			case R.id.navMenuItemTC41Summary:
				type = TrainClassAdapter.SUMMARY;
				loadData("4");
				break;
			case R.id.navMenuItemTC41Detail:
				type = TrainClassAdapter.DETAIL;
				loadData("4");
				break;
			}
		} catch (Exception ex) {
			Log.e("TrainLearnActivity", ex.getMessage(), ex);
		}
	}

	private void loadData(String stateId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("stateId", stateId));
		params.add(new BasicNameValuePair("userId", userId));
		HttpUtil.doPost(this, "加载中",
				"/hw/trainClassService/findWithNameByStudentUserId2.action",
				params, new HttpUtilListener() {
					@Override
					public void onFinish(String response) {
						try {
							// An empty response leaves the previous adapter and list in place.
							if (!Utils.isEmpty(response)) {
								Gson gson = new GsonBuilder().setDateFormat(
										Const.DATETIME_FORMAT).create();
								tcs = gson.fromJson(response,
										new TypeToken<List<TrainClass>>() {
										}.getType());
								TrainClassAdapter tca = new TrainClassAdapter(
										TrainLearnActivity.this,
										R.layout.train_class_item, tcs, type);
								lvTrainClassState41.setAdapter(tca);
							}
						} catch (Exception ex) {
							Log.e("TrainLearnActivity", ex.getMessage(), ex);
						}
					}

					@Override
					public void onError(Exception ex) {
						// Errors are only logged, and the list keeps its previous content.
						Log.e("TrainLearnActivity", "服务端错误：" + ex.getMessage(),
								ex);
					}
				});
	}
}
