/*
 * Checks the profile screen of 我的: its details and image placeholders, sections that load on a
 * first tap and open an editor on a second, the profile form and its checks, and uploading the
 * icon and portrait. profile opens module 0 for a login name and waits until the info text shows
 * that name, so every test starts from loaded data.
 */
package com.lordedex.hwa.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.lordedex.hwa.ImageActivity;
import com.lordedex.hwa.R;
import com.lordedex.hwa.util.Utils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stub.server.Store;

public class UserActivityTest extends UserTest {

	private UserActivity profile(String user) {
		UserActivity a = open(user, 0, UserActivity.class);
		shows(a, R.id.tvUserInfo, "登录名：" + user);
		return a;
	}

	@Test
	public void profileShowsDetailsPlaceholdersAndSections() {
		UserActivity a = profile("student");
		String info = text(a, R.id.tvUserInfo);
		assertTrue(info.contains("姓名：王小明"));
		assertTrue(info.contains("出生日期：2005-03-12"));
		assertTrue(info.contains("注册日期：2015-09-01 10:00"));
		// no icon or portrait yet: the upload placeholders
		assertTrue(((ImageView) a.findViewById(R.id.ivUserIcon)).getDrawable() != null
				&& ((ImageView) a.findViewById(R.id.ivUserPortrait)).getDrawable() != null);
		// Each section shows its data only after a tap, so shows waits for the expected text.
		click(a, R.id.tvUserAddress);
		shows(a, R.id.tvUserAddress, "家庭地址：北京市北京市海淀区中关村大街1号（100080）");
		click(a, R.id.tvUserRelation);
		shows(a, R.id.tvUserRelation, "母亲：张丽 13800000011");
		click(a, R.id.tvUserContact);
		shows(a, R.id.tvUserContact, "手机：13800000001");
		click(a, R.id.tvUserSkill);
		// Skills are split into past and current ones, each line a date and a level.
		assertTrue(shows(a, R.id.tvUserSkill, "当前技能").contains("历史技能\n2016-01-10：楷书一级\n当前技能\n2016-07-10：楷书二级"));
	}

	@Test
	public void emptySectionsShowNoneAndTheSecondTapOpensTheEditor() {
		UserActivity a = profile("teacher");
		click(a, R.id.tvUserAddress);
		// The teacher has no addresses or skills, so both sections show 无.
		shows(a, R.id.tvUserAddress, "联系地址\n\n无");
		click(a, R.id.tvUserSkill);
		shows(a, R.id.tvUserSkill, "无");
		// A second tap on a loaded section opens its list screen for that user's id, which is 2
		// for the teacher.
		click(a, R.id.tvUserAddress);
		UserAddressActivity list = next(a, UserAddressActivity.class);
		assertEquals("2", list.getIntent().getStringExtra("userId"));
		// The skill section starts nothing on a second tap.
		click(a, R.id.tvUserSkill);
		assertTrue(shadowOf(a).getNextStartedActivity() == null);
	}

	@Test
	public void editedProfileIsSavedAndShown() {
		UserActivity a = profile("student");
		click(a, R.id.tvUserInfo);
		UserEditActivity e = next(a, UserEditActivity.class);
		assertEquals("小明", text(e, R.id.editNickName));
		assertEquals("2005-03-12", text(e, R.id.editBirthday));
		assertTrue(((RadioButton) e.findViewById(R.id.rbSexMale)).isChecked());
		type(e, R.id.editNickName, "明明");
		type(e, R.id.editBirthday, "2005-04-01");
		((RadioButton) e.findViewById(R.id.rbSexFemale)).setChecked(true);
		menu(e, R.id.action_submit);
		// back hands the editor's result to the profile, which redraws from it; the store check
		// shows the change also reached the server.
		back(a, e);
		String info = shows(a, R.id.tvUserInfo, "昵称：明明");
		assertTrue(info.contains("性别：女") && info.contains("出生日期：2005-04-01") && info.contains("登录名：student"));
		assertEquals("明明", Store.str(server.store.get("User", 1), "nickName"));
	}

	@Test
	public void profileFormRefusesEmptyFieldsAndABadBirthday() {
		UserActivity a = profile("student");
		click(a, R.id.tvUserInfo);
		UserEditActivity e = next(a, UserEditActivity.class);
		type(e, R.id.editName, "");
		menu(e, R.id.action_submit);
		assertEquals("姓名不能为空", message());
		type(e, R.id.editName, "王小明");
		type(e, R.id.editBirthday, "");
		menu(e, R.id.action_submit);
		assertEquals("出生日期不能为空", message());
		// Month 13 gets past the empty checks, but the save is refused, the form stays open and
		// the stored birthday is unchanged.
		type(e, R.id.editBirthday, "2005-13-40");
		menu(e, R.id.action_submit);
		assertEquals("保存失败", message());
		assertFalse(e.isFinishing());
		assertEquals("2005-03-12", Store.str(server.store.get("User", 1), "birthday"));
	}

	@Test
	public void uploadedIconAndPortraitAreShown() throws Exception {
		UserActivity a = profile("student");
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me.png");
		// A real image from the app resources serves as the picked file.
		Files.copy(new File("src/main/res/drawable/user.png").toPath(), f.toPath());
		String[] fields = { "icon", "portrait" };
		int[] views = { R.id.ivUserIcon, R.id.ivUserPortrait };
		for (int i = 0; i < 2; i++) {
			ImageView iv = (ImageView) a.findViewById(views[i]);
			Drawable before = iv.getDrawable();
			iv.performClick();
			ImageActivity up = next(a, ImageActivity.class);
			assertEquals(fields[i], up.getIntent().getStringExtra("entityField"));
			Intent picker = started(up);
			// Answers the picker intent that ImageActivity started with the file's Uri, as a
			// gallery would.
			shadowOf(up).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
			back(a, up);
			String key = Store.str(server.store.get("User", 1), fields[i]);
			// The stub's upload stores the file under a new key and writes it into the record's
			// field; the screen must hand that same key back as urlPath.
			assertEquals(key, shadowOf(up).getResultIntent().getStringExtra("urlPath"));
			// The drawable is compared by reference, so any new image set on the view ends the
			// wait.
			waitFor(() -> iv.getDrawable() != before);
			assertTrue(new File(Utils.toFileName(key)).exists());
		}
	}
}
