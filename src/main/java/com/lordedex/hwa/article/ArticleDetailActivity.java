/*
 * Shows one article passed in by the launching Intent: its title and description go into a WebView
 * as escaped HTML, with an optional preview image below. onCreate reads the Serializable "article"
 * plus the "fileName" and "imageUrl" extras, and picks the preview from the article's type id.
 * onClick uses the same type id to open a viewer. For type 2 the file is downloaded only when
 * Utils.hasModified reports a change against the stored preference, and it is then handed to an
 * external app through a FileProvider Uri. onDestroy releases the ImageLoader if one was made.
 */
package com.lordedex.hwa.article;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lordedex.hwa.BaseActivity;
import com.lordedex.hwa.R;
import com.lordedex.hwa.base.Article;
import com.lordedex.hwa.train.TrainLearnLessonImageActivity;
import com.lordedex.hwa.train.TrainLearnLessonVideoActivity;
import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.ImageLoader;
import com.lordedex.hwa.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Stays null when the extras carry no "article"; then no text is shown and the image gets no
	 * click listener.
	 */
	private Article article = null;
	
	/**
	 * Default preferences, passed to Utils.hasModified and Utils.setModified together with
	 * fileName and the article's last-modified date.
	 */
	private SharedPreferences pref;
	
	private WebView wvArticleDetailInfo;
	private ImageView ivArticleDetailImg;
	
	private ImageLoader imageLoader;
	
	/**
	 * Both come from the launching extras and are reused by onClick; if either is empty the image
	 * is hidden and never becomes clickable.
	 */
	private String fileName;
	private String imageUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.activity_article_detail);
			
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			
			pref = PreferenceManager.getDefaultSharedPreferences(this);
			
			wvArticleDetailInfo = (WebView)findViewById(R.id.wvArticleDetailInfo);
			ivArticleDetailImg = (ImageView)findViewById(R.id.ivArticleDetailImg);
			
			Intent intent = getIntent();
			
			Bundle bundle = intent.getExtras();
			
			// getExtras() must return a bundle here; without extras the exception is only logged
			// by the catch below and nothing is filled in.
			Serializable serializable = bundle.getSerializable("article");
			
			if (serializable != null) {
				article = (Article)serializable;
			}
			
			if (article != null) {
				// String.valueOf turns a null title or description into the text "null", so
				// htmlEncode always gets a string, and escaping shows markup characters as text.
				String wvMessage = "<h2>" + TextUtils.htmlEncode(String.valueOf(article.getTitle())) + "</h2>"
						+ "<h3>" + TextUtils.htmlEncode(String.valueOf(article.getDescription())) + "</h3>";
				wvArticleDetailInfo.loadDataWithBaseURL(null, wvMessage, "text/html", "utf-8", null);
				
				
				fileName = bundle.getString("fileName");
				imageUrl = bundle.getString("imageUrl");

				if (Utils.isEmpty(fileName) || Utils.isEmpty(imageUrl)) {
					ivArticleDetailImg.setVisibility(View.GONE);
				}
				else {
					WindowManager wm = this.getWindowManager();
					int windowW = wm.getDefaultDisplay().getWidth();
					int windowH = wm.getDefaultDisplay().getHeight();
					
					// The image box is the full screen width and half of the height left after
					// subtracting 50; on a 1080x1920 display that is 1080 by 935.
					imageLoader = new ImageLoader(this, windowW, (windowH - 50)/2, false);
					
					// Types 2 and 3 show a fixed placeholder named by the second argument, and
					// every other type passes fileName, imageUrl and lastModified to loadUrl;
					// nothing is loaded for any type when the content is empty.
					if (article.getTypeId() == 2) {
						if (!Utils.isEmpty(article.getContent())) {
							imageLoader.loadRes(ivArticleDetailImg, "doc");
						}
					} else if (article.getTypeId() == 3) {
						if (!Utils.isEmpty(article.getContent())) {
							imageLoader.loadRes(ivArticleDetailImg, "video");
						}
					} else {
						if (!Utils.isEmpty(article.getContent())) {
							imageLoader.loadUrl(ivArticleDetailImg, fileName, imageUrl, article.getLastModified());
						}
					}
					
					// Set even when empty content meant no image was loaded; onClick decides per
					// type what a tap does.
					ivArticleDetailImg.setOnClickListener(this);
				}
			}
		}
		catch (Exception ex) {
			Log.e("ArticleDetailActivity", ex.getMessage(), ex);
		}
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try {
			 // imageLoader exists only when onCreate found both fileName and imageUrl.
			 if (imageLoader != null) {
				 imageLoader.clearEx();
			 }
		}
		catch (Exception ex) {
			Log.e("ArticleDetailActivity", ex.getMessage(), ex);
		};
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.comment, menu);
		}
		catch (Exception ex) {
			Log.e("ArticleDetailActivity", ex.getMessage(), ex);
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		
		try {

			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				
				return ret;

			// The comment item is consumed without any action, so it never reaches the superclass
			// handler.
			case R.id.action_comment:
				
				return ret;

			default:
				break;
			}
		}
		catch (Exception ex) {
			Log.e("ArticleDetailActivity", ex.getMessage(), ex);
		}
		
		ret = super.onOptionsItemSelected(item);
		
		return ret;
	}	

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.ivArticleDetailImg:
				// Type 0 ignores taps, type 2 opens the document, type 3 the video screen, and any
				// other type the image screen, but only once the preview has finished loading.
				if (article.getTypeId() != 0) {
					if (article.getTypeId() == 2) {
						// Downloads only when Utils.hasModified reports a change for fileName;
						// otherwise the file already on disk is opened directly.
						if (Utils.hasModified(pref, fileName, article.getLastModified())) {
							HttpUtil.doDownload(this, "下载中", imageUrl, fileName, new HttpUtilListener() {
								@Override
								public void onFinish(String response) {
									try {
										File file = new File(fileName);
										
										// The stored date is updated only after the file is
										// confirmed on disk, so a failed download leaves it
										// unchanged for the next tap's check.
										if (file.exists()) {
											Utils.setModified(pref, fileName, article.getLastModified());
											
											startOther(fileName, imageUrl, article.getLastModified());
										}
									}
									catch (Exception ex) {
										Log.e("ArticleDetailActivity", ex.getMessage(), ex);
									}
								}

								@Override
								public void onError(Exception ex) {
									Log.e("ArticleDetailActivity", "服务端错误：" + ex.getMessage(), ex);
								}
							});
						}
						else {
							startOther(fileName, imageUrl, article.getLastModified());
						}
					} else if (article.getTypeId() == 3) {
						startIntent(TrainLearnLessonVideoActivity.class, fileName, imageUrl, article.getLastModified());
					} else {
						if(imageLoader.isLoaded(ivArticleDetailImg)) {
							startIntent(TrainLearnLessonImageActivity.class, fileName, imageUrl, article.getLastModified());
						}
					}
				}
				
			}
		}
		catch (Exception ex) {
			Log.e("TvArticleDetailActivity", ex.getMessage(), ex);
		}
	}
	
	/**
	 * lastModified travels as epoch milliseconds and must not be null, since getTime() is called
	 * on it.
	 */
	private void startIntent(Class<?> cls, String fileName, String imageUrl, Date lastModified) {
		Intent intent = new Intent(this, cls);
		
		Bundle bundle = new Bundle();
		
		bundle.putString("fileName", fileName);
		bundle.putString("imageUrl", imageUrl);
		bundle.putLong("lastModified", lastModified.getTime());
		
		intent.putExtras(bundle);

		startActivity(intent);
	}
	
	private void startOther(String fileName, String imageUrl, Date lastModified){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        
        intent.addCategory(Intent.CATEGORY_DEFAULT);  
        // NEW_TASK starts the external viewer in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  

        File file = new File(fileName);
        
        // A file:// Uri may not leave the app (FileUriExposedException), so the viewer gets a
        // content:// Uri that it may read.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".files", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        
        // The viewer is chosen by this fixed Word MIME type, whatever the file's real format.
        String type = "application/msword";
        
        intent.setDataAndType(uri, type);
        
        startActivity(intent);
	}
}
