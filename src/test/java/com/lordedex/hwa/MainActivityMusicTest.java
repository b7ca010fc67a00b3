/*
 * Tests MainActivity's background music and its update check against the stub server. Every track
 * is made to last one second, so idling the main looper by one second ends a track and lets the
 * next one start. playing reads the activity's private mediaPlayer field and compares its data
 * source with the local file name the app derives from the track's name. shown counts progress
 * dialogs by their message, so downloads and update checks can be counted. The tests cover two
 * tracks taking turns with one download each, music turned off, a newer server version opening the
 * download link, and an update check that is repeated only when music is loaded.
 */
package com.lordedex.hwa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.EditText;

import com.lordedex.hwa.util.Const;
import com.lordedex.hwa.util.Utils;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** MainActivity's background music and update check. */
public class MainActivityMusicTest extends AppTest {

	/** Robolectric's MediaPlayer plays every file for one second. */
	static void tracksLastOneSecond() {
		// MediaInfo takes a duration and a preparation delay: each source lasts 1000 ms and is
		// prepared at once.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	static MediaPlayer player(MainActivity main) {
		// The player is read by reflection, because the activity does not expose it.
		return ReflectionHelpers.getField(main, "mediaPlayer");
	}

	private boolean playing(MainActivity main, String content) {
		MediaPlayer mp = player(main);
		// Both conditions are needed: a playing player on the wrong track would otherwise pass.
		return mp.isPlaying() && shadowOf(mp).getDataSource().equals(DataSource.toDataSource(Utils.toFileName(content)));
	}

	private long shown(String tips) {
		// getShownDialogs keeps every dialog shown during the test, dismissed ones included, so
		// the count covers the whole run.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog
				&& tips.equals(String.valueOf(shadowOf((ProgressDialog) d).getMessage()))).count();
	}

	@Test
	public void tracksAreDownloadedOnceAndPlayedInTurn() {
		tracksLastOneSecond();
		MainActivity main = login("student", "123456");
		waitFor(() -> playing(main, "bgm1.mp3"));
		// The first track has been downloaded to its local file before it plays.
		assertTrue(new File(Utils.toFileName("bgm1.mp3")).length() > 0);
		// One second of looper time is one whole track, so the player moves on to bgm2; a second
		// idle returns to bgm1, which shows the list wraps around.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> playing(main, "bgm2.mp3"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> playing(main, "bgm1.mp3"));
		// Each download dialog appears exactly once: playing bgm1 again uses the file already on
		// disk.
		assertEquals(1, shown("正在下载背景音乐【高山流水】"));
		assertEquals(1, shown("正在下载背景音乐【春江花月夜】"));
		// No update screen was launched, because the server's version is not newer.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void musicOffPlaysNothing() {
		tracksLastOneSecond();
		LoginActivity login = openLogin();
		// Music is switched off after the login screen opens but before logging in, so
		// MainActivity starts with it off.
		pref.edit().putBoolean("playMusic", false).commit();
		((EditText) login.findViewById(R.id.editUser)).setText("student");
		((EditText) login.findViewById(R.id.editPassword)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		MainActivity main = start(MainActivity.class, started(login));
		settle();
		// The update check still runs once with music off, yet nothing plays and nothing is
		// downloaded.
		assertEquals(1, shown("检查更新"));
		assertFalse(player(main).isPlaying());
		assertFalse(new File(Utils.toFileName("bgm1.mp3")).exists());
	}

	@Test
	public void newerVersionOpensDownload() {
		// A higher version on the student's client type (2) makes the check start a view intent
		// for the download address.
		server.store.get("ClientType", 2).addProperty("version", "1.0.10");
		MainActivity main = login("student", "123456");
		Intent view = started(main);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Const.DOWN_URL_A, view.getDataString());
	}

	@Test
	public void updateCheckFollowsOnlyMusicAndAlertsOnFailure() {
		// With no ClientType rows the check has nothing to compare against and shows the failure
		// alert.
		server.store.rows("ClientType").clear();
		MainActivity main = login("student", "123456");
		assertEquals("检查更新失败", alert());
		shadowOf(main).clickMenuItem(R.id.main_logout);
		// Logout restarts MainActivity, which without a session starts LoginActivity; each step is
		// started by hand from the intent the previous screen launched.
		LoginActivity login = start(LoginActivity.class, started(start(MainActivity.class, started(main))));
		server.store.rows("ClientMusic").clear();
		// The count before the second login is the baseline; with no music rows, the second login
		// must not raise it.
		long checks = shown("检查更新");
		((EditText) login.findViewById(R.id.editUser)).setText("student");
		((EditText) login.findViewById(R.id.editPassword)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		MainActivity again = start(MainActivity.class, started(login));
		settle();
		assertFalse(again.isFinishing());
		assertEquals(checks, shown("检查更新"));
	}
}
