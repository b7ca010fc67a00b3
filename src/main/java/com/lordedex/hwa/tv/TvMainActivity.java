/*
 * Shows the TV home screen as a grid of modules, then plays a looping list of background music
 * tracks and checks for a newer client version. onCreate checks the network, wires grid clicks,
 * reads the server host and user from preferences, and either loads the menu or logs out and opens
 * the login screen. loadMenus uses the cached "menuData" or fetches it from the server, builds the
 * grid through makeMenus, then calls loadMusic. A successful music load posts handler message 1,
 * which advances currPosition and plays a track, and message 2, which runs checkVersion. The
 * shared loading flag makes the menu and music requests run one at a time.
 */
package com.lordedex.hwa.tv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwa.ActivityCollector;
import com.lordedex.hwa.R;
import com.lordedex.hwa.base.ClientMusic;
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

public class TvMainActivity extends TvBaseActivity {
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    private String userId;
    private String clientTypeId;

    /**
     * Current menu modules, kept in the same order as the adapter because the click handler looks
     * a module up by grid position; makeMenus replaces the list.
     */
    private List<com.lordedex.hwa.base.Module> items = new ArrayList<>();
    private TvModuleAdapter adapter;
    private GridView gvModule;
    private List<ClientMusic> musics;
    private MediaPlayer mediaPlayer = null;// 播放器
    /**
     * Index into musics of the track being played; loadMusic sets it to -1 so the first message 1
     * raises it to 0.
     */
    private int currPosition = 0;

    /**
     * Shared by loadMenus and loadMusic: while a request is pending, either method returns without
     * doing anything, so a call made during it is dropped, not queued.
     */
    private boolean loading = false;
    /**
     * Stops overlapping version checks; both callbacks reset it so a later check can run.
     */
    private boolean checking = false;

    /**
     * Runs on the thread that created the activity. Code 1 moves to the next track and plays it;
     * code 2 runs the version check. Any exception is logged and the message is still passed to
     * the superclass.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        // Incremented before playing; playMusic wraps an index past the end, so
                        // with 3 tracks, index 2 becomes 3, which is reset to 0.
                        currPosition++;

                        playMusic();
                        break;
                    case 2:
                        checkVersion();
                        break;
                }

            } catch (Exception ex) {
                Log.e("MainActivity", ex.getMessage(), ex);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Playback advances through this message rather than a direct call, both from the completion
     * listener and when playFile finds no file.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_tv_main);

            // A negative type means no connection; then only the alert shows, and gvModule,
            // adapter and pref stay null.
            int networkType = Utils.getNetworkType(this);
            if (networkType < 0) {
                Utils.alert(this, "警告", "当前设备没连网络");
            } else {
                gvModule = (GridView) findViewById(R.id.gvModule);
                // 303 and 205 are passed to the adapter's image loader as the width and height of
                // each cell image.
                adapter = new TvModuleAdapter(this, R.layout.module_item_tv, 303, 205);
                gvModule.setAdapter(adapter);
                gvModule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent moduleIntent = null;

                        try {
                            com.lordedex.hwa.base.Module m = items.get(position);
                            String uri = m.getUri();
                            if (!Utils.isEmpty(uri)) {
                                // The uri holds a fully qualified activity class name resolved by
                                // reflection; a name that doesn't resolve throws, is logged below,
                                // and nothing starts.
                                Class<?> cls = Class.forName(uri);

                                moduleIntent = new Intent(TvMainActivity.this, cls);
                                startActivity(moduleIntent);
                            } else {
                                // Without a uri, only the action tv_logout does anything; any
                                // other module just toasts its name.
                                if ("tv_logout".equals(m.getAction())) {
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(TvMainActivity.this);
                                    dialog.setIcon(android.R.drawable.ic_dialog_info);
                                    dialog.setTitle("确认");
                                    dialog.setMessage("你确定要切换用户吗？");
                                    dialog.setCancelable(true);
                                    dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {

                                                // Preferences are cleared before the relaunch, so
                                                // the stored userId is gone when the app's launch
                                                // activity starts again; FLAG_ACTIVITY_CLEAR_TOP
                                                // finishes activities above it if it is already in
                                                // the task.
                                                logout();

                                                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(launchIntent);
                                            } catch (Exception ex) {
                                                Log.e("TvMainActivity", ex.getMessage(), ex);
                                            }
                                        }
                                    });
                                    dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    dialog.show();
                                } else {

                                    Toast.makeText(TvMainActivity.this, m.getName(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception ex) {
                            Log.e("MainActivity", ex.getMessage(), ex);
                        }
                    }

                });

                pref = PreferenceManager.getDefaultSharedPreferences(this);

                // HttpUtil.SERVER_HOST is static, so this choice applies to every later request;
                // in DEV builds the local host replaces the stored one unconditionally.
                HttpUtil.SERVER_HOST = pref.getString("serverHost", Const.SERVER_HOST_CTC);
                if (Const.DEV) {
                    HttpUtil.SERVER_HOST = Const.SERVER_HOST_LOCAL;
                }

                userId = pref.getString("userId", "");

                // 找终端的目录
                Utils.setFileDir(this, pref);

                clientTypeId = pref.getString("clientTypeId", "");

                // The menu loads only when a user is stored and the client type is "3"; otherwise
                // preferences are reset and the login screen opens, and finish() keeps Back from
                // returning here.
                if (!Utils.isEmpty(userId) && !Utils.isEmpty(clientTypeId) && clientTypeId.equals("3")) {
                    BigInteger size = Utils.cacheSize(this, pref);
                    // 200 * 1024 * 1024 = 209,715,200 bytes, so the warning appears once the cache
                    // passes 200 MiB; it does not stop the menu from loading.
                    if (size.longValue() > 200 * 1024 * 1024) {
                        Utils.alert(TvMainActivity.this, "提醒", "缓存内容很多了，最好去参数设置那里清除一下缓存，以免影响程序使用。");
                    }

                    loadMenus();
                } else {
                    logout();

                    Intent intent = new Intent(this, TvLoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        } catch (Exception ex) {
            Log.e("TvMainActivity", ex.getMessage(), ex);
        }
    }

    /**
     * Retries the menu whenever the grid is empty. Right after onCreate with a cached menu, items
     * is already filled and nothing happens; with a request still pending, loading is true and
     * loadMenus returns at once.
     */
    @Override
    protected void onStart() {
        super.onStart();

        try {
            if (items == null || items.size() <= 0) {
                loadMenus();
            }

        } catch (Exception ex) {
            Log.e("TvMainActivity", ex.getMessage(), ex);
        }
    }

    private void loadMenus() {
        try {
            if (!loading) {

                String menuData = pref.getString("menuData", "");
                // The cached menu is used without contacting the server; the server is asked only
                // when the cache is empty, as it is after logout clears preferences.
                if (Utils.isEmpty(menuData)) {
                    loading = true;

                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("clientTypeId", clientTypeId));
                    params.add(new BasicNameValuePair("userId", userId));

                    HttpUtil.doPost(this, "菜单加载中", "/hw/auditService/getMenu.action", params, new HttpUtilListener() {
                        @Override
                        public void onFinish(String response) {
                            try {
                                loading = false;

                                editor = pref.edit();
                                // The raw body is cached before parsing, and later starts read it
                                // back without contacting the server.
                                editor.putString("menuData", response);
                                editor.commit();

                                makeMenus(response);

                                // Music is requested only after the menu request finishes, since
                                // both share the loading flag.
                                loadMusic();
                            } catch (Exception ex) {
                                Log.e("TvMainActivity", ex.getMessage(), ex);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            // Clearing the flag lets onStart retry the menu; music is not loaded
                            // on this path.
                            loading = false;
                            Log.e("TvMainActivity", "服务端错误：" + e.getMessage(), e);
                        }
                    });

                } else {
                    makeMenus(menuData);

                    loadMusic();
                }
            }
        } catch (Exception ex) {

            Log.e("TvMainActivity", ex.getMessage(), ex);
        }
    }

    /**
     * Parses a JSON array of modules and refills the adapter. Empty data yields a single fallback
     * module, named "切换用户" with action tv_logout, so the grid still offers a way to switch users.
     */
    private void makeMenus(String data) {
        try {
            if (!Utils.isEmpty(data)) {
                Gson gson = new Gson();
                items = gson.fromJson(data, new TypeToken<List<com.lordedex.hwa.base.Module>>() {
                }.getType());

                // clearEx also clears the adapter's image loader before the new modules are added.
                if (adapter.getCount() > 0) {
                    adapter.clearEx();
                }

                adapter.addAll(items);
            } else {
                items = new ArrayList<>();

                com.lordedex.hwa.base.Module m = new com.lordedex.hwa.base.Module();
                m.setId(1);
                m.setName("切换用户");
                m.setAction("tv_logout");
                items.add(m);

                if (adapter.getCount() > 0) {
                    adapter.clearEx();
                }

                adapter.addAll(items);
            }
        } catch (Exception ex) {
            Log.e("TvMainActivity", ex.getMessage(), ex);
        }
    }

    /**
     * Wipes preferences but keeps loginName, fileDir and serverHost, and sets moduleId to "0" and
     * clientTypeId to "3". The kept values are read first, and Utils.clearFiles gets the
     * preferences while they still hold fileDir.
     */
    private void logout() {
        // pref is null when onCreate found no network; then logout does nothing.
        if (pref != null) {
            String loginName = pref.getString("loginName", "");
            String fileDir = pref.getString("fileDir", "");
            String serverHost = pref.getString("serverHost", Const.SERVER_HOST_CTC);

            Utils.clearFiles(this, pref);

            editor = pref.edit();
            // SharedPreferences applies clear() before the puts in the same editor, whatever their
            // order, so the values written below survive the commit.
            editor.clear();

            editor.putString("moduleId", "0");
            editor.putString("clientTypeId", "3");
            editor.putString("serverHost", serverHost);
            editor.putString("fileDir", fileDir);
            editor.putString("loginName", loginName);

            editor.commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down the grid images and the player so the player's resources are released when
        // the screen goes.
        super.onDestroy();

        try {
            if (adapter != null && adapter.getCount() > 0) {
                adapter.clearEx();
            }

            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }

                mediaPlayer.release();
            }
        } catch (Exception ex) {
            Log.e("TvMainActivity", ex.getMessage(), ex);
        }
    }


    // 音乐部分

    private void loadMusic() {

        // Returns without doing anything while a menu or music request is pending.
        if (!loading) {
            loading = true;

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The client type id is sent under the parameter name typeId.
            params.add(new BasicNameValuePair("typeId", clientTypeId));

            HttpUtil.doPost(this, "背景音乐目录加载中", "/hw/clientMusicService/find.action", params, new HttpUtilListener() {
                @Override
                public void onFinish(String response) {
                    try {
                        loading = false;

                        if (!Utils.isEmpty(response)) {
                            Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();

                            List<ClientMusic> tmps = gson.fromJson(response, new TypeToken<List<ClientMusic>>() {
                            }.getType());

                            if (tmps != null && tmps.size() > 0) {
                                // Only tracks with content are kept; an empty list leaves the
                                // previous musics in place, and the block below still restarts
                                // playback from it.
                                musics = new ArrayList<>();

                                for (ClientMusic cm : tmps) {
                                    if (!Utils.isEmpty(cm.getContent())) {
                                        musics.add(cm);
                                    }
                                }
                            }

                            if (musics != null && musics.size() > 0) {

                                // -1 so that the first message 1 raises it to 0, the first track.
                                currPosition = -1;
                                // Each successful load builds a new player, so the old one is
                                // released first.
                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                }
                                mediaPlayer = new MediaPlayer();

                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        try {
                                            mediaPlayer.start();
                                        } catch (Exception ex) {
                                            Log.e("TvMainActivity", ex.getMessage(), ex);
                                        }
                                    }
                                });

                                // When a track ends, message 1 moves to the next one, and after
                                // the last track the index wraps to 0, so the list repeats.
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    public void onCompletion(MediaPlayer mp) {
                                        try {
                                            requestPlayMusic();
                                        } catch (Exception ex) {
                                            Log.e("TvMainActivity", ex.getMessage(), ex);
                                        }
                                    }
                                });

                                requestPlayMusic();

                                // The version check runs only after a music list with at least one
                                // track has loaded.
                                requestCheckVersion();
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("TvMainActivity", ex.getMessage(), ex);
                    }
                }

                @Override
                public void onError(Exception ex) {
                    loading = false;

                    Log.e("TvMainActivity", "服务端错误：" + ex.getMessage(), ex);
                }
            });
        }

    }

    /**
     * Plays musics[currPosition], first downloading it when needed. The "playMusic" preference
     * defaults to true; when false, nothing plays, no completion follows, and the loop stops until
     * the next request.
     */
    public void playMusic() {
        try {
            boolean playMusic = pref.getBoolean("playMusic", true);

            if (playMusic) {
                if (musics != null && musics.size() > 0) {
                    if (currPosition < 0 || currPosition >= musics.size()) {
                        currPosition = 0;
                    }

                    final ClientMusic music = musics.get(currPosition);
                    if (music != null) {
                        String content = music.getContent();
                        if (!Utils.isEmpty(content)) {
                            String url = Utils.toUrl(content);
                            final String fileName = Utils.toFileName(content);

                            final Date lastModifiedDate = music.getLastModified();

                            // When Utils.hasModified reports a change for this file, it is
                            // downloaded first; otherwise the local copy plays directly.
                            if (Utils.hasModified(pref, fileName, lastModifiedDate)) {
                                final HttpUtilListener listener = new HttpUtilListener() {
                                    @Override
                                    public void onFinish(String response) {
                                        try {
                                            File file = new File(fileName);
                                            if (file.exists()) {
                                                // The date is stored only once the file exists on
                                                // disk, so a download that leaves no file is tried
                                                // again on this track's next turn.
                                                Utils.setModified(pref, fileName, lastModifiedDate);
                                                playFile(fileName);
                                            }
                                        } catch (Exception ex) {
                                            Log.e("TvMainActivity", ex.getMessage(), ex);
                                        }
                                    }

                                    @Override
                                    public void onError(Exception ex) {
                                        // Only logs, and no message is posted, so a failed
                                        // download ends the playback loop.
                                        Log.e(TvMainActivity.this.getClass().getName(), ex.getMessage(), ex);
                                    }
                                };

                                HttpUtil.doDownload(this, "正在下载背景音乐【" + music.getName() + "】", url, fileName, listener);
                            } else {
                                playFile(fileName);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("TvMainActivity", ex.getMessage(), ex);
        }
    }

    /**
     * A missing file skips to the next track through message 1. reset() returns the player to the
     * idle state, the only state in which setDataSource is allowed, because it may be playing or
     * finished from the previous track. prepare() blocks until the file is ready.
     */
    private void playFile(String fileName) {
        try {
            File file = new File(fileName);
            if (file.exists()) {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(file.getPath());
                mediaPlayer.prepare();
            } else {
                requestPlayMusic();
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage(), e);
        }
    }

    /**
     * Reports false when no player exists yet or when the query throws.
     */
    public boolean isMusicPlaying() {
        boolean ret = false;
        try {
            if (mediaPlayer != null) {
                ret = mediaPlayer.isPlaying();
            }
        } catch (Exception ex) {
            Log.e("TvMainActivity", ex.getMessage(), ex);
        }

        return ret;
    }

    /**
     * Pauses rather than stops, so the player stays prepared and no completion fires, which halts
     * the track loop until something plays again.
     */
    public void stopMusic() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        } catch (Exception ex) {
            Log.e("TvMainActivity", ex.getMessage(), ex);
        }
    }

    /**
     * Asks for the record of client type "3" and compares its version with Const.VERSION_T; if
     * newer, it opens Const.DOWN_URL_T in a viewer. Alerts go to the activity returned by
     * ActivityCollector.getTop().
     */
    public void checkVersion() {
        try {
            if (!checking) {
                checking = true;
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("id", "3"));

                HttpUtil.doPost(ActivityCollector.getTop(), "检查更新", "/hw/clientTypeService/get.action", params, new HttpUtilListener() {
                    @Override
                    public void onFinish(String response) {
                        try {
                            checking = false;

                            if (!Utils.isEmpty(response)) {
                                Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();

                                ClientType ct = gson.fromJson(response, ClientType.class);

                                boolean needUpdate = false;
                                if (ct != null) {

                                    String version = ct.getVersion();

                                    if (!Utils.isEmpty(version)) {
                                        // Versions are compared part by part as numbers: "1.10"
                                        // is newer than "1.9".
                                        if (Utils.compareVersion(version, Const.VERSION_T) > 0) {
                                            needUpdate = true;
                                        }
                                    }
                                }

                                // The download page opens through ACTION_VIEW; an equal or older
                                // server version, or a missing one, does nothing.
                                if (needUpdate) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    Uri url = Uri.parse(Const.DOWN_URL_T);
                                    intent.setData(url);
                                    startActivity(intent);
                                }
                            } else {

                                // An empty response counts as a failed check.
                                Utils.alert(ActivityCollector.getTop(), "提示", "检查更新失败");
                            }
                        } catch (Exception ex) {

                            Log.e("MainActivity", ex.getMessage(), ex);

                            Utils.alert(ActivityCollector.getTop(), "错误", "检查更新失败");
                        }
                    }

                    @Override
                    public void onError(Exception ex) {
                        checking = false;

                        Log.e("MainActivity", "服务端错误：" + ex.getMessage(), ex);

                        // Connection errors are only logged; other errors also show an alert.
                        if (!Utils.isConnectError(ex)) {
                            Utils.alert(ActivityCollector.getTop(), "错误", "检查更新失败");
                        }
                    }
                });

            }
        } catch (Exception ex) {
            Log.e("MainActivity", ex.getMessage(), ex);
        }
    }
}
