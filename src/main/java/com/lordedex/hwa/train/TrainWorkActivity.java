/*
 * Lists a class's work submissions in a grid and opens an editor to add or change one, then merges
 * the editor's result back into the list. onCreate reads module, class and optional lesson from
 * the extras; train_correct loads one lesson's work for the teacher, other actions load the
 * current user's own work, and canModified gates both loading and editing. editWork starts
 * TrainWorkEditActivity for a result with the chosen item kept in tcw, and onActivityResult relies
 * on tcw still naming that item to find its position. onDestroy clears the adapter's image cache
 * and list.
 */
package com.lordedex.hwa.train;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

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

/**
 * 课次作业列表页
 * 
 */
public class TrainWorkActivity extends BaseActivity {
  /**
   * Request code passed by editWork and matched in onActivityResult.
   */
  private static final int EDIT_WORK = 0; // 编辑作业

  private com.lordedex.hwa.base.Module module;
  private TrainClass tc;
  private TrainClassLesson tcl;
  /**
   * The item being edited; null means a new item is being added, and onActivityResult reads it to
   * decide between add and update.
   */
  private TrainClassWork tcw = null;
  private String userId, action = "", classId = "", lessonId = "";
  private List<TrainClassWork> tcws; // 课次作业列表
  private TrainWorkAdapter adapter; // 课次作业列表适配器
  /**
   * Always true outside train_correct; in that mode true only when a lesson was received.
   */
  private boolean canModified = false;
  private GridView gvTrainWork;
  private SharedPreferences pref;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      setContentView(R.layout.activity_train_work);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 显示返回箭头

      // 获取控件
      gvTrainWork = (GridView) findViewById(R.id.gvTrainWork);
      pref = PreferenceManager.getDefaultSharedPreferences(this);
      userId = pref.getString("userId", "");
      
      // 获取参数
      Intent intent = getIntent();
      Bundle bundle = intent.getExtras(); // 获取intent里面的bundle对象
      Serializable ser = bundle.getSerializable("module"); // 获取module
      if (ser != null) {
        module = (com.lordedex.hwa.base.Module) ser;
      }
      ser = bundle.getSerializable("train_class"); // 获取当前班级
      if (ser != null) {
        tc = (TrainClass) ser;
      }
      ser = bundle.getSerializable("train_class_lesson");
      if (ser != null) {
        tcl = (TrainClassLesson) ser;
      }
      if (module != null && tc != null) {
        action = module.getAction();
        classId = String.valueOf(tc.getId());
        if (action.equals(TrainClassActivity.TRAIN_CORRECT)) {
          // Without a lesson, lessonId stays empty, canModified stays false, and nothing is loaded
          // or editable.
          if (tcl != null) {
            setTitle(tc.getName() + "课次" + tcl.getLessonOrder() + "的作业");
            canModified = true;
            lessonId = String.valueOf(tcl.getId());
          }
        } else {
          setTitle(tc.getName() + "我的作业");
          canModified = true;
        }

        // 设置单击事件监听器
        gvTrainWork.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
            try {
              // The grid index points straight into tcws because the adapter was built on that
              // same list.
              if (canModified && tcws.size() > 0) {
                tcw = tcws.get(index);
                editWork();
              }
            } catch (Exception ex) {
              Log.e("TrainWorkActivity", ex.getMessage(), ex);
            }
          }
        });
        
        // 加载课次作业列表
        if (canModified) {
          loadData();
        }
      }
    } catch (Exception ex) {
      Log.e("TrainWorkActivity", ex.getMessage(), ex);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    try {
      // Only submit mode gets the add item; returning true still shows the options menu, even when
      // empty.
      if (action.equals(TrainClassActivity.TRAIN_SUBMIT)) { // 提交作业模式
        getMenuInflater().inflate(R.menu.add, menu); // 添加菜单
      }
    } catch (Exception ex) {
      Log.e("UserWorkActivity", ex.getMessage(), ex);
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    try {
      switch (item.getItemId()) {
        case android.R.id.home: // 返回
          finish();
          return result;
        case R.id.action_add: // 添加
          // Clearing tcw tells both the editor and onActivityResult that this is a new item.
          if (canModified) {
            tcw = null;
            editWork();
          }
          return result;
        default:
          break;
      }
    } catch (Exception ex) {
      Log.e("TrainWorkActivity", ex.getMessage(), ex);
    }
    result = super.onOptionsItemSelected(item);
    return result;
  }

  /*
   * 其他页面结束后回调方法
   * 
   * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results for any other request code are ignored.
    switch (requestCode) {
      case EDIT_WORK: // 编辑作业表单
        if (resultCode == RESULT_OK) { // 正常退出时
          try {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
              Serializable ser = bundle.getSerializable("train_class_work");
              if (ser != null) {
                TrainClassWork ret = (TrainClassWork) ser;

                // The position is found with indexOf on the element kept in tcw, then removed or
                // replaced with the returned copy.
                if (tcw != null) { // 更新或删除item
                  int index = tcws.indexOf(tcw); // 获取列表项索引
                  // 获取是否已删除
                  boolean isDeleted = bundle.getBoolean("isDeleted", false);
                  if (isDeleted) {
                    tcws.remove(index);
                  } else { // 更新item
                    tcws.set(index, ret);
                  }
                } else { // 添加到列表
                  tcws.add(ret);
                }
                // The adapter wraps tcws itself, so after changing the list this call is enough to
                // redraw the grid.
                adapter.notifyDataSetChanged();
              }
            }
          } catch (Exception ex) {
            Log.e("TrainWorkActivity", ex.getMessage(), ex);
          }
        }
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    try {
      // clearEx drops the image loader's cache and then empties the adapter's list.
      if (adapter.getCount() > 0) {
        adapter.clearEx();
      }
    } catch (Exception ex) {
      Log.e("TrainWorkActivity", ex.getMessage(), ex);
    }
  }

  /**
   * 加载课次作业
   */
  private void loadData() {
    // 发送请求
    String url = "/hw/trainClassWorkService";
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("classId", classId));
    // Correct mode posts classId, lessonId and teacherId to findWithNameByTeacherId; otherwise
    // classId and userId go to findWithNameByUserId.
    if (action.equals(TrainClassActivity.TRAIN_CORRECT)) { // 按学生分作业
      url += "/findWithNameByTeacherId.action";
      params.add(new BasicNameValuePair("lessonId", lessonId));
      params.add(new BasicNameValuePair("teacherId", userId));
    } else {
      url += "/findWithNameByUserId.action";
      params.add(new BasicNameValuePair("userId", userId));
    }
    // An empty list stands in until the response arrives and is replaced once it parses.
    tcws = new ArrayList<TrainClassWork>();
    adapter = new TrainWorkAdapter(TrainWorkActivity.this, R.layout.train_work_item, tcws, 80, 80);
    gvTrainWork.setAdapter(adapter);
    HttpUtil.doPost(TrainWorkActivity.this, "加载中", url, params, new HttpUtilListener() {
      @Override
      public void onFinish(String response) {
        try {
          // An empty response keeps the empty list.
          if (!Utils.isEmpty(response)) {
            // 解析返回结果
            Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
            tcws = gson.fromJson(response, new TypeToken<List<TrainClassWork>>() {
            }.getType());

            // 显示列表
            adapter = new TrainWorkAdapter(TrainWorkActivity.this, R.layout.train_work_item, tcws, 80, 80);
            gvTrainWork.setAdapter(adapter);
          }
        } catch (Exception ex) {
          Log.e("UserActivity", ex.getMessage(), ex);
        }
      }

      @Override
      public void onError(Exception ex) {
        Log.e("UserActivity", "服务端错误：" + ex.getMessage(), ex);
      }
    });
  }

  /**
   * 编辑课次作业
   */
  private void editWork() {
    // 开启子页面（将本页的一些数据传过去）
    Intent intent = new Intent(this, TrainWorkEditActivity.class);
    Bundle bundle = new Bundle();
    bundle.putSerializable("module", module);
    bundle.putSerializable("train_class", tc);
    // The lesson is forwarded only when present, and the work item only when an existing one is
    // edited, so the editor can tell add from edit.
    if (tcl != null) {
      bundle.putSerializable("train_class_lesson", tcl);
    }
    if (tcw != null) {
      bundle.putSerializable("train_class_work", tcw);
    }
    intent.putExtras(bundle);
    // The editor's result comes back to onActivityResult under EDIT_WORK.
    startActivityForResult(intent, EDIT_WORK);
  }
}
