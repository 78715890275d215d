/*
 * Drives the app's order and payment screens in Robolectric against a shared in-memory backend,
 * covering single buys, group buys, the "me" tab's order lists and refunds. Static helpers seed
 * records straight into the backend's store: buyers with a pay password and balance, addresses,
 * shops with goods and standards, and orders placed through the service calls. Other helpers click
 * through the screens (goods page, order screen, pay dialog, password screen) and wait on the main
 * looper until the expected text or row count appears. Each test then checks both what the screens
 * show and the stored order, group-buy and balance records.
 */
package cn.melvirio.gouzhangmen;

import static cn.melvirio.gouzhangmen.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;
import backend.TogetherBuyService;
import backend.UserAccountService;
import backend.UserOrderService;
import backend.UserService;

import cn.melvirio.gouzhangmen.bean.TuanMessageList;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
import cn.melvirio.gouzhangmen.net.AESUtils;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.ui.MainActivity;
import cn.melvirio.gouzhangmen.ui.MyFragmentActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.AddOrderActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.AddOrderEvaluateActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.OrderDetailsActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.OrderDetailsPingActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.OrderDetailsTuanActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.OrderListActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.OrderListPingActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.SetPayPwdActivity2;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.MyAddressListFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.OrderListFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.OrderListPingFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.RefundOrderListFragment;
import cn.melvirio.gouzhangmen.ui.fourth.activity.TuanGoodsDetailsActivity;
import cn.melvirio.gouzhangmen.utils.MD5Utils;
import cn.melvirio.gouzhangmen.wxapi.WXPayEntryActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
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

/** Ordering and paying (single buy, group buy), my orders. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	/**
	 * Backend shared by every test in the class, set once before any test runs; helpers add
	 * records to its store directly and read balances from it, bypassing the screens.
	 */
	private static Backend b;

	/**
	 * Runs once for the class, so all tests work on the backend instance TestBackend.get()
	 * returns.
	 */
	@BeforeClass
	public static void backend() {
		b = TestBackend.get();
	}

	@Rule
	public final TestRule app = TestBackend.app();

	// ---- helpers

	/** A user with a pay password (stored as EditPayPwd stores it) and a balance (a 后台充值 bill). */
	private static JSONObject buyer(String phone, double balance) throws Exception {
		// The display name uses the last four digits of the eleven-digit phone, e.g.
		// "13800015001".substring(7) is "5001", giving "用户5001"; every user is created with login
		// password "pw", which TestBackend.signIn uses.
		JSONObject u = new UserService(b).newUser(phone, "pw", "用户" + phone.substring(7), "");
		// Only "123456" matches this digest, so password() with "123456" pays and any other digits
		// (the tests use "654321") are refused with "支付密码错误".
		u.put("t_UserPayPwd", MD5Utils.GetMD5Code("123456"));
		// The opening balance is what every later balance assertion subtracts from, e.g. 100 minus
		// a 68.00 order leaves 32.
		UserAccountService.move(b, u.getString("Guid"), balance, 0, 1, "", "后台充值");
		return u;
	}

	private static JSONObject address(String user, String man, String street) {
		JSONObject a = new JSONObject();
		a.put("t_UserGuid", user);
		a.put("t_LinkMan", man);
		a.put("t_LinkPhone", "13900000000");
		a.put("t_ProvinceId", "");
		a.put("t_CityId", "");
		a.put("t_DistrictId", "");
		a.put("t_Street", street);
		a.put("t_Default", "0");
		// Each address starts as non-default; store.add returns the stored record, and placed()
		// and the tests later look it up by user to get its Guid.
		return b.store.add("UserAddress", a);
	}

	/** An open shop with one goods on shelf and its standards, as ShopService/GoodsService store them. */
	private static JSONObject goods(String sellerPhone, String name, String price, String groupPrice, int groupCounts,
			String sendMethod, String freight, String... standards) throws Exception {
		// Each call creates a new seller, so every test passes its own seller phone; the seller's
		// balance receives the buyers' payments, as the 68.0 and 130.0 assertions show.
		JSONObject seller = new UserService(b).newUser(sellerPhone, "pw", "卖家" + sellerPhone.substring(7), "");
		JSONObject s = new JSONObject();
		s.put("t_UserGuid", seller.getString("Guid"));
		s.put("t_Name", name + "小店");
		s.put("t_LogoPic", "");
		s.put("t_Mobile", sellerPhone);
		s.put("t_LinkMan", "店主");
		s.put("t_LinkPhone", sellerPhone);
		s.put("t_ProvinceId", "");
		s.put("t_CityId", "");
		s.put("t_DistrictId", "");
		s.put("t_Street", "");
		s.put("t_Content", "");
		s.put("t_Audit", "1");
		// The code reads s's Guid right after this add without setting it, so it relies on the
		// store assigning the Guid on the object passed in; the goods below link to the shop
		// through it.
		b.store.add("Shop", s);
		seller.put("t_IsOpenShop", "2");
		seller.put("shopGuid", s.getString("Guid"));
		JSONObject g = new JSONObject();
		g.put("t_ShopGuid", s.getString("Guid"));
		g.put("t_UserGuid", seller.getString("Guid"));
		g.put("t_OnOff", "1");
		g.put("t_ShopRecommend", "0");
		g.put("t_Name", name);
		g.put("t_GoodPic", "");
		g.put("pics", new JSONArray());
		g.put("detailpic", new JSONArray());
		g.put("t_StyleId", "");
		g.put("t_Describe", "");
		// The number of shares that complete a group; openAGroupAndJoinIt uses 3, so after an
		// opener takes 2 the goods page shows one share missing.
		g.put("t_GroupCounts", String.valueOf(groupCounts));
		g.put("t_Price", price);
		g.put("t_GroupPrice", groupPrice);
		g.put("t_SendMethod", sendMethod);
		g.put("t_Freight", freight);
		b.store.add("Goods", g);
		// One GoodStandard record per argument in argument order; buy() picks a chip by index, and
		// the first test expects index 1 to be "蓝色" when given "红色", "蓝色".
		for (String st : standards) {
			JSONObject r = new JSONObject();
			r.put("t_GoodGuid", g.getString("Guid"));
			r.put("t_Standard", st);
			b.store.add("GoodStandard", r);
		}
		return g;
	}

	private static List<JSONObject> orders(String user) {
		// Tests index this list by the order orders were stored, e.g. get(1) is the second order a
		// user placed.
		return b.store.where("UserOrder", o -> user.equals(o.getString("t_UserGuid")));
	}

	/** The goods page, loaded; picks the standard at this index and count, then single buy (0) or open a group (1). */
	private static AddOrderActivity buy(String goodsGuid, int type, int standard, int count) {
		TuanGoodsDetailsActivity page = Robolectric.buildActivity(TuanGoodsDetailsActivity.class,
				new Intent().putExtra("guid", goodsGuid)).setup().get();
		// The count line ending in "份成团" is the sign the goods page has loaded; clicking before
		// that would act on an empty page.
		TestBackend.waitFor(() -> text(page, R.id.tv_goods_count).endsWith("份成团"));
		// goods_price_old is the single-buy button and goods_price opens a group; either opens the
		// standard picker dialog.
		page.findViewById(type == 0 ? R.id.goods_price_old : R.id.goods_price).performClick();
		Dialog d = shownDialog(R.id.mTagFlowLayout);
		((ViewGroup) d.findViewById(R.id.mTagFlowLayout)).getChildAt(standard).performClick();
		// The count starts at one, so this clicks the plus button count − 1 times: count 2 gives
		// one click and the order screen shows "x2".
		for (int i = 1; i < count; i++) {
			d.findViewById(R.id.iv_goods_style_jia).performClick();
		}
		d.findViewById(R.id.tv_goods_style_confirm).performClick();
		AddOrderActivity order = next(page, AddOrderActivity.class);
		// The contact block turns visible once the order screen has loaded its default address;
		// callers assert on it right away.
		TestBackend.waitFor(() -> order.findViewById(R.id.ll_order_contact).getVisibility() == View.VISIBLE);
		return order;
	}

	/** Taps this pay button and picks a pay type in the app's pay dialog (1 WeChat, 2 Alipay, 3 balance). */
	private static void pay(View button, int payType) {
		// Clears Robolectric's record of earlier dialogs so the pay dialog found next is this
		// click's dialog, not one left from a previous payment.
		ShadowDialog.reset();
		button.performClick();
		Dialog pay = shownDialog(R.id.tv_pay_confirm);
		// payType 1 picks WeChat, 2 Alipay, anything else the balance.
		pay.findViewById(payType == 1 ? R.id.rb_pay_wx : payType == 2 ? R.id.rb_pay_ali : R.id.rb_pay_balance).performClick();
		// the dialog shows the balance from the stand-in's ledger
		String balance = "可用余额 " + Store.money(UserAccountService.balance(b, API.getUserId())) + "元";
		// Confirming before the balance has loaded could act on a stale dialog, so this waits
		// until the balance line ends with the current ledger amount, e.g. "可用余额 100.00元" for the
		// first test's buyer.
		TestBackend.waitFor(() -> ((TextView) pay.findViewById(R.id.rb_pay_balance)).getText().toString().endsWith(balance));
		pay.findViewById(R.id.tv_pay_confirm).performClick();
	}

	/** The pay password screen the order screen opened; enters the password. */
	private static SetPayPwdActivity2 password(Activity order, String digits) {
		// The order screen starts the password screen only after the pay dialog's request returns,
		// so this waits until a started activity is pending.
		TestBackend.waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
		SetPayPwdActivity2 pwd = next(order, SetPayPwdActivity2.class);
		((EditText) pwd.findViewById(R.id.mGridPasswordView).findViewById(R.id.inputView)).setText(digits);
		return pwd;
	}

	/** The goods page's open group (one share missing): its "去参团" leads to the group's page. */
	private static OrderDetailsPingActivity openGroup(String goodsGuid) {
		TuanGoodsDetailsActivity page = Robolectric.buildActivity(TuanGoodsDetailsActivity.class,
				new Intent().putExtra("guid", goodsGuid)).setup().get();
		ListView groups = (ListView) page.findViewById(R.id.lv_goods_tuan);
		// Waits for both the group list and the loaded goods so that row 0 exists before its view
		// is built.
		TestBackend.waitFor(() -> groups.getVisibility() == View.VISIBLE && text(page, R.id.tv_goods_count).endsWith("份成团"));
		View r = groups.getAdapter().getView(0, null, groups);
		// The first open group must be short exactly one share; openAGroupAndJoinIt reaches this
		// after A has taken 2 of 3 shares.
		assertEquals("还差1份，剩余", text(r, R.id.tv_tuan_count));
		r.findViewById(R.id.tv_tuan_go).performClick();
		OrderDetailsPingActivity ping = next(page, OrderDetailsPingActivity.class);
		// Waits on the goods name from openAGroupAndJoinIt, the only test that calls this helper.
		TestBackend.waitFor(() -> text(ping, R.id.tv_ping_name).equals("拼团锅"));
		return ping;
	}

	/** An order placed with the stand-in (by courier); paid from the balance and shipped when asked. */
	private static JSONObject placed(String user, String goods, int count, boolean paid, String courierNo) throws Exception {
		// Uses the user's first stored address, so the user needs at least one address before this
		// is called.
		String address = b.store.first("UserAddress", a -> user.equals(a.getString("t_UserGuid"))).getString("Guid");
		// ordertype "0" places a plain single-buy order by courier; the service answers with an
		// array whose first object carries orderNO, orderGuid and sumOrderMoney.
		JSONObject r = ((JSONArray) call(new UserOrderService(b), "AddOrder", "userGuid", user, "addressGuid", address, "sendmethod", "快递",
				"associateguid", goods, "goodstandard", "", "goodcount", String.valueOf(count), "ordertype", "0", "remark", "")).getJSONObject(0);
		if (paid) {
			// The key is static and must be set before encode(); the amount and remark go
			// AES-encoded and the order number is the account number, so the amount charged is
			// exactly the order's total.
			AESUtils.key = AESUtils.default_key;
			call(new UserAccountService(b), "ReduceAccount", "userGuid", user, "accountNo", r.getString("orderNO"), "type", "5",
					"reduceReward", AESUtils.encode(r.getString("sumOrderMoney")), "remark", AESUtils.encode(""));
		}
		// Shipping is recorded only for orders given a courier number, e.g. courier "顺丰" with
		// "SF001", which the details page later shows as "顺丰    SF001".
		if (courierNo != null) {
			call(new UserOrderService(b), "EditSendState", "orderGuid", r.getString("orderGuid"), "Courier", "顺丰", "CourierNO", courierNo);
		}
		// Returns the stored record rather than the service answer; the tests read its t_State
		// again after screen actions and see the app's changes, so they rely on the store handing
		// back the same live record.
		return b.store.find("UserOrder", r.getString("orderGuid"));
	}

	/** The order list a "me" tab shortcut opens, on the page it shows, once it holds this many rows. */
	private static OrderListFragment orderList(View me, int shortcut, int rows) {
		me.findViewById(shortcut).performClick();
		// The order list activity is started from the "me" view's own context, then page() waits
		// for the pager's visible list to reach the row count.
		return page(next(me.getContext(), OrderListActivity.class), OrderListFragment.class, rows);
	}

	/** The list page of this type the pager shows, once it holds this many rows. */
	@SuppressWarnings("unchecked")
	private static <F extends RefreshListViewFragment<?>> F page(FragmentActivity a, Class<F> type, int rows) {
		// A one-slot array lets the lambda below record the match, since a lambda can only capture
		// effectively final locals.
		Object[] page = new Object[1];
		TestBackend.waitFor(() -> {
			for (Fragment f : a.getSupportFragmentManager().getFragments()) {
				// Only the page the pager has made visible counts, and only once its adapter holds
				// exactly rows items; if several fragments match, the last one in the manager's
				// list wins.
				if (type.isInstance(f) && f.getUserVisibleHint() && ((F) f).adapter.getCount() == rows) {
					page[0] = f;
				}
			}
			return page[0] != null;
		});
		return (F) page[0];
	}

	/** The row of the list whose goods count reads this. */
	private static View rowOf(OrderListFragment list, String count) {
		// A linear scan building each row's view; the first row whose goods count text matches,
		// such as "x2", is returned.
		for (int i = 0; i < list.adapter.getCount(); i++) {
			View r = row(list.adapter, list.mListView, i);
			if (text(r, R.id.tv_order_goods_count).equals(count)) {
				return r;
			}
		}
		// Failing with an AssertionError fails the calling test when no row matches.
		throw new AssertionError("no row " + count);
	}

	// ---- order and pay

	@Test
	public void singleBuyPaidByBalanceOrLeftUnpaidByAlipay() throws Exception {
		// Single price 30.00, freight 8.00 by courier, two standards; the group price and share
		// count are not used by this test.
		JSONObject g = goods("13800015901", "保温杯", "30.00", "20.00", 2, "快递,自提", "8.00", "红色", "蓝色");
		String user = buyer("13800015001", 100).getString("Guid");
		address(user, "张三", "幸福路1号");
		address(user, "李四", "和平街2号");
		TestBackend.signIn("13800015001", "pw");

		// two blue cups sent by courier to an address picked from the list, paid from the balance
		AddOrderActivity order = buy(g.getString("Guid"), 0, 1, 2);
		assertEquals("收货人：张三", text(order, R.id.tv_order_contact_name));
		assertEquals("x2", text(order, R.id.tv_order_goods_count));
		// no delivery chosen yet: refused, nothing stored
		order.findViewById(R.id.tv_add_order).performClick();
		// Placing an order with no delivery method chosen shows a toast and stores no order.
		assertEquals("请选择配送方式", ShadowToast.getTextOfLatestToast());
		assertEquals(0, orders(user).size());
		order.findViewById(R.id.tv_order_courier).performClick();
		Dialog courier = shownDialog(R.id.cb_courier_type1);
		courier.findViewById(R.id.cb_courier_type1).performClick();
		courier.findViewById(R.id.tv_dialog_confirm).performClick();
		// Two cups at 30.00 plus 8.00 freight by courier give 2 × 30 + 8 = 68.00 on the pay
		// button.
		assertEquals("支付 ¥ 68.00", text(order, R.id.tv_add_order));

		order.findViewById(R.id.ll_order_contact).performClick();
		MyFragmentActivity list = next(order, MyFragmentActivity.class);
		// The address list opened from the order screen holds both seeded addresses before rows
		// are used.
		MyAddressListFragment addresses = fragment(list, MyAddressListFragment.class);
		TestBackend.waitFor(() -> addresses.adapter.getCount() == 2);
		// the address shown is deleted in the list: the bus tells the order screen, which shows the other one
		row(addresses.adapter, addresses.mListView, 0).findViewById(R.id.tv_address_delete).performClick();
		confirmHint();
		TestBackend.waitFor(() -> text(order, R.id.tv_order_contact_name).equals("收货人：李四") && addresses.adapter.getCount() == 1);
		address(user, "周八", "和平街8号");
		// The new address was added to the store behind the list, so it only appears after a
		// refresh.
		addresses.onRefresh();
		TestBackend.waitFor(() -> addresses.adapter.getCount() == 2);
		// The position passed follows ListView's counting, and the test expects it to pick "周八",
		// as the assertion below checks after returning.
		addresses.mListView.performItemClick(null, 2, 0);
		// Hands the list's result back to the order screen, which then shows the picked address.
		back(order, list.getIntent(), list);
		assertEquals("收货人：周八", text(order, R.id.tv_order_contact_name));
		((EditText) order.findViewById(R.id.et_order_remark)).setText("下午送");

		// Pays with the balance (type 3); the order is stored before payment, which is why its
		// state can be checked after the wrong password below.
		pay(order.findViewById(R.id.tv_add_order), 3);
		SetPayPwdActivity2 pwd = password(order, "654321");
		TestBackend.waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject o = orders(user).get(0);
		// A refused password leaves the stored order unpaid in state "0".
		assertEquals("0", o.getString("t_State"));
		((EditText) pwd.findViewById(R.id.mGridPasswordView).findViewById(R.id.inputView)).setText("123456");
		// The password screen finishing is the sign the payment went through; the same record o
		// now shows state "1".
		TestBackend.waitFor(pwd::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", o.getString("t_State"));
		assertEquals("68.00", o.getString("t_PayMoney"));
		assertEquals("周八", o.getString("t_LinkMan"));
		assertEquals("下午送", o.getString("t_Remark"));
		assertEquals("蓝色", o.getJSONArray("OrderGoods").getJSONObject(0).getString("standard"));
		// The buyer's 100 less 68 leaves 32, and the seller's balance rises from zero to 68.
		assertEquals(32.0, UserAccountService.balance(b, user), 0.001);
		assertEquals(68.0, UserAccountService.balance(b, g.getString("t_UserGuid")), 0.001);
		back(order, pwd.getIntent(), pwd);
		// Returning from a successful payment closes the order screen.
		assertTrue(order.isFinishing());

		// a red cup picked up in person: Alipay answers unpaid, the order waits for payment
		AddOrderActivity order2 = buy(g.getString("Guid"), 0, 0, 1);
		order2.findViewById(R.id.tv_order_courier).performClick();
		Dialog courier2 = shownDialog(R.id.cb_courier_type2);
		courier2.findViewById(R.id.cb_courier_type2).performClick();
		courier2.findViewById(R.id.tv_dialog_confirm).performClick();
		// Picking up in person (cb_courier_type2) drops the freight, so one cup costs just 30.00.
		assertEquals("支付 ¥ 30.00", text(order2, R.id.tv_add_order));
		pay(order2.findViewById(R.id.tv_add_order), 2);
		// The Alipay path ends in "支付失败" here; the order stays stored in state "0" with no money
		// moved.
		TestBackend.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject o2 = orders(user).get(1);
		assertEquals("0", o2.getString("t_State"));
		assertEquals("30.00", o2.getString("t_PayMoney"));
		assertEquals("自提", o2.getString("t_SendMethod"));

		assertEquals(2, orders(user).size());
		// Both orders are stored, but the balance is still 32 because the second one was never
		// paid.
		assertEquals(32.0, UserAccountService.balance(b, user), 0.001);
	}

	@Test
	public void openAGroupAndJoinIt() throws Exception {
		// Group price 40.00 for a group of 3 shares, freight 5.00 by courier, one standard.
		JSONObject g = goods("13800015902", "拼团锅", "50.00", "40.00", 3, "快递", "5.00", "大号");
		String seller = g.getString("t_UserGuid");
		String a = buyer("13800015002", 200).getString("Guid");
		address(a, "王五", "团结路3号");
		String c = buyer("13800015003", 100).getString("Guid");
		address(c, "赵六", "团结路4号");

		// A opens a group for 2 of its 3 shares at the group price, paid from the balance
		TestBackend.signIn("13800015002", "pw");
		AddOrderActivity open = buy(g.getString("Guid"), 1, 0, 2);
		// Two shares at the group price plus freight: 2 × 40 + 5 = 85.00.
		assertEquals("支付 ¥ 85.00", text(open, R.id.tv_add_order));
		pay(open.findViewById(R.id.tv_add_order), 3);
		SetPayPwdActivity2 pwd = password(open, "123456");
		TestBackend.waitFor(pwd::isFinishing);
		JSONObject oa = orders(a).get(0);
		// While the group is short, the opener's paid order sits in state "9" with order type "1";
		// the group-buy record for the opener has state "1".
		assertEquals("9", oa.getString("t_State"));
		assertEquals("1", oa.getString("t_OrderType"));
		JSONObject leader = b.store.first("UserGroupBuy", r -> a.equals(r.getString("t_UserGuid")));
		assertEquals("1", leader.getString("t_State"));
		// 200 less 85 leaves 115.
		assertEquals(115.0, UserAccountService.balance(b, a), 0.001);

		// A's group buys from the "me" tab: one open, its order page and its group page with the countdown
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView tools = (GridView) meTab(main).getView().findViewById(R.id.gv_user_tools);
		// Item 1 of the "me" tab's tool grid opens the group-buy order list.
		tools.performItemClick(null, 1, 0);
		OrderListPingActivity mine = next(main, OrderListPingActivity.class);
		OrderListPingFragment all = page(mine, OrderListPingFragment.class, 1);
		// shown again as the system recreates it (a rotation, say): the same list
		OrderListPingFragment shownAgain = page(recreated(mine), OrderListPingFragment.class, 1);
		assertEquals("拼团中", text(row(shownAgain.adapter, shownAgain.mListView, 0), R.id.tv_order_status));
		View r = row(all.adapter, all.mListView, 0);
		assertEquals("拼团中", text(r, R.id.tv_order_status));
		assertEquals("还差1人", text(r, R.id.tv_order_else));
		r.performClick();
		OrderDetailsTuanActivity details = next(mine, OrderDetailsTuanActivity.class);
		// Waiting on both the missing count and the order number ensures the details shown belong
		// to A's order.
		TestBackend.waitFor(() -> text(details, R.id.tv_order_count2).equals("还差1人") && text(details, R.id.tv_order_no).equals(oa.getString("t_OrderNo")));
		assertEquals("拼团中", text(details, R.id.tv_order_status));
		assertEquals("收货人：王五", text(details, R.id.tv_order_contact_name));
		r.findViewById(R.id.tv_order_ping).performClick();
		OrderDetailsPingActivity group = next(mine, OrderDetailsPingActivity.class);
		TestBackend.waitFor(() -> text(group, R.id.tv_ping_count).equals("3人拼单  已拼2件"));
		// Just after opening, the one-day countdown's hour field reads 23.
		assertEquals("23", text(group.findViewById(R.id.tv_ping_time), R.id.tv_hours));
		// Viewed from its own order list, the group page hides the join button for the opener.
		assertEquals(View.GONE, group.findViewById(R.id.tv_ping_join).getVisibility());

		// the goods page shown again as the system recreates it (a rotation, say) loads the same goods,
		// and the group list the old page dropped stops counting down
		ActivityController<TuanGoodsDetailsActivity> shown = Robolectric.buildActivity(TuanGoodsDetailsActivity.class,
				new Intent().putExtra("guid", g.getString("Guid"))).setup();
		ListView groups = (ListView) shown.get().findViewById(R.id.lv_goods_tuan);
		TestBackend.waitFor(() -> groups.getVisibility() == View.VISIBLE);
		TuanMessageList dropped = (TuanMessageList) groups.getAdapter().getItem(0);
		// Keeps the countdown value of an item from the page about to be recreated.
		String left = dropped.baiscdate;
		shown.recreate();
		TestBackend.waitFor(() -> text(shown.get(), R.id.tv_goods_name).equals("拼团锅"));
		// Advancing the main looper three seconds gives a live countdown time to tick; the
		// unchanged value below shows the dropped list no longer updates it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(left, dropped.baiscdate);

		// the goods deleted while its group is open: the page has no details, and "去参团" does nothing
		b.store.remove("Goods", g.getString("Guid"));
		TuanGoodsDetailsActivity gone = Robolectric.buildActivity(TuanGoodsDetailsActivity.class,
				new Intent().putExtra("guid", g.getString("Guid"))).setup().get();
		ListView goneGroups = (ListView) gone.findViewById(R.id.lv_goods_tuan);
		TestBackend.waitFor(() -> goneGroups.getVisibility() == View.VISIBLE);
		goneGroups.getAdapter().getView(0, null, goneGroups).findViewById(R.id.tv_tuan_go).performClick();
		// Tapping "去参团" on a group whose goods are gone starts no screen.
		assertNull(shadowOf(gone).getNextStartedActivity());
		b.store.add("Goods", g);

		// A cannot join the group it leads: refused, nothing stored
		OrderDetailsPingActivity own = openGroup(g.getString("Guid"));
		own.findViewById(R.id.tv_ping_join).performClick();
		AddOrderActivity again = next(own, AddOrderActivity.class);
		TestBackend.waitFor(() -> again.findViewById(R.id.ll_order_contact).getVisibility() == View.VISIBLE);
		again.findViewById(R.id.tv_add_order).performClick();
		// The opener tapping join reaches the order screen, but placing the order is refused with
		// "您已参与该拼单" and no second order is stored.
		TestBackend.waitFor(() -> "您已参与该拼单".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, orders(a).size());

		// C joins for the last share: the group is complete, both orders wait to be shipped
		TestBackend.signIn("13800015003", "pw");
		OrderDetailsPingActivity join = openGroup(g.getString("Guid"));
		// The group shows 3 shares in total, 2 taken and 1 left, before C joins.
		assertEquals("3人拼单  已拼2件", text(join, R.id.tv_ping_count));
		assertEquals("1", text(join, R.id.tv_ping_left));
		join.findViewById(R.id.tv_ping_join).performClick();
		AddOrderActivity joined = next(join, AddOrderActivity.class);
		TestBackend.waitFor(() -> joined.findViewById(R.id.ll_order_contact).getVisibility() == View.VISIBLE);
		// The last share: 40 + 5 freight = 45.00.
		assertEquals("支付 ¥ 45.00", text(joined, R.id.tv_add_order));
		pay(joined.findViewById(R.id.tv_add_order), 3);
		SetPayPwdActivity2 pwd2 = password(joined, "123456");
		TestBackend.waitFor(pwd2::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		JSONObject oc = orders(c).get(0);
		assertEquals("1", oc.getString("t_State"));
		// Completing the group moves both orders to state "1", read from A's live record.
		assertEquals("1", oa.getString("t_State"));
		// Both members' group-buy records share the leader's buy number and move to state "2".
		assertEquals(2, b.store.where("UserGroupBuy", m -> "2".equals(m.getString("t_State")) && leader.getString("t_BuyNO").equals(m.getString("t_BuyNO"))).size());
		assertEquals(55.0, UserAccountService.balance(b, c), 0.001);
		// C's 100 less 45 leaves 55; the seller holds 85 + 45 = 130.
		assertEquals(130.0, UserAccountService.balance(b, seller), 0.001);

		MainActivity main2 = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) meTab(main2).getView().findViewById(R.id.gv_user_tools)).performItemClick(null, 1, 0);
		OrderListPingActivity mine2 = next(main2, OrderListPingActivity.class);
		OrderListPingFragment all2 = page(mine2, OrderListPingFragment.class, 1);
		// A new main screen's group-buy list now shows A's group as succeeded.
		assertEquals("拼团成功", text(row(all2.adapter, all2.mListView, 0), R.id.tv_order_status));
	}

	// ---- my orders

	@Test
	public void myOrdersCancelConfirmEvaluateDeleteAndRefunds() throws Exception {
		// Price 12.00 with 3.00 courier freight per order, so the seeded orders cost 15, 27, 39
		// and 51 for counts 1 to 4.
		JSONObject g = goods("13800015903", "收纳盒", "12.00", "10.00", 2, "快递", "3.00");
		String user = buyer("13800015004", 60).getString("Guid");
		address(user, "孙七", "光明路5号");
		// Paying the two shipped orders takes 15 + 27 = 42 from the buyer's 60, leaving 18.
		JSONObject shipped1 = placed(user, g.getString("Guid"), 1, true, "SF001");
		JSONObject shipped2 = placed(user, g.getString("Guid"), 2, true, "SF002");
		JSONObject unpaid1 = placed(user, g.getString("Guid"), 3, false, null);
		JSONObject unpaid2 = placed(user, g.getString("Guid"), 4, false, null);
		TestBackend.signIn("13800015004", "pw");
		// The "me" tab's view holds the order shortcuts that orderList() and refunds() click.
		View me = meTab(Robolectric.buildActivity(MainActivity.class).setup().get()).getView();

		// waiting for payment: cancel one; WeChat leaves the other unpaid
		OrderListFragment unpaid = orderList(me, R.id.tv_user_order1, 2);
		View r = rowOf(unpaid, "x4");
		assertEquals("待付款", text(r, R.id.tv_order_status));
		r.findViewById(R.id.tv_order_cancel).performClick();
		confirmHint();
		TestBackend.waitFor(() -> unpaid.adapter.getCount() == 1);
		assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
		// Cancelling stores state "5" on the order with count 4.
		assertEquals("5", unpaid2.getString("t_State"));
		r = row(unpaid.adapter, unpaid.mListView, 0);
		assertEquals("立即付款", text(r, R.id.tv_order_btn));
		pay(r.findViewById(R.id.tv_order_btn), 1);
		// The WeChat path starts the pay result screen, which closes itself and reports the
		// payment as cancelled.
		WXPayEntryActivity wx = next(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class);
		assertTrue(wx.isFinishing());
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
		// the balance left (18.00) does not cover it
		pay(r.findViewById(R.id.tv_order_btn), 3);
		// The remaining order costs 3 × 12 + 3 = 39, more than the 18 left, so paying by balance
		// is refused and the order stays in state "0".
		assertEquals("可用余额不足", ShadowToast.getTextOfLatestToast());
		assertEquals("0", unpaid1.getString("t_State"));

		// shipped: confirm receipt of one on its details page, of the other in the list
		OrderListFragment sent = orderList(me, R.id.tv_user_order3, 2);
		// shown again as the system recreates it (a rotation, say): the same page of the same list
		rowOf(page(recreated((OrderListActivity) sent.getActivity()), OrderListFragment.class, 2), "x2");
		rowOf(sent, "x1").performClick();
		OrderDetailsActivity details = next(sent.getActivity(), OrderDetailsActivity.class);
		TestBackend.waitFor(() -> text(details, R.id.tv_order_no).equals(shipped1.getString("t_OrderNo")));
		assertEquals("待收货", text(details, R.id.tv_order_status));
		assertEquals("顺丰    SF001", text(details, R.id.tv_order_courier));
		// The details page shows the single-count order's total, 12 + 3 = 15.00.
		assertEquals("¥ 15.00", text(details, R.id.tv_order_price_pay));
		details.findViewById(R.id.tv_order_button).performClick();
		confirmHint();
		TestBackend.waitFor(details::isFinishing);
		// Confirming receipt moves an order to state "3", where it leaves the shipped list.
		assertEquals("3", shipped1.getString("t_State"));
		r = rowOf(sent, "x2");
		assertEquals("确认收货", text(r, R.id.tv_order_btn));
		r.findViewById(R.id.tv_order_btn).performClick();
		confirmHint();
		// After both receipts the shipped list is empty.
		TestBackend.waitFor(() -> "3".equals(shipped2.getString("t_State")) && sent.adapter.getCount() == 0);

		// to evaluate: an empty text is refused; 4 stars for one, the default 5 for the other
		OrderListFragment toRate = orderList(me, R.id.tv_user_order4, 2);
		// Both received orders are rated in turn; after each one the list shrinks, from 2 rows to
		// 1 to 0.
		for (String count : new String[] {"x1", "x2"}) {
			rowOf(toRate, count).findViewById(R.id.tv_order_btn).performClick();
			AddOrderEvaluateActivity rate = next(toRate.getActivity(), AddOrderEvaluateActivity.class);
			if (count.equals("x1")) {
				// Publishing with no text shows a hint toast and stores no rating.
				clickText(rate, "发布");
				assertEquals("说说你的使用心得", ShadowToast.getTextOfLatestToast());
				assertEquals(0, b.store.where("UserStar", s -> user.equals(s.getString("t_UserGuid"))).size());
				// Only the first order gets four stars; the second keeps the default five.
				rate.findViewById(R.id.iv_star4).performClick();
			}
			((EditText) rate.findViewById(R.id.et_order_evaluate)).setText(count.equals("x1") ? "很好用" : "还行");
			clickText(rate, "发布");
			TestBackend.waitFor(rate::isFinishing);
			assertEquals("评价订单成功", ShadowToast.getTextOfLatestToast());
			back(toRate.getActivity(), rate.getIntent(), rate);
			// A copy of the expected count, so the lambda below captures an effectively final
			// value.
			int left = count.equals("x1") ? 1 : 0;
			TestBackend.waitFor(() -> toRate.adapter.getCount() == left);
		}
		// Rating moves both orders to state "4".
		assertEquals("4", shipped2.getString("t_State"));
		assertEquals("4", shipped1.getString("t_State"));
		List<JSONObject> stars = b.store.where("UserStar", s -> user.equals(s.getString("t_UserGuid")));
		// The ratings are read in the order they were stored, first the "x1" order's then the "x2"
		// order's.
		assertEquals("4|很好用|5|还行", stars.get(0).getString("t_Star") + "|" + stars.get(0).getString("t_Contents") + "|"
				+ stars.get(1).getString("t_Star") + "|" + stars.get(1).getString("t_Contents"));

		// all orders: the completed ones can be deleted
		OrderListFragment all = orderList(me, R.id.tv_user_order, 3);
		r = rowOf(all, "x2");
		assertEquals("已完成", text(r, R.id.tv_order_status));
		// A completed order offers deletion where an unpaid one offers cancelling, on the same
		// button.
		assertEquals("删除订单", text(r, R.id.tv_order_cancel));
		assertEquals("取消订单", text(rowOf(all, "x3"), R.id.tv_order_cancel));
		r.findViewById(R.id.tv_order_cancel).performClick();
		confirmHint();
		TestBackend.waitFor(() -> all.adapter.getCount() == 2);
		assertEquals("删除订单成功", ShadowToast.getTextOfLatestToast());
		// Deleting sets t_DelState to "1" on that order only; the other completed order keeps "0".
		assertEquals("1", shipped2.getString("t_DelState"));
		assertEquals("0", shipped1.getString("t_DelState"));

		// no group buy or together-buy of this user failed: no refunds
		assertEquals(0, refunds(me, 0).adapter.getCount());
	}

	/** A group buy still short after a day and a together-buy still short at its end fail: both are refunded and listed in 退款订单. */
	@Test
	public void aFailedGroupBuyAndTogetherBuyAreRefunded() throws Exception {
		// Group price 6.00 for 4 shares, picked up in person with no freight, so the one-share
		// group never completes.
		JSONObject g = goods("13800015904", "拼团碗", "9.00", "6.00", 4, "自提", "0.00", "小号");
		String user = buyer("13800015005", 50).getString("Guid");
		address(user, "吴九", "团结路9号");
		// Opens the group through the service directly; the answer's first object carries the
		// order number and order Guid.
		JSONObject r = ((JSONArray) call(new UserOrderService(b), "OpenGroupBuy", "userGuid", user, "addressGuid",
				b.store.first("UserAddress", a -> user.equals(a.getString("t_UserGuid"))).getString("Guid"), "sendmethod", "自提",
				"associateguid", g.getString("Guid"), "goodstandard", "", "goodcount", "1", "remark", "")).getJSONObject(0);
		AESUtils.key = AESUtils.default_key;
		// Pays the single share's 6.00 from the balance, AES-encoded with the default key set just
		// above.
		call(new UserAccountService(b), "ReduceAccount", "userGuid", user, "accountNo", r.getString("orderNO"), "type", "5",
				"reduceReward", AESUtils.encode("6.00"), "remark", AESUtils.encode(""));
		// a together-buy of 5 shares, 2 of them paid for, past its end date
		String starter = new UserService(b).newUser("13800015906", "pw", "卖家5906", "").getString("Guid");
		// A together-buy at 20 per share, needing 5 shares, lasting one day.
		call(new TogetherBuyService(b), "AddTogetherBuy", "userGuid", starter, "title", "合买大米", "describe", "", "price", "20",
				"address", "", "lng", "", "lat", "", "communityGuids", "", "pics", "", "togetherDays", "1", "togetherCounts", "5",
				"sendMehod", "自提", "freight", "0", "linkPhone", "13800015906");
		JSONObject together = b.store.first("TogetherBuy", t -> starter.equals(t.getString("t_UserGuid")));
		// ordertype "2" ties this order to the together-buy; two shares are ordered.
		JSONObject o = ((JSONArray) call(new UserOrderService(b), "AddOrder", "userGuid", user, "addressGuid", b.store.first("UserAddress",
				a -> user.equals(a.getString("t_UserGuid"))).getString("Guid"), "sendmethod", "自提", "associateguid",
				together.getString("Guid"), "goodstandard", "", "goodcount", "2", "ordertype", "2", "remark", "")).getJSONObject(0);
		// Two shares at 20 cost 40.00, paid from the balance.
		call(new UserAccountService(b), "ReduceAccount", "userGuid", user, "accountNo", o.getString("orderNO"), "type", "5",
				"reduceReward", AESUtils.encode("40.00"), "remark", AESUtils.encode(""));
		// 50 less 6 and less 40 leaves 4.
		assertEquals(4.0, UserAccountService.balance(b, user), 0.001);
		// An end date of now puts the together-buy at its end with only 2 of 5 shares taken.
		together.put("t_EndDate", Store.now());
		// opened 25 hours ago: the countdown (one day) is over
		JSONObject leader = b.store.first("UserGroupBuy", m -> user.equals(m.getString("t_UserGuid")));
		// Back-dating the group's start by 25 hours puts it past its one-day countdown.
		leader.put("t_AddDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() - 25 * 3600 * 1000L));

		TestBackend.signIn("13800015005", "pw");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) meTab(main).getView().findViewById(R.id.gv_user_tools)).performItemClick(null, 1, 0);
		OrderListPingActivity mine = next(main, OrderListPingActivity.class);
		// btn_order4 selects the failed-groups tab of the group-buy list.
		mine.findViewById(R.id.btn_order4).performClick();
		OrderListPingFragment failed = page(mine, OrderListPingFragment.class, 1);
		View row = row(failed.adapter, failed.mListView, 0);
		assertEquals("拼团失败", text(row, R.id.tv_order_status));
		row.performClick();
		OrderDetailsTuanActivity details = next(mine, OrderDetailsTuanActivity.class);
		TestBackend.waitFor(() -> text(details, R.id.tv_order_status).startsWith("拼团失败"));
		assertEquals("5", b.store.find("UserOrder", r.getString("orderGuid")).getString("t_State"));
		assertEquals("5", b.store.find("UserOrder", o.getString("orderGuid")).getString("t_State"));
		// Both failed orders are now in state "5" and their 6 + 40 are back, restoring the balance
		// to 50.
		assertEquals(50.0, UserAccountService.balance(b, user), 0.001);

		RefundOrderListFragment refunds = refunds(meTab(main).getView(), 2);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			View refund = row(refunds.adapter, refunds.mListView, i);
			shown.add(text(refund, R.id.tv_order_type) + " " + text(refund, R.id.tv_order_goods_name) + " "
					+ text(refund, R.id.tv_order_goods_price) + " " + text(refund, R.id.tv_order_goods_count) + " " + text(refund, R.id.tv_order_status));
		}
		// Sorting makes the check independent of the order the refund list shows its rows in.
		Collections.sort(shown);
		assertEquals(List.of("合买订单 合买大米 ¥ 20.00 x2 退款成功", "拼团订单 拼团碗 ¥ 6.00 x1 退款成功"), shown);
	}

	/** 退款订单 from the "me" tab, once it shows this many rows. */
	private static RefundOrderListFragment refunds(View me, int rows) {
		// tv_user_order5 is the "me" tab's shortcut to the refund list, shown in a
		// MyFragmentActivity.
		me.findViewById(R.id.tv_user_order5).performClick();
		RefundOrderListFragment list = fragment(next(me.getContext(), MyFragmentActivity.class), RefundOrderListFragment.class);
		// its loading dialog closes when the answer is in
		TestBackend.waitFor(() -> list.adapter.getCount() == rows && !ShadowDialog.getLatestDialog().isShowing());
		return list;
	}
}
