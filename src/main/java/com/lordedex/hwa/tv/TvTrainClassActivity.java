/*
 * Shows a student's training classes in a list and the selected class's lessons in a grid, and
 * opens the content screen for a clicked lesson. onCreate posts the saved userId to the class
 * service. Its callback fills tcItems and adapterClass, then selects the first class. selectClass
 * shows that class's description and posts its id to the lesson service; that callback replaces
 * tclItems and adapterLesson. A lesson click marks the cell and starts TvTrainContentActivity with
 * the chosen TrainClassLesson.
 */
package com.lordedex.hwa.tv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwa.R;
import com.lordedex.hwa.train.TrainClass;
import com.lordedex.hwa.train.TrainClassLesson;
import com.lordedex.hwa.util.Const;
import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TvTrainClassActivity extends TvBaseActivity {
	/**
	 * Null until the class request succeeds; the list click handler relies on its try/catch for
	 * clicks made before then.
	 */
	private List<TrainClass> tcItems;
	private List<TrainClassLesson> tclItems;
	private ListView lvTrainClassTv;
	private GridView gvTrainLessonTv;
	private TextView tvTipTv;
	private TvTrainClassAdapter adapterClass;
	private TvTrainLessonAdapter adapterLesson;
	private SharedPreferences pref;
	/**
	 * Read from default SharedPreferences under "userId"; when Utils.isEmpty reports it empty, no
	 * class request is sent and both lists stay without adapters.
	 */
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_tv_train_class);
			
			pref = PreferenceManager.getDefaultSharedPreferences(this);
			userId = pref.getString("userId", "");
			
			lvTrainClassTv = (ListView) findViewById(R.id.lvTrainClassTv);
			tvTipTv = (TextView) findViewById(R.id.tvTipTv);
			gvTrainLessonTv = (GridView) findViewById(R.id.gvTrainLessonTv);
			
			if (!Utils.isEmpty(userId)) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				params.add(new BasicNameValuePair("stateId", "4"));
				params.add(new BasicNameValuePair("userId", userId));
				
				HttpUtil.doPost(this, "加载中", "/hw/trainClassService/findWithNameByStudentUserId2.action", params, new HttpUtilListener() {
					@Override
					public void onFinish(String content) {
						try {
							if (!Utils.isEmpty(content)) {
								//gson设置，定义了日期格式
								Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
								
								Type listType = new TypeToken<List<TrainClass>>(){}.getType();
								// Gson fills the list with TrainClass objects and parses their
								// dates with Const.DATETIME_FORMAT.
								tcItems = gson.fromJson(content, listType);
								
								adapterClass = new TvTrainClassAdapter
										(TvTrainClassActivity.this, 
												R.layout.train_class_item_tv,
												tcItems);
								
								lvTrainClassTv.setAdapter(adapterClass);
								
								//如果有数据，默认第一个为选中状态
								if (tcItems.size() > 0) {
									// Selecting index 0 also sends the lesson request for that
									// class, so the grid fills without a click.
									selectClass(0);
								}
							}
						}
						catch(Exception ex) {
							Log.e("TvTrainClassActivity", ex.getMessage(), ex);
						}
					}

					@Override
					public void onError(Exception ex) {
						Log.e("TvTrainClassActivity", "服务端错误：" + ex.getMessage(), ex);
					}
				});
			}
			
			//班级选择事件
			lvTrainClassTv.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						// Skips empty lists; before the first load tcItems is null, so this line
						// throws and the catch below logs it.
						if (tcItems.size() > 0) {
							selectClass(position);
						}
					}
					catch(Exception ex) {
						Log.e("TvTrainClassActivity", ex.getMessage(), ex);
					}
				}
			});
			
			//课时选择事件
			gvTrainLessonTv.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						// tclItems is null until the first lesson request finishes. A click before
						// then is logged and otherwise does nothing.
						if (tclItems.size() > 0) {
							//标记选中项
							adapterLesson.setSelected(position);
							adapterLesson.notifyDataSetInvalidated();
							
							TrainClassLesson lesson = tclItems.get(position);
							
							Intent intent = new Intent(TvTrainClassActivity.this, TvTrainContentActivity.class);
							Bundle bundle = new Bundle();
							// The key "train_class_lesson" must match the one
							// TvTrainContentActivity reads from its extras; the lesson travels as
							// a Serializable.
							bundle.putSerializable("train_class_lesson", lesson);	
							intent.putExtras(bundle);
					        startActivity(intent);
						}
					}
					catch(Exception ex) {
						Log.e("TvTrainClassActivity", ex.getMessage(), ex);
					}
				}
			});
		} 
		catch (Exception e) {
            Log.e("TvTrainClassActivity", e.getMessage(), e);
		}
	}
	
	/**
	 * Marks the class at position, shows its description and requests its lessons. Each response
	 * replaces tclItems and the grid adapter together, so the grid shows whichever response
	 * arrives last and lesson clicks index that same list.
	 */
	private void selectClass(int position) {
		//标记选中项
		adapterClass.setSelected(position);
        // Invalidating makes the rows redraw with the new selection state from setSelected.
        adapterClass.notifyDataSetInvalidated();
        
        TrainClass tc = tcItems.get(position);
        
        //获取班级说明
        tvTipTv.setText(tc.getDescription());
        //获取班级ID
        String classId = String.valueOf(tc.getId());
        
        //加载班级课时
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("classId", classId));
        
        HttpUtil.doPost(TvTrainClassActivity.this, "加载中", "/hw/trainClassLessonService/find.action", params, new HttpUtilListener() {

			@Override
			public void onFinish(String content) {
				if (!Utils.isEmpty(content)) {
					//gson设置，定义了日期格式
					Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
					
					Type listType = new TypeToken<List<TrainClassLesson>>(){}.getType();
					// tclItems and adapterLesson are replaced as a pair, so a lesson position in
					// the grid is always a valid index into tclItems.
					tclItems = gson.fromJson(content, listType);
					
					adapterLesson = new TvTrainLessonAdapter
							(TvTrainClassActivity.this,
									R.layout.train_lesson_item_tv,
									tclItems);
					
					gvTrainLessonTv.setAdapter(adapterLesson);
				}
			}

			@Override
			public void onError(Exception ex) {
				Log.e("TvTrainClassActivity", "服务端错误：" + ex.getMessage(), ex);
			}
        });
	}
}
