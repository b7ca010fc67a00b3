/*
 * Shows the lessons of one training class, loaded from the server, and opens a per-lesson screen
 * picked by the module's action. onCreate reads the module and class from the launching intent's
 * extras, sets the title, wires the list click handler and then calls loadData. loadData posts the
 * class id, plus the stored user id as teacher id for train_correct, and fills the list through
 * TrainLessonAdapter. The click handler and loadData share the action string and the tcls list,
 * and the next screen receives module, class and lesson under the same extra keys this screen
 * reads.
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwa.BaseActivity;
import com.lordedex.hwa.R;
import com.lordedex.hwa.util.Const;
import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TrainLessonActivity extends BaseActivity{
  private com.lordedex.hwa.base.Module module;
  private TrainClass tc;
  /**
   * The empty defaults keep loadData's isEmpty check from sending a request when no class arrived
   * in the extras.
   */
  private String userId = "", classId = "", action = "";
  private List<TrainClassLesson> tcls = null;
  private TrainLessonAdapter adapter = null;
  private SharedPreferences pref;

  private ListView lvTrainClassLesson;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    try {
      setContentView(R.layout.activity_train_lesson);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      lvTrainClassLesson = (ListView) findViewById(R.id.lvTrainClassLesson);

      pref = PreferenceManager.getDefaultSharedPreferences(this);
      // Empty when no user id was ever stored; that empty value is still sent as teacherId in
      // train_correct mode.
      userId = pref.getString("userId", "");

      Intent intent = getIntent();
      Bundle bundle = intent.getExtras();
      Serializable ser = bundle.getSerializable("module");
      if (ser != null) {
        module = (com.lordedex.hwa.base.Module) ser;
      }
      ser = bundle.getSerializable("train_class");
      if (ser != null) {
        tc = (TrainClass) ser;
      }
      // Without both extras no click handler is set and nothing is loaded, so the list stays
      // blank.
      if (module != null && tc != null) {
        // 获取参数
        action = module.getAction();
        classId = String.valueOf(tc.getId());
        // Only these three actions set a title; any other action keeps the activity's default
        // title.
        if (action.equals(TrainClassActivity.TRAIN_CORRECT) || action.equals(TrainClassActivity.TRAIN_LEARN) || action.equals(TrainClassActivity.TRAIN_LOOK)) {
          String title = tc.getName() + "的课次";
          setTitle(title);
        }
        
        // 设置事件监听器
        lvTrainClassLesson.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 列表项事件
          @Override
          public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
            // tcls is null until the server response is parsed, so clicks made before then, or
            // with an index past the list, do nothing.
            if (tcls != null && tcls.size() > index) {
              TrainClassLesson tcl = tcls.get(index);
              Intent intent = null;
              if (action.equals(TrainClassActivity.TRAIN_CORRECT)) {
                intent = new Intent(TrainLessonActivity.this, TrainWorkActivity.class);
              } else if (action.equals(TrainClassActivity.TRAIN_LEARN)) {
                intent = new Intent(TrainLessonActivity.this, TrainLearnLessonContentActivity.class);
              } else if (action.equals(TrainClassActivity.TRAIN_LOOK)) {
                intent = new Intent(TrainLessonActivity.this, TrainClassLookActivity.class);
              }
              // An action other than the three handled above leaves intent null, so the click is
              // ignored.
              if (intent != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("module", module);
                bundle.putSerializable("train_class", tc);
                bundle.putSerializable("train_class_lesson", tcl);
                intent.putExtras(bundle);
                startActivity(intent);
              }
            }
          }
        });
      
        // 加载数据
        loadData();
      }
    } catch (Exception ex) {
      // Any setup failure, such as an intent with no extras bundle, is only logged and the screen
      // stays open but empty.
      Log.e("TrainLessonActivity", ex.getMessage(), ex);
    }
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    try {
      switch (item.getItemId()) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and simply closes this
        // screen.
        case android.R.id.home: { // 返回
          finish();
          return true;
        }
        default: {
          break;
        }
      }
    } catch (Exception ex) {
      Log.e("TrainLessonActivity", ex.getMessage(), ex);
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * 加载数据
   */
  private void loadData() {
    // classId is only filled when a class was received, so an empty id sends no request at all.
    if (!Utils.isEmpty(classId)) {
      List<NameValuePair> params = new ArrayList<NameValuePair>();
      params.add(new BasicNameValuePair("classId", classId));
      
      // 发送请求
      String url = "/hw/trainClassLessonService/findWithStateName.action";
      // In correcting mode the endpoint changes and teacherId is added, e.g. classId 12 and userId
      // 7 post classId=12 and teacherId=7 so only that teacher's lessons return.
      if (action.equals(TrainClassActivity.TRAIN_CORRECT)){
        url = "/hw/trainClassLessonService/findWithStateNameByTeacherId.action";
        params.add(new BasicNameValuePair("teacherId", userId));
      }
      HttpUtil.doPost(this, "加载中", url, params, new HttpUtilListener() {
        @Override
        public void onFinish(String response) {
          try {
            // 解析返回结果
            Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
            // Gson turns the JSON array into the list and reads dates with Const.DATETIME_FORMAT;
            // an empty body yields null, which leaves the adapter unset.
            tcls = gson.fromJson(response, new TypeToken<List<TrainClassLesson>>(){}.getType());
            
            if (tcls != null) {
              // 显示内容
              adapter = new TrainLessonAdapter(TrainLessonActivity.this, R.layout.train_lesson_item, tcls);
              lvTrainClassLesson.setAdapter(adapter);
            }
          } catch (Exception ex) {
            Log.e("TrainLessonActivity", ex.getMessage(), ex);
          }
        }

        @Override
        public void onError(Exception ex) {
          // A failed request is only logged; the list stays empty and nothing is retried.
          Log.e("TrainLessonActivity", "服务端错误：" + ex.getMessage(), ex);
        }
      });
    }
  }
}
