/*
 * Lists four content kinds for one lesson (textbook pages, copybook characters, videos and class
 * datum) and shows the chosen kind's items in a grid. The lesson comes from the
 * "train_class_lesson" extra and supplies classId and lessonId. selectType stores the kind's
 * action in contentType and calls loadData, which empties the grid, posts to that kind's service
 * and adds the parsed list to the adapter. A grid click reads the row's ViewHolder and, by
 * contentType, opens the image or video activity or downloads the file and opens it in an external
 * viewer.
 */
package com.lordedex.hwa.tv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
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
import com.lordedex.hwa.base.Module;
import com.lordedex.hwa.train.TrainClassDatum;
import com.lordedex.hwa.train.TrainClassLesson;
import com.lordedex.hwa.train.TrainLessonCopybook;
import com.lordedex.hwa.train.TrainLessonTextbook;
import com.lordedex.hwa.train.TrainLessonVideo;
import com.lordedex.hwa.util.Const;
import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.Utils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * T is whichever item class the current contentType parses to; the cast in the click handler is
 * correct only because it runs under the matching contentType branch.
 */
public class TvTrainContentActivity<T> extends TvBaseActivity {
	private TrainClassLesson tcl;
	/**
	 * Null while a request is in flight, then replaced by the parsed list for the current type.
	 */
	private List<T> items;
	private ListView lvTrainContentTv;
	private GridView gvTrainContentTv;
	private TextView tvContentTv;
	private TvTrainContentAdapter<T> adapter;
	private TvContentTypeAdapter adapterType;
	private SharedPreferences pref;
	/**
	 * Holds the selected Module's action; loadData, its callback and the grid click handler all
	 * branch on it, so it must be one of Textbook, Copybook, Video or Datum.
	 */
	private String contentType = "";
	/**
	 * classId and lessonId are set only when a lesson arrived; until then loadData sends nothing.
	 */
	private String classId;
	private String lessonId;
	private List<Module> types = new ArrayList<Module>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_tv_train_content);
			
			pref = PreferenceManager.getDefaultSharedPreferences(this);
			
			lvTrainContentTv = (ListView) findViewById(R.id.lvTrainContentTv);
			tvContentTv = (TextView) findViewById(R.id.tvContentTv);
			gvTrainContentTv = (GridView) findViewById(R.id.gvTrainContentTv);
			
			// Must run before adapterType is built, because the adapter shows the same types list.
			initTypes();
            
            adapterType = new TvContentTypeAdapter
					(TvTrainContentActivity.this, 
							R.layout.train_content_type_tv,
							types);
            
            lvTrainContentTv.setAdapter(adapterType);
            
            lvTrainContentTv.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						selectType(position);
					}
					catch(Exception ex) {
						Log.e("TvTrainContentActivity", ex.getMessage(), ex);
					}
				}
			});
            
            // 200 by 200 is the thumbnail size handed to the adapter's ImageLoader; the adapter
            // starts empty and loadData fills it.
            adapter = new TvTrainContentAdapter<T>(TvTrainContentActivity.this, R.layout.train_lesson_content_item_tv, 200, 200);
            
            gvTrainContentTv.setAdapter(adapter);
			
			//获取从上个页面传来的参数
			Intent intent = getIntent();
			// getExtras() returns null when no extras were passed, which throws here; the outer
			// catch then also skips selectType(0).
			tcl = (TrainClassLesson) intent.getExtras().getSerializable("train_class_lesson");
			
			if (tcl != null) {
				gvTrainContentTv.setOnItemClickListener(new OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						try {
							// items is null until a load finishes; a click before then throws and
							// is logged below.
							if (items.size() > 0) {
								T item = items.get(position);
								// The holder carries the file name, url and lastModified that the
								// adapter set for this row in getView.
								TvTrainContentAdapter.ViewHolder holder = (TvTrainContentAdapter.ViewHolder) view.getTag();
								
								if (contentType.equals("Textbook") || contentType.equals("Copybook")) {
									startIntent(TvTrainImageActivity.class, holder);
								}
								else if (contentType.equals("Video")) {
									startIntent(TvTrainVideoActivity.class, holder);
								}
								else if (contentType.equals("Datum")) {
									// typeId 1 opens as an image and 3 as a video, the same split
									// the adapter uses for thumbnails; any other datum is
									// downloaded and opened externally.
									TrainClassDatum d = (TrainClassDatum) item;
									
									if (d.getTypeId() == 1) {
										startIntent(TvTrainImageActivity.class, holder);
									}
									else if (d.getTypeId() == 3) {
										startIntent(TvTrainVideoActivity.class, holder);
									}
									else {
										// The file is downloaded only when Utils.hasModified
										// reports a change for this file name against
										// holder.lastModified; otherwise the local copy is opened
										// directly.
										if (Utils.hasModified(pref, holder.fileName, holder.lastModified)) {
											HttpUtil.doDownload(TvTrainContentActivity.this, "下载中", holder.url, holder.fileName, new HttpUtilListener(){

												@Override
												public void onFinish(String content) {
													try {
														File tmp = new File(holder.fileName);
														
														if (tmp.exists()) {
															// The date is recorded only once the file exists on
															// disk, so a download that leaves no file does not
															// update it.
															Utils.setModified(pref, holder.fileName, holder.lastModified);
															startOther(holder);
														}
													}
													catch(Exception ex) {
														Log.e("TvTrainContentActivity", ex.getMessage(), ex);
													}
												}

												@Override
												public void onError(Exception ex) {
													Log.e("TvTrainContentActivity", ex.getMessage(), ex);
												}
												
											});
										}
										else {
											startOther(holder);
										}
									}
								}
							}
						}
						catch(Exception ex) {
							Log.e("TvTrainContentActivity", ex.getMessage(), ex);
						}
						
					}
				});
				
				classId = String.valueOf(tcl.getClassId());
				lessonId = String.valueOf(tcl.getId());
			}
			
			// Selects Textbook, the first entry, by default; without a lesson, loadData sends no
			// request.
			selectType(0);
		}
		catch(Exception ex) {
			Log.e("TvTrainContentActivity", ex.getMessage(), ex);
		}
	}
	
	/**
	 * Marks the type row, stores its action in contentType, shows its name above the grid and
	 * reloads the grid for that type.
	 */
	private void selectType(int position) {
		//标记选中项
		adapterType.setSelected(position);
        adapterType.notifyDataSetInvalidated();
        //选择类型
        Module m = types.get(position);
        //内容类型
        contentType = m.getAction();
        //设置选中的课时类型
        tvContentTv.setText(m.getName());
        
        loadData();
	}
	
	/**
	 * Passes the row's file data to the viewer under fileName, imageUrl (used for videos too) and
	 * lastModified in epoch milliseconds. A row without content has a null lastModified, so
	 * getTime() throws and the click handler logs it.
	 */
	private void startIntent(Class<?> cls, TvTrainContentAdapter.ViewHolder holder) {
		Intent intent = new Intent(TvTrainContentActivity.this, cls);
		//参数1：文件名
		//参数2：文件地址
		//参数3：最近修改日期
		Bundle bundle = new Bundle();
		bundle.putString("fileName", holder.fileName);
		bundle.putString("imageUrl", holder.url);
		bundle.putLong("lastModified", holder.lastModified.getTime());
		
		intent.putExtras(bundle);
		
        startActivity(intent);
	}
	
	/**
	 * The authority is the package name plus ".files" and must match a FileProvider declared for
	 * the app; getUriForFile throws if the file lies outside that provider's configured paths.
	 */
	private void startOther(TvTrainContentAdapter.ViewHolder holder) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A file:// Uri may not leave the app (FileUriExposedException), so the viewer gets a
		// content:// Uri that it may read.
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".files", new File(holder.fileName));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		// The MIME type is fixed, so the system offers Word-document viewers whatever the file's
		// extension.
		intent.setDataAndType(uri, "application/msword");
		
		startActivity(intent);
	}
	
	/**
	 * Runs only when both ids are set. The three lesson kinds query by lessonId and Datum queries
	 * by classId; the callback picks the Gson target type from contentType and appends the result
	 * to the emptied adapter.
	 */
	private void loadData() {
		if (!Utils.isEmpty(classId) && !Utils.isEmpty(lessonId)) {
			// clearEx releases the adapter's image loader as well as its rows.
			if (adapter.getCount() > 0) {
	            adapter.clearEx();
	        }
	        
	        // Reset so that grid clicks during the request hit the catch instead of indexing a
	        // list that no longer matches the emptied grid.
	        items = null;

	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        String url = "";
	        
	        if(contentType.equals("Textbook")) {
	        	//教材
	        	url = "/hw/trainLessonTextbookService/findWithNameByLessonId.action";
	        	//参数
	        	params.add(new BasicNameValuePair("lessonId", lessonId));
	        }
	        else if(contentType.equals("Copybook")) {
	        	//字帖
	        	url = "/hw/trainLessonCopybookService/findWithNameByLessonId.action";
	        	//参数
	        	params.add(new BasicNameValuePair("lessonId", lessonId));
	        }
	        else if(contentType.equals("Video")) {
	        	//视频
	        	url = "/hw/trainLessonVideoService/findWithNameByLessonId.action";
	        	//参数
	        	params.add(new BasicNameValuePair("lessonId", lessonId));
	        }
	        else if(contentType.equals("Datum")) {
	        	//资料
	        	url = "/hw/trainClassDatumService/findWithTypeName.action";
	        	//参数
	        	params.add(new BasicNameValuePair("classId", classId));
	        }
	        
	        HttpUtil.doPost(TvTrainContentActivity.this, "加载中", url, params, new HttpUtilListener() {

				@Override
				public void onFinish(String content) {
					try {
						if (!Utils.isEmpty(content)) {
							//gson设置，定义了日期格式
							Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
							
							if (contentType.equals("Textbook")) {
								Type listType = new TypeToken<List<TrainLessonTextbook>>(){}.getType();
								items = gson.fromJson(content, listType);
							}
							else if (contentType.equals("Copybook")) {
								Type listType = new TypeToken<List<TrainLessonCopybook>>(){}.getType();
								items = gson.fromJson(content, listType);
							}
							else if (contentType.equals("Video")) {
								Type listType = new TypeToken<List<TrainLessonVideo>>(){}.getType();
								items = gson.fromJson(content, listType);
							}
							else if (contentType.equals("Datum")) {
								Type listType = new TypeToken<List<TrainClassDatum>>(){}.getType();
								items = gson.fromJson(content, listType);
							}
							
							// Items keep server order, so grid positions index items directly in
							// the click handler.
							adapter.addAll(items);
						}
					}
					catch(Exception ex) {
						Log.e("TvTrainContentActivity", ex.getMessage(), ex);
					}
				}

				@Override
				public void onError(Exception ex) {
					Log.e("TvTrainContentActivity", "服务端错误：" + ex.getMessage(), ex);
				}
	        });
			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			//清空内容项
            if (adapter.getCount() > 0) {
                adapter.clearEx();
            }
		}
		catch(Exception ex) {
			Log.e("TvTrainContentActivity", ex.getMessage(), ex);
		}
	}
	
	/**
	 * Builds the four type entries in display order; index 0 is what onCreate selects. Each action
	 * string is the key matched in loadData and the click handler, and each name is the label
	 * shown in the list and in tvContentTv.
	 */
	private void initTypes() {
        Module textbookModule = new Module();
        textbookModule.setId(1);
        textbookModule.setName("教材");
        textbookModule.setAction("Textbook");
        
        types.add(textbookModule);
        
        Module copybookModule = new Module();
        copybookModule.setId(2);
        copybookModule.setName("字帖");
        copybookModule.setAction("Copybook");
        
        types.add(copybookModule);
        
        Module videoModule = new Module();
        videoModule.setId(3);
        videoModule.setName("视频");
        videoModule.setAction("Video");
        
        types.add(videoModule);
        
        Module datumModule = new Module();
        datumModule.setId(4);
        datumModule.setName("资料");
        datumModule.setAction("Datum");
        
        types.add(datumModule);
    }
}
