package com.lordedex.hwa.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TvLoginActivityTest extends TvAppTest {

	@Test
	public void rightPasswordOpensGridAsTvClient() {
		TvLoginActivity login = submit("student", "123456");
		assertEquals(TvMainActivity.class.getName(), started(login).getComponent().getClassName());
		assertEquals("1", pref.getString("userId", ""));
		assertEquals("3", pref.getString("clientTypeId", ""));
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordEmptyFieldOrBarredClientIsRefused() {
		submit("student", "wrong");
		assertEquals("登录失败：用户或密码无效，或当前终端限制登录", alert());
		submit("", "123456");
		assertEquals("用户不能为空", alert());
		submit("student", "");
		assertEquals("密码不能为空", alert());
		// a user who may not use the TV client
		server.store.get("User", 1).addProperty("clientTypeIds", "2");
		submit("student", "123456");
		assertEquals("登录失败：用户或密码无效，或当前终端限制登录", alert());
		assertNull(pref.getString("userId", null));
	}
}
