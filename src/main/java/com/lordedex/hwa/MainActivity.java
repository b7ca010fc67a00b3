/*
 * Shows the home screen of the app: a bottom bar of radio buttons, one for each top-level module,
 * and a list of that module's child modules that open other activities when tapped. At start-up
 * the stored login is checked and the menu is taken from preferences or fetched from the server.
 * Once the menu is built, the background music list is fetched and tracks are played in a loop
 * through the handler. The first track request also queues a version check. The loading flag is
 * shared by the menu and music requests, so each must clear it before the next one starts.
 */
package com.lordedex.hwa;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwa.base.ClientMusic;
import com.lordedex.hwa.base.Module;
import com.lordedex.hwa.user.ClientType;
import com.lordedex.hwa.util.Const;
import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.Utils;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Holds the child modules of the selected bar item; it is refilled whenever a different item
	 * is selected.
	 */
	private ModuleAdapter adapter;
	private ListView mainMenu;
	private RadioGroup navBar;
	
	/**
	 * Top-level modules parsed from the menu JSON; it stays null until a non-empty menu has been
	 * parsed, and onStart uses that to retry loading.
	 */
	private List<Module> menus = null;
	/**
	 * Same list that was given to the adapter, so a list position indexes straight into it when a
	 * row is clicked.
	 */
	private List<Module> children = null;
	
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private String userId;
	private String clientTypeId;

	private MediaPlayer mediaPlayer = null;
	private List<ClientMusic> musics = null;
	/**
	 * Index of the track now playing. It starts at -1 so that the first play request, which adds
	 * one, lands on 0.
	 */
	private int currPosition = 0;
	
	/**
	 * Set while a menu or music request is pending so the same request is not sent twice.
	 */
	private boolean loading = false;
	/**
	 * Set while a version check is pending, for the same reason.
	 */
	private boolean checking = false;
	
	/**
	 * Each request is posted to the handler instead of being run directly, so playback is always
	 * started from the main thread's message loop, including after a track completes.
	 */
	private void requestPlayMusic() {
		Message message = new Message();
		message.what = 1;
		handler.sendMessage(message);
	}
	
	private void requestCheckVersion() {
		Message message = new Message();
		message.what = 2;
		handler.sendMessage(message);
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// Moves to the next track before playing; playMusic wraps an index that has run
				// past the end back to 0.
				case 1:
					currPosition++;
					playMusic();
					break;
				case 2:
					checkVersion();
					break;
				}
			}
			catch (Exception ex) {
				Log.e("MainActivity", ex.getMessage(), ex);
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_main);
			mainMenu = (ListView) findViewById(R.id.mainMenu);
			navBar = (RadioGroup) findViewById(R.id.navBar);
			setNavItemBound(navBar);
			navBar.setOnCheckedChangeListener(this);
			
			adapter = new ModuleAdapter(this, R.layout.module_item, 0, 0);
			mainMenu.setAdapter(adapter);
			
			pref = PreferenceManager.getDefaultSharedPreferences(this);
			HttpUtil.SERVER_HOST = pref.getString("serverHost", Const.SERVER_HOST_CTC);
			// In a dev build the local server replaces the stored host.
			if (Const.DEV) HttpUtil.SERVER_HOST = Const.SERVER_HOST_LOCAL;
			userId = pref.getString("userId", "");
			
			Utils.setFileDir(this, pref);
			
			clientTypeId = pref.getString("clientTypeId", "");
			// Only a stored user with client type "2" stays on this screen; anyone else is logged
			// out and sent to the login screen.
			if (!Utils.isEmpty(userId) && !Utils.isEmpty(clientTypeId) && clientTypeId.equals("2")) {
				BigInteger cacheSize = Utils.cacheSize(this, pref);
				long cacheBytes = cacheSize.longValue();
				// 200 * 1024 * 1024 is 209,715,200 bytes; above that the cache is cleared at once,
				// while between 100 MB and 200 MB the user is only warned.
				if (cacheBytes > 200 * 1024 * 1024) {
					Utils.clearFiles(this, pref);
					Utils.alert(this, "提醒", "缓存内容太多了，为了不占用过多的设备资源，程序已经自动清除了缓存内容。");
				}
				else if (cacheBytes > 100 * 1024 * 1024) {
					Utils.alert(this, "提醒", "缓存内容很多了，最好去参数设置那里清除一下缓存，以免影响程序使用。");
				}
				
				loadMenus();
			}
			else {
				logout();
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
			
			mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						if (children != null) {
							Module m = children.get(position);
							String uri = m.getUri();
							if (!Utils.isEmpty(uri)) {
								// The module's uri holds a fully qualified activity class name,
								// which is loaded by reflection; the module itself goes along as
								// the "module" extra.
								Class<?> clazz = Class.forName(uri);
								Intent intent = new Intent(MainActivity.this, clazz);
								Bundle b = new Bundle();
								b.putSerializable("module", m);
								intent.putExtras(b);
								MainActivity.this.startActivity(intent);
							}
						}
					}
					catch (Exception ex) {
						Log.e("MainActivity", ex.getMessage(), ex);
					}
				}
			});
		}
		catch (Exception ex) {
			Log.e("MainActivity", ex.getMessage(), ex);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		try {
			if (menus == null) {
				loadMenus();
			}
		}
		catch (Exception ex) {
			Log.e("MainActivity", ex.getMessage(), ex);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getMenuInflater().inflate(R.menu.main, menu);
		}
		catch (Exception ex) {
			Log.e("MainActivity", ex.getMessage(), ex);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		try {
			switch (item.getItemId()) {
			case R.id.main_logout:
				logout();
				// Log out restarts the app from its launch activity, and CLEAR_TOP drops the
				// activities above it; Exit finishes every activity held by the collector instead.
				Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				MainActivity.this.startActivity(intent);
				return result;
			case R.id.main_exit:
				logout();
				ActivityCollector.finishAll();
				return result;
			}
		}
		catch (Exception ex) {
			Log.e("MainActivity", ex.getMessage(), ex);
		}
		// Items not handled above go to the base class.
		result = super.onOptionsItemSelected(item);
		return result;
	}
	
	@Override 	
	public void onCheckedChanged(RadioGroup group, int id) {
		switch (id) {
		case R.id.navItemMsg:
		case R.id.navItemTrain:
		case R.id.navItemShop:
		case R.id.navItemMore:
		case R.id.navItemMe:
			try {
				RadioButton rb = (RadioButton) findViewById(id);
				selectNavItem(rb);
			}
			catch (Exception ex) {
				Log.e("MainActivity", ex.getMessage(), ex);
			}
			break;
		}
	}
	
	private void setNavItemBound(RadioGroup rg) {
		for (int i=0; i<rg.getChildCount(); i++) {
			View v = rg.getChildAt(i);
			if (v != null && v instanceof RadioButton) {
				RadioButton rb = (RadioButton) v;
				Drawable[] drawables = rb.getCompoundDrawables();
				// Index 1 is the top drawable; it is sized to 100 by 100 pixels, and
				// setCompoundDrawables is needed for the new bounds to take effect.
				drawables[1].setBounds(0, 0, 100, 100);
				rb.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
			}
		}
	}
	
	private void loadMenus() {
		try {
			if (!loading) {
				// A cached menu is used without a network call; the server is asked only when none
				// is stored.
				String menuData = pref.getString("menuData", "");
				if (Utils.isEmpty(menuData)) {
					loading = true;
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("clientTypeId", "2"));
					params.add(new BasicNameValuePair("userId", userId));
					HttpUtil.doPost(this, "菜单加载中", "/hw/auditService/getMenu.action", params, new HttpUtilListener() {
						@Override
						public void onFinish(String response) {
							try {
								// Loading must be cleared before loadMusic is called, because
								// loadMusic does nothing while the flag is set.
								loading = false;
								editor = pref.edit();
								// The response is stored raw, so later starts parse the same JSON
								// without a request.
								editor.putString("menuData", response);
								editor.commit();
								
								makeMenus(response);
								loadMusic();
							}
							catch (Exception ex) {
								Log.e("MainActivity", ex.getMessage(), ex);
							}
						}
						
						@Override
						public void onError(Exception ex) {
							loading = false;
							Log.e("MainActivity", "服务端错误：" + ex.getMessage(), ex);
						}
					});
				}
				else {
					makeMenus(menuData);	
					loadMusic();
				}
			}
		}
		catch (Exception ex) {
			Log.e("MainActivity", ex.getMessage(), ex);
		}
	}
	
	private void makeMenus(String data) {
		try {
			if (!Utils.isEmpty(data)) {
				Gson gs = new Gson();
				List<Module> items = gs.fromJson(data, new TypeToken<List<Module>>(){}.getType());
				if (items.size() > 0) {
					menus = items;
					
					RadioButton firstNavItem = null;
					for (int i=0; i<items.size(); i++) {
						Module m = items.get(i);
						String name = m.getName();
						// Each module is matched to the bar button whose text equals the module
						// name; matching buttons are shown and tagged with their module.
						for (int j=0; j<navBar.getChildCount(); j++) {
							RadioButton rb = (RadioButton) navBar.getChildAt(j);
							if (rb.getText().equals(name)) {
								if (firstNavItem == null) firstNavItem = rb;
								rb.setVisibility(View.VISIBLE);
								rb.setTag(m);
							}
						}
					}
					if (firstNavItem != null) {
						firstNavItem.setChecked(true);
						// selectNavItem is also called directly, so the list is filled even when
						// the button was already checked and no change event fires.
						selectNavItem(firstNavItem);
					}
				}
			}
		}
		catch (Exception ex) {
			Log.e("MainActivity", ex.getMessage(), ex);
		}		
	}
	
	private void selectNavItem(RadioButton rb) {
		// The tag must be a Module set by makeMenus, so only bar items that matched a module can
		// be selected.
		Module m = (Module) rb.getTag();
		children = m.getChildren();
		if (adapter.getCount() > 0) adapter.clearEx();
		adapter.addAll(children);
	}
	
	/**
	 * Clears every preference and cached file, but keeps the server host, file directory and, if
	 * "remember user" was ticked, the login name. It then resets the module id to "0" and the
	 * client type to "2".
	 */
	private void logout() {
		if (pref != null) {
			boolean isRemember = pref.getBoolean("loginRememberUser", false);
			String loginName = pref.getString("loginName", "");
			String fileDir = pref.getString("fileDir", "");
			String serverHost = pref.getString("serverHost", Const.SERVER_HOST_CTC);
			Utils.clearFiles(this, pref);
			
			editor = pref.edit();
			editor.clear();
			editor.putString("moduleId", "0");
			editor.putString("clientTypeId", "2");
			editor.putString("serverHost", serverHost);
			editor.putString("fileDir", fileDir);
			if (isRemember) {
				editor.putString("loginName", loginName);
				editor.putBoolean("loginRememberUser", true);
			}
			editor.commit();
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (adapter != null && adapter.getCount() > 0) adapter.clearEx();
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying())
					mediaPlayer.stop();
				mediaPlayer.release();
			}
		}
		catch (Exception ex) {
			Log.e("MainActivity", ex.getMessage(), ex);
		}
	}
	
	/**
	 * Fetches the music list for the current client type, keeps only entries that have content,
	 * and, if any remain, creates the player, wires its listeners and queues the first track and
	 * the version check.
	 */
	private void loadMusic() {
		if (!loading) {
			loading = true;
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("typeId", clientTypeId));
			HttpUtil.doPost(this, "背景音乐目录加载中", "/hw/clientMusicService/find.action", pairs, new HttpUtilListener() {
				@Override
				public void onFinish(String response) {
					try {
						loading = false;
						if (!Utils.isEmpty(response)) {
							GsonBuilder gb = new GsonBuilder();
							Gson gs = gb.setDateFormat(Const.DATETIME_FORMAT).create();
							List<ClientMusic> tmps = gs.fromJson(response, new TypeToken<List<ClientMusic>>(){}.getType());
							if (tmps != null && tmps.size() > 0) {
								musics = new ArrayList<ClientMusic>();
								for (ClientMusic cm : tmps) {
									if (!Utils.isEmpty(cm.getContent())) musics.add(cm);
								}
							}
							if (musics != null && musics.size() > 0) {
								currPosition = -1;
								mediaPlayer = new MediaPlayer();
								mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
									@Override
									public void onPrepared(MediaPlayer mp) {
										try {
											// prepare() in playFile triggers this listener, which
											// starts playback.
											mediaPlayer.start();
										}
										catch (Exception ex) {
											Log.e("MainActivity", ex.getMessage(), ex);
										}
									}
								});
								mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mediaPlayer) {
										try {
											// Completion of a track queues the next one, so the
											// list repeats.
											requestPlayMusic();
										}
										catch (Exception ex) {
											Log.e("MainActivity", ex.getMessage(), ex);
										}
									}
								});
								// Queues the version check only after the music list is loaded and
								// has at least one track.
								requestPlayMusic();
								requestCheckVersion();
							}
						}
					}
					catch (Exception ex) {
						Log.e("MainActivity", ex.getMessage(), ex);
					}
				}
				
				@Override
				public void onError(Exception ex) {
					loading = false;
					Log.e("MainActivity", "服务端错误：" + ex.getMessage(), ex);
				}
			});
		}
	}
	
	/**
	 * The "playMusic" preference can turn music off; when it is off, nothing plays and the loop
	 * ends until a new request comes in.
	 */
	public void playMusic() {
		boolean playMusic = pref.getBoolean("playMusic", true);
		if (playMusic && musics != null && musics.size() > 0) {
			// Wraps the index: with 3 tracks, finishing the third makes currPosition 3, which is
			// reset to 0.
			if (currPosition < 0 || currPosition >= musics.size()) currPosition = 0;
			ClientMusic music = musics.get(currPosition);
			if (music != null) {
				final String content = music.getContent();
				if (!Utils.isEmpty(content)) {
					String url = Utils.toUrl(content);
					final String fileName = Utils.toFileName(content);
					final Date lastModifiedDate = music.getLastModified();
					// When Utils.hasModified returns true, the track is downloaded first and its
					// date stored before playing; otherwise the local file is played directly.
					if (Utils.hasModified(pref, fileName, lastModifiedDate)) {
						// The download runs with the top activity as its context so its progress
						// message appears over whichever screen is showing.
						HttpUtil.doDownload(ActivityCollector.getTop(), "正在下载背景音乐【" + music.getName() + "】", url, fileName, new HttpUtilListener() {
							public void onFinish(String response) {
								try {
									File file = new File(fileName);
									if (file.exists()) {
										Utils.setModified(pref, fileName, lastModifiedDate);
										playFile(fileName);
									}
								}
								catch (Exception ex) {
									Log.e("MainActivity", ex.getMessage(), ex);
								}
							}
							
							public void onError(Exception ex) {
								Log.e(MainActivity.this.getClass().getName(), ex.getMessage(), ex);
							}
						});
					}
					else playFile(fileName);
				}
			}
		}
	}
	
	private void playFile(String fileName) {
		try {
			File file = new File(fileName);
			if (file.exists()) {
				// reset is needed before setDataSource because the same player is reused for every
				// track.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(file.getPath());
				mediaPlayer.prepare();
			}
			else requestPlayMusic();
		}
		catch (Exception ex) {
			Log.e(getClass().getName(), ex.getMessage(), ex);
		}
	}
	
	public boolean isMusicPlaying() {
		boolean ret = false;
		if (mediaPlayer != null) ret = mediaPlayer.isPlaying();
		return ret;
	}
	
	public void stopMusic() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			// Pauses, so playback keeps its position.
			mediaPlayer.pause();
		}
	}
	
	public void checkVersion() {
		try {
			if (!checking) {
				checking = true;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Asks for client type 2, whose version is compared with the app's built-in
				// version.
				params.add(new BasicNameValuePair("id", "2"));
				HttpUtil.doPost(ActivityCollector.getTop(), "检查更新", "/hw/clientTypeService/get.action", params, new HttpUtilListener() {
					@Override
					public void onFinish(String response) {
						try {
							checking = false;
							if (!Utils.isEmpty(response)) {
								GsonBuilder gb = new GsonBuilder();
								Gson gs = gb.setDateFormat(Const.DATETIME_FORMAT).create();
								ClientType clientType = gs.fromJson(response, ClientType.class);
								boolean needUpdate = false;
								if (clientType != null) {
									String version = clientType.getVersion();
									// Versions are compared part by part as numbers. A newer
									// version opens the download URL in a browser.
									if (!Utils.isEmpty(version) && Utils.compareVersion(version, Const.VERSION_A) > 0) {
										needUpdate = true;
									}
								}
								if (needUpdate) {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									Uri url = Uri.parse(Const.DOWN_URL_A);
									intent.setData(url);
									MainActivity.this.startActivity(intent);
								}
							}
							else Utils.alert(ActivityCollector.getTop(), "提示", "检查更新失败");
						}
						catch (Exception ex) {
							Log.e("MainActivity", ex.getMessage(), ex);
							Utils.alert(ActivityCollector.getTop(), "错误", "检查更新失败");
						}
					}
					
					@Override
					public void onError(Exception ex) {
						checking = false;
						Log.e("MainActivity", "服务端错误：" + ex.getMessage(), ex);
						// Connection errors are only logged; other errors also show an alert.
						if (!Utils.isConnectError(ex)) Utils.alert(ActivityCollector.getTop(), "错误", "检查更新失败");
					}
				});
			}
		}
		catch (Exception ex) {
			Log.e("MainActivity", ex.getMessage(), ex);
		}
	}
}
