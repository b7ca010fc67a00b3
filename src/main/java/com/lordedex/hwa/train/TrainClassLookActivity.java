/*
 * Shows the sign-in roll for one lesson and lets the user mark each student. onCreate reads the
 * lesson passed in the intent, and loadData posts its class and lesson ids, parses the JSON reply
 * into a list and hands it to TrainClassLookAdapter. The adapter wires its row buttons back to
 * this activity's onClick, which stores the tapped record and the chosen state in fields and asks
 * for confirmation. doSignin then posts them and, on reply, updates that record in place so the
 * adapter redraws the row without buttons.
 */
package com.lordedex.hwa.train;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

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

public class TrainClassLookActivity extends BaseActivity implements View.OnClickListener {
	private ListView lvTrainClassLook;
	
	/**
	 * Created only after the first load succeeds; doSignin checks it, so no sign-in is sent before
	 * the list exists.
	 */
	private TrainClassLookAdapter adapter = null;
	private TrainClassLesson tcl = null;
	private List<TrainClassSignin> tcs;
	
	/**
	 * Set by onClick and read again by doSignin and its reply callback, so they hold whatever the
	 * latest button tap chose.
	 */
	private TrainClassSignin currentTcs = null;
	private int stateId;
	private String stateName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try{
			setContentView(R.layout.activity_train_class_look);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			lvTrainClassLook = (ListView) findViewById(R.id.lvTrainClassLook);
			
			Intent intent = getIntent();
			// The caller must put a TrainClassLesson under this key; if it is missing, nothing is
			// loaded and the list stays empty.
			tcl = (TrainClassLesson) intent.getExtras().getSerializable("train_class_lesson");
			if (tcl != null){
				loadData();
			}
		}catch(Exception ex){
			Log.e("TrainClassLookActivity", ex.getMessage(), ex);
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
			Log.e("TrainClassLookActivity", ex.getMessage(), ex);
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void loadData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("classId", String.valueOf(tcl.getClassId())));
		params.add(new BasicNameValuePair("lessonId", String.valueOf(tcl.getId())));
		HttpUtil.doPost(TrainClassLookActivity.this, "加载中", "/hw/trainClassSigninService/findAllWithNameByLessonId.action", params, new HttpUtilListener() {
			@Override
			public void onFinish(String response) {
				try{
					if (!Utils.isEmpty(response)) {
						// Dates in the reply are parsed with the app's shared datetime pattern so
						// that Date fields in the records can be read.
						Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
						tcs = gson.fromJson(response, new TypeToken<List<TrainClassSignin>>() {
						}.getType());
						// The same list object is kept in tcs and given to the adapter, so
						// doSignin can change entries in tcs and then just notify the adapter.
						adapter = new TrainClassLookAdapter(TrainClassLookActivity.this, R.layout.train_class_look_item, tcs);
						lvTrainClassLook.setAdapter(adapter);
					}
				}catch(Exception ex){
					Log.e("TrainClassLookActivity", ex.getMessage(), ex);
				}
			}

			@Override
			public void onError(Exception ex) {
				Log.e("TrainClassLookActivity", ex.getMessage(), ex);
			}
		});
	}

	@Override
	public void onClick(View v) {
		try{
			switch (v.getId()) {
			case R.id.btnSigninPresent:
			case R.id.btnSigninAskLeave:
			case R.id.btnSigninAbsent:
				Button btn = (Button) v;
				// Each row button carries its record as a tag, which the adapter sets in getView.
				currentTcs = (TrainClassSignin) btn.getTag();
				// Maps the button to a state: present is 1, ask-leave is 2 and absent is 3, and
				// the state name comes from the button's label. For example, tapping the ask-leave
				// button gives stateId 2.
				stateId = 0;
				stateName = (String) btn.getText();
				if (v.getId() == R.id.btnSigninPresent){
					stateId = 1;
				} else if (v.getId() == R.id.btnSigninAskLeave){
					stateId = 2;
				} else if (v.getId() == R.id.btnSigninAbsent){
					stateId = 3;
				}
				if (stateId > 0){
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setIcon(android.R.drawable.ic_dialog_info);
					dialog.setTitle("确认");
					// The message quotes the student's name and the button label, so the user
					// confirms one specific student and state.
					dialog.setMessage("确认【" + currentTcs.getStudentName() + "】" + stateName + "吗？");
					dialog.setCancelable(true);
					dialog.setPositiveButton("是", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try{
								// Only the positive button sends anything; the negative one just
								// closes the dialog.
								doSignin();
							}catch(Exception ex){
								Log.e("TrainClassLookActivity", ex.getMessage(), ex);
							}
						}
					});			
					dialog.setNegativeButton("否",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					dialog.show();
				}
				break;
			}
		} catch (Exception ex) {
			Log.e("TrainClassLookActivity", ex.getMessage(), ex);
		}
	}
	
	private void doSignin(){
		// Skipped when no record was tapped or the list never loaded.
		if (currentTcs != null && adapter != null){
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("classId", String.valueOf(tcl.getClassId())));
			params.add(new BasicNameValuePair("lessonId", String.valueOf(tcl.getId())));
			params.add(new BasicNameValuePair("studentId", String.valueOf(currentTcs.getStudentId())));
			params.add(new BasicNameValuePair("userId", String.valueOf(currentTcs.getUserId())));
			params.add(new BasicNameValuePair("stateId", String.valueOf(stateId)));
			params.add(new BasicNameValuePair("stateName", stateName));
			HttpUtil.doPost(TrainClassLookActivity.this, "点名中", "/hw/trainClassSigninService/set.action", params, new HttpUtilListener() {
				@Override
				public void onFinish(String response) {
					try{
						if (!Utils.isEmpty(response)) {
							Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
							TrainClassSignin saved = gson.fromJson(response, TrainClassSignin.class);
							// A canSignin of 0 alone makes the adapter hide this row's buttons,
							// since it shows them only when id is 0 and canSignin is 1.
							currentTcs.setCanSignin(0);
							currentTcs.setId(saved.getId());
							currentTcs.setSigninTime(saved.getSigninTime());
							currentTcs.setStateId(stateId);
							currentTcs.setStateName(stateName);
							// Finds the entry with the saved student's id and puts the updated
							// record at that index; break stops after the first match.
							for(TrainClassSignin item : tcs){
								if (item.getStudentId() == saved.getStudentId()){
									int index = tcs.indexOf(item);
									tcs.set(index, currentTcs);
									break;
								}
							}
							// Redraws the rows from tcs, which the adapter shares.
							adapter.notifyDataSetChanged();
						}
					}catch(Exception ex){
						Log.e("TrainClassLookActivity", ex.getMessage(), ex);
					}
				}

				@Override
				public void onError(Exception ex) {
					Log.e("TrainClassLookActivity", ex.getMessage(), ex);
				}
			});
		}
	}

}
