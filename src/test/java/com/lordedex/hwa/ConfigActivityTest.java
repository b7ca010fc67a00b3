/*
 * Robolectric test that walks through the settings screen, opened as item 1 of the More menu. It
 * checks the version, server, network and cache labels, and that the music box stores playMusic
 * and pauses or resumes the home screen's player. It also checks that clearing the cache asks
 * first and then empties it, that a new file directory is stored in both the preference and
 * Const.FILE_DIR, and that choosing the CTC address updates the preference, HttpUtil.SERVER_HOST
 * and the label.
 */
package com.lordedex.hwa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lordedex.hwa.util.Const;
import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.Utils;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ConfigActivityTest extends AppTest {

	private String text(ConfigActivity c, int id) {
		return ((TextView) c.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsShowAndStoreEachChoice() throws Exception {
		MainActivityMusicTest.tracksLastOneSecond();
		MainActivity main = login("student", "123456");
		waitFor(() -> MainActivityMusicTest.player(main).isPlaying());
		((RadioButton) main.findViewById(R.id.navItemMore)).setChecked(true);
		shadowOf((ListView) main.findViewById(R.id.mainMenu)).performItemClick(1);
		ConfigActivity config = start(ConfigActivity.class, started(main));
		// The text is matched exactly, so it must change with each app version.
		assertEquals("版本号:V1.0.4 20151205.2315", text(config, R.id.tvVersionInfo));
		String host = pref.getString("serverHost", "");
		assertEquals(host, text(config, R.id.tvServerHost));
		// The expected value comes from the same Utils helpers, so this holds whatever network the
		// host has.
		assertEquals(Utils.getNetworkTypeName(Utils.getNetworkType(config)), text(config, R.id.tvNetworkType));
		// The expected size is that one file's length, so the cache must hold only bgm1.mp3 at
		// this point.
		long size = new File(Utils.toFileName("bgm1.mp3")).length();
		assertEquals("缓存：" + size + " 字节", text(config, R.id.tvCacheSize));

		// the music box pauses and plays the home screen's music
		CheckBox music = (CheckBox) config.findViewById(R.id.cbxPlayMusic);
		music.performClick();
		assertFalse(pref.getBoolean("playMusic", true));
		assertFalse(MainActivityMusicTest.player(main).isPlaying());
		music.performClick();
		assertTrue(pref.getBoolean("playMusic", false));
		waitFor(() -> MainActivityMusicTest.player(main).isPlaying());

		// clearing the cache asks first
		config.findViewById(R.id.btnClearCache).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认清除缓存内容吗？", String.valueOf(shadowOf(ask).getMessage()));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(config, R.id.tvCacheSize).equals("缓存：0 字节"));
		assertFalse(new File(Utils.toFileName("bgm1.mp3")).exists());

		// A fresh temporary directory, so the setting points to a directory that exists and is
		// empty.
		String dir = java.nio.file.Files.createTempDirectory("files").toString();
		((EditText) config.findViewById(R.id.editFileDir)).setText(dir);
		config.findViewById(R.id.btnFileDir).performClick();
		assertEquals("文件目录设置成功", alert());
		assertEquals(dir, pref.getString("fileDir", ""));
		assertEquals(dir, Const.FILE_DIR);

		// the fixed addresses: nothing is sent after this
		assertTrue(((RadioButton) config.findViewById(R.id.rbCNC)).isChecked());
		((RadioButton) config.findViewById(R.id.rbCTC)).performClick();
		// Clicking CTC writes the same address to the preference, HttpUtil.SERVER_HOST and the
		// host label.
		assertEquals(Const.SERVER_HOST_CTC, pref.getString("serverHost", ""));
		assertEquals(Const.SERVER_HOST_CTC, HttpUtil.SERVER_HOST);
		assertEquals(Const.SERVER_HOST_CTC, text(config, R.id.tvServerHost));
	}
}
