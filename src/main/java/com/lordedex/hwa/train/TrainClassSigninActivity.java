/*
 * Lists the training classes tied to the logged-in user, fetched from the server with a fixed
 * stateId of 4, and opens TrainClassSigninDetailActivity for a tapped class. The user id comes
 * from the default shared preferences. The radio group switches the display type passed to
 * TrainClassAdapter between summary and detail. Each switch fetches the list again and builds a
 * new adapter, and the reply callback reads type when the reply arrives, so the latest choice is
 * used.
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

public class TrainClassSigninActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private RadioGroup navMenu;
	private ListView lvTrainClassState4;
	
	private SharedPreferences pref;
	private String userId;

	/**
	 * Null until the first reply arrives, and replaced by each later reply.
	 */
	private List<TrainClass> tcs = null;
	
	/**
	 * Stays TITLE until a radio button is checked.
	 */
	private String type = TrainClassAdapter.TITLE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try{
			setContentView(R.layout.activity_train_class_signin);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			pref = PreferenceManager.getDefaultSharedPreferences(this);
			// An empty string is sent when no user id has been stored.
			userId = pref.getString("userId", "");
			
			navMenu = (RadioGroup) findViewById(R.id.navMenuTC4);
			navMenu.setOnCheckedChangeListener(this);
			
			lvTrainClassState4 = (ListView) findViewById(R.id.lvTrainClassState4);
			lvTrainClassState4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
					try{
						// tcs holds the same list the adapter shows, so the tapped position picks
						// the matching class, which is passed as a Serializable under
						// "train_class".
						if (tcs.size() > 0) {
							TrainClass tc = tcs.get(position);
							Intent intent = new Intent(TrainClassSigninActivity.this, TrainClassSigninDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("train_class", tc);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}catch(Exception ex){
						Log.e("TrainClassSigninActivity", ex.getMessage(), ex);
					}
				}
			});
			
			loadData("4");
		}catch(Exception ex){
			Log.e("TrainClassSigninActivity", ex.getMessage(), ex);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			}
		} catch (Exception ex) {
			Log.e("TrainClassSigninActivity", ex.getMessage(), ex);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		try {
			// Any other checked id changes nothing and loads nothing.
			switch(checkedId) {
			case R.id.navMenuItemTC4Summary:
				type=TrainClassAdapter.SUMMARY;
				loadData("4");
				break;
			case R.id.navMenuItemTC4Detail:
				type=TrainClassAdapter.DETAIL;
				loadData("4");
				break;
			default:
			}
		}catch (Exception ex){
			Log.e("TrainClassSigninActivity", ex.getMessage(), ex);
		}
	}

	/**
	 * Posts stateId and userId, and on a non-empty reply parses a list of TrainClass and replaces
	 * the list's adapter. An empty reply or a failure leaves the current list as it is and only
	 * logs the error.
	 */
	private void loadData(String stateId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("stateId", stateId));
		params.add(new BasicNameValuePair("userId", userId));
		HttpUtil.doPost(TrainClassSigninActivity.this, "加载中", "/hw/trainClassService/findWithNameByStudentUserId2.action", params, new HttpUtilListener() {
			@Override
			public void onFinish(String response) {
				try{
					if (!Utils.isEmpty(response)) {
						Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
						tcs = gson.fromJson(response, new TypeToken<List<TrainClass>>() {
						}.getType());
						TrainClassAdapter adapter = new TrainClassAdapter(TrainClassSigninActivity.this, R.layout.train_class_item, tcs, type);
						lvTrainClassState4.setAdapter(adapter);
					}
				}catch(Exception ex){
					Log.e("TrainClassSigninActivity", ex.getMessage(), ex);
				}
			}

			@Override
			public void onError(Exception ex) {
				Log.e("TrainClassSigninActivity", ex.getMessage(), ex);
			}
		});
	}
}
