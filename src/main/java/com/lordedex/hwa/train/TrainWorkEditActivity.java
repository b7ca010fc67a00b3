/*
 * Shows one training-class homework record as a text summary plus an image, and lets a student
 * create, upload, submit or delete it, or lets a corrector annotate, re-upload, edit the image and
 * finish correcting it. onCreate reads the module, class, lesson and work from the intent extras.
 * The module's action picks submit or correct mode, and the work's stateId picks the title and
 * which buttons stay visible. Each button, menu item or returned image activity changes the shared
 * tcw, usually after a POST through HttpUtil whose JSON reply Gson parses. When hasModified is
 * set, tcw goes back to the caller as the RESULT_OK data.
 */
package com.lordedex.hwa.train;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwa.BaseActivity;
import com.lordedex.hwa.DialogAdapter;
import com.lordedex.hwa.ImageActivity;
import com.lordedex.hwa.ImageEditActivity;
import com.lordedex.hwa.R;
import com.lordedex.hwa.base.Module;
import com.lordedex.hwa.util.Const;
import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.ImageLoader;
import com.lordedex.hwa.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 培训课程作业编辑
 */
public class TrainWorkEditActivity extends BaseActivity implements View.OnClickListener {

    // UI控件
    private TextView tvTips;
    /**
     * btnOperate has two roles: it opens the lesson picker for a new work in submit mode, and the
     * comment dialog in correct mode.
     */
    private Button btnOperate;
    private ImageView ivTrainWork;
    private Button btnUpload;
    private Button btnSubmit;

    // 用于操作SharedPreferences的实例
    private SharedPreferences pref;

    /**
     * Read from the default shared preferences in onCreate, with an empty string when absent;
     * userId is sent when a work is created, and userName is copied into the new work for display.
     */
    private String userId; // 用户Id
    private String userName; // 用户名

    // 模块、课程、课次、作业对象
    private Module module = null;
    /**
     * Filled from the intent extras; tcw stays null for a new work until addWork stores the
     * server's reply in it, and tcl is set only by the lesson picker.
     */
    private TrainClass tc = null;
    private TrainClassLesson tcl = null;
    private TrainClassWork tcw = null;

    // 课次列表
    private List<TrainClassLesson> tcls = null;

    // 页面参数及控制
    private String action = "";
    /**
     * Set after every successful server change or returned image; the home button returns tcw to
     * the caller only when this is true, otherwise it finishes without setting a result.
     */
    private boolean hasModified = false;
    /**
     * fileName and url are derived together in showImage from the content path, and are reused by
     * the image viewer, the uploader and the image editor; both stay empty while the work has no
     * image.
     */
    private String fileName = "";
    private String url = "";

    // 图片
    private ImageLoader il;

    /**
     * Builds the screen in a fixed order: read preferences, bind views, create the image loader,
     * read the extras, configure title and buttons by mode and state, then show the info and image
     * and attach listeners; any exception is only logged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_train_work_edit);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The visible display frame is measured here, and its right and bottom edges become
            // two of the ImageLoader constructor arguments below.
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

            pref = PreferenceManager.getDefaultSharedPreferences(this);
            userId = pref.getString("userId", "");
            userName = pref.getString("userName", "");

            tvTips = (TextView) findViewById(R.id.tvTips);
            btnOperate = (Button) findViewById(R.id.btnOperate);
            ivTrainWork = (ImageView) findViewById(R.id.ivTrainWork);
            btnUpload = (Button) findViewById(R.id.btnUpload);
            btnSubmit = (Button) findViewById(R.id.btnSubmit);
            il = new ImageLoader(this, frame.right, frame.bottom, true);

            Intent intent = this.getIntent();
            Bundle bundle = intent.getExtras();
            // Each of the four extras is optional; a missing key leaves the matching field null.
            Serializable s = bundle.getSerializable("module");
            if (s != null) {
                module = (Module) s;
            }
            s = bundle.getSerializable("train_class");
            if (s != null) {
                tc = (TrainClass) s;
            }
            s = bundle.getSerializable("train_class_lesson");
            if (s != null) {
                tcl = (TrainClassLesson) s;
            }
            s = bundle.getSerializable("train_class_work");
            if (s != null) {
                tcw = (TrainClassWork) s;
            }

            // Both the module and the class are required; without either, no text or image is
            // shown and no listener is attached, so the buttons do nothing.
            if (module != null && tc != null) {
                action = module.getAction();
                // Correct mode: with no work there is nothing to correct and every button is
                // hidden. At stateId 2 the operate button becomes the annotate action and the
                // submit button finishes the correction; any other state is read-only.
                if (action.equals(TrainClassActivity.TRAIN_CORRECT)) {
                    if (tcw == null) {
                        this.setTitle("批改作业");
                        btnOperate.setVisibility(View.GONE);
                        btnUpload.setVisibility(View.GONE);
                        btnSubmit.setVisibility(View.GONE);
                    } else { // 批改作业界面
                        if (tcw.getStateId() == 2) { // 待批改
                            this.setTitle("批改作业");
                            btnOperate.setText("批注");
                            btnSubmit.setText("完成批改");
                        } else {
                            if (tcw.getStateId() == 3) {
                                this.setTitle("已批改作业");
                            } else {
                                this.setTitle("批改作业");
                            }
                            btnOperate.setVisibility(View.GONE);
                            btnUpload.setVisibility(View.GONE);
                            btnSubmit.setVisibility(View.GONE);
                        }
                    }
                } else { // train_submit
                    // Submit mode: a new work shows only btnOperate, which leads to the lesson
                    // picker, and addWork reveals upload and submit later. A work at stateId 1
                    // stays editable; other states are browse-only.
                    if (tcw == null) { // 新增
                        this.setTitle("新增作业");
                        btnUpload.setVisibility(View.GONE);
                        btnSubmit.setVisibility(View.GONE);
                    } else {
                        btnOperate.setVisibility(View.GONE);
                        if (tcw.getStateId() == 1) {
                            this.setTitle("编辑作业");
                        } else { // 已提交或已批改
                            btnUpload.setVisibility(View.GONE);
                            btnSubmit.setVisibility(View.GONE);
                            this.setTitle("浏览作业");
                        }
                    }
                }
                // Runs after the title and buttons are set and reads the same tcw; the listeners
                // are attached only after this.
                showInfo();
                showImage();
                btnOperate.setOnClickListener(this);
                btnUpload.setOnClickListener(this);
                btnSubmit.setOnClickListener(this);
                ivTrainWork.setOnClickListener(this);
            }
        } catch (Exception ex) {
            Log.e("TrainWorkEditActivity", ex.getMessage(), ex);
        }
    }

    /**
     * 创建选项菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete menu appears only to a submitter whose work is at stateId 1, and the
        // image-edit menu only to a corrector at stateId 2; action stays empty when no module came
        // in, so neither menu appears.
        try {
            if (action.equals(TrainClassActivity.TRAIN_SUBMIT)) {
                if (tcw != null && tcw.getStateId() == 1) {
                    getMenuInflater().inflate(R.menu.del, menu);
                }
            } else if (action.equals(TrainClassActivity.TRAIN_CORRECT)) {
                if (tcw != null && tcw.getStateId() == 2) {
                    getMenuInflater().inflate(R.menu.edit, menu);
                }
            }
        } catch (Exception ex) {
            Log.e("TrainWorkEditActivity", ex.getMessage(), ex);
        }
        return true;
    }

    /**
     * 菜单功能
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        try {
            switch (item.getItemId()) {
                // Home passes the possibly updated work back only when something changed, so the
                // caller can replace its copy; the activity finishes either way.
                case android.R.id.home:
                    if (hasModified) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("train_class_work", tcw);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                    return result;
                case R.id.action_del:
                    menuDelClick();
                    return result;
                case R.id.action_edit:
                    menuEditClick();
                    return result;
                default:
                    break;
            }
        } catch (Exception ex) {
            Log.e("TrainWorkEditActivity", ex.getMessage(), ex);
        }
        // Items not handled above, and any item whose handler threw, fall through to the base
        // class.
        result = super.onOptionsItemSelected(item);
        return result;
    }

    /**
     * UI控件点击事件
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btnOperate:
                    btnOperateClick();
                    break;
                case R.id.btnUpload:
                    btnUploadClick();
                    break;
                case R.id.btnSubmit:
                    btnSubmitClick();
                    break;
                case R.id.ivTrainWork:
                    // The full-size viewer opens only once the loader reports the image is loaded;
                    // the work's lastModified is passed as epoch milliseconds.
                    if (il.isLoaded(ivTrainWork)) {
                        Intent intent = new Intent(this, TrainLearnLessonImageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "作业图片");
                        bundle.putString("fileName", fileName);
                        bundle.putString("imageUrl", url);
                        bundle.putLong("lastModified", tcw.getLastModified().getTime());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            Log.e("TrainWorkEditActivity", ex.getMessage(), ex);
        }
    }

    /**
     * 应用销毁前整理
     */
    @Override
    protected void onDestroy() {
        // il is checked because onCreate can fail before the loader is created.
        super.onDestroy();
        try {
            if (il != null)
                il.clearEx();
        } catch (Exception ex) {
            Log.e("TrainWorkEditActivity", ex.getMessage(), ex);
        }
    }

    /**
     * 显示作业信息
     */
    private void showInfo() {
        // Builds an HTML summary. For example, a corrector viewing user A's class B, lesson 3 in a
        // state named S gets "【A】的B课次3的作业。（S）", followed by any comments in red. With no work in
        // correct mode the text stays empty and tvTips keeps its layout text.
        String html = "";
        if (action.equals(TrainClassActivity.TRAIN_CORRECT)) {
            if (tcw != null) {
                html = "【" + tcw.getUserName() + "】的" + tcw.getClassName() + "课次"
                        + tcw.getLessonOrder() + "的作业。（" + tcw.getStateName() + "）";
                if (!Utils.isEmpty(tcw.getComments())) {
                    html += "<font color='#ff0000'>" + tcw.getComments() + "</font>";
                }
            }
        } else { // train_submit
            if (tcw == null) {
                html = tc.getName() + "新增作业";
            } else {
                html = tcw.getClassName() + "课次" + tcw.getLessonOrder() + "的作业。";
                if (tcw.getStateId() == 1) {
                    html += "（" + tcw.getStateName() + "）";
                } else if (tcw.getStateId() == 2) {
                    // stateId 2 names the teacher who will correct it, stateId 3 names the teacher
                    // with the state name, and stateId 1 adds the state name alone; any other
                    // state gets no suffix.
                    html += "（待【" + tcw.getTeacherName() + "】老师批改）";
                } else if (tcw.getStateId() == 3) {
                    html += "（【" + tcw.getTeacherName() + "】老师" + tcw.getStateName() + "）";
                }
                if (!Utils.isEmpty(tcw.getComments())) {
                    html += "<font color='#ff0000'>" + tcw.getComments() + "</font>";
                }
            }
        }
        if (!Utils.isEmpty(html)) {
            tvTips.setText(Html.fromHtml(html));
        }
    }

    /**
     * 显示图片
     */
    private void showImage() {
        // A correction image takes precedence over the student's image, so once correctContent is
        // set the corrected version is shown. If both are empty, fileName and url keep their
        // earlier values.
        if (tcw != null) {
            String content = tcw.getCorrectContent();
            if (Utils.isEmpty(content)) {
                content = tcw.getWorkContent();
            }
            if (!Utils.isEmpty(content)) {
                fileName = Utils.toFileName(content);
                url = Utils.toUrl(content);
                il.loadUrl(ivTrainWork, fileName, url, tcw.getLastModified());
            }
        }
    }

    /**
     * 按钮事件
     */
    private void btnOperateClick() {
        // The same button does a different job in each mode; any other action does nothing.
        if (action.equals(TrainClassActivity.TRAIN_SUBMIT)) {
            loadLesson();
        } else if (action.equals(TrainClassActivity.TRAIN_CORRECT)) {
            editComment();
        }
    }

    /**
     * 提交按钮事件
     */
    private void btnSubmitClick() {
        // The message embeds the submit button's current label, so one dialog confirms both
        // submitting and finishing a correction.
        if (tcw != null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.setTitle("确认");
            dialog.setMessage("确定" + btnSubmit.getText().toString() + "吗？");
            dialog.setCancelable(true);
            dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        doSubmit();
                    } catch (Exception ex) {
                        Log.e("TrainWorkEditActivity", ex.getMessage(), ex);
                    }
                }
            });
            dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            });
            dialog.show();
        }
    }

    /**
     * 实现提交
     */
    private void doSubmit() {
        // Posts the id, the current comments and the target state: 2 when a student submits and 3
        // when a corrector finishes. For example, submitting work 42 sends id=42 and stateId=2.
        // With any other action no stateId is sent.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", String.valueOf(tcw.getId())));
        params.add(new BasicNameValuePair("comments", tcw.getComments()));
        if (action.equals(TrainClassActivity.TRAIN_SUBMIT)) {
            params.add(new BasicNameValuePair("stateId", "2"));
        } else if (action.equals(TrainClassActivity.TRAIN_CORRECT)) {
            params.add(new BasicNameValuePair("stateId", "3"));
        }
        HttpUtil.doPost(this, "提交中", "/hw/trainClassWorkService/set.action", params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    if (!Utils.isEmpty(response)) {
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        TrainClassWork ret = gson.fromJson(response, TrainClassWork.class);
                        // The reply's comments and stateId replace the local ones, and the state
                        // name is set here from the new id; for an id other than 2 or 3 the old
                        // name remains. The activity then returns the work and closes at once.
                        if (ret != null) {
                            // 更新当前的作业内容
                            tcw.setComments(ret.getComments());
                            tcw.setStateId(ret.getStateId());
                            if (ret.getStateId() == 2) {
                                tcw.setStateName("待批改");
                            } else if (ret.getStateId() == 3) {
                                tcw.setStateName("已批改");
                            }
                            hasModified = true;
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("train_class_work", tcw);
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                } catch (Exception ex) {
                    Log.e("TrainWorkEditActivity", ex.getMessage(), ex);
                }
            }

            @Override
            public void onError(Exception ex) {
                // Server errors are only logged; the activity stays open with tcw unchanged.
                Log.e("TrainWorkEditActivity", "服务端错误：" + ex.getMessage(), ex);
            }
        });
    }

    /**
     * 加载课次
     */
    private void loadLesson() {
        // Only a new work picks a lesson. The list is fetched once and kept in tcls, so later taps
        // open the picker without a request.
        if (tcw == null) { // 仅限新增的时候
            if (tcls == null) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("classId", String.valueOf(tc.getId())));
                // Disabled while the request runs so repeated taps cannot start parallel loads;
                // both callbacks enable it again.
                btnOperate.setEnabled(false);
                HttpUtil.doPost(this, "加载中", "/hw/trainClassLessonService/findWithStateName.action", params,
                        new HttpUtilListener() {
                            @Override
                            public void onFinish(String response) {
                                try {
                                    // Enabled again first, whether or not a list arrives and parses.
                                    btnOperate.setEnabled(true);
                                    if (!Utils.isEmpty(response)) {
                                        Gson gson = new GsonBuilder().setDateFormat(
                                                Const.DATETIME_FORMAT).create();
                                        // The TypeToken supplies the generic List type that Gson
                                        // needs; if parsing yields null, no picker opens and the
                                        // next tap fetches again.
                                        tcls = gson.fromJson(response,
                                                new TypeToken<List<TrainClassLesson>>() {
                                                }.getType());
                                        if (tcls != null) {
                                            selectLesson();
                                        }
                                    }
                                } catch (Exception ex) {
                                    Log.e("TrainWorkEditActivity", ex.getMessage(), ex);
                                }
                            }

                            @Override
                            public void onError(Exception ex) {
                                Log.e("TrainWorkEditActivity", "服务端错误：" + ex.getMessage(), ex);
                                btnOperate.setEnabled(true);
                            }
                        });
            } else {
                selectLesson();
            }
        }
    }

    /**
     * 选择课次
     */
    private void selectLesson() {
        // Lists the lessons through DialogAdapter with the property name "lessonOrder"; picking a
        // row stores that lesson in tcl and starts creating the work at once.
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle("选择课次");
        DialogAdapter adapter = new DialogAdapter<TrainClassLesson>(this,
                R.layout.dialog_item, R.id.dialogItemText, tcls, "lessonOrder");
        dlg.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tcl = tcls.get(which);
                addWork();
            }
        });
        dlg.show();
    }

    /**
     * 新增作业
     */
    private void addWork() {
        // The null check on tcw stops a second record from being created once one exists. The
        // request uses id 0 and stateId 1, with the class, lesson, user and the class's teacher.
        if (tcl != null && tcw == null) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("id", "0"));
            params.add(new BasicNameValuePair("classId", String.valueOf(tc.getId())));
            params.add(new BasicNameValuePair("lessonId", String.valueOf(tcl.getId())));
            params.add(new BasicNameValuePair("userId", userId));
            params.add(new BasicNameValuePair("teacherId", String.valueOf(tc.getTeacherId())));
            params.add(new BasicNameValuePair("stateId", "1"));
            HttpUtil.doPost(this, "新增中", "/hw/trainClassWorkService/set.action", params, new HttpUtilListener() {
                @Override
                public void onFinish(String response) {
                    try {
                        if (!Utils.isEmpty(response)) {
                            Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT)
                                    .create();
                            // The reply becomes the working record; its display fields are then
                            // filled locally from the class, the chosen lesson and the stored user
                            // name, and the buttons switch from lesson picking to upload and
                            // submit. If the reply parses to null, tcw stays null and the picker
                            // can be used again.
                            tcw = gson.fromJson(response, TrainClassWork.class);
                            if (tcw != null) {
                                tcw.setClassName(tc.getName());
                                tcw.setUserName(userName);
                                tcw.setTeacherName(tc.getTeacherName());
                                tcw.setLessonOrder(tcl.getLessonOrder());
                                tcw.setStateName("写作中");
                                hasModified = true;
                                showInfo();
                                btnOperate.setVisibility(View.GONE);
                                btnUpload.setVisibility(View.VISIBLE);
                                btnSubmit.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("TrainWorkEditActivity", ex.getMessage(), ex);
                    }
                }

                @Override
                public void onError(Exception ex) {
                    Log.e("TrainWorkEditActivity", "服务端错误：" + ex.getMessage(), ex);
                }
            });
        }
    }

    /**
     * 编辑批注
     */
    private void editComment() {
        if (tcw != null) {
            // The edit box is filled with any existing comment, fully selected so typing replaces
            // it.
            final EditText et = new EditText(this);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 160);
            // Text that may take multiple lines; the fixed height of 160 pixels keeps the dialog
            // compact.
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            et.setLayoutParams(ll);
            String comment = tcw.getComments();
            if (!Utils.isEmpty(comment)) {
                et.setText(comment);
                et.setSelection(0, comment.length());
            }

            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle("填写批注");
            // Not cancelable, so the dialog closes only through one of its two buttons.
            dlg.setCancelable(false);
            dlg.setView(et);
            dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String comment = et.getText().toString();
                    // Empty input is ignored, so no request is sent and the stored comment stays
                    // as it was.
                    if (!Utils.isEmpty(comment)) {
                        saveComment(comment);
                    }
                }
            });
            dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            });
            dlg.show();
        }
    }

    /**
     * 保存批注
     */
    private void saveComment(String comment) {
        // Sends the current stateId and stateName unchanged with the new comment. On success only
        // the comments are taken from the reply and the summary is redrawn; the activity stays
        // open, and the caller gets the change through the home button.
        if (tcw != null) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("id", String.valueOf(tcw.getId())));
            params.add(new BasicNameValuePair("comments", comment));
            params.add(new BasicNameValuePair("stateId", String.valueOf(tcw.getStateId())));
            params.add(new BasicNameValuePair("stateName", tcw.getStateName()));
            HttpUtil.doPost(this, "保存中", "/hw/trainClassWorkService/set.action", params, new HttpUtilListener() {
                @Override
                public void onFinish(String response) {
                    try {
                        if (!Utils.isEmpty(response)) {
                            Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT)
                                    .create();
                            TrainClassWork ret = gson.fromJson(response, TrainClassWork.class);
                            if (ret != null) {
                                tcw.setComments(ret.getComments());
                                hasModified = true;
                                showInfo();
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("TrainWorkEditActivity", ex.getMessage(), ex);
                    }
                }

                @Override
                public void onError(Exception ex) {
                    Log.e("TrainWorkEditActivity", "服务端错误：" + ex.getMessage(), ex);
                }
            });
        }
    }

    /**
     * 接收调用图片编辑或上传活动后的返回值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, as are results without extras.
        if (resultCode == RESULT_OK) {
            try {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    switch (requestCode) {
                        // The returned path goes into workContent for a student or correctContent
                        // for a corrector, the same field btnUploadClick named as entityField.
                        // lastModified is set to now before showImage, so the new timestamp goes
                        // to the loader with the new path.
                        case UPLOAD_FILE:
                            hasModified = true;
                            String uploadFile = bundle.getString("urlPath");
                            if (action.equals(TrainClassActivity.TRAIN_SUBMIT)) {
                                tcw.setWorkContent(uploadFile);
                            } else {
                                tcw.setCorrectContent(uploadFile);
                            }
                            tcw.setLastModified(new Date());
                            showImage();
                            break;
                        // An edited image always becomes the correction content; it shows at once
                        // because showImage takes correctContent before workContent.
                        case EDIT_IMAGE:
                            hasModified = true;
                            String editFile = bundle.getString("urlPath");
                            // The edited image replaces any earlier correction file, as the
                            // upload has replaced it on the server.
                            tcw.setCorrectContent(editFile);
                            tcw.setLastModified(new Date());
                            showImage();
                            break;
                    }
                }
            } catch (Exception ex) {
                Log.e("UserActivity", ex.getMessage(), ex);
            }
        }
    }

    /**
     * 上传事件
     */
    private void btnUploadClick() {
        // Names the record and field the upload belongs to, plus the current file name; the chosen
        // field depends on the mode, and the result comes back in onActivityResult under
        // UPLOAD_FILE.
        if (tcw != null) {
            Intent intent = new Intent(this, ImageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("fileName", fileName);
            bundle.putString("entityName", "TrainClassWork");
            if (action.equals(TrainClassActivity.TRAIN_SUBMIT)) {
                bundle.putString("entityField", "workContent");
                bundle.putString("title", "上传作业文件");
            } else {
                bundle.putString("entityField", "correctContent");
                bundle.putString("title", "上传批改文件");
            }
            bundle.putString("entityId", String.valueOf(tcw.getId()));
            intent.putExtras(bundle);
            startActivityForResult(intent, UPLOAD_FILE);
        }
    }

    /**
     * Request codes that tell onActivityResult which activity answered; they only need to differ.
     */
    private final static int UPLOAD_FILE = 0;
    private final static int EDIT_IMAGE = 1;

    /**
     * 删除事件
     */
    private void menuDelClick() {
        // Asks for confirmation before delWork sends the delete request; "否" just closes the
        // dialog.
        if (tcw != null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.setTitle("确认");
            dialog.setMessage("确定删除吗？");
            dialog.setCancelable(true);
            dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        delWork();
                    } catch (Exception ex) {
                        Log.e("TrainWorkEditActivity", ex.getMessage(), ex);
                    }
                }
            });
            dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            });
            dialog.show();
        }
    }

    /**
     * 编辑事件
     */
    private void menuEditClick() {
        // Opens the image editor on the current fileName, which is empty if no image has been
        // shown yet, and asks for the result under EDIT_IMAGE.
        if (tcw != null) {
            Intent intent = new Intent(this, ImageEditActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", "批改作业");
            bundle.putString("fileName", fileName);
            bundle.putString("entityName", "TrainClassWork");
            bundle.putString("entityField", "correctContent");
            bundle.putString("entityId", String.valueOf(tcw.getId()));
            intent.putExtras(bundle);
            startActivityForResult(intent, EDIT_IMAGE);
        }
    }

    /**
     * 删除作业
     */
    private void delWork() {
        // The reply must be an integer and a positive value counts as success. For example, "1"
        // returns the work with isDeleted=true and closes, while "0" or an empty reply shows a
        // failure alert. A non-numeric reply throws inside the try, and its message is shown in an
        // error alert.
        if (tcw != null) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("id", String.valueOf(tcw.getId())));
            HttpUtil.doPost(this, "删除中", "/hw/trainClassWorkService/del.action", params, new HttpUtilListener() {
                @Override
                public void onFinish(String response) {
                    int ret = 0;
                    try {
                        if (!Utils.isEmpty(response)) {
                            ret = Integer.parseInt(response);
                        }
                        if (ret > 0) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("train_class_work", tcw);
                            bundle.putBoolean("isDeleted", true);
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            hasModified = true;
                            finish();
                        } else {
                            Utils.alert(TrainWorkEditActivity.this, "提示", "删除失败");
                        }
                    } catch (Exception ex) {
                        Log.e("TrainWorkEditActivity", ex.getMessage(), ex);
                        Utils.alert(TrainWorkEditActivity.this, "错误", "删除失败：" + ex.getMessage());
                    }
                }

                @Override
                public void onError(Exception ex) {
                    Log.e("TrainWorkEditActivity", ex.getMessage(), ex);
                    // Errors that Utils.isConnectError recognizes are only logged; any other error
                    // also shows an alert with its message.
                    if (!Utils.isConnectError(ex)) {
                        Utils.alert(TrainWorkEditActivity.this, "服务端错误", "删除失败：" + ex.getMessage());
                    }
                }
            });
        }
    }

}
