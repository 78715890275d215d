/*
 * Covers red packets end to end under Robolectric: sending one through the publish menu and paying
 * for it, picking up nearby ones, and the record lists. A shared backend is read and seeded
 * directly through its store: bag and taken write RedBag and RedBagReceive rows, bags reads them
 * back, and payUser makes an account with a balance and a known pay password. fill and pay drive
 * the send form's dialogs in order (type wheel, area wheels, end-date dialog, then the pay
 * dialog), and receive drives one row's receive dialog and returns its toast. Each test builds a
 * fresh MainActivity and clears its start intents before navigating, so only the screens it opens
 * are picked up.
 */
package cn.melvirio.gouzhangmen;

import static cn.melvirio.gouzhangmen.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import backend.Backend;
import backend.UserAccountService;
import backend.UserService;

import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.ui.MainActivity;
import cn.melvirio.gouzhangmen.ui.MyFragmentActivity;
import cn.melvirio.gouzhangmen.ui.fifth.FifthFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.RedPackageRecordFragment;
import cn.melvirio.gouzhangmen.ui.fifth.activity.SetPayPwdActivity2;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserRedPackageActivity;
import cn.melvirio.gouzhangmen.ui.third.activity.AddMessageActivity5;
import cn.melvirio.gouzhangmen.ui.third.activity.GetRedPackageRecordActivity;
import cn.melvirio.gouzhangmen.ui.third.activity.GetRedPackageRulesActivity;
import cn.melvirio.gouzhangmen.ui.third.fragment.GetRedPackageFragment;
import cn.melvirio.gouzhangmen.ui.third.fragment.GetRedPackageRecordFragment;
import cn.melvirio.gouzhangmen.utils.MD5Utils;
import cn.melvirio.gouzhangmen.widget.wheel.WheelView;
import cn.melvirio.gouzhangmen.wxapi.WXPayEntryActivity;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Red packets — send, receive nearby, records, rules. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {

	/**
	 * Shared by every test and helper; set once before the first test.
	 */
	private static Backend b;

	@BeforeClass
	public static void backend() {
		b = TestBackend.get();
	}

	/**
	 * Wraps each test with the backend's application setup.
	 */
	@Rule
	public final TestRule app = TestBackend.app();

	/** The city chosen is 北京市. */
	@Before
	public void setUp() {
		// Every test starts in the same city; a test that needs another one overwrites these
		// fields after this runs.
		MyApplication.local_city = "北京市";
		MyApplication.local_city_id = "110100";
		MyApplication.local_province_id = "110000";
	}

	// ---- helpers

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Main screen → the publish "+" → one entry of the publish menu. */
	private static MainActivity publishMenu(int entry) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Clears whatever MainActivity started while being set up, so next only sees the screen
		// the publish menu opens.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.iv_main_tab_add).performClick();
		dialog().findViewById(entry).performClick();
		return main;
	}

	/**
	 * Creates an account that can pay by balance with pay password 123456.
	 */
	private static String payUser(String phone, double balance) throws Backend.Fail {
		// The nickname ends in the phone's last two digits: "13800013001".substring(9) is "01".
		JSONObject u = new UserService(b).newUser(phone, "pw13", "红包" + phone.substring(9), "");
		// The pay password is stored as an MD5 hash, as the app's pay check expects.
		u.put("t_UserPayPwd", MD5Utils.GetMD5Code("123456"));
		String user = TestBackend.signIn(phone, "pw13");
		// Credits the balance the send tests pay from.
		UserAccountService.move(b, user, balance, 0, 1, "", "后台充值");
		return user;
	}

	/** Fills the send form: type row (0 random, 1 even), area wheels (province, city, district rows; district > 0), end date as offered (tomorrow). */
	private static void fill(AddMessageActivity5 add, String title, String money, String count, int type, int p, int c, int d) {
		((EditText) add.findViewById(R.id.et_message_title)).setText(title);
		((EditText) add.findViewById(R.id.et_message_price)).setText(money);
		((EditText) add.findViewById(R.id.et_message_count)).setText(count);
		// The type wheel maps row 0 to random and row 1 to even shares.
		add.findViewById(R.id.tv_message_type).performClick();
		((WheelView) dialog().findViewById(R.id.mWheelView)).setCurrentItem(type);
		dialog().findViewById(R.id.tv_dialog_confirm).performClick();
		add.findViewById(R.id.tv_message_area).performClick();
		Dialog area = dialog();
		WheelView[] wheels = { area.findViewById(R.id.mWheelView1), area.findViewById(R.id.mWheelView2), area.findViewById(R.id.mWheelView3) };
		// Setting a row before the data has loaded does not hold, so the rows are set again until
		// the district wheel reports the wanted row; example: 0, 0, 2 gives 北京市北京市朝阳区, district
		// 110105.
		TestBackend.waitFor(() -> { // the provinces arrive from the stand-in
			wheels[0].setCurrentItem(p);
			wheels[1].setCurrentItem(c);
			wheels[2].setCurrentItem(d);
			return wheels[2].getCurrentItem() == d;
		});
		area.findViewById(R.id.tv_dialog_confirm).performClick();
		add.findViewById(R.id.tv_message_time).performClick();
		// Accepting the date dialog as offered sets the end date the stored rows are compared with
		// at TOMORROW.
		dialog().findViewById(R.id.tv_dialog_confirm).performClick();
		((EditText) add.findViewById(R.id.et_message_pwd)).setText("芝麻开门");
		((EditText) add.findViewById(R.id.et_message_rules)).setText("关注小区公众号获取口令");
	}

	/** Submits the send form and pays in the pay dialog by 1 WeChat, 2 Alipay or 3 balance (pay password 123456). */
	private static void pay(AddMessageActivity5 add, int payRadio) {
		add.findViewById(R.id.tv_message_add).performClick();
		// Waits for the pay dialog with a loaded balance; a balance label ending in " 0.00元" means
		// the amount has not arrived yet.
		TestBackend.waitFor(() -> dialog().findViewById(R.id.rb_pay_balance) != null && dialog().isShowing()
				&& !((TextView) dialog().findViewById(R.id.rb_pay_balance)).getText().toString().endsWith(" 0.00元"));
		Dialog payDialog = dialog();
		payDialog.findViewById(payRadio).performClick();
		payDialog.findViewById(R.id.tv_pay_confirm).performClick();
		// Only balance payment needs the pay password screen; the other two radios leave the send
		// screen open.
		if (payRadio == R.id.rb_pay_balance) {
			// Taken before next so the password screen's result can be handed back to the send
			// screen by hand.
			Intent request = shadowOf(add).peekNextStartedActivityForResult().intent;
			SetPayPwdActivity2 pwd = next(add, SetPayPwdActivity2.class);
			((EditText) pwd.findViewById(R.id.inputView)).setText("123456");
			TestBackend.waitFor(pwd::isFinishing);
			assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
			// Handing back OK makes the send screen finish.
			shadowOf(add).receiveResult(request, Activity.RESULT_OK, new Intent());
			assertTrue(add.isFinishing());
		}
	}

	/** Send red packets from the publish menu, paid by balance; Alipay and WeChat stay unpaid. */
	@Test
	public void sendByBalanceAlipayAndWeChat() throws Exception {
		String user = payUser("13800013001", 100);
		AddMessageActivity5 add = next(publishMenu(R.id.tv_add_message5), AddMessageActivity5.class);
		// An empty title is refused first.
		assertEquals("请输入红包标题", toastAfter(() -> add.findViewById(R.id.tv_message_add).performClick()));
		((EditText) add.findViewById(R.id.et_message_title)).setText("x");
		((EditText) add.findViewById(R.id.et_message_price)).setText("9.9");
		// 9.9 is below the 10 minimum.
		assertEquals("红包最低金额10元", toastAfter(() -> add.findViewById(R.id.tv_message_add).performClick()));
		// The refused attempts stored nothing.
		assertTrue(bags(user).isEmpty());

		// Arguments: random type, province row 0, city row 0, district row 2.
		fill(add, "朝阳邻里红包", "20", "2", 0, 0, 0, 2);
		assertEquals("随机分配|北京市北京市朝阳区", text(add.getWindow().getDecorView(), R.id.tv_message_type) + "|" + text(add.getWindow().getDecorView(), R.id.tv_message_area));
		// Balance payment takes 20 from the 100 credited.
		pay(add, R.id.rb_pay_balance);

		AddMessageActivity5 add2 = next(publishMenu(R.id.tv_add_message5), AddMessageActivity5.class);
		// Even type in province row 1, which gives 上海市 and district 310115.
		fill(add2, "浦东新区红包", "30", "3", 1, 1, 0, 2);
		assertEquals("平均分配|上海市上海市浦东新区", text(add2.getWindow().getDecorView(), R.id.tv_message_type) + "|" + text(add2.getWindow().getDecorView(), R.id.tv_message_area));
		pay(add2, R.id.rb_pay_balance);

		// 支付宝、微信：未支付，红包不生效
		AddMessageActivity5 add3 = next(publishMenu(R.id.tv_add_message5), AddMessageActivity5.class);
		fill(add3, "未付红包", "10", "1", 0, 0, 0, 1);
		pay(add3, R.id.rb_pay_ali);
		// The failure toast comes from an asynchronous path, so it is awaited.
		TestBackend.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		pay(add3, R.id.rb_pay_wx);
		// The app starts this payment screen through the application, so it is read from the
		// application's shadow and built with that intent.
		Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup();
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
		// A cancelled payment leaves the send form open.
		assertFalse(add3.isFinishing());

		List<String> stored = new ArrayList<>();
		for (JSONObject r : bags(user)) {
			stored.add(String.join(",", r.getString("t_Title"), r.getString("t_Money"), r.getString("t_Counts"), r.getString("t_Type"),
					r.getString("t_DistrictId"), r.getString("t_EndDate").equals(TOMORROW + " 00:00:00") + "", r.getString("t_Command"), r.getString("t_State")));
		}
		// Each of the two unpaid attempts stores its own row in state "0", so the same unpaid row
		// appears twice, while the paid ones are in state "1".
		assertEquals(List.of("朝阳邻里红包,20.00,2,0,110105,true,芝麻开门,1", "浦东新区红包,30.00,3,1,310115,true,芝麻开门,1",
				"未付红包,10.00,1,0,110102,true,芝麻开门,0", "未付红包,10.00,1,0,110102,true,芝麻开门,0"), stored);
		// 100 - 20 - 30 = 50; the unpaid bags cost nothing.
		assertEquals(50, UserAccountService.balance(b, user), 0.001);
		List<String> bills = new ArrayList<>();
		// Only account rows of type "7" count here, which holds only the two paid bags.
		for (JSONObject r : b.store.where("UserAccount", r -> user.equals(r.getString("t_UserGuid")) && "7".equals(r.getString("t_UserAccountType")))) {
			bills.add(r.getString("t_Remark") + " -" + r.getString("t_ReduceReward"));
		}
		assertEquals(List.of("朝阳邻里红包 -20.00", "浦东新区红包 -30.00"), bills);

		// 北京的领取列表里只有已支付的北京红包
		MyFragmentActivity list = next(publishMenu(R.id.tv_add_message6), MyFragmentActivity.class);
		GetRedPackageFragment f = fragment(list, GetRedPackageFragment.class);
		// The list is filled asynchronously.
		TestBackend.waitFor(() -> f.adapter.getCount() > 0);
		assertTrue(rows(f.adapter, f.mListView, R.id.tv_red_package_name).contains("朝阳邻里红包"));
		assertFalse(rows(f.adapter, f.mListView, R.id.tv_red_package_name).contains("未付红包"));
	}

	/**
	 * Every RedBag row owned by this user, in store order.
	 */
	private static List<JSONObject> bags(String user) {
		return b.store.where("RedBag", r -> user.equals(r.getString("t_UserGuid")));
	}

	/** A bag as the stand-in keeps it once paid ("1") or still unpaid ("0"), ending on that day. */
	private static String bag(String owner, String title, String money, int counts, String type, String district, String end, String state) {
		JSONObject r = new JSONObject();
		r.put("t_UserGuid", owner);
		r.put("t_Title", title);
		r.put("t_Money", money);
		r.put("t_Counts", String.valueOf(counts));
		r.put("t_Type", type);
		// Province and city ids come from the district's leading digits: "440106" gives "440000"
		// and "440100".
		r.put("t_ProvinceId", district.substring(0, 2) + "0000");
		r.put("t_CityId", district.substring(0, 4) + "00");
		r.put("t_DistrictId", district);
		r.put("t_EndDate", end + " 00:00:00");
		r.put("t_Command", "芝麻开门");
		r.put("t_GetMethod", "关注" + title + "公众号");
		r.put("t_BillNumber", title);
		r.put("t_State", state);
		r.put("t_PayDate", "2000-01-01 10:00:00");
		// Returns the new row's Guid so receipts can point at it.
		return b.store.add("RedBag", r).getString("Guid");
	}

	/**
	 * Records that a user took a share of a bag, as if received in the app.
	 */
	private static void taken(String bag, String user, String money) {
		JSONObject r = new JSONObject();
		r.put("t_RedBagGuid", bag);
		r.put("t_UserGuid", user);
		r.put("t_PieceMoney", money);
		b.store.add("RedBagReceive", r);
	}

	/**
	 * ISO yyyy-MM-dd form, matching the stored end date's date part.
	 */
	private static final String TOMORROW = LocalDate.now().plusDays(1).toString();

	/**
	 * The last receive dialog opened, kept so a test can use its rules button or check that it
	 * closed.
	 */
	private static Dialog getDialog;

	/** Taps 领取 on the row with this title and types the command into the red packet dialog; returns the toast. */
	private static String receive(GetRedPackageFragment f, String title, String command) {
		// The row is found by title in the adapter's current rows.
		int row = rows(f.adapter, f.mListView, R.id.tv_red_package_name).indexOf(title);
		f.adapter.getView(row, null, f.mListView).findViewById(R.id.tv_red_package_get).performClick();
		Dialog d = getDialog = dialog();
		// The dialog must be for the row that was tapped.
		assertEquals(title, text(d.getWindow().getDecorView(), R.id.tv_red_package_title));
		((EditText) d.findViewById(R.id.et_get_red_package)).setText(command);
		return toastAfter(() -> d.findViewById(R.id.tv_red_package_get).performClick());
	}

	/** Nearby red packets from the publish menu's 领取红包: list, count, district, rules, receive into the wallet (in 广州市, apart from the other tests' bags). */
	@Test
	public void receiveNearbyPackets() throws Exception {
		// Six bags, of which only three count: the 上海 one is in another city, one ended yesterday
		// and one is unpaid.
		String sender = other("13800013901");
		String tianhe = bag(sender, "天河红包", "10.00", 2, "1", "440106", TOMORROW, "1");
		String yuexiu = bag(sender, "越秀红包", "6.00", 1, "0", "440104", TOMORROW, "1");
		bag(sender, "越秀新红包", "8.00", 2, "0", "440104", TOMORROW, "1");
		bag(sender, "上海红包", "9.00", 1, "0", "310115", TOMORROW, "1");
		bag(sender, "过期红包", "9.00", 1, "0", "440106", LocalDate.now().minusDays(1).toString(), "1");
		bag(sender, "未付红包", "9.00", 1, "0", "440106", TOMORROW, "0");
		String user = TestBackend.signIn("13800013002", "pw13");
		// located in 广州市 as well, so the main screen's own city lookup, whenever it answers, agrees
		System.setProperty("stub.location.city", "广州市");
		MyApplication.local_city = "广州市";
		MyApplication.local_city_id = "440100";
		MyApplication.local_province_id = "440000";

		MyFragmentActivity list = next(publishMenu(R.id.tv_add_message6), MyFragmentActivity.class);
		GetRedPackageFragment f = fragment(list, GetRedPackageFragment.class);
		View top = f.topLayout;
		// Both the list and the header count must reach three before the rows are read.
		TestBackend.waitFor(() -> f.adapter.getCount() == 3 && text(top, R.id.tv_red_package_count).equals("相关区域的红包共有3个"));
		// The newest bag comes first, the reverse of the order added.
		assertEquals(List.of("越秀新红包", "越秀红包", "天河红包"), rows(f.adapter, f.mListView, R.id.tv_red_package_name));
		// The end date is shown with slashes instead of dashes.
		assertEquals("领取时间：截止到" + TOMORROW.replace('-', '/'), rows(f.adapter, f.mListView, R.id.tv_red_package_time).get(2));

		// 别人先领完了越秀红包
		taken(yuexiu, other("13800013902"), "6.00");
		// 越秀红包 had one share, now taken, so it is refused as used up.
		assertEquals("红包已领完", receive(f, "越秀红包", "芝麻开门"));
		// An empty command is refused before a wrong one would be.
		assertEquals("请输入口令", receive(f, "天河红包", ""));
		assertEquals("口令错误", receive(f, "天河红包", "芝麻"));
		getDialog.findViewById(R.id.iv_get_red_package_rules).performClick();
		// The rules screen shows the bag's title and how to get its command.
		Activity rules = next(list, GetRedPackageRulesActivity.class);
		assertEquals("天河红包|关注天河红包公众号", text(rules.getWindow().getDecorView(), R.id.tv_rules_name) + "|"
				+ text(rules.getWindow().getDecorView(), R.id.tv_rules_content));
		// None of the refused attempts stored a receipt.
		assertTrue(b.store.where("RedBagReceive", r -> user.equals(r.getString("t_UserGuid"))).isEmpty());

		// 平均分配：10元两份，每份5元
		assertEquals("领取红包成功", receive(f, "天河红包", "芝麻开门"));
		// A successful receive closes the command dialog and opens a result dialog.
		assertFalse(getDialog.isShowing());
		Dialog success = dialog();
		// Even shares: 10.00 in two shares is 5.00 each.
		assertEquals("天河红包|5.00元", text(success.getWindow().getDecorView(), R.id.tv_red_package_title) + "|"
				+ text(success.getWindow().getDecorView(), R.id.tv_red_package_price));
		// A bag the user has received leaves their list.
		TestBackend.waitFor(() -> f.adapter.getCount() == 2);
		assertEquals(List.of("越秀新红包", "天河红包"), rows(f.adapter, f.mListView, R.id.tv_red_package_name));
		assertEquals("您已领取过该红包", receive(f, "天河红包", "芝麻开门"));

		// 只看越秀区
		((CheckBox) top.findViewById(R.id.cb_red_package_area)).setChecked(true);
		// Checking the area box opens a popup with the city's districts.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		RadioGroup districts = (RadioGroup) pop.getContentView().findViewById(R.id.rg_pop2);
		// The district options load asynchronously; three are expected.
		TestBackend.waitFor(() -> districts.getChildCount() == 3);
		// The second option narrows the list to 越秀区.
		districts.getChildAt(1).performClick();
		TestBackend.waitFor(() -> f.adapter.getCount() == 1 && text(top, R.id.tv_red_package_count).equals("相关区域的红包共有1个"));
		assertEquals("越秀新红包", rows(f.adapter, f.mListView, R.id.tv_red_package_name).get(0));
		assertEquals("领取红包成功", receive(f, "越秀新红包", "芝麻开门"));

		// 领取的钱进了钱包
		List<JSONObject> got = b.store.where("RedBagReceive", r -> user.equals(r.getString("t_UserGuid")));
		assertEquals(2, got.size());
		assertEquals(tianhe, got.get(0).getString("t_RedBagGuid"));
		assertEquals("5.00", got.get(0).getString("t_PieceMoney"));
		// The random share is read as a number for the range check.
		double random = got.get(1).getDoubleValue("t_PieceMoney");
		// With 8.00 in two random shares each share is at least 0.01, so one can be at most 7.99.
		assertTrue(random >= 0.01 && random <= 7.99);
		// The wallet holds exactly the two shares received.
		assertEquals(5 + random, UserAccountService.balance(b, user), 0.001);
		// The result dialog's button opens the user's own red packet screen.
		dialog().findViewById(R.id.iv_see_my_red_package).performClick();
		Activity mine = next(list, UserRedPackageActivity.class);
		// The total is shown with two decimals.
		TestBackend.waitFor(() -> text(mine.getWindow().getDecorView(), R.id.tv_red_package).equals(String.format("%.2f", 5 + random)));
	}

	/** Records — from the "me" tab (sum received, 红包明细) and from 领取红包's 领取记录 (mine / taken from me). */
	@Test
	public void recordsOfSentAndReceivedPackets() throws Exception {
		String user = TestBackend.signIn("13800013003", "pw13");
		String neighbour = other("13800013903");
		// The user's own bag, of which two neighbours took 4.00 and 3.50.
		String mine = bag(user, "物业感恩红包", "12.00", 3, "0", "110105", TOMORROW, "1");
		taken(mine, neighbour, "4.00");
		taken(mine, other("13800013904"), "3.50");
		// The user received 2.50 and 1.20 from the neighbour's bags; 2.50 + 1.20 = 3.70 is the
		// total shown later.
		taken(bag(neighbour, "楼下超市红包", "5.00", 2, "1", "110105", TOMORROW, "1"), user, "2.50");
		taken(bag(neighbour, "快递站红包", "1.20", 1, "0", "110108", TOMORROW, "1"), user, "1.20");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.btn_main_tab5).performClick();
		// Runs the tab switch posted to the main looper before the fragment is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		View me = fragment(main, FifthFragment.class).getView();
		// Waits until the me tab shows a signed-in user instead of the login prompt.
		TestBackend.waitFor(() -> !"请登录".equals(text(me, R.id.tv_user_name)));
		((AdapterView<?>) me.findViewById(R.id.gv_user_tools)).performItemClick(null, 8, 8);
		// Grid item 8 opens the user's red packet screen.
		UserRedPackageActivity sum = next(main, UserRedPackageActivity.class);
		TestBackend.waitFor(() -> text(sum.getWindow().getDecorView(), R.id.tv_red_package).equals("3.70"));

		sum.findViewById(R.id.tv_red_package_details).performClick();
		MyFragmentActivity details = next(sum, MyFragmentActivity.class);
		RedPackageRecordFragment all = fragment(details, RedPackageRecordFragment.class);
		TestBackend.waitFor(() -> all.adapter.getCount() == 3);
		// Received bags show with "+", the bag the user sent with "-" and its full amount, newest
		// first.
		assertEquals(List.of("+1.20", "+2.50", "-12.00"), rows(all.adapter, all.mListView, R.id.tv_record_money));
		assertEquals(List.of("快递站红包", "楼下超市红包", "物业感恩红包"), rows(all.adapter, all.mListView, R.id.tv_record_state));
		// Each received bag row shows its sender, and the sent bag the user's own name.
		assertEquals(List.of("邻居03", "邻居03", "用户3003"), rows(all.adapter, all.mListView, R.id.tv_record_name));

		MyFragmentActivity list = next(publishMenu(R.id.tv_add_message6), MyFragmentActivity.class);
		withText(list.getWindow().getDecorView(), "领取记录").performClick();
		GetRedPackageRecordActivity records = next(list, GetRedPackageRecordActivity.class);
		GetRedPackageRecordFragment f = fragment(records, GetRedPackageRecordFragment.class);
		// The default list holds only what the user received.
		TestBackend.waitFor(() -> f.adapter.getCount() == 2);
		assertEquals(List.of("+1.20", "+2.50"), rows(f.adapter, f.mListView, R.id.tv_record_money));
		// The right tab switches to shares others took from the user's bags, newest first.
		records.findViewById(R.id.btn_er_right).performClick();
		TestBackend.waitFor(() -> f.adapter.getCount() == 2);
		assertEquals(List.of("-3.50", "-4.00"), rows(f.adapter, f.mListView, R.id.tv_record_money));
		assertEquals(List.of("邻居04", "邻居03"), rows(f.adapter, f.mListView, R.id.tv_record_name));
		assertEquals(List.of("物业感恩红包", "物业感恩红包"), rows(f.adapter, f.mListView, R.id.tv_record_state));
	}
}
