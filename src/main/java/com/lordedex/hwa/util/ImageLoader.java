/*
 * Loads bitmaps into ImageViews from drawable resources, local files or server URLs, decoding them
 * to the loader's bounds. URL loads run on a shared two-thread pool, download only when Utils
 * reports a change, and then post the bitmap to the main looper. requests holds each view's
 * pending URL key so that stale results are dropped, and loaded holds the bitmap last shown in
 * each view.
 */
package com.lordedex.hwa.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;

/* 图片加载类：width、height为解码范围（0为不限），fit为真时图片缩放到范围内并且可编辑
 */
public class ImageLoader {
	private static ExecutorService executor = Executors.newFixedThreadPool(2);
	private Context context;
	private int width;
	private int height;
	private boolean fit;
	private SharedPreferences pref;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Map<ImageView, String> requests = new HashMap<ImageView, String>();
	private Map<ImageView, Bitmap> loaded = new HashMap<ImageView, Bitmap>();
	
	public ImageLoader(Context context, int width, int height, boolean fit) {
		this.context = context;
		this.width = width;
		this.height = height;
		this.fit = fit;
		this.pref = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	//按名称加载图片资源
	public void loadRes(ImageView iv, String name) {
		// Dropping the pending key makes any URL load still running for this view skip its
		// display.
		requests.remove(iv);
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		if (id != 0) show(iv, decode(null, id));
	}
	
	//加载本地文件（同步）
	public void loadFile(ImageView iv, String fileName) {
		requests.remove(iv);
		show(iv, decode(fileName, 0));
	}
	
	//需要时先下载到fileName，再在后台解码显示
	public void loadUrl(final ImageView iv, final String fileName, final String url, final Date lastModified) {
		// Two calls with the same file and url share one key. The first result to arrive removes
		// it, so the second is not shown.
		final String request = fileName + "|" + url;
		requests.put(iv, request);
		loaded.remove(iv);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The record is written only after a download succeeds, so a failed download
					// is retried on the next load.
					if (Utils.hasModified(pref, fileName, lastModified)) {
						download(HttpUtil.SERVER_HOST + url, new File(fileName));
						Utils.setModified(pref, fileName, lastModified);
					}
					final Bitmap bmp = decode(fileName, 0);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// If another load or clearEx has changed this view's key, the result
							// is discarded.
							if (request.equals(requests.get(iv))) {
								requests.remove(iv);
								show(iv, bmp);
							}
						}
					});
				} catch (Exception ex) {
					Log.e("ImageLoader", ex.getMessage(), ex);
				}
			}
		});
	}
	
	public boolean isLoaded(ImageView iv) {
		return loaded.containsKey(iv);
	}
	
	public Bitmap getBitmap(ImageView iv) {
		return loaded.get(iv);
	}
	
	//放弃未完成的加载
	public void clearEx() {
		// Work that is already running still downloads and records the file; only showing it is
		// skipped.
		requests.clear();
		loaded.clear();
	}
	
	private void show(ImageView iv, Bitmap bmp) {
		if (bmp == null) return;
		iv.setImageBitmap(bmp);
		loaded.put(iv, bmp);
	}
	
	private void download(String url, File file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(60 * 1000);
		conn.setReadTimeout(3 * 60 * 1000);
		try {
			// A non-200 reply throws with the url and the code, so setModified is skipped.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) throw new Exception(url + ": " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			try {
				FileUtils.copyInputStreamToFile(in, file);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
	
	private Bitmap decode(String fileName, int resId) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		read(fileName, resId, opts);
		int sample = 1;
		// Doubles the sample while the halved image still covers both bounds. For 2000x1500 into
		// 400x300 the sample goes to 2, then to 4 (giving 500x375), and stops there because 250 <
		// 400.
		if (!fit && width > 0 && height > 0) {
			while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bmp = read(fileName, resId, opts);
		if (bmp == null || !fit) return bmp;
		if (width > 0 && height > 0) {
			// Scales up or down to fit inside the bounds while keeping the aspect ratio: 1000x500
			// into 400x300 uses min(0.4, 0.6) = 0.4, giving 400x200.
			float scale = Math.min((float) width / bmp.getWidth(), (float) height / bmp.getHeight());
			int w = Math.max(1, Math.round(bmp.getWidth() * scale));
			int h = Math.max(1, Math.round(bmp.getHeight() * scale));
			bmp = Bitmap.createScaledBitmap(bmp, w, h, true);
		}
		// Callers that set fit always get a mutable bitmap they can draw on.
		return bmp.isMutable() ? bmp : bmp.copy(Bitmap.Config.ARGB_8888, true);
	}
	
	private Bitmap read(String fileName, int resId, BitmapFactory.Options opts) {
		// A null fileName means resource mode; a missing file gives null.
		if (fileName == null) return BitmapFactory.decodeResource(context.getResources(), resId, opts);
		return new File(fileName).exists() ? BitmapFactory.decodeFile(fileName, opts) : null;
	}
}
