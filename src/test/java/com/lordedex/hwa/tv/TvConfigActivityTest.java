/*
 * Checks the TV settings screen, opened from home tile 3, and the about screen, opened from tile
 * 4. The settings test clears the cache, changes the file folder and switches the server host
 * between two constants. The about test checks that the text carries the TV version. The music
 * test checks that the checkbox stops and restarts the music of the home screen that is already
 * running.
 */
package com.lordedex.hwa.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lordedex.hwa.R;
import com.lordedex.hwa.util.Const;
import com.lordedex.hwa.util.HttpUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class TvConfigActivityTest extends TvAppTest {

	private String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void cacheFolderAndServerAreSet() throws Exception {
		TvMainActivity main = tvLogin("student", "123456");
		// A 2048-byte file makes the cache read as 2 KB before clearing and 0 bytes after.
		Files.write(new File(Const.FILE_DIR, "cached.bin").toPath(), new byte[2048]);
		TvConfigActivity config = open(main, 3, TvConfigActivity.class);
		assertEquals("缓存：2 KB", text(config, R.id.tvCacheSize));
		config.findViewById(R.id.btnClearCache).performClick();
		confirm();
		assertEquals("缓存：0 字节", text(config, R.id.tvCacheSize));
		assertFalse(new File(Const.FILE_DIR, "cached.bin").exists());

		String dir = Files.createTempDirectory("tv-files").toString();
		((EditText) config.findViewById(R.id.editFileDir)).setText(dir);
		// The new folder is saved in the preferences and also copied at once into the static
		// Const.FILE_DIR.
		config.findViewById(R.id.btnFileDir).performClick();
		assertEquals("文件目录设置成功", shown());
		assertEquals(dir, pref.getString("fileDir", ""));
		assertEquals(dir, Const.FILE_DIR);

		// Each radio button writes its host both to the preferences and to the static
		// HttpUtil.SERVER_HOST.
		config.findViewById(R.id.rbCTC).performClick();
		assertEquals(Const.SERVER_HOST_CTC, pref.getString("serverHost", ""));
		assertEquals(Const.SERVER_HOST_CTC, HttpUtil.SERVER_HOST);
		config.findViewById(R.id.rbCNC).performClick();
		assertEquals(Const.SERVER_HOST_CNC, pref.getString("serverHost", ""));
		assertEquals(Const.SERVER_HOST_CNC, HttpUtil.SERVER_HOST);
	}

	@Test
	public void aboutShowsTvVersion() {
		TvAboutActivity about = open(tvLogin("student", "123456"), 4, TvAboutActivity.class);
		String info = text(about, R.id.tvAbout);
		assertTrue(info, info.contains("发布版本：V" + Const.VERSION_T));
		assertTrue(info, info.contains("构建版本：" + Const.VERSION_T_BUILD));
	}

	@Test
	public void musicSwitchesOffAndOnForTheRunningHome() {
		// Giving every data source a 1000 ms duration lets ShadowMediaPlayer prepare and play the
		// music.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		TvMainActivity main = tvLogin("student", "123456");
		assertTrue(main.isMusicPlaying());
		CheckBox music = (CheckBox) open(main, 3, TvConfigActivity.class).findViewById(R.id.cbxPlayMusic);
		assertTrue(music.isChecked());
		music.performClick();
		// Unchecking stores playMusic as false and stops the home screen's music. Checking again
		// restarts it, but not at once, hence the waitFor.
		assertFalse(pref.getBoolean("playMusic", true));
		assertFalse(main.isMusicPlaying());
		music.performClick();
		waitFor(main::isMusicPlaying);
	}
}
