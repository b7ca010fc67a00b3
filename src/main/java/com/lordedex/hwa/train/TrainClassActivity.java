/*
 * Lists the training classes for one module action and the signed-in user, and routes a tapped
 * class to the next screen. onCreate reads the "module" extra and the stored userId, sets a title
 * for the action, installs the row click handler and calls loadData. The radio group changes the
 * display mode and reloads. loadData chooses a service path and parameters from the action, posts
 * them through HttpUtil, parses the JSON reply with Gson into tcs and sets a new TrainClassAdapter
 * on the list. The action string, tcs and type are shared by all these steps.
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
import com.lordedex.hwa.base.Module;
import com.lordedex.hwa.util.Const;
import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TrainClassActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Action values compared with Module.getAction(); each one picks the title, the request
	 * loadData makes and the screen a tapped row opens.
	 */
	public final static String TRAIN_STUDENT = "train_student";
	public final static String TRAIN_SIGNIN = "train_signin";
	public final static String TRAIN_LOOK = "train_look";
	public final static String TRAIN_LEARN = "train_learn";
	public final static String TRAIN_SUBMIT = "train_submit";
	public final static String TRAIN_CORRECT = "train_correct";
	public final static String TRAIN_REWARD = "train_reward";
	public final static String TRAIN_COMMENT_TEACHER = "train_comment_teacher";
	public final static String TRAIN_COMMENT_STUDENT = "train_comment_student";
	

	/**
	 * Filled only by a non-empty loadData reply; row clicks index into it by position, so it has
	 * to match the adapter currently on the list.
	 */
	private List<TrainClass> tcs = null;
	private Module module = null;

	private String userId;
	
	/**
	 * Display mode handed to each new adapter; starts as the title-only view and is changed by the
	 * radio group.
	 */
	private String type = TrainClassAdapter.TITLE;
	/**
	 * Empty until a module is read; with an empty action loadData sends no request.
	 */
	private String action = "";
	
	private ListView lvTrainClass;

	private SharedPreferences pref;
	
	private RadioGroup navMenu;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.activity_train_class);
			
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);			
			
			lvTrainClass = (ListView)findViewById(R.id.lvTrainClass);
			
			navMenu = (RadioGroup)findViewById(R.id.navMenuTC);
			// Registered before the module check; if that check fails, a mode change still calls
			// loadData, which sends nothing because action stays empty.
			navMenu.setOnCheckedChangeListener(this);
			
			Intent intent = getIntent();
			
			module = (Module)intent.getExtras().getSerializable("module");
			
			pref = PreferenceManager.getDefaultSharedPreferences(this);
			
			userId = pref.getString("userId", "");
			
			// Without a module or a saved userId nothing more is set up, so the list stays empty
			// and rows get no click handler.
			if (module != null && !Utils.isEmpty(userId)) {
				action = module.getAction();

				if (action.equals(TRAIN_STUDENT)) {
					setTitle("可报名的培训班");
				}
				else if (action.equals(TRAIN_SIGNIN)) {
					setTitle("需签到的培训班");
				}
				else if (action.equals(TRAIN_LOOK)) {
					setTitle("需点名的培训班");
				}
				else if (action.equals(TRAIN_LEARN)) {
					setTitle("可学习的培训班");
				}
				else if (action.equals(TRAIN_SUBMIT)) {
					setTitle("可交作业的培训班");
				}
				else if (action.equals(TRAIN_CORRECT)) {
					setTitle("需批作业的培训班");
				}
				else if (action.equals(TRAIN_REWARD)) {
					setTitle("按培训班管理奖励卡");
				}
				else if (action.equals(TRAIN_COMMENT_TEACHER)) {
					setTitle("可评价老师的培训班");
				}
				else if (action.equals(TRAIN_COMMENT_STUDENT)) {
					setTitle("可评价学生的培训班");
				}
				
				lvTrainClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try {
							if (tcs.size() > 0) {
								TrainClass tc = null;
								
								Intent intent = null;
								
								// Only the submit, correct, learn, look and two comment actions
								// open a screen; student, signin and reward rows do nothing when
								// tapped.
								if (action.equals(TRAIN_SUBMIT)) {
									intent = new Intent(TrainClassActivity.this, TrainWorkActivity.class);
								}
								else if (action.equals(TRAIN_CORRECT) || action.equals(TRAIN_LEARN) || action.equals(TRAIN_LOOK)) {
									intent = new Intent(TrainClassActivity.this, TrainLessonActivity.class);
								}
								else if (action.equals(TRAIN_COMMENT_TEACHER) || action.equals(TRAIN_COMMENT_STUDENT)) {
									intent = new Intent(TrainClassActivity.this, TrainCommentActivity.class);
								}
								
								if (intent != null) {
									tc = tcs.get(position);
									
									Bundle bundle = new Bundle();
									
									// The module and the selected class are both passed on as
									// Serializable extras.
									bundle.putSerializable("module", module);
									bundle.putSerializable("train_class", tc);
									
									intent.putExtras(bundle);
									
									startActivity(intent);
								}
							}
						} 
						catch (Exception ex) {
							Log.e("TrainClassActivity", ex.getMessage(), ex);
						}

					}
				});	
				
				loadData();
			}
		} 
		catch (Exception ex) {
			Log.e("TrainClassActivity", ex.getMessage(), ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			// Handle presses on the action bar items
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();	
				
				return true;
			}
		} 
		catch (Exception ex) {
			Log.e("TrainClassActivity", ex.getMessage(), ex);
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		try {
			// Each choice sets the mode and then fetches the data again, because the adapter is
			// only built inside the reply handler; every mode change costs one request.
			switch (checkedId) {
			case R.id.navMenuItemTCTitle:
				type = TrainClassAdapter.TITLE;
				
				loadData();
				
				break;
				
			case R.id.navMenuItemTCSummary:
				type = TrainClassAdapter.SUMMARY;
				
				loadData();
				
				break;
				
			case R.id.navMenuItemTCDetail:
				type = TrainClassAdapter.DETAIL;
				
				loadData();
				
				break;
			}
		} 
		catch (Exception ex) {
			Log.e("TrainClassActivity", ex.getMessage(), ex);
		}
	}
	
	private void loadData() {
		String url = "";
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		// Teacher-side actions query by teacherId; learn uses the second student query with
		// stateId fixed at "4"; submit, reward and comment-teacher use the first student query.
		// Student and signin match no branch, so url stays empty and nothing is sent.
		if (action.equals(TRAIN_LOOK) || action.equals(TRAIN_CORRECT) || action.equals(TRAIN_COMMENT_STUDENT)) {
			params.add(new BasicNameValuePair("teacherId", userId));
			
			url = "/hw/trainClassService/findWithNameByLookTeacherId.action";	
		}
		else if (action.equals(TRAIN_LEARN)) {
			params.add(new BasicNameValuePair("stateId", "4"));
			params.add(new BasicNameValuePair("userId", userId));
			
			url = "/hw/trainClassService/findWithNameByStudentUserId2.action";	
		}
		else if (action.equals(TRAIN_SUBMIT) || action.equals(TRAIN_REWARD) || action.equals(TRAIN_COMMENT_TEACHER)) {
			params.add(new BasicNameValuePair("userId", userId));
			
			url = "/hw/trainClassService/findWithNameByStudentUserId.action";	
		}
		
		if (!Utils.isEmpty(url)) {
			HttpUtil.doPost(this, "加载中", url, params, new HttpUtilListener() {

				@Override
				public void onFinish(String response) {
					try {
						// An empty reply leaves tcs and the current adapter as they were.
						if (!Utils.isEmpty(response)) {
							// Server dates must follow Const.DATETIME_FORMAT; a mismatch makes
							// Gson throw, and the error is only logged.
							Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
							
							tcs = gson.fromJson(response, new TypeToken<List<TrainClass>>() {}.getType());
							
							// Built with the mode current when the reply arrives, which is the
							// mode chosen most recently.
							TrainClassAdapter adapter = new TrainClassAdapter(TrainClassActivity.this, R.layout.train_class_item, tcs, type);
							
							lvTrainClass.setAdapter(adapter);
						}
					}
					catch (Exception ex) {
						Log.e("TrainClassActivity", ex.getMessage(), ex);
					}
				}

				@Override
				public void onError(Exception ex) {
					Log.e("TrainClassActivity", "服务端错误：" + ex.getMessage(), ex);
				}
			});		
		}
	}

}
