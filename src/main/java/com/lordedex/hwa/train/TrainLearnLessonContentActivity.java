/*
 * Shows the content of one training lesson in a grid, split into four tabs (textbook, copybook,
 * video, class datum) chosen through a radio group. onCreate takes the TrainClassLesson from the
 * "train_class_lesson" extra, keeps its class and lesson ids as strings and calls loadData.
 * loadData posts to the endpoint for the current tab, parses the JSON reply into that tab's type
 * and refills the adapter. contentTypeId and items are shared by tab changes, the reply callback
 * and the item-click handler. A tap opens the image viewer or the video player with the file name
 * and URL that the adapter stored in the row's holder.
 */
package com.lordedex.hwa.train;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * T is not fixed at runtime: items holds textbooks, copybooks, videos or datums in turn, and the
 * click handler casts according to contentTypeId.
 */
public class TrainLearnLessonContentActivity<T> extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	private RadioGroup navMenu;
	private GridView gvTrainLearnLessonContent;
	private TrainLearnLessonContentAdapter<T> adapter;

	private TrainClassLesson tcl;
	private String classId;
	private String lessonId;

	/**
	 * Starts on the textbook tab, so the first loadData call from onCreate fetches textbooks.
	 */
	private int contentTypeId = R.id.navMenuItemTLLContentTextbook;
	/**
	 * Set to null at the start of every loadData and replaced only by a reply for the tab that is
	 * still selected.
	 */
	private List<T> items;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_train_learn_lesson_content);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			navMenu = (RadioGroup) findViewById(R.id.navMenuTLLContent);
			navMenu.setOnCheckedChangeListener(this);

			gvTrainLearnLessonContent = (GridView) findViewById(R.id.gvTrainLearnLessonContent);
			// Both 80s are the thumbnail width and height passed on to the adapter's ImageLoader.
			adapter = new TrainLearnLessonContentAdapter<T>(this,
					R.layout.train_lesson_content_item, 80, 80);
			gvTrainLearnLessonContent.setAdapter(adapter);
			Intent intent = getIntent();
			// With no extras at all, getExtras returns null and the call throws; the outer catch
			// logs it and the grid stays empty.
			tcl = (TrainClassLesson) intent.getExtras().getSerializable(
					"train_class_lesson");
			// Without a lesson, no click listener is set and nothing is loaded.
			if (tcl != null) {

				gvTrainLearnLessonContent
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@SuppressWarnings({ "rawtypes", "unchecked" })
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								try {
									// While a load is pending, items is null, so a tap in that
									// window throws inside this try and is only logged.
									if (items.size() > 0) {
										// Position lines up with items because the adapter was
										// filled by addAll(items) in the same order.
										T t = items.get(position);
										// The holder's fileName and url were set when the adapter
										// bound this row.
										TrainLearnLessonContentAdapter.ViewHolder vhr = (TrainLearnLessonContentAdapter.ViewHolder) view
												.getTag();
										Intent intent;
										Bundle bundle;
										if (contentTypeId == R.id.navMenuItemTLLContentTextbook
												|| contentTypeId == R.id.navMenuItemTLLContentCopybook) {
											intent = new Intent(
													TrainLearnLessonContentActivity.this,
													TrainLearnLessonImageActivity.class);
											bundle = new Bundle();
											bundle.putString("fileName",
													vhr.fileName);
											bundle.putString("imageUrl",
													vhr.url);
											bundle.putSerializable(
													"train_lesson_content",
													(Serializable) t);
											intent.putExtras(bundle);
											startActivity(intent);
										} else if (contentTypeId == R.id.navMenuItemTLLContentVideo) {
											intent = new Intent(
													TrainLearnLessonContentActivity.this,
													TrainLearnLessonVideoActivity.class);
											bundle = new Bundle();
											bundle.putString("fileName",
													vhr.fileName);
											bundle.putString("imageUrl",
													vhr.url);
											bundle.putSerializable(
													"train_lesson_content",
													(Serializable) t);
											intent.putExtras(bundle);
											startActivity(intent);
										} else if (contentTypeId == R.id.navMenuItemTLLContentDatum) {
											TrainClassDatum datum = (TrainClassDatum) t;
											// Only datum type 1 opens a viewer, the same type the
											// adapter loads as an image thumbnail; taps on other
											// types do nothing.
											if (datum.getTypeId() == 1) {
												intent = new Intent(
														TrainLearnLessonContentActivity.this,
														TrainLearnLessonImageActivity.class);
												bundle = new Bundle();
												bundle.putString("fileName",
														vhr.fileName);
												bundle.putString("imageUrl",
														vhr.url);
												bundle.putSerializable(
														"train_lesson_content",
														(Serializable) t);
												intent.putExtras(bundle);
												startActivity(intent);
											}
										}
									}
								} catch (Exception ex) {
									Log.e("TrainLearnLessonContentActivity",
											ex.getMessage(), ex);
								}
							}

						});

				// Both ids are kept as strings because they go straight into the request
				// parameters, and loadData refuses to run if either is empty.
				classId = String.valueOf(tcl.getClassId());
				lessonId = String.valueOf(tcl.getId());

				loadData();
			}
		} catch (Exception ex) {
			Log.e("TrainLearnLessonContentActivity", ex.getMessage(), ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				break;
			}
		} catch (Exception ex) {
			Log.e("TrainLearnLessonContentActivity", ex.getMessage(), ex);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.navMenuItemTLLContentTextbook:
		case R.id.navMenuItemTLLContentCopybook:
		case R.id.navMenuItemTLLContentVideo:
		case R.id.navMenuItemTLLContentDatum:
			try {
				// Switching tabs reloads at once; a reply for a tab left meanwhile is ignored.
				contentTypeId = checkedId;
				loadData();
			} catch (Exception ex) {
				Log.e("TrainLearnLessonContentActivity", ex.getMessage(), ex);
			}
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	private void loadData() {
		if (!Utils.isEmpty(classId)
				&& !Utils.isEmpty(lessonId)) {
			// Drops the previous tab's list so that nothing reads it while the new request runs.
			items = null;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = "";
			if (contentTypeId == R.id.navMenuItemTLLContentTextbook) {
				url = "/hw/trainLessonTextbookService/findWithNameByLessonId.action";
				params.add(new BasicNameValuePair("lessonId", lessonId));
			} else if (contentTypeId == R.id.navMenuItemTLLContentCopybook) {
				url = "/hw/trainLessonCopybookService/findWithNameByLessonId.action";
				params.add(new BasicNameValuePair("lessonId", lessonId));
			} else if (contentTypeId == R.id.navMenuItemTLLContentVideo) {
				url = "/hw/trainLessonVideoService/findWithNameByLessonId.action";
				params.add(new BasicNameValuePair("lessonId", lessonId));
			} else if (contentTypeId == R.id.navMenuItemTLLContentDatum) {
				url = "/hw/trainClassDatumService/findWithTypeName.action";
				params.add(new BasicNameValuePair("classId", classId));
			}

			// For example: textbooks are requested, then the user picks the video tab before the
			// reply. typeId stays textbook while contentTypeId becomes video, so the check in
			// onFinish fails and the textbook reply is dropped.
			final int typeId = contentTypeId;
			HttpUtil.doPost(this, "加载中", url, params, new HttpUtilListener() {

				@Override
				public void onFinish(String response) {
					try {
						if (!Utils.isEmpty(response) && typeId == contentTypeId) {
							// Dates in the reply are parsed with the app-wide
							// Const.DATETIME_FORMAT; a mismatch makes fromJson throw, and the
							// error is logged.
							Gson gson = new GsonBuilder()
									.setDateFormat(Const.DATETIME_FORMAT)
									.create();
							if (contentTypeId == R.id.navMenuItemTLLContentTextbook) {
								items = gson.fromJson(
										response,
										new TypeToken<List<TrainLessonTextbook>>() {
										}.getType());
							} else if (contentTypeId == R.id.navMenuItemTLLContentCopybook) {
								items = gson.fromJson(
										response,
										new TypeToken<List<TrainLessonCopybook>>() {
										}.getType());
							} else if (contentTypeId == R.id.navMenuItemTLLContentVideo) {
								items = gson.fromJson(
										response,
										new TypeToken<List<TrainLessonVideo>>() {
										}.getType());
							} else if (contentTypeId == R.id.navMenuItemTLLContentDatum) {
								items = gson.fromJson(
										response,
										new TypeToken<List<TrainClassDatum>>() {
										}.getType());
							}
							// clearEx also releases the adapter's ImageLoader state before the new
							// list is added.
							if (adapter.getCount() > 0) {
								adapter.clearEx();
							}
							adapter.addAll(items);
						}
					} catch (Exception ex) {
						Log.e("TrainLearnLessonContentActivity",
								ex.getMessage(), ex);
					}
				}

				@Override
				public void onError(Exception ex) {
					// Only logs; items stays null and the grid keeps whatever rows it already had.
					Log.e("TrainLearnLessonContentActivity",
							"服务端错误：" + ex.getMessage(), ex);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Frees the adapter's rows and image loader; if onCreate failed before the adapter
			// existed, the resulting exception is caught here.
			if (adapter.getCount() > 0) {
				adapter.clearEx();
			}
		} catch (Exception ex) {
			Log.e("TrainLearnLessonContentActivity", ex.getMessage(), ex);
		}
	}
}
