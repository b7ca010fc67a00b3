/*
 * Shows one training class to a student, lets them join or cancel, and loads lesson and teacher
 * details when asked. onCreate takes the class from the intent and renders its summary HTML. When
 * the class's state id is 3 it calls loadData, which fetches this user's enrolment row and the
 * enrolled count. That reply sets tcs, and doJoin uses tcs to choose between the set and del
 * endpoints, then calls loadData again to refresh. Lesson and teacher details are fetched on tap,
 * and the teacher reply chains a request for student comments.
 */
package com.lordedex.hwa.train;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwa.BaseActivity;
import com.lordedex.hwa.R;
import com.lordedex.hwa.base.PageData;
import com.lordedex.hwa.util.Const;
import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.ImageLoader;
import com.lordedex.hwa.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TrainClassStudentDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Read only in onCreate, to get the current user's id.
	 */
	private SharedPreferences pref;

	/**
	 * Comes from the "train_class" extra; when it is null no listeners are attached, so the click
	 * handlers below can rely on tc being non-null.
	 */
	private TrainClass tc = null;
	/**
	 * This user's enrolment row from the last loadData reply; when it is non-null, doJoin sends a
	 * cancel using its id, and when it is null, doJoin sends a join.
	 */
	private TrainClassStudent tcs = null;
	/**
	 * Empty when the "userId" preference is missing, and then loadData returns without sending a
	 * request.
	 */
	private String userId;
	private String classId;

	/**
	 * Set true only inside the success callbacks, so a failed request can be retried, but taps
	 * made before the first reply arrives each send another request.
	 */
	private boolean hasInfoLesson = false;
	private boolean hasInfoTeacher = false;

	private TextView trainClassInfoDetail;
	private TextView trainClassLessonInfo;
	private TextView trainClassTeacherInfo;
	private TextView trainClassTeacherComment;
	private ImageView trainClassTeacherIcon;
	private Button btnStudentJoin;

	private ImageLoader il;

	/**
	 * Kept so that loadData can put a status banner before the summary and the enrolled count
	 * after it without rebuilding the summary.
	 */
	private String htmlTC = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_train_class_student_detail);

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			pref = PreferenceManager
					.getDefaultSharedPreferences(TrainClassStudentDetailActivity.this);
			userId = pref.getString("userId", "");

			trainClassInfoDetail = (TextView) findViewById(R.id.trainClassInfoDetail);
			trainClassLessonInfo = (TextView) findViewById(R.id.trainClassLessonInfo);
			trainClassTeacherInfo = (TextView) findViewById(R.id.trainClassTeacherInfo);
			trainClassTeacherIcon = (ImageView) findViewById(R.id.trainClassTeacherIcon);
			trainClassTeacherComment = (TextView) findViewById(R.id.trainClassTeacherComment);
			btnStudentJoin = (Button) findViewById(R.id.btnStudentJoin);

			il = new ImageLoader(this, 400, 400, false);

			Intent intent = getIntent();
			// If the intent has no extras, getExtras() returns null and this line throws; the
			// outer catch logs it and the screen stays half set up.
			tc = (TrainClass) intent.getExtras().getSerializable("train_class");

			if (tc != null) {
				classId = String.valueOf(tc.getId());
				btnStudentJoin.setOnClickListener(this);

				htmlTC = TrainClassAdapter.makeHtml(tc, TrainClassAdapter.DETAIL);
				trainClassInfoDetail.setText(Html.fromHtml(htmlTC));

				// For any other state no enrolment data is fetched, and nothing in this class
				// makes btnStudentJoin visible.
				if (tc.getStateId() == 3) {
					loadData();
				}

				// The anchor only makes the text look like a link; the tap reaches onClick through
				// the view listener set below.
				String html = "<a href='#'>课次信息</a>";
				trainClassLessonInfo.setText(Html.fromHtml(html));

				html = "<a href='#'>老师信息</a>";
				trainClassTeacherInfo.setText(Html.fromHtml(html));

				trainClassLessonInfo.setOnClickListener(this);
				trainClassTeacherInfo.setOnClickListener(this);
			}

		} catch (Exception ex) {
			Log.e(getClass().getSimpleName(), ex.getMessage(), ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			// Consumes the Up arrow by closing the screen; other items fall through to super.
			case android.R.id.home:
				finish();
				return true;

			default:
				break;
			}
		} catch (Exception ex) {
			Log.e(getClass().getSimpleName(), ex.getMessage(), ex);
		}
		return super.onOptionsItemSelected(item);
	}

	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btnStudentJoin:
				doJoin();
				break;
			case R.id.trainClassLessonInfo:
				showInfoLesson();
				break;
			case R.id.trainClassTeacherInfo:
				showInfoTeacher();
				break;
			}
		} catch (Exception ex) {
			Log.e(getClass().getSimpleName(), ex.getMessage(), ex);
		}
	}

	/**
	 * Calls clearEx on the image loader created in onCreate; the null check covers an onCreate
	 * that threw before il was set.
	 */
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (il != null) {
				il.clearEx();
			}
		} catch (Exception ex) {
			Log.e(getClass().getSimpleName(), ex.getMessage(), ex);
		}
	}

	private void loadData() {
		// Needs both ids, so a missing login or a missing class sends nothing.
		if (Utils.isEmpty(classId) || Utils.isEmpty(userId)) {
			return;
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("classId", classId));
		params.add(new BasicNameValuePair("userId", userId));
		HttpUtil.doPost(this, "加载中",
				"/hw/trainClassStudentService/findStudentAndCountById2.action",
				params, new HttpUtilListener() {
					public void onFinish(String response) {
						try {
							if (!Utils.isEmpty(response)) {
								// The date format must match the server's, or the date fields of
								// TrainClassStudent will fail to parse.
								Gson gson = new GsonBuilder().setDateFormat(
										Const.DATETIME_FORMAT).create();
								PageData<TrainClassStudent> pd = gson
										.fromJson(
												response,
												new TypeToken<PageData<TrainClassStudent>>() {
												}.getType());
								if (pd != null) {
									// Cleared only on a reply, so that if the user has no row tcs
									// is null and doJoin takes the join path.
									tcs = null;
									String html = "";
									// The first row is taken as this user's enrolment, and
									// getTotal() as the class's enrolled count; a null rows list
									// throws, and the catch below logs it.
									if (pd.getRows().size() > 0) {
										tcs = pd.getRows().get(0);
										html += "<h1><font color='red'>已报名</font></h1>";
										btnStudentJoin.setText("取消报名");
									} else {
										// The class counts as full when the limit is less than or
										// equal to the total; for example, a limit of 20 with a
										// total of 20 adds the banner, and the button label is
										// still set.
										if (tc.getStudentMaxCount() <= pd
												.getTotal()) {
											html += "<h1><font color='red'>已报满</font></h1>";
										}

										btnStudentJoin.setText("报名");
									}

									html += htmlTC + "<br>已报名学生数："
											+ pd.getTotal();
									trainClassInfoDetail.setText(Html
											.fromHtml(html));

									// Shows the button when the class has room or the user is
									// already enrolled and can cancel; this branch only shows it
									// and never hides it again.
									if (tc.getStateId() == 3
											&& (tc.getStudentMaxCount() > pd
													.getTotal() || tcs != null)) {
										btnStudentJoin.setVisibility(View.VISIBLE);
									}
								}
							}
						} catch (Exception ex) {
							Log.e(TrainClassStudentDetailActivity.this
									.getClass().getSimpleName(), ex
									.getMessage(), ex);
						}
					}

					public void onError(Exception ex) {
						Log.e(TrainClassStudentDetailActivity.this
								.getClass().getSimpleName(), "服务端错误："
								+ ex.getMessage(), ex);
					}
				});
	}

	private void doJoin() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				TrainClassStudentDetailActivity.this);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setTitle("确认");
		// The message includes the button's current label, so the same dialog confirms either a
		// join or a cancel.
		dialog.setMessage("你确定要" + btnStudentJoin.getText() + "吗？");
		dialog.setCancelable(true);
		dialog.setPositiveButton("是",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							String tips = "";
							String url = "";
							// A join sends stateId 1 and the class's least correct count as
							// requestCorrectCount.
							if (tcs == null) {
								tips = "报名中";
								url = "/hw/trainClassStudentService/set.action";
								params.add(new BasicNameValuePair("classId",
										classId));
								params.add(new BasicNameValuePair("userId",
										userId));
								params.add(new BasicNameValuePair("stateId", "1"));
								params.add(new BasicNameValuePair(
										"requestCorrectCount", String
												.valueOf(tc
														.getLeastCorrectCount())));
							} else {
								tips = "取消报名中";
								url = "/hw/trainClassStudentService/del.action";
								params.add(new BasicNameValuePair("id", String
										.valueOf(tcs.getId())));
							}

							HttpUtil.doPost(TrainClassStudentDetailActivity.this,
									tips, url, params, new HttpUtilListener() {
										public void onFinish(String response) {
											try {
												// Reloads whatever the response says, so tcs and the
												// button label come from the server's new state
												// rather than from this reply.
												loadData();
											} catch (Exception ex) {
												Log.e(TrainClassStudentDetailActivity.this
														.getClass()
														.getSimpleName(),
														ex.getMessage(), ex);
											}
										}

										public void onError(Exception ex) {
											Log.e(TrainClassStudentDetailActivity.this
													.getClass().getSimpleName(),
													"服务端错误：" + ex.getMessage(),
													ex);
										}
									});
						} catch (Exception ex) {
							Log.e(TrainClassStudentDetailActivity.this
									.getClass().getSimpleName(), ex.getMessage(),
									ex);
						}
					}
				});
		dialog.setNegativeButton("否",
				new DialogInterface.OnClickListener() {
					// Does nothing; the dialog just closes.
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialog.show();
	}

	private void showInfoLesson() {
		if (!hasInfoLesson) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("classId", classId));
			HttpUtil.doPost(this, "加载中",
					"/hw/trainClassLessonService/find.action", params,
					new HttpUtilListener() {
						public void onFinish(String response) {
							try {
								// Set before parsing, so even an empty or unparsable reply stops
								// later taps from fetching again.
								hasInfoLesson = true;
								String html = "<h1>课次信息</h1>";
								if (!Utils.isEmpty(response)) {
									Gson gson = new GsonBuilder().setDateFormat(
											Const.DATETIME_FORMAT).create();
									List<TrainClassLesson> items = gson
											.fromJson(
													response,
													new TypeToken<List<TrainClassLesson>>() {
													}.getType());
									if (items != null && items.size() > 0) {
										// Classes of type 1 list each lesson's order and its
										// formatted begin and end times; other types show only the
										// number of lessons.
										if (tc.getTypeId() == 1) {
											for (TrainClassLesson tcl : items) {
												html += "课次"
														+ tcl.getLessonOrder() + "："
														+ Utils.formatDateTime2(
																tcl.getBeginTime(),
																tcl.getEndTime())
														+ "<br>";
											}
										} else {
											html += "共" + items.size()
													+ "课次，不限时间。";
										}
									}
								}

								// Replaces the link text, so the heading and the lesson list take
								// the link's place.
								trainClassLessonInfo.setText(Html.fromHtml(html));
							} catch (Exception ex) {
								Log.e(TrainClassStudentDetailActivity.this
										.getClass().getSimpleName(),
										ex.getMessage(), ex);
							}
						}

						public void onError(Exception ex) {
							Log.e(TrainClassStudentDetailActivity.this
									.getClass().getSimpleName(), "服务端错误："
									+ ex.getMessage(), ex);
						}
					});
		}
	}

	private void showInfoTeacher() {
		if (!hasInfoTeacher) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The teacher is fetched as a user record by the class's teacher id.
			params.add(new BasicNameValuePair("id", String.valueOf(tc
					.getTeacherId())));
			HttpUtil.doPost(this, "加载中", "/hw/userService/get.action", params,
					new HttpUtilListener() {
						public void onFinish(String response) {
							try {
								hasInfoTeacher = true;
								String html = "<h1>老师信息</h1>";
								if (!Utils.isEmpty(response)) {
									// A reply that is not a JSON object throws here; the catch
									// logs it, and the link text stays because the setText below
									// is skipped.
									JSONObject u = new JSONObject(response);
									if (u != null) {
										// Nickname and name are always printed, and optString
										// yields an empty string when a key is missing; the fields
										// after them are added only when they are non-empty.
										String nickName = u.optString("nickName");
										html += "昵称：" + nickName + "<br>";

										String name = u.optString("name");
										html += "姓名：" + name + "<br>";

										String sex = u.optString("sex");
										if (!Utils.isEmpty(sex)) {
											html += "性别：" + sex + "<br>";
										}

										String birthday = u.optString("birthday");
										if (!Utils.isEmpty(birthday)) {
											html += "出生日期：" + birthday + "<br>";
										}

										String description = u
												.optString("description");
										if (!Utils.isEmpty(description)) {
											html += "简介：" + description ;
										}

										String icon = u.optString("icon");
										// Passes the file name and URL derived from the icon
										// value, together with the parsed lastModified date, to
										// il.loadUrl for trainClassTeacherIcon.
										if (!Utils.isEmpty(icon)) {
											String fileName = Utils.toFileName(icon);
											String url = Utils.toUrl(icon);
											String ld = u.optString("lastModified");
											Date lastModifiedDate = Utils.toDateTime(ld);
											il.loadUrl(trainClassTeacherIcon,
													fileName, url, lastModifiedDate);
										}

										// Comments are requested only after a teacher record has
										// parsed, so an empty reply never triggers this request.
										showTeacherComment();
									}
								}
								trainClassTeacherInfo.setText(Html
										.fromHtml(html));
							} catch (Exception ex) {
								Log.e(TrainClassStudentDetailActivity.this
										.getClass().getSimpleName(), ex
										.getMessage(), ex);
							}
						}

						public void onError(Exception ex) {
							Log.e(TrainClassStudentDetailActivity.this
									.getClass().getSimpleName(), "服务端错误："
									+ ex.getMessage(), ex);
						}
					});
		}
	}

	/**
	 * Unlike the lesson and teacher requests, this one has no flag of its own; it runs each time a
	 * teacher reply is handled.
	 */
	private void showTeacherComment() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String tid = String.valueOf(tc.getTeacherId());
		params.add(new BasicNameValuePair("teacherId", tid));
		HttpUtil.doPost(this, "加载中",
				"/hw/trainClassCommentService/findWithNameByTeacherIdAll.action",
				params, new HttpUtilListener() {
					public void onFinish(String response) {
						try {
							String html = "<h3>学生评价</h3>";
							String comments = "";
							if (!Utils.isEmpty(response)) {
								Gson gson = new GsonBuilder().setDateFormat(
										Const.DATETIME_FORMAT).create();
								List<TrainClassComment> items = gson
										.fromJson(
												response,
												new TypeToken<List<TrainClassComment>>() {
												}.getType());
								if (items != null && items.size() > 0) {
									for (TrainClassComment tcc : items) {
										comments += "<b>" + tcc.getStudentName();
										comments += "（" + Utils.formatDateTime(tcc.getCommentDate()) + "）:</b><br>";
										// Each comment adds the student's name, the formatted
										// comment date, the comment text and the score.
										comments += "<i>" + tcc.getComments() + "（" + tcc.getScore() + "分）</i><br>";
									}
								}
							}

							// An empty reply and an empty list both end with the same fixed text
							// under the heading.
							if (Utils.isEmpty(comments)) {
								comments = "无";
							}

							html += comments;
							trainClassTeacherComment.setText(Html
									.fromHtml(html));
							// The comment view is made visible only after a reply is handled, so
							// it stays hidden if the request fails.
							trainClassTeacherComment.setVisibility(View.VISIBLE);
						} catch (Exception ex) {
							Log.e(TrainClassStudentDetailActivity.this
									.getClass().getSimpleName(), ex
									.getMessage(), ex);
						}
					}

					public void onError(Exception ex) {
						Log.e(TrainClassStudentDetailActivity.this.getClass()
								.getSimpleName(), "服务端错误：" + ex.getMessage(),
								ex);
					}
				});
	}
}
