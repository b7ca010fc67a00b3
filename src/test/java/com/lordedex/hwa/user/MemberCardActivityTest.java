/*
 * Checks the member card screens of 我的: card details and account history, the card's own password,
 * and balance operations. Each balance case starts BalanceOperateActivity directly with an intent
 * for card 1 and submits amount, password and description. alertOf reads the refusal and checks
 * that the screen stayed open. The card starts at 100.00 with two account entries and a password
 * different from the login one.
 */
package com.lordedex.hwa.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lordedex.hwa.ChangePassActivity;
import com.lordedex.hwa.R;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stub.server.Store;

public class MemberCardActivityTest extends UserTest {

	private MemberCardActivity card() {
		// Module position 1 of the 我的 menu; waiting for the card number label means the card data
		// has loaded before any read.
		MemberCardActivity a = open("student", 1, MemberCardActivity.class);
		shows(a, R.id.tvMemberCard, "卡号");
		return a;
	}

	@Test
	public void cardBalanceHistoryAndPaymentNotice() {
		MemberCardActivity a = card();
		String info = text(a, R.id.tvMemberCard);
		assertTrue(info.contains("姓名：王小明\n卡号：HW00000001\n级别：普通会员\n余额：100.00"));
		assertTrue(info.contains("激活日期：2015-09-02 09:30"));
		click(a, R.id.tvMemberCardAccount);
		// The history fills in only after the tap and lists both existing entries in date order.
		assertEquals("账目信息\n\n2015-09-02 09:30【学费账户】300.00元，备注：开卡充值\n2015-09-10 15:00【学费账户】200.00元，备注：楷书班学费",
				shows(a, R.id.tvMemberCardAccount, "楷书班学费"));
		click(a, R.id.btnBalanceDeposit);
		assertEquals("还未开通支付功能，请联系客服。", message());
		click(a, R.id.btnBalanceWithdraw);
		assertEquals("还未开通支付功能，请联系客服。", message());
	}

	@Test
	public void cardPasswordChangesOnlyWithTheRightOldOne() {
		MemberCardActivity a = card();
		menu(a, R.id.action_change_pass);
		ChangePassActivity c = next(a, ChangePassActivity.class);
		assertEquals("修改会员卡密码", c.getTitle().toString());
		// 123456 is the login password, not the card's, so this first submit must be refused and
		// the screen must stay open.
		type(c, R.id.editPassword0, "123456");
		type(c, R.id.editPassword, "666666");
		type(c, R.id.editPassword1, "666666");
		menu(c, R.id.action_submit);
		assertEquals("密码修改失败", message());
		assertFalse(c.isFinishing());
		type(c, R.id.editPassword0, "888888");
		menu(c, R.id.action_submit);
		waitFor(c::isFinishing);
		// Only the card's password changes; the user's login password is still 123456.
		assertEquals("666666", Store.str(server.store.get("MemberCard", 1), "password"));
		assertEquals("123456", Store.str(server.store.get("User", 1), "password"));
	}

	private BalanceOperateActivity operate(String amount, String password) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BalanceOperateActivity.class);
		i.putExtra("cardId", "1");
		i.putExtra("accountId", "1");
		// All extras are strings; operateId 2 must come back on the recorded entry.
		i.putExtra("operateId", "2");
		i.putExtra("title", "消费");
		BalanceOperateActivity b = start(BalanceOperateActivity.class, i);
		type(b, R.id.editAmount, amount);
		type(b, R.id.editPassword, password);
		type(b, R.id.editDescription, "行书班学费");
		menu(b, R.id.action_submit);
		return b;
	}

	@Test
	public void balanceOperationChargesTheCardAndRecordsTheEntry() {
		login("student", "123456");
		BalanceOperateActivity b = operate("20.5", "888888");
		assertEquals("消费", b.getTitle().toString());
		waitFor(b::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
		Intent r = shadowOf(b).getResultIntent();
		// 100.00 minus 20.5 leaves 79.50 at scale two, and BigDecimal.equals needs that scale to
		// match.
		assertEquals(new BigDecimal("79.50"), ((MemberCard) r.getSerializableExtra("memberCard")).getBalance());
		MemberCardAccount e = (MemberCardAccount) r.getSerializableExtra("memberCardAccount");
		assertEquals("20.5 2 行书班学费", e.getChargeValue() + " " + e.getOperateId() + " " + e.getDescription());
		// The two existing entries plus the new charge make three.
		assertEquals(3, server.store.where("MemberCardAccount", "cardId", 1).size());
	}

	@Test
	public void balanceOperationRefusesBadAmountsPasswordsAndOverdrafts() {
		login("student", "123456");
		// Each case is refused before anything changes: three decimals, the login password instead
		// of the card's, and 100.01, one cent over the 100.00 balance. The last two asserts check
		// that the balance and the entries are untouched.
		assertEquals("金额精度不能小于分（小数点后只能两位数字）。", alertOf(operate("1.234", "888888")));
		assertEquals("交易口令错误", alertOf(operate("20", "123456")));
		assertEquals("余额不足", alertOf(operate("100.01", "888888")));
		assertEquals(new BigDecimal("100.00"), server.store.get("MemberCard", 1).get("balance").getAsBigDecimal());
		assertEquals(2, server.store.where("MemberCardAccount", "cardId", 1).size());
	}

	private String alertOf(BalanceOperateActivity b) {
		String m = message();
		assertFalse(b.isFinishing());
		return m;
	}
}
