/*
 * Playback is driven by four buttons (play, pause, replay and download), and they are wired only
 * when a file name was passed. At startup, Utils.hasModified checks the default shared preferences
 * to choose between playing the local file and downloading it. A finished download records
 * lastModified for the file with Utils.setModified before playing, so the next visit can play the
 * file without downloading again.
 */
package com.lordedex.hwa.train;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import com.lordedex.hwa.BaseActivity;
import com.lordedex.hwa.R;
import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.Utils;

import java.io.File;
import java.util.Date;

/**
 * Plays a lesson video from local storage, downloading it first to fileName from the passed
 * "imageUrl" when it is missing or the passed "lastModified" differs from the one stored for it.
 */
public class TrainLearnLessonVideoActivity extends BaseActivity implements
		View.OnClickListener {
	private Button play;
	private Button pause;
	private Button replay;
	private Button download;
	private VideoView videoView;
	private String fileName;
	private String imageUrl;
	private Date lastModified;
	private SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_train_learn_lesson_video);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			play = (Button) findViewById(R.id.videoPlay);
			pause = (Button) findViewById(R.id.videoPause);
			replay = (Button) findViewById(R.id.videoReplay);
			download = (Button) findViewById(R.id.videoDownload);
			videoView = (VideoView) findViewById(R.id.lessonContentDetailVideo);
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			fileName = bundle.getString("fileName");
			imageUrl = bundle.getString("imageUrl");
			// When the extra is absent, getLong returns 0, giving Date(0).
			lastModified = new Date(bundle.getLong("lastModified"));
			pref = PreferenceManager.getDefaultSharedPreferences(this);
			// With no file name, no button does anything and nothing plays.
			if (!Utils.isEmpty(fileName)) {
				play.setOnClickListener(this);
				pause.setOnClickListener(this);
				replay.setOnClickListener(this);
				download.setOnClickListener(this);
				File file = new File(fileName);
				if (!Utils.hasModified(pref, fileName, lastModified)) {
					videoView.setVideoPath(file.getPath());
					videoView.start();
				} else {
					downloadVideo();
				}
			}
		} catch (Exception ex) {
			Log.e("TrainLearnLessonVideoActivity", ex.getMessage(), ex);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Suspends only a playing video; a paused or stopped one is left alone.
			if (videoView != null && videoView.isPlaying()) {
				videoView.suspend();
			}
		} catch (Exception ex) {
			Log.e("TrainLearnLessonVideoActivity", ex.getMessage(), ex);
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
			Log.e("TrainLearnLessonVideoActivity", ex.getMessage(), ex);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.videoPlay:
				if (!videoView.isPlaying()) {
					videoView.start();
				}
				break;
			case R.id.videoPause:
				if (videoView.isPlaying()) {
					videoView.pause();
				}
				break;
			case R.id.videoReplay:
				// Starting first makes isPlaying true, so the suspend below always runs. suspend
				// releases the player and resume reopens the same path.
				if (!videoView.isPlaying()) {
					videoView.start();
				}
				if(videoView.isPlaying()) {
					videoView.suspend();
				}
				videoView.resume();
				break;
			case R.id.videoDownload:
				// Releases the player before the download writes over the same file.
				if(videoView.isPlaying()) {
					videoView.suspend();
				}
				downloadVideo();
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			Log.e("TrainLearnLessonVideoActivity", ex.getMessage(), ex);
		}
	}

	private void downloadVideo() {
		// The response text is ignored; success is judged by whether the file exists afterwards.
		HttpUtil.doDownload(this, "下载中", imageUrl, fileName,
				new HttpUtilListener() {

					@Override
					public void onFinish(String response) {
						try {
							File file = new File(fileName);
							if (file.exists()) {
								// The stamp is stored only after the file exists, so a failed
								// download leaves the old one in place and hasModified can call
								// for the download again next time.
								Utils.setModified(pref, fileName, lastModified);
								videoView.setVideoPath(file.getPath());
								videoView.start();
							}
						} catch (Exception ex) {
							Log.e("TrainLearnLessonVideoActivity",
									ex.getMessage(), ex);
						}
					}

					@Override
					public void onError(Exception ex) {
						// Only logs; no playback starts and the stored stamp is unchanged.
						Log.e("TrainLearnLessonVideoActivity", ex.getMessage(),
								ex);
					}
				});
	}
}
