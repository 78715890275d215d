/*
 * Drives the wallet and points screens under Robolectric against the backend from TestBackend,
 * clicking real views and then checking both what the screens show and the rows left in the
 * backend's store. Each test signs in its own phone number and seeds points, balance or a pay
 * password through the backend services. It then walks from screen to screen with the Screens
 * helpers, using TestBackend.waitFor wherever a screen loads data asynchronously. The exchange and
 * withdraw helpers bundle the multi-screen flows so the tests can repeat them and check the
 * running totals: 400 points less 300 and 50, and a balance of 100 less 30 and 20.5.
 */
package cn.melvirio.gouzhangmen;

import static cn.melvirio.gouzhangmen.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import backend.Backend;
import backend.UserAccountService;
import backend.UserIntegralService;
import backend.UserService;

import cn.melvirio.gouzhangmen.ui.MyFragmentActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.AddOrderActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.AddWithdrawalAccountActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.IntegralGoodsDetailsActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.SetPayPwdActivity2;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserAccountActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserIntegralActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserRechargeActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserWalletActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserWithdrawalActivity;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.AccountRecordFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.IntegralGoodsDetailsFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.IntegralGoodsListFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.IntegralGoodsRecordFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.IntegralRecordFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.UserWithdrawalFragment;
import cn.melvirio.gouzhangmen.utils.MD5Utils;
import cn.melvirio.gouzhangmen.widget.pager.LazyViewPager;
import cn.melvirio.gouzhangmen.wxapi.WXPayEntryActivity;

import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Points (balance, records, mall, exchange, exchange records) and the wallet. */
@RunWith(RobolectricTestRunner.class)
public class PointsWalletTest {

	/**
	 * Shared by every test and helper and set once per class by backend(), so the static helpers
	 * can read and seed its store without taking it as a parameter.
	 */
	private static Backend b;

	@BeforeClass
	public static void backend() {
		b = TestBackend.get();
	}

	/**
	 * An instance rule, so JUnit applies it around each test method, whereas b is fetched once per
	 * class.
	 */
	@Rule
	public final TestRule app = TestBackend.app();

	/**
	 * Seeds one default address (t_Default "1") for the user straight into the store. The points
	 * test calls it before any exchange, and exchange waits for the order screen's contact block
	 * to become visible before it submits.
	 */
	private static void address(String user) {
		JSONObject a = new JSONObject();
		a.put("t_UserGuid", user);
		a.put("t_LinkMan", "张三");
		a.put("t_LinkPhone", "13900000000");
		a.put("t_ProvinceId", "");
		a.put("t_CityId", "");
		a.put("t_DistrictId", "");
		a.put("t_Street", "幸福路1号");
		a.put("t_Default", "1");
		b.store.add("UserAddress", a);
	}

	/** Exchanges the gift at this row of the points mall; returns the order screen (or null when refused). */
	private static AddOrderActivity exchange(MyFragmentActivity mall, int row) {
		// Builds the row view through the list's adapter and clicks it, which starts the gift's
		// detail screen that next then picks up.
		IntegralGoodsListFragment list = fragment(mall, IntegralGoodsListFragment.class);
		list.adapter.getView(row, null, list.mGridView).performClick();
		IntegralGoodsDetailsActivity details = next(mall, IntegralGoodsDetailsActivity.class);
		// Waits for the details fragment's dataBean so the order button is clicked only after the
		// gift has loaded.
		TestBackend.waitFor(() -> fragment(details, IntegralGoodsDetailsFragment.class).dataBean != null);
		details.findViewById(R.id.tv_add_order).performClick();
		// Cleared after the click so a toast left over from an earlier exchange, such as a
		// refusal, cannot satisfy the wait below.
		ShadowToast.reset();
		// The click ends in one of two ways: a toast when the exchange is refused, or a started
		// order screen. Whichever comes first ends the wait.
		TestBackend.waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(details).peekNextStartedActivity() != null);
		// Peeked rather than taken, so next can still consume the intent. No intent means the
		// refusal toast ended the wait, and the caller reads that toast.
		if (shadowOf(details).peekNextStartedActivity() == null) {
			return null;
		}
		AddOrderActivity order = next(details, AddOrderActivity.class);
		TestBackend.waitFor(() -> order.findViewById(R.id.ll_order_contact).getVisibility() == View.VISIBLE);
		order.findViewById(R.id.tv_add_order).performClick();
		// Submitting the order shows a dialog. The helper returns once it is showing and leaves
		// the order screen open, so the caller can read the points price from
		// tv_order_courier_price.
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return order;
	}

	@Test
	public void pointsMallExchangeAndRecords() throws Exception {
		// The points shown later are 400: the 300 moved below plus 100 that the record list shows
		// as its oldest entry.
		String user = TestBackend.signIn("13800016001", "pw16");
		address(user);
		UserIntegralService.move(b, user, 300, 0, "", "签到");
		UserWalletActivity wallet = Robolectric.buildActivity(UserWalletActivity.class).setup().get();
		wallet.findViewById(R.id.rl_my_integral).performClick();
		UserIntegralActivity points = next(wallet, UserIntegralActivity.class);
		// 400 = 100 + 300. The wait also ensures the points screen has loaded before the mall is
		// opened from it.
		TestBackend.waitFor(() -> text(points, R.id.tv_integral).equals("400"));

		points.findViewById(R.id.tv_integral_shop).performClick();
		MyFragmentActivity mall = next(points, MyFragmentActivity.class);
		// Two gifts in the mall: row 0 is 购物袋 (50 points) and row 1 is 保温杯 (300 points), as the
		// assertions below read them.
		TestBackend.waitFor(() -> fragment(mall, IntegralGoodsListFragment.class).adapter.getCount() == 2);
		IntegralGoodsListFragment list = fragment(mall, IntegralGoodsListFragment.class);
		assertEquals(List.of("购物袋", "保温杯"), rows(list.adapter, list.mGridView, R.id.tv_goods_name));
		// a gift's page shown again as the system recreates it (a rotation, say) loads the same gift
		list.adapter.getView(1, null, list.mGridView).performClick();
		// The title is read only from the recreated screen, so that screen must reload the gift it
		// was opened for.
		IntegralGoodsDetailsActivity again = recreated(next(mall, IntegralGoodsDetailsActivity.class));
		TestBackend.waitFor(() -> fragment(again, IntegralGoodsDetailsFragment.class).dataBean != null);
		assertEquals("保温杯", text(again, R.id.tv_goods_name));

		// 保温杯 300 + 购物袋 50 fit in 400 points; a second 保温杯 does not
		assertEquals("300", text(exchange(mall, 1), R.id.tv_order_courier_price));
		// After 300 is spent, 50 of the 100 left buys 购物袋. The running total is 400 − 300 − 50 =
		// 50.
		assertEquals("50", text(exchange(mall, 0), R.id.tv_order_courier_price));
		// Only 50 points remain against a 300-point price, so the helper returns null and leaves
		// the refusal toast for the next assertion.
		assertNull(exchange(mall, 1));
		assertEquals("可用积分不足", ShadowToast.getTextOfLatestToast());
		assertEquals(50, UserIntegralService.points(b, user));
		// Two orders of type "4" for this user, one per accepted exchange. The refused exchange
		// leaves no order row.
		assertEquals(2, b.store.where("UserOrder", o -> user.equals(o.getString("t_UserGuid")) && "4".equals(o.getString("t_OrderType"))).size());

		// The 兑换记录 entry is found by its text in the mall's window rather than by id.
		withText(mall.getWindow().getDecorView(), "兑换记录").performClick();
		MyFragmentActivity exchanged = next(mall, MyFragmentActivity.class);
		IntegralGoodsRecordFragment records = fragment(exchanged, IntegralGoodsRecordFragment.class);
		TestBackend.waitFor(() -> records.adapter.getCount() == 2);
		// Exchange records list newest first: 购物袋 was ordered after 保温杯.
		assertEquals(List.of("购物袋", "保温杯"), rows(records.adapter, records.mListView, R.id.tv_goods_name));
		assertEquals(List.of("50", "300"), rows(records.adapter, records.mListView, R.id.tv_goods_integral));

		// The points history is opened from the points screen, which is still alive under the
		// mall.
		points.findViewById(R.id.tv_integral_details).performClick();
		MyFragmentActivity history = next(points, MyFragmentActivity.class);
		IntegralRecordFragment record = fragment(history, IntegralRecordFragment.class);
		TestBackend.waitFor(() -> record.adapter.getCount() == 4);
		// Newest first: the two spends, then the 300 moved in by the test, then the 100 before it.
		// 100 + 300 − 300 − 50 = 50, which matches the balance checked above.
		assertEquals(List.of("-50", "-300", "+300", "+100"), rows(record.adapter, record.mListView, R.id.tv_record_money));
	}

	@Test
	public void rechargeByWeChatOrAlipayStaysUnpaid() {
		// The user is signed in with no balance, and every attempt below must leave it at zero.
		String user = TestBackend.signIn("13800016002", "pw16");
		UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class).setup().get();
		account.findViewById(R.id.tv_account_recharge).performClick();
		// Peeked, not taken, so next can still build the recharge screen from the same request.
		assertEquals(1, shadowOf(account).peekNextStartedActivityForResult().requestCode);
		UserRechargeActivity recharge = next(account, UserRechargeActivity.class);
		recharge.findViewById(R.id.tv_recharge_ok).performClick();
		// An empty amount is refused before any Charge row is written.
		assertEquals("请选择或输入充值金额", ShadowToast.getTextOfLatestToast());
		assertEquals(0, charges(user).size());

		// 50 from the grid by WeChat: WeChat answers through WXPayEntryActivity, unpaid
		GridView grid = (GridView) recharge.findViewById(R.id.mGridView);
		// Position 2 of the amount grid fills the amount field with 50. performItemClick is given
		// the view the adapter builds for that cell.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		assertEquals("50", text(recharge, R.id.et_recharge_money));
		recharge.findViewById(R.id.tv_recharge_ok).performClick();
		// The WeChat request is started from the application context, so it is looked for on the
		// application's shadow rather than on the recharge screen. It is waited for because it is
		// not started within the click itself.
		TestBackend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Building WXPayEntryActivity from that intent plays WeChat's answer back into the app.
		// The answer is a cancel, so the charge stays unpaid.
		Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup();
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());

		// 88.8 typed, by Alipay: unpaid
		recharge.findViewById(R.id.rb_pay_ali).performClick();
		((EditText) recharge.findViewById(R.id.et_recharge_money)).setText("88.8");
		// Selecting Alipay and typing 88.8 replaces the grid amount. The failure toast arrives
		// asynchronously, hence the wait on its text.
		recharge.findViewById(R.id.tv_recharge_ok).performClick();
		TestBackend.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

		// A cancelled or failed payment keeps the recharge screen open.
		assertFalse(recharge.isFinishing());
		List<String> money = new ArrayList<>();
		for (JSONObject c : charges(user)) {
			// Both Charge rows exist but stay at t_State "0". payMoney is stored with two
			// decimals, so 50 becomes "50.00" and 88.8 becomes "88.80".
			assertEquals("0", c.getString("t_State"));
			money.add(c.getString("payMoney"));
		}
		assertEquals(List.of("50.00", "88.80"), money);
		// Neither charge reached the balance, either in the backend or on the account screen.
		assertEquals(0.0, UserAccountService.balance(b, user), 0);
		assertEquals("0.00", text(account, R.id.tv_account_balance));
	}

	/**
	 * Returns this user's Charge rows in store order, which the recharge test expects to match the
	 * order they were made in.
	 */
	private static List<JSONObject> charges(String user) {
		return b.store.where("Charge", c -> user.equals(c.getString("t_UserGuid")));
	}

	/** On the withdrawal screen's tab, adds a withdrawal account and withdraws this amount with the pay password; the refusals on the way (no account, no name, too much) when asked. */
	private static void withdraw(UserAccountActivity account, int tab, String accountNo, String amount, boolean refusals) {
		// The withdrawal screen's intent is taken here. It is reused at the end to hand RESULT_OK
		// back to the account screen.
		account.findViewById(R.id.tv_account_withdrawal).performClick();
		Intent intent = shadowOf(account).getNextStartedActivity();
		// Built from the captured intent with its controller kept, so the screen can later be
		// paused and resumed.
		ActivityController<UserWithdrawalActivity> c = Robolectric.buildActivity(UserWithdrawalActivity.class, intent).setup();
		UserWithdrawalActivity w = c.get();
		// tab picks the withdrawal channel. The test passes btn_order1 for WeChat and btn_order2
		// for Alipay, as the stored t_Type and account tables show.
		w.findViewById(tab).performClick();
		// the pager's page scroll settles on the next animation frames
		LazyViewPager pager = (LazyViewPager) w.findViewById(R.id.mLazyViewPager);
		// Advances the main looper's clock and calls computeScroll twice so the pager finishes
		// scrolling to the tab's page without a real frame loop.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll();
		pager.computeScroll();
		shadowOf(Looper.getMainLooper()).idle();
		// The pager holds several UserWithdrawalFragment pages. The loop keeps the one whose menu
		// is visible, which pager adapters use to mark the current page.
		UserWithdrawalFragment f = null;
		for (Fragment x : w.getSupportFragmentManager().getFragments()) {
			if (x instanceof UserWithdrawalFragment && x.isMenuVisible()) {
				f = (UserWithdrawalFragment) x;
			}
		}
		View v = f.getView();
		// An amount ending in " 0.00" means the balance has not loaded yet, so the user must have
		// a nonzero balance for this wait to end.
		TestBackend.waitFor(() -> !((TextView) v.findViewById(R.id.tv_withdrawal_amount)).getText().toString().endsWith(" 0.00"));
		// With no account added yet, the first withdrawal is refused.
		if (refusals) {
			v.findViewById(R.id.tv_withdrawal).performClick();
			assertEquals("请添加提现账号", ShadowToast.getTextOfLatestToast());
		}

		v.findViewById(R.id.tv_withdrawal_account).performClick();
		AddWithdrawalAccountActivity add = next(w, AddWithdrawalAccountActivity.class);
		((EditText) add.findViewById(R.id.et_account_ali)).setText(accountNo);
		((EditText) add.findViewById(R.id.et_account_phone)).setText("13900000016");
		// Saving without a real name is refused even though the account and phone are already
		// filled in.
		if (refusals) {
			add.findViewById(R.id.tv_add_account).performClick();
			assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
		}
		((EditText) add.findViewById(R.id.et_account_name)).setText("王五");
		add.findViewById(R.id.tv_add_account).performClick();
		TestBackend.waitFor(add::isFinishing);
		// Pausing then resuming makes the withdrawal screen run its resume path again. The wait
		// below checks that the screen then shows the new account number.
		c.pause().resume();
		TestBackend.waitFor(() -> accountNo.equals(((TextView) v.findViewById(R.id.tv_withdrawal_account)).getText().toString()));

		EditText money = (EditText) v.findViewById(R.id.et_withdrawal_money);
		// 1000 exceeds the 100 seeded, so the amount check refuses it.
		if (refusals) {
			money.setText("1000");
			v.findViewById(R.id.tv_withdrawal).performClick();
			assertEquals("可提现金额不足", ShadowToast.getTextOfLatestToast());
		}
		money.setText(amount);
		v.findViewById(R.id.tv_withdrawal).performClick();
		// Peeked before next consumes it, so the same intent can carry the password screen's
		// result back.
		Intent pwdIntent = shadowOf(w).peekNextStartedActivity();
		SetPayPwdActivity2 pwd = next(w, SetPayPwdActivity2.class);
		((EditText) pwd.findViewById(R.id.inputView)).setText("123456");
		TestBackend.waitFor(pwd::isFinishing);
		// Robolectric does not pass results between screens by itself, so RESULT_OK is delivered
		// to the withdrawal screen by hand. The wait then expects that screen to submit and
		// finish.
		shadowOf(w).receiveResult(pwdIntent, Activity.RESULT_OK, new Intent());
		TestBackend.waitFor(w::isFinishing);
		assertEquals("提交提现申请成功", ShadowToast.getTextOfLatestToast());
		// Hands a result to the account screen too. The test then waits for the balance there to
		// read 49.50.
		shadowOf(account).receiveResult(intent, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void withdrawToWeChatAndAlipayAndBillRecords() throws Exception {
		// The user is created directly so a pay password can be put on the returned user object
		// before sign-in. 123456 is the code that withdraw later types.
		JSONObject u = new UserService(b).newUser("13800016003", "pw16", "钱包", "");
		u.put("t_UserPayPwd", MD5Utils.GetMD5Code("123456"));
		String user = TestBackend.signIn("13800016003", "pw16");
		// Adds 100 of balance with the reason 后台充值, which becomes the oldest line of the bill
		// list.
		UserAccountService.move(b, user, 100, 0, 1, "", "后台充值");

		UserWalletActivity wallet = Robolectric.buildActivity(UserWalletActivity.class).setup().get();
		wallet.findViewById(R.id.rl_my_balance).performClick();
		UserAccountActivity account = next(wallet, UserAccountActivity.class);
		TestBackend.waitFor(() -> text(account, R.id.tv_account_balance).equals("100.00"));

		// WeChat first, with the refusal checks, then Alipay without them: 100 − 30 − 20.5 = 49.5.
		withdraw(account, R.id.btn_order1, "wx_wang", "30", true);
		withdraw(account, R.id.btn_order2, "wang@alipay.example", "20.5", false);
		TestBackend.waitFor(() -> text(account, R.id.tv_account_balance).equals("49.50"));
		assertEquals(49.5, UserAccountService.balance(b, user), 0.001);
		List<JSONObject> w = b.store.where("Withdrawal", r -> user.equals(r.getString("t_UserGuid")));
		assertEquals(2, w.size());
		// Row 0 is the WeChat withdrawal (type "3") and row 1 is the Alipay one (type "2").
		// Amounts are stored with two decimals.
		assertEquals("3", w.get(0).getString("t_Type"));
		assertEquals("30.00", w.get(0).getString("t_Money"));
		assertEquals("2", w.get(1).getString("t_Type"));
		assertEquals("20.50", w.get(1).getString("t_Money"));
		// Each withdrawal points at the account added on the way, kept in the table for its
		// channel.
		assertEquals("wx_wang", b.store.find("UserWXPay", w.get(0).getString("t_AccountGuid")).getString("t_WXNO"));
		assertEquals("王五", b.store.find("UserAlipPay", w.get(1).getString("t_AccountGuid")).getString("t_RealName"));

		account.findViewById(R.id.tv_account_details).performClick();
		MyFragmentActivity bills = next(account, MyFragmentActivity.class);
		AccountRecordFragment record = fragment(bills, AccountRecordFragment.class);
		TestBackend.waitFor(() -> record.adapter.getCount() == 3);
		// Newest first, signed and with two decimals. Each state text pairs the kind in brackets
		// with the channel or the reason.
		assertEquals(List.of("-20.50", "-30.00", "+100.00"), rows(record.adapter, record.mListView, R.id.tv_record_money));
		assertEquals(List.of("（提现）支付宝", "（提现）微信", "（后台充值）后台充值"), rows(record.adapter, record.mListView, R.id.tv_record_state));
	}
}
