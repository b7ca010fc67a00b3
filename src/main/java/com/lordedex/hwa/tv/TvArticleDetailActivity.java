/*
 * Shows one article's title and description in a WebView and, when file details were passed in, a
 * clickable preview image. The Article arrives serialized in the extras, along with optional
 * fileName and imageUrl from the list screen. A click branches on typeId. For 2 the file is
 * downloaded when Utils.hasModified reports a change, its date is stored with setModified, and it
 * opens in another app through a content Uri. For 3 the video screen opens, and other types open
 * the image screen once the preview has loaded. onDestroy releases the ImageLoader.
 */
package com.lordedex.hwa.tv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lordedex.hwa.R;
import com.lordedex.hwa.base.Article;
import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.ImageLoader;
import com.lordedex.hwa.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

public class TvArticleDetailActivity extends TvBaseActivity implements
		View.OnClickListener {

	private WebView wvArticleDetailInfo;
	private ImageView ivArticleDetailImg;
	private ImageLoader il;

	/**
	 * Used both as the download target and as the path of the file handed to the viewer.
	 */
	private String fileName;

	/**
	 * Remote address of the article's file, used as the download source and passed to the next
	 * screen.
	 */
	private String imageUrl;

	private Article article = null;

	private SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			setContentView(R.layout.activity_tv_article_detail);

			this.pref = PreferenceManager.getDefaultSharedPreferences(this);

			this.wvArticleDetailInfo = (WebView) findViewById(R.id.wvArticleDetailInfo);

			this.ivArticleDetailImg = (ImageView) findViewById(R.id.ivArticleDetailImg);

			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();

			// Without an article in the extras, nothing is shown and no click handler is set.
			Serializable serializable = bundle.getSerializable("article");

			if (serializable != null) {
				this.article = (Article) serializable;
			}

			if (this.article != null) {
				// Title and description are HTML-escaped so any markup in them is shown as text,
				// not interpreted.
				String html = "<h2>" + escapeHtml(this.article.getTitle())
						+ "</h2><h3>"
						+ escapeHtml(this.article.getDescription()) + "</h3>";

				this.wvArticleDetailInfo.loadDataWithBaseURL(null, html,
						"text/html", "utf-8", null);

				this.fileName = bundle.getString("fileName");
				this.imageUrl = bundle.getString("imageUrl");

				// Missing file extras hide the preview, so it never receives the click listener.
				if (Utils.isEmpty(this.fileName) || Utils.isEmpty(this.imageUrl)) {
					ivArticleDetailImg.setVisibility(View.GONE);
				} else {
					WindowManager wm = getWindowManager();
					int w = wm.getDefaultDisplay().getWidth();
					int h = wm.getDefaultDisplay().getHeight();

					// The preview is sized to half the screen width and the full height less 50
					// pixels, e.g. 960 by 1030 on a 1920 by 1080 display.
					this.il = new ImageLoader(this, w / 2, h - 50, false);

					if (this.article.getTypeId() == 2) {

						if (!Utils.isEmpty(this.article.getContent())) {
							this.il.loadRes(ivArticleDetailImg, "doc");
						}

					} 
					else if(this.article.getTypeId() == 3) {
						if (!Utils.isEmpty(this.article.getContent())) {
							this.il.loadRes(ivArticleDetailImg, "video");
						}
					}
					else {
						if (!Utils.isEmpty(this.article.getContent())) {
							this.il.loadUrl(ivArticleDetailImg, fileName,
									imageUrl, this.article.getLastModified());
						}
					}

					ivArticleDetailImg.setOnClickListener(TvArticleDetailActivity.this);
				}

			}

		} catch (Exception ex) {
			Log.e("TvArticleDetailActivity", ex.getMessage(), ex);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {

			if (this.il != null) {
				this.il.clearEx();
			}

		} catch (Exception ex) {
			Log.e("TvArticleDetailActivity", ex.getMessage(), ex);
		}
	}

	/**
	 * A String argument selects String.valueOf(Object), which turns null into the text null, so
	 * htmlEncode always receives a string.
	 */
	private static String escapeHtml(String text) {
		return TextUtils.htmlEncode(String.valueOf(text));
	}

	/**
	 * Opens cls with the same fileName, imageUrl and lastModified keys the list screen uses.
	 * lastModified must be non-null because getTime is called on it.
	 */
	private void startIntent(Class<?> cls, String fileName, String url,
			Date lastModified) {
		Intent intent = new Intent(TvArticleDetailActivity.this, cls);

		Bundle bundle = new Bundle();
		bundle.putString("fileName", fileName);
		bundle.putString("imageUrl", url);
		bundle.putLong("lastModified", lastModified.getTime());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Opens the local file in another app as application/msword. The Uri authority is the package
	 * name plus .files, and the read grant lets that app read the file.
	 */
	private void startOther(String fileName, String url, Date lastModified) {
		// The second parameter is MIME add what you need
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Uri uri;// uri is the path of files or folders to open
		// A file:// Uri may not leave the app (FileUriExposedException), so the viewer gets a
		// content:// Uri that it may read.
		uri = FileProvider.getUriForFile(this, getPackageName() + ".files", new File(fileName));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		intent.setDataAndType(uri, "application/msword");
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {

		try {
			switch (v.getId()) {
			case R.id.ivArticleDetailImg:

				if (article.getTypeId() == 0) {
				} else {
					if (article.getTypeId() == 2) {

						// The download runs only when Utils.hasModified reports a change for
						// fileName against the stored data. Otherwise the copy already on disk is
						// opened directly.
						if (Utils.hasModified(pref, fileName,
								article.getLastModified())) {

							HttpUtil.doDownload(TvArticleDetailActivity.this,
									"下载中", imageUrl, fileName,
									new HttpUtilListener() {

										@Override
										public void onFinish(String response) {
											try {
												File tmp = new File(fileName);

												// The new date is stored, and the viewer opened,
												// only once the file exists on disk.
												if (tmp.exists()) {
													Utils.setModified(
															pref, fileName,
															article.getLastModified());
													startOther(
															fileName,
															imageUrl,
															article.getLastModified());
												}
											} catch (Exception ex) {
												Log.e("TvArticleDetailActivity",
														ex.getMessage(), ex);
											}
										}

										@Override
										public void onError(Exception ex) {
											Log.e("TvArticleDetailActivity",
													ex.getMessage(), ex);
										}

									});
						} else {
							startOther(fileName, imageUrl,
									article.getLastModified());
						}

					} 
					else if(this.article.getTypeId() == 3) {
						startIntent(TvTrainVideoActivity.class, fileName,
								imageUrl, article.getLastModified());
					}
					else {
						// The image screen opens only after the preview has finished loading.
						if (il.isLoaded(ivArticleDetailImg)) {
							startIntent(TvTrainImageActivity.class, fileName,
									imageUrl, article.getLastModified());
						}
					}

				}
				break;
			}
		} catch (Exception ex) {
			Log.e("TvArticleDetailActivity", ex.getMessage(), ex);
		}
	}

}
