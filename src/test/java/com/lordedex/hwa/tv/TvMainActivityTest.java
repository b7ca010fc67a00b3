/*
 * Checks the TV home screen. Without a TV session it hands over to the TV login. With one, it
 * shows six tiles with bitmap images, and a tile opens its screen, or shows its name when it has
 * no uri. Switching user clears the session but keeps the server host and the user name. Music
 * plays and a set version opens the TV download. A missing client type row makes the update check
 * report failure.
 */
package com.lordedex.hwa.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.lordedex.hwa.ActivityCollector;
import com.lordedex.hwa.R;
import com.lordedex.hwa.base.Module;
import com.lordedex.hwa.util.Const;
import com.lordedex.hwa.util.Utils;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class TvMainActivityTest extends TvAppTest {

	@Test
	public void startWithoutTvSessionOpensTvLogin() {
		TvMainActivity main = start(TvMainActivity.class, null);
		assertEquals(TvLoginActivity.class.getName(), started(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
		// a phone session is not a TV session
		pref.edit().putString("userId", "1").putString("clientTypeId", "2").commit();
		main = start(TvMainActivity.class, null);
		assertEquals(TvLoginActivity.class.getName(), started(main).getComponent().getClassName());
		assertNull(pref.getString("userId", null));
	}

	@Test
	public void gridShowsTilesWithImagesAndOpensThem() {
		tvLogin("student", "123456");
		// Finishing every activity after a login leaves the session in the preferences, so a fresh
		// home screen stays open and loads its tiles.
		ActivityCollector.finishAll();
		TvMainActivity main = start(TvMainActivity.class, null);
		assertFalse(main.isFinishing());
		GridView grid = (GridView) main.findViewById(R.id.gvModule);
		waitFor(() -> grid.getAdapter().getCount() > 0);
		assertEquals(6, grid.getAdapter().getCount());
		// Each of the six tiles must get a bitmap image.
		for (int i = 0; i < 6; i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			assertTrue(((ImageView) tile.findViewById(R.id.module_image)).getDrawable() instanceof BitmapDrawable);
		}
		click(grid, 0);
		assertEquals(TvArticleActivity.class.getName(), started(main).getComponent().getClassName());
	}

	@Test
	public void tileWithoutUriShowsItsName() {
		// Adds a TV module for client type 3 with an empty uri. Clicking its tile shows the
		// module's name as a toast and starts nothing.
		server.store.rows("Module").add(com.google.gson.JsonParser.parseString("{\"id\": 47, \"parentId\": 0, "
				+ "\"clientTypeId\": 3, \"roleIds\": \"\", \"name\": \"商城\", \"action\": \"tv_shop\", \"uri\": \"\"}").getAsJsonObject());
		TvMainActivity main = tvLogin("teacher", "123456");
		GridView grid = (GridView) main.findViewById(R.id.gvModule);
		// the teacher has no class tile
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals("商城", ((Module) grid.getAdapter().getItem(5)).getName());
		click(grid, 5);
		assertEquals("商城", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void switchUserEndsSessionOnTvLogin() {
		String host = pref.getString("serverHost", "");
		TvMainActivity main = tvLogin("student", "123456");
		GridView grid = (GridView) main.findViewById(R.id.gvModule);
		// For the student, tile 5 switches user. Confirming clears userId, token and menuData but
		// keeps serverHost.
		click(grid, 5);
		assertEquals("你确定要切换用户吗？", shown());
		confirm();
		assertNull(pref.getString("userId", null));
		assertNull(pref.getString("token", null));
		assertNull(pref.getString("menuData", null));
		assertEquals(host, pref.getString("serverHost", ""));
		Intent launch = shadowOf(main).getNextStartedActivity();
		assertEquals(TvMainActivity.class.getName(), launch.getComponent().getClassName());
		// Following the launch intent through the home screen lands on the TV login with the last
		// user name already filled in.
		TvLoginActivity login = start(TvLoginActivity.class, started(start(TvMainActivity.class, launch)));
		assertEquals("student", ((android.widget.EditText) login.findViewById(R.id.editUser)).getText().toString());
	}

	@Test
	public void musicPlaysAndNewerVersionOpensTvDownload() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Setting client type 3's version to 1.0.10 makes the update check start a view of
		// Const.DOWN_URL_T.
		server.store.get("ClientType", 3).addProperty("version", "1.0.10");
		TvMainActivity main = tvLogin("student", "123456");
		assertTrue(main.isMusicPlaying());
		// The music file named by bgm3.mp3 must have been fetched to a non-empty local file.
		assertTrue(new File(Utils.toFileName("bgm3.mp3")).length() > 0);
		Intent view = started(main);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Const.DOWN_URL_T, view.getDataString());
	}

	@Test
	public void failedUpdateCheckIsReported() {
		// Removing the TV client type row makes the update check fail, so an alert reports it and
		// nothing is started.
		server.store.rows("ClientType").remove(server.store.get("ClientType", 3));
		TvMainActivity main = tvLogin("student", "123456");
		assertEquals("检查更新失败", alert());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
