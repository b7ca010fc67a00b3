/*
 * Plays one lesson video from a local file path passed in the launching intent, beside a side list
 * of four control actions. On creation it checks, through Utils and shared preferences, whether
 * the passed last-modified time differs from the stored one. If it differs, the file is downloaded
 * from the passed URL, the new time is recorded and the video plays; otherwise the existing file
 * plays at once. Control clicks and playback completion both go through doAction by action string.
 * The afterDownloadedFirstPlay flag links a finished download to the player's first rendering
 * callback.
 */
package com.lordedex.hwa.tv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.VideoView;

import com.lordedex.hwa.R;
import com.lordedex.hwa.base.Module;
import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TvTrainVideoActivity extends TvBaseActivity {

	private SharedPreferences pref;
	private VideoView videoView;
	private String fileName;
	private String imageUrl;
	private Date lastModified;
	/**
	 * Filled by initActions in a fixed order, so a clicked list position indexes straight into
	 * this list.
	 */
	private List<Module> actions = new ArrayList<Module>();
	private ListView lvVideoBar;
	/**
	 * Set only after a download leaves a file on disk, and cleared at the next rendering start, so
	 * the extra replay it triggers happens once per download.
	 */
	private boolean afterDownloadedFirstPlay = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.activity_tv_train_video);
			
			pref = PreferenceManager.getDefaultSharedPreferences(this);
			
			videoView = (VideoView)findViewById(R.id.lessonContentDetailVideo);
			lvVideoBar = (ListView)findViewById(R.id.lvVideoBarTv);
			
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			fileName = bundle.getString("fileName");
			imageUrl = bundle.getString("imageUrl");
			// getLong gives 0 when the extra is absent, which becomes the epoch date.
			long lastModifiedMillis = bundle.getLong("lastModified");
			lastModified = new Date(lastModifiedMillis);
			
			// With no file name nothing is set up: no action list and no playback.
			if (!Utils.isEmpty(fileName)) {
				initActions();
				
				TvContentTypeAdapter adapterType = new TvContentTypeAdapter(this, R.layout.train_content_type_tv, actions);
				lvVideoBar.setAdapter(adapterType);
				lvVideoBar.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						try {
							Module module = actions.get(position);
							doAction(module.getAction());
						} catch (Exception ex) {
							Log.e("TvTrainVideoActivity", ex.getMessage(), ex);
						}
					}
				});
				
				// The stored time changes only in the download callback, so until a download
				// succeeds this check keeps choosing the download branch.
				if (Utils.hasModified(pref, fileName, lastModified)) {
					downloadVideo();
				} else {
					playVideo();
				}
			}
		} catch (Exception ex) {
			Log.e("TvTrainVideoActivity", ex.getMessage(), ex);
		}
	}
	
	private void downloadVideo() {
		HttpUtil.doDownload(this, "下载中", imageUrl, fileName, new HttpUtilListener() {
			@Override
			public void onFinish(String response) {
				try {
					File tmp = new File(fileName);
					// If the download left no file, the stored time stays unchanged and nothing
					// plays.
					if (tmp.exists()) {
						Utils.setModified(pref, fileName, lastModified);
						
						afterDownloadedFirstPlay = true;
						playVideo();
					}
				} catch (Exception ex) {
					Log.e("TvTrainVideoActivity", ex.getMessage(), ex);
				}
			}
			
			@Override
			public void onError(Exception ex) {
				Log.e("TvTrainVideoActivity", ex.getMessage(), ex);
			}
		});
	}
	
	private void playVideo() {
		File file = new File(fileName);
		if (file.exists()) {
			// Listeners are attached before setVideoPath, so they are in place when preparation
			// completes; playback starts from onPrepared, not directly after the path is set.
			videoView.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					try {
						Log.d("TvTrainVideoActivity", "onPrepared");
						videoView.start();
					} catch (Exception ex) {
						Log.e("TvTrainVideoActivity", ex.getMessage(), ex);
					}
				}
			});
			
			videoView.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						Log.d("TvTrainVideoActivity", "onCompletion");
						// Completion goes through the replay path, so the video loops.
						doAction("replay");
					} catch (Exception ex) {
						Log.e("TvTrainVideoActivity", ex.getMessage(), ex);
					}
				}
			});
			
			videoView.setOnInfoListener(new OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					try {
						Log.d("TvTrainVideoActivity", "onInfo: what="+what+",extra="+extra+",isPlaying="+mp.isPlaying());
						
						// After a fresh download, the first rendered frame triggers one replay.
						// The flag is cleared first, so the replay's own rendering start does not
						// trigger another.
						if (afterDownloadedFirstPlay && what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
							afterDownloadedFirstPlay = false;
							doAction("replay");
						}
					} catch (Exception ex) {
						Log.e("TvTrainVideoActivity", ex.getMessage(), ex);
					}
					
					return false;
				}
			});
			
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					try {
						Log.d("TvTrainVideoActivity", "onError: what="+what+",extra="+extra);
					} catch (Exception ex) {
						Log.e("TvTrainVideoActivity", ex.getMessage(), ex);
					}
					
					// Returning false reports the error as unhandled, leaving VideoView's own
					// error handling to run.
					return false;
				}
			});
			
			videoView.setVideoPath(file.getPath());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try {
			if (videoView != null && videoView.isPlaying()) {
				videoView.suspend();
				videoView.stopPlayback();
			}
		} catch (Exception ex) {
			Log.e("TvTrainVideoActivity", ex.getMessage(), ex);
		}
	}
	
	/**
	 * Action strings not matched below are ignored.
	 */
	private void doAction(String action) {
		if (action.equals("play")) {
			if (!videoView.isPlaying()) {
				videoView.start();
			}
		} else if (action.equals("pause")) {
			if (videoView.isPlaying()) {
				videoView.pause();
			}
		} else if (action.equals("replay")) {
			// Starting first lets the suspend branch below run even when playback was paused or
			// finished. suspend releases the current player and resume reopens the same path, so
			// onPrepared fires again and playback starts over.
			if (!videoView.isPlaying()) {
				videoView.start();
			}
			if (videoView.isPlaying()) {
				videoView.suspend(); // 强制结束播放
			}
			videoView.resume();
		} else if (action.equals("download")) {
			// Playback is released before the file is fetched again; the download callback then
			// plays the new file.
			if (videoView.isPlaying()) {
				videoView.suspend();
			}
			downloadVideo();
		}
	}
	
	/**
	 * The ids and display names feed the side list; the action strings are the keys doAction
	 * compares against.
	 */
	private void initActions() {
		Module playModule = new Module();
		playModule.setId(1);
		playModule.setName("播放");
		playModule.setAction("play");
		actions.add(playModule);
		
		Module pauseModule = new Module();
		pauseModule.setId(2);
		pauseModule.setName("暂停");
		pauseModule.setAction("pause");
		actions.add(pauseModule);
		
		Module replayModule = new Module();
		replayModule.setId(3);
		replayModule.setName("重放");
		replayModule.setAction("replay");
		actions.add(replayModule);
		
		Module downloadModule = new Module();
		downloadModule.setId(4);
		downloadModule.setName("刷新");
		downloadModule.setAction("download");
		actions.add(downloadModule);
	}

}
