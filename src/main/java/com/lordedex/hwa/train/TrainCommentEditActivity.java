/*
 * Creates or edits one comment on a training class, written either by a student about the teacher
 * or by a teacher about a student. onCreate reads the module, class and optional existing comment
 * from the intent extras, then picks the direction from the module's action. It fills the ids and
 * names either from the class and the logged-in user, or from the existing comment. For
 * teacher-on-student comments, the student is picked from a dialog whose list is fetched once and
 * then cached. Submitting validates the input, rounds the score into 0..5, posts every field, and
 * returns the saved comment to the caller as the activity result.
 */
package com.lordedex.hwa.train;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwa.BaseActivity;
import com.lordedex.hwa.DialogAdapter;
import com.lordedex.hwa.R;
import com.lordedex.hwa.base.Module;
import com.lordedex.hwa.util.Const;
import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TrainCommentEditActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private Module module = null;
	private TrainClass tc = null;
	private TrainClassComment tcc = null;
	/**
	 * Copied from the module's action; it stays empty when module or tc is missing, so submitData
	 * then skips the student check.
	 */
	private String action = "";
	/**
	 * classId through teacherName are the values submitData posts, all as strings; onCreate fills
	 * them from tc or tcc, and the student picker later overwrites studentId.
	 */
	private String classId = "";
	private String typeId = "";
	private String typeName = "";
	private String studentId = "";
	private String studentName = "";
	private String teacherId = "";
	private String teacherName = "";
	/**
	 * Null until the first non-empty student response, so a failed or empty load is retried on the
	 * next button click.
	 */
	private List<TrainClassStudent> students = null;
	private TableRow trStudent;
	private EditText editStudentName;
	private EditText editComments;
	private EditText editScore;
	private Button btnStudentName;
	private SharedPreferences pref;
	private String userId;
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_train_comment_edit);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			pref = PreferenceManager.getDefaultSharedPreferences(this);
			// An empty userId makes the submit menu item do nothing (see onOptionsItemSelected).
			userId = pref.getString("userId", "");
			userName = pref.getString("userName", "");
			
			trStudent = (TableRow) findViewById(R.id.trStudent);
			editStudentName = (EditText) findViewById(R.id.editStudentName);
			editComments = (EditText) findViewById(R.id.editComments);
			editScore = (EditText) findViewById(R.id.editScore);
			btnStudentName = (Button) findViewById(R.id.btnStudentName);

			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			// Each extra is optional; a missing one leaves its field null.
			Serializable t = bundle.getSerializable("module");
			if (t != null) {
				module = (Module) t;
			}
			t = bundle.getSerializable("train_class");
			if (t != null) {
				tc = (TrainClass) t;
			}
			t = bundle.getSerializable("train_class_comment");
			if (t != null) {
				tcc = (TrainClassComment) t;
			}

			// Titles and field values are set only when both module and tc arrived; otherwise
			// every field keeps its empty default.
			if (module != null) {
				if (tc != null) {
					action = module.getAction();
					if (action.equals(TrainClassActivity.TRAIN_COMMENT_TEACHER)) {
						// The student row is hidden because in this direction the student is the
						// logged-in user.
						trStudent.setVisibility(View.GONE);
						if (tcc == null) {
							setTitle("新增对老师评价");
						} else {
							setTitle("编辑对老师评价");
						}
					} else {
						// Only the student-comment direction wires up the picker button.
						btnStudentName.setOnClickListener(this);
						
						if (tcc == null) {
							setTitle("新增对学生评价");
						} else {
							setTitle("编辑对学生评价");
						}
					}

					// For a new comment, typeId "2" means student-on-teacher, with the current
					// user as student and the class teacher as teacher; "1" means
					// teacher-on-student, with the current user as teacher and the student left
					// empty until picked.
					if (tcc == null) {
						classId = String.valueOf(tc.getId());
						if (action.equals(TrainClassActivity.TRAIN_COMMENT_TEACHER)) {
							typeId = "2";
							typeName = "学生评价老师";
							studentId = userId;
							studentName = userName;
							teacherId = String.valueOf(tc.getTeacherId());
							teacherName = tc.getTeacherName();
						} else {
							typeId = "1";
							typeName = "老师评价学生";
							studentId = "";
							studentName = "";
							teacherId = userId;
							teacherName = userName;
						}
					} else {
						// For an edit, every id and name comes from the existing comment, and the
						// ids and score are turned into text with String.valueOf.
						classId = String.valueOf(tcc.getClassId());
						typeId = String.valueOf(tcc.getTypeId());
						typeName = tcc.getTypeName();
						studentId = String.valueOf(tcc.getStudentId());
						studentName = tcc.getStudentName();
						editStudentName.setText(this.studentName);
						teacherId = String.valueOf(tcc.getTeacherId());
						teacherName = tcc.getTeacherName();
						editComments.setText(tcc.getComments());
						editScore.setText(String.valueOf(tcc.getScore()));
					}
				}
			}
		} catch (Exception ex) {
			// A failure here is only logged, and the screen stays open with whatever was set
			// before the failure.
			Log.e("TrainCommentEditActivity", ex.getMessage(), ex);
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getMenuInflater().inflate(R.menu.submit, menu);
		} catch (Exception ex) {
			Log.e("TrainCommentEditActivity", ex.getMessage(), ex);
		}
		// Returns true even if inflation failed, so the menu is still shown.
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		try {
			switch (item.getItemId()) {
			case R.id.action_submit:
				// With no logged-in user id, submit is silently ignored.
				if (!Utils.isEmpty(userId)) {
					submitData();
				}
				break;
			case android.R.id.home:
				finish();
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
			}
		} catch (Exception ex) {
			Log.e("TrainCommentEditActivity", ex.getMessage(), ex);
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btnStudentName:
				if (tc != null) {
					// The request needs the class id, so the picker does nothing without a class.
					loadStudent();
				}
				break;
			}
		} catch (Exception ex) {
			Log.e("TrainCommentEditActivity", ex.getMessage(), ex);
		}
	}

	private void loadStudent() {
		if (students == null) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("classId", String.valueOf(tc
					.getId())));
			// Disabled while the request is in flight so repeated taps cannot start more requests;
			// both onFinish and onError enable it again.
			btnStudentName.setEnabled(false);
			HttpUtil.doPost(
					this,
					"加载中",
					"/hw/trainClassStudentService/findWithStateName.action",
					params, new HttpUtilListener() {
						@Override
						public void onFinish(String response) {
							try {
								btnStudentName.setEnabled(true);
								if (!Utils.isEmpty(response)) {
									Gson gson = new GsonBuilder()
											.setDateFormat(Const.DATETIME_FORMAT)
											.create();
									students = gson
											.fromJson(
													response,
													new TypeToken<List<TrainClassStudent>>() {
													}.getType());
									if (students != null) {
										selectStudent();
									}
								}
							} catch (Exception ex) {
								Log.e("TrainCommentEditActivity",
										ex.getMessage(), ex);
							}
						}

						@Override
						public void onError(Exception ex) {
							Log.e("TrainCommentEditActivity", "服务端错误："
									+ ex.getMessage(), ex);
							btnStudentName.setEnabled(true);
						}
					});
		} else {
			// Reuses the cached list without a new request.
			selectStudent();
		}
	}

	private void selectStudent() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("选择学生");
		// Rows show each student's userName property.
		DialogAdapter da = new DialogAdapter<TrainClassStudent>(
				this, R.layout.dialog_item, R.id.dialogItemText, students,
				"userName");
		dlg.setAdapter(da, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes the same students list the adapter displays; choosing a student
				// sets studentId and the text box, while studentName is read from the text box
				// only at submit.
				TrainClassStudent t = students.get(which);
				if (t != null) {
					studentId = String.valueOf(t.getUserId());
					editStudentName.setText(t.getUserName());
				}
			}
		});
		dlg.show();
	}

	private void submitData() {
		// Only teacher-on-student comments require a chosen student; the checks then run in order
		// and stop at the first empty or bad field.
		if (action.equals(TrainClassActivity.TRAIN_COMMENT_STUDENT)) {
			studentName = editStudentName.getText().toString();
			if (Utils.isEmpty(studentId) || Utils.isEmpty(studentName)) {
				Utils.alert(this, "提示", "学生不能为空");
				return;
			}
		}
		String comments = editComments.getText().toString();
		if (Utils.isEmpty(comments)) {
			Utils.alert(this, "提示", "评价不能为空");
			return;
		}
		String score = editScore.getText().toString();
		if (Utils.isEmpty(score)) {
			Utils.alert(this, "提示", "评分不能为空");
			return;
		}
		double dScore;
		try {
			// The score may be typed as a decimal and is rounded half up; for example "4.5"
			// becomes 5 and passes, "5.4" becomes 5, "5.5" becomes 6 and is rejected, and "-0.4"
			// becomes 0 and passes.
			dScore = Double.parseDouble(score);
		} catch (Exception ex) {
			Log.e("TrainCommentEditActivity", ex.getMessage(), ex);
			Utils.alert(this, "提示", "评分必须是数字。");
			return;
		}
		int iScore = (int) Math.round(dScore);
		if (iScore < 0) {
			Utils.alert(this, "提示", "评分太低了（不能小于零）。");
			return;
		}
		if (iScore > 5) {
			Utils.alert(this, "提示", "评分太高了（最高5分）。");
			return;
		}
		// The posted score is the rounded integer text, not what was typed.
		score = String.valueOf(iScore);

		// A new comment is sent with id "0"; an edit sends the existing comment's id.
		String id;
		if (tcc != null) {
			id = String.valueOf(tcc.getId());
		} else {
			id = "0";
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("classId", classId));
		params.add(new BasicNameValuePair("typeId", typeId));
		params.add(new BasicNameValuePair("studentId", studentId));
		params.add(new BasicNameValuePair("teacherId", teacherId));
		params.add(new BasicNameValuePair("comments", comments));
		params.add(new BasicNameValuePair("score", score));
		HttpUtil.doPost(this, "保存中",
				"/hw/trainClassCommentService/set.action", params,
				new HttpUtilListener() {
					@Override
					public void onFinish(String response) {
						try {
							if (!Utils.isEmpty(response)) {
								Gson gson = new GsonBuilder()
										.setDateFormat(Const.DATETIME_FORMAT)
										.create();
								// The display names are overwritten from this activity's fields,
								// so the caller gets them whatever the response held.
								TrainClassComment t = gson.fromJson(response,
										TrainClassComment.class);
								Intent i = new Intent();
								Bundle b = new Bundle();
								t.setTypeName(typeName);
								t.setStudentName(studentName);
								t.setTeacherName(teacherName);
								b.putSerializable("train_class_comment", t);
								i.putExtras(b);
								// The result uses the same "train_class_comment" key this activity
								// reads on entry.
								setResult(RESULT_OK, i);
								finish();
							} else {
								// On an empty response the screen stays open so the user can
								// submit again.
								Utils.alert(TrainCommentEditActivity.this, "提示",
										"保存失败");
							}
						} catch (Exception ex) {
							Log.e("TrainCommentEditActivity", ex.getMessage(), ex);
							Utils.alert(TrainCommentEditActivity.this, "错误",
									"保存失败：" + ex.getMessage());
						}
					}

					@Override
					public void onError(Exception ex) {
						Log.e("TrainCommentEditActivity", ex.getMessage(), ex);
						// Connection errors are only logged here; other errors show their message.
						if (!Utils.isConnectError(ex)) {
							Utils.alert(TrainCommentEditActivity.this, "服务端错误",
									"保存失败：" + ex.getMessage());
						}
					}
				});
	}
}
