/*
 * End-to-end Robolectric tests that drive the app's market screens (second-hand goods, ask-to-buy
 * and together-buy) against the in-process Backend from TestBackend, checking both what the
 * screens show and the rows written to b.store. Each test signs in and seeds its data either
 * through the publish screens or directly through service calls (community, item and its wrappers,
 * address, bought). It then builds MainActivity or a detail or list activity and waits for
 * asynchronous loads with TestBackend.waitFor before asserting. Picker helpers follow one order:
 * click the field, take the started activity with next, choose, then hand its intent back with
 * back. The static backend b, the rule and the city fields set in city() are the state every test
 * shares.
 */
package cn.melvirio.gouzhangmen;

import static cn.melvirio.gouzhangmen.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.AskBuyService;
import backend.Backend;
import backend.CollectionService;
import backend.CommunityService;
import backend.SecondGoodService;
import backend.Service;
import backend.TogetherBuyService;
import backend.UserAccountService;
import backend.UserAddressService;
import backend.UserOrderService;

import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.net.AESUtils;
import cn.melvirio.gouzhangmen.ui.MainActivity;
import cn.melvirio.gouzhangmen.ui.MyFragmentActivity;
import cn.melvirio.gouzhangmen.ui.fifth.FifthFragment;
import cn.melvirio.gouzhangmen.ui.fifth.activity.AddOrderActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.ChooseGoodsCategoryActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.OrderDetailsHeActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.OrderDetailsHeActivity2;
import cn.melvirio.gouzhangmen.ui.fifth.activity.OrderListErActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.OrderListHeActivity;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.MyQiuGouListFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.MyReleaseFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.OrderListErFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.OrderListHeFragment;
import cn.melvirio.gouzhangmen.ui.first.activity.MainSearchActivity;
import cn.melvirio.gouzhangmen.ui.second.SecondFragment;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondCategoryActivity;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondListItemHeMaiDetailActivity;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondListItemQiuGouDetailActivity;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondListItemSecondHandDetailActivity;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondSearchContentActivity;
import cn.melvirio.gouzhangmen.ui.second.fragment.SecondCategoryFragment;
import cn.melvirio.gouzhangmen.ui.second.fragment.SecondSeachCommunityFragment;
import cn.melvirio.gouzhangmen.ui.third.activity.AddMessageActivity;
import cn.melvirio.gouzhangmen.ui.third.activity.AddMessageActivity1;
import cn.melvirio.gouzhangmen.ui.third.activity.AddMessageActivity2;
import cn.melvirio.gouzhangmen.ui.third.activity.AddMessageActivity4;
import cn.melvirio.gouzhangmen.ui.third.activity.ChooseAddressActivity;
import cn.melvirio.gouzhangmen.ui.third.activity.ChooseBBSListActivity;
import cn.melvirio.gouzhangmen.widget.wheel.WheelView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The second-hand market, ask-to-buy and together-buy. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

	/**
	 * Shared by all tests in the class and set once in backend(); tests query its store directly
	 * to see what a screen or service call wrote.
	 */
	private static Backend b;

	/**
	 * Runs before any test or helper uses b, because every service call and store query goes
	 * through it.
	 */
	@BeforeClass
	public static void backend() {
		b = TestBackend.get();
	}

	/**
	 * Applied around each test; what it prepares comes from TestBackend.app().
	 */
	@Rule
	public final TestRule app = TestBackend.app();

	/** The city chosen is 北京市, where the communities are and the stand-in's location puts everything published. */
	@Before
	public void city() {
		// The three values are set together so the name and ids agree; community() creates every
		// community with these same province and city ids.
		MyApplication.local_city = "北京市";
		MyApplication.local_city_id = "110100";
		MyApplication.local_province_id = "110000";
	}

	// ---------------------------------------------------------------- helpers

	/** Rows in a fixed order, for lists of items published within the same second (their order is the server's). */
	private static List<String> sorted(List<String> rows) {
		// Copies first so the list the caller passed is left untouched; natural String order makes
		// the comparison independent of the server, e.g. the collected rows always compare as
		// ["合买进口奶粉", "婴儿推车"].
		List<String> out = new ArrayList<>(rows);
		Collections.sort(out);
		return out;
	}

	private static String community(String owner, String name) throws Backend.Fail {
		// Creates the community through the AddCommunity call, which returns nothing used here, so
		// its Guid is read back from the store.
		call(new CommunityService(b), "AddCommunity", "userGuid", owner, "name", name, "type", "0", "createStatus", "0",
				"provinceId", "110000", "cityId", "110100");
		// Takes the first Community row with this name, so names must be unique within a test or a
		// second call would return the earlier Guid.
		return b.store.first("Community", c -> name.equals(c.getString("t_Name"))).getString("Guid");
	}

	private static List<JSONObject> mine(String table, String user) {
		// Rows of the table owned by this user in store order; tests read get(0) and get(1) as the
		// first and second item they published.
		return b.store.where(table, r -> user.equals(r.getString("t_UserGuid")));
	}

	/** Opens a publish screen from the main screen's publish menu; the location fills the place. */
	private static <T extends AddMessageActivity> T publishMenu(MainActivity main, int item, Class<T> type) {
		// The add button of the tab bar opens a dialog; the item id chosen in it decides which
		// publish screen starts.
		main.findViewById(R.id.iv_main_tab_add).performClick();
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
		T add = next(main, type);
		// The place text is filled asynchronously from the location; waiting keeps later place
		// picks and address assertions from racing that fill.
		TestBackend.waitFor(() -> text(add, R.id.tv_message_address).length() > 0);
		return add;
	}

	/** Picks the communities to publish to, by name, in ChooseBBSListActivity (created ones are listed first). */
	private static void chooseCommunities(AddMessageActivity add, String... names) {
		// The last cell of the community grid is the add cell, hence position count - 1.
		AdapterView<?> bbs = (AdapterView<?>) add.findViewById(R.id.gv_message_bbs);
		row(bbs, bbs.getAdapter().getCount() - 1).findViewById(R.id.iv_bbs_avatar).performClick();
		ChooseBBSListActivity choose = next(add, ChooseBBSListActivity.class);
		ListView created = (ListView) choose.findViewById(R.id.lv_bbs1);
		// Rows are clicked by name, so the created-communities list must have loaded before any
		// lookup.
		TestBackend.waitFor(() -> created.getAdapter() != null && created.getAdapter().getCount() > 0);
		for (String name : names) {
			// Each click toggles one community; the order of names is the click order.
			row(created, R.id.tv_bbs_name, name).performClick();
		}
		clickText(choose, "完成");
		// Returns the chooser's intent to the publish screen as its result, which is how the picks
		// reach it.
		back(add, choose.getIntent(), choose);
	}

	/** Picks a place in ChooseAddressActivity: row 0 is "不显示位置", then the nearby places. */
	private static void choosePlace(AddMessageActivity add, int i) {
		add.findViewById(R.id.tv_message_address).performClick();
		ChooseAddressActivity place = next(add, ChooseAddressActivity.class);
		// The first ListView found in the window is the place list.
		ListView places = (ListView) find(place.getWindow().getDecorView(), v -> v instanceof ListView);
		// Row i must exist before it is built; count > i guarantees that, e.g. i = 3 waits for at
		// least four rows.
		TestBackend.waitFor(() -> places.getAdapter().getCount() > i);
		// A fresh row view is built from the adapter and clicked, so the click relies on the
		// listener the adapter sets on each row.
		places.getAdapter().getView(i, null, places).performClick();
		back(add, place.getIntent(), place);
	}

	/** Picks a picture through the grid's add cell: a small image file in the cache dir. */
	private static void pickPicture(AddMessageActivity add, int color) throws Exception {
		AdapterView<?> grid = (AdapterView<?>) add.findViewById(R.id.gv_message_pic);
		// As with the community grid, the picker's add cell is the last one.
		row(grid, grid.getAdapter().getCount() - 1).findViewById(R.id.iv_picker_add).performClick();
		// The picture request is taken from the activities this screen started for a result, so it
		// must come straight after the click.
		ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		// The colour is part of the file name, so two pictures in one test do not share a file.
		File file = new File(add.getCacheDir(), "market" + color + ".png");
		Files.write(file.toPath(), png(color));
		// Answers the request with RESULT_OK and the file's Uri as the data, as a picked picture
		// would return.
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** The courier dialog: express with this freight, pick-up, or both (freight null: pick-up only). */
	private static void chooseCourier(Activity add, boolean express, boolean pickUp, String freight) {
		// The dialog is read as the latest one shown, so it must be opened immediately before.
		add.findViewById(R.id.tv_message_courier).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((CheckBox) d.findViewById(R.id.cb_courier_type1)).setChecked(express);
		((CheckBox) d.findViewById(R.id.cb_courier_type2)).setChecked(pickUp);
		// With null the freight field keeps its own value; e.g. (false, true, null) stores 自提 with
		// freight 0.00, while (true, false, "8") stores 快递 with 8.00.
		if (freight != null) {
			((EditText) d.findViewById(R.id.et_courier_price)).setText(freight);
		}
		d.findViewById(R.id.tv_dialog_confirm).performClick();
	}

	/** The second tab of the main screen, its feed loaded. */
	private static ListView secondTab(MainActivity main) {
		main.findViewById(R.id.btn_main_tab2).performClick();
		// Idling the main looper lets the tab switch finish, so SecondFragment and its view exist
		// when looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) fragment(main, SecondFragment.class).getView().findViewById(R.id.mNoScrollListView);
	}

	// ---------------------------------------------------------------- 1. publish second-hand goods

	/** Chooses a category in ChooseGoodsCategoryActivity: a top category, then one of its own. */
	private static void chooseCategory(AddMessageActivity1 add, String top, String sub) {
		// Opens ChooseGoodsCategoryActivity; its two lists hold the top categories and the
		// sub-categories.
		add.findViewById(R.id.tv_message_category).performClick();
		ChooseGoodsCategoryActivity choose = next(add, ChooseGoodsCategoryActivity.class);
		ListView tops = (ListView) choose.findViewById(R.id.lv_catagory1), subs = (ListView) choose.findViewById(R.id.lv_catagory2);
		// Only the top list is awaited; the sub list is filled by clicking a top row.
		TestBackend.waitFor(() -> tops.getAdapter() != null);
		// The click goes to the row's text view, not to the row, because that view carries the
		// listener.
		row(tops, R.id.tv_goods_category, top).findViewById(R.id.tv_goods_category).performClick();
		row(subs, R.id.tv_goods_category, sub).findViewById(R.id.tv_goods_category).performClick();
		// The pick reaches the publish screen through the chooser's result intent.
		back(add, choose.getIntent(), choose);
	}

	@Test
	public void publishSecondHandGoods() throws Exception {
		// signIn returns the user's Guid, used as owner and for store lookups.
		String user = TestBackend.signIn("13800012001", "pw12");
		String east = community(user, "东区二手群"), west = community(user, "西区二手群");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView feed = secondTab(main);

		AddMessageActivity1 add = publishMenu(main, R.id.tv_add_message1, AddMessageActivity1.class);
		// Checks run in a fixed order: title first, then category, then communities, so each
		// missing field is reported only once the ones before it are filled.
		assertEquals("请输入标题", toastAfter(() -> clickText(add, "发布")));
		type(add, R.id.et_message_title, "九成新男士西装");
		type(add, R.id.et_message_content, "只穿过一次，175码");
		type(add, R.id.et_message_price, "120");
		// Both the "发布" text and tv_message_add are used to publish; a missing category is
		// reported after title, content and price are typed.
		assertEquals("请选择分类", toastAfter(() -> add.findViewById(R.id.tv_message_add).performClick()));
		chooseCategory(add, "服饰鞋包", "男装");
		assertEquals("服饰鞋包-男装", text(add, R.id.tv_message_category));
		chooseCourier(add, true, false, "8");
		assertEquals("快递", text(add, R.id.tv_message_courier));
		assertEquals("请选择要发布的社区", toastAfter(() -> add.findViewById(R.id.tv_message_add).performClick()));
		// None of the failed attempts wrote a row.
		assertTrue(mine("SecondGood", user).isEmpty());
		// Picked east then west, yet stored as west + "," + east (asserted below).
		chooseCommunities(add, "东区二手群", "西区二手群");
		choosePlace(add, 2);
		assertEquals("朝阳门外大街18号", text(add, R.id.tv_message_address));
		pickPicture(add, 0xff336699);
		// A successful publish both shows the toast and finishes the screen.
		assertEquals("发布二手成功", toastAfter(() -> add.findViewById(R.id.tv_message_add).performClick()));
		assertTrue(add.isFinishing());

		AddMessageActivity1 add2 = publishMenu(main, R.id.tv_add_message1, AddMessageActivity1.class);
		type(add2, R.id.et_message_title, "旧笔记本电脑");
		type(add2, R.id.et_message_content, "能正常开机");
		type(add2, R.id.et_message_price, "450.5");
		chooseCategory(add2, "数码家电", "电脑");
		chooseCourier(add2, false, true, null);
		chooseCommunities(add2, "西区二手群");
		// Row 0 takes no place, which stores an empty t_Address.
		choosePlace(add2, 0);// 不显示位置
		assertEquals("发布二手成功", toastAfter(() -> add2.findViewById(R.id.tv_message_add).performClick()));

		List<JSONObject> goods = mine("SecondGood", user);
		// Exactly two rows, in publish order: the suit first, then the laptop.
		assertEquals(2, goods.size());
		JSONObject suit = goods.get(0), laptop = goods.get(1);
		// Prices are stored with two decimals: "120" becomes "120.00" and "450.5" becomes
		// "450.50"; the sub-category 男装 is stored as style id 22.
		assertEquals(List.of("九成新男士西装", "120.00", "22", "男装", "快递", "8.00", west + "," + east, "朝阳门外大街18号"),
				List.of(suit.getString("t_Title"), suit.getString("t_Price"), suit.getString("t_StyleId"), suit.getString("t_StyleName"),
						suit.getString("t_SendMethod"), suit.getString("t_Freight"), suit.getString("t_CommunityGuids"), suit.getString("t_Address")));
		// The one picture picked is stored in the row's pic array.
		assertEquals(1, suit.getJSONArray("pic").size());
		// The laptop has no picture and no place and is pick-up only, so its freight is 0.00.
		assertEquals(List.of("450.50", "12", "自提", "0.00", west, "", 0),
				List.of(laptop.getString("t_Price"), laptop.getString("t_StyleId"), laptop.getString("t_SendMethod"),
						laptop.getString("t_Freight"), laptop.getString("t_CommunityGuids"), laptop.getString("t_Address"), laptop.getJSONArray("pic").size()));

		// 第二个标签页的列表收到发布后刷新：新的在前，带“二手”标记
		TestBackend.waitFor(() -> rows(feed, R.id.tv_detail).indexOf("旧笔记本电脑") == 0);
		// The newer laptop is row 0, which puts the suit at row 1.
		assertEquals(1, rows(feed, R.id.tv_detail).indexOf("九成新男士西装"));
		View row = row(feed, 1);
		// The feed writes the price with a space after ¥, unlike the detail screen.
		assertEquals(List.of("¥ 120.00", "朝阳门外大街18号", "用户2001"), List.of(text(row, R.id.tv_price), text(row, R.id.tv_address), text(row, R.id.tv_name)));
		// tag2 marks second-hand rows; the picture grid shows because the suit has a picture.
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_community_tag2).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.gv).getVisibility());
	}

	// ---------------------------------------------------------------- 2. browse: filters, a community's goods, search

	/** An item published through the stand-in's own Add method, in 北京市 at this place; returns its Guid. */
	private static String item(Service service, String method, String table, String user, String community, String title,
			String price, double lat, String... more) throws Backend.Fail {
		// Pairs alternate key and value; the address is the city prefix plus the title, the
		// longitude is fixed and only the latitude varies.
		List<String> pairs = new ArrayList<>(List.of("userGuid", user, "title", title, "describe", title + "，面谈", "price", price,
				"address", "北京市朝阳区" + title, "lat", lat + "", "lng", "116.4436", "communityGuids", community, "pics", ""));
		// Extra pairs go after the defaults, so a key passed in more, such as pics, follows its
		// default in the list.
		pairs.addAll(List.of(more));
		call(service, method, pairs.toArray(new String[0]));
		// The Add call returns nothing used here, so the Guid is read back by owner and title.
		return b.store.first(table, r -> user.equals(r.getString("t_UserGuid")) && title.equals(r.getString("t_Title"))).getString("Guid");
	}

	private static String secondHand(String user, String community, String title, String price, double lat, String style) throws Backend.Fail {
		// Adds the second-hand style, delivery by 快递 and freight 6 to the common pairs.
		return item(new SecondGoodService(b), "AddSecondGood", "SecondGood", user, community, title, price, lat,
				"styleId", style, "sendMehod", "快递", "freight", "6");
	}

	private static String askBuy(String user, String community, String title, String price) throws Backend.Fail {
		// Ask-to-buy needs no extra pairs; it sits at latitude 39.9219 like most items.
		return item(new AskBuyService(b), "AddAskBuy", "AskBuy", user, community, title, price, 39.9219);
	}

	private static String togetherBuy(String user, String community, String title, String price, int counts) throws Backend.Fail {
		// Adds the share count, three days, delivery, freight 5 and a link phone.
		return item(new TogetherBuyService(b), "AddTogetherBuy", "TogetherBuy", user, community, title, price, 39.9219,
				"togetherCounts", counts + "", "togetherDays", "3", "sendMehod", "快递", "freight", "5", "linkPhone", "13800012999");
	}

	private static PopupWindow latestPop() {
		// Pop-ups are read from the application's shadow, as the latest one shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void browseTheSecondTab() throws Exception {
		// The seller is a second user, so what is seen next is another user's feed.
		String seller = other("13800012901");
		String garden = community(seller, "花园社区"), river = community(seller, "河畔社区");
		// The pram is at latitude 39.9309, 0.009 degrees north of the toy blocks at 39.9219; at
		// about 111 km per degree that is the 1.00km shown later, against 0.00km for the blocks.
		String pram = secondHand(seller, garden, "婴儿推车", "200", 39.9309, "51");
		secondHand(seller, river, "儿童积木", "35", 39.9219, "52");
		askBuy(seller, garden, "求购婴儿床", "300");
		String milk = togetherBuy(seller, garden, "合买进口奶粉", "90", 6);
		String user = TestBackend.signIn("13800012002", "pw12");
		// Type 4 collects a second-hand item, the same type the detail screen writes; type 5 below
		// collects the together-buy.
		call(new CollectionService(b), "AddOrCancelCollection", "userGuid", user, "associateGuid", pram, "type", "4", "remark", "");
		call(new CollectionService(b), "AddOrCancelCollection", "userGuid", user, "associateGuid", milk, "type", "5", "remark", "");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView feed = secondTab(main);
		View tab = fragment(main, SecondFragment.class).getView();
		// All four kinds must be listed before filtering, so each filter can be shown to remove
		// rows.
		TestBackend.waitFor(() -> rows(feed, R.id.tv_detail).containsAll(List.of("合买进口奶粉", "求购婴儿床", "儿童积木", "婴儿推车")));
		View milkRow = row(feed, R.id.tv_detail, "合买进口奶粉");
		// Only tag3 shows on the together-buy row; tag2 marks second-hand and tag1 ask-to-buy.
		assertEquals(List.of(View.GONE, View.GONE, View.VISIBLE), List.of(milkRow.findViewById(R.id.tv_community_tag1).getVisibility(),
				milkRow.findViewById(R.id.tv_community_tag2).getVisibility(), milkRow.findViewById(R.id.tv_community_tag3).getVisibility()));

		// 分类：只有该大类下的二手
		tab.findViewById(R.id.tv1).performClick();
		// The category pop-up holds its own list; more than five rows means the categories have
		// loaded.
		ListView classes = (ListView) latestPop().getContentView().findViewById(R.id.lv_catagory);
		TestBackend.waitFor(() -> classes.getAdapter().getCount() > 5);
		row(classes, R.id.tv_goods_category, "母婴玩具").findViewById(R.id.tv_goods_category).performClick();
		TestBackend.waitFor(() -> feed.getAdapter().getCount() > 0);
		// Only the two second-hand items (styles 51 and 52) remain; the ask and the together-buy
		// fall out.
		assertEquals(List.of("儿童积木", "婴儿推车"), rows(feed, R.id.tv_detail));
		assertEquals("母婴玩具", ((TextView) tab.findViewById(R.id.tv1)).getText().toString());
		tab.findViewById(R.id.tv1).performClick();
		// Choosing 全部 clears the category, and all four items come back.
		row(classes, R.id.tv_goods_category, "全部").findViewById(R.id.tv_goods_category).performClick();
		TestBackend.waitFor(() -> feed.getAdapter().getCount() >= 4);

		// 筛选：只有求购
		tab.findViewById(R.id.tv2).performClick();
		// tv_shopping limits the feed to ask-to-buy, so every row must carry tag1, which the loop
		// checks.
		latestPop().getContentView().findViewById(R.id.tv_shopping).performClick();
		TestBackend.waitFor(() -> rows(feed, R.id.tv_detail).contains("求购婴儿床"));
		for (int i = 0; i < feed.getAdapter().getCount(); i++) {
			assertEquals(View.VISIBLE, row(feed, i).findViewById(R.id.tv_community_tag1).getVisibility());
		}
		assertEquals("求购", ((TextView) tab.findViewById(R.id.tv2)).getText().toString());
		tab.findViewById(R.id.tv2).performClick();
		// tv_ll turns the filter off again.
		latestPop().getContentView().findViewById(R.id.tv_ll).performClick();
		TestBackend.waitFor(() -> feed.getAdapter().getCount() >= 4);

		// 同城：近的在前
		tab.findViewById(R.id.tv3).performClick();
		TestBackend.waitFor(() -> rows(feed, R.id.tv_detail).contains("婴儿推车"));
		// The titles and distance texts are read at the same time, so the same index points to the
		// same row in both.
		List<String> near = rows(feed, R.id.tv_detail), km = rows(feed, R.id.tv_prace);
		assertTrue(near.indexOf("儿童积木") < near.indexOf("婴儿推车"));
		assertEquals(List.of("0.00km", "1.00km"), List.of(km.get(near.indexOf("儿童积木")), km.get(near.indexOf("婴儿推车"))));
		// Distances must not decrease down the list; the loop stops at the first empty distance,
		// so rows without one are not compared.
		for (int i = 1; i < km.size() && !km.get(i).isEmpty(); i++) {
			assertTrue(km.toString(), Double.parseDouble(km.get(i - 1).replace("km", "")) <= Double.parseDouble(km.get(i).replace("km", "")));
		}

		// 收藏：只有我收藏的
		tab.findViewById(R.id.tv4).performClick();
		// Only the two collected items are left, whatever their type.
		TestBackend.waitFor(() -> feed.getAdapter().getCount() == 2);
		assertEquals(List.of("合买进口奶粉", "婴儿推车"), sorted(rows(feed, R.id.tv_detail)));

		// 社区九宫格：一个社区的信息
		AdapterView<?> grid = (AdapterView<?>) tab.findViewById(R.id.gv_second);
		TestBackend.waitFor(() -> rows(grid, R.id.tv_title).contains("花园社区"));
		// getChildAt takes the index from the adapter rows, which holds while the grid is not
		// scrolled and child i shows row i.
		View cell = grid.getChildAt(rows(grid, R.id.tv_title).indexOf("花园社区"));// 按下即进入（触摸监听）
		cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		SecondCategoryActivity page = next(main, SecondCategoryActivity.class);
		SecondCategoryFragment goods = fragment(page, SecondCategoryFragment.class);
		// 花园社区 holds three of the seller's items (pram, ask and milk powder); the blocks are in
		// 河畔社区.
		TestBackend.waitFor(() -> goods.adapter.getCount() == 3);
		assertEquals(List.of("合买进口奶粉", "婴儿推车", "求购婴儿床"), sorted(rows(goods.adapter, goods.mListView, R.id.tv_detail)));
		// The header count comes from the same load, so it is awaited on its own.
		TestBackend.waitFor(() -> text(goods.topLayout, R.id.tv_search_number).equals("相关信息(3条)"));

		// 搜索
		tab.findViewById(R.id.tv_search).performClick();
		MainSearchActivity ask = next(main, MainSearchActivity.class);
		type(ask, R.id.et_seach_content, "婴儿");
		((EditText) ask.findViewById(R.id.et_seach_content)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		SecondSearchContentActivity found = next(ask, SecondSearchContentActivity.class);
		SecondSeachCommunityFragment list = fragment(found, SecondSeachCommunityFragment.class);
		// "婴儿" matches the pram and the cot request but not the toy blocks.
		TestBackend.waitFor(() -> list.adapter.getCount() == 2 && text(list.topLayout, R.id.tv_search_number).equals("相关信息(2条)"));
		assertEquals(List.of("婴儿推车", "求购婴儿床"), sorted(rows(list.adapter, list.mListView, R.id.tv_detail)));
		EditText again = (EditText) found.findViewById(R.id.et_seach_content);
		again.setText("");
		// An empty keyword is refused with a toast.
		assertEquals("请输入关键字", toastAfter(() -> again.onEditorAction(EditorInfo.IME_ACTION_SEARCH)));
		again.setText("奶粉");
		again.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestBackend.waitFor(() -> list.adapter.getCount() == 1 && text(list.topLayout, R.id.tv_search_number).equals("相关信息(1条)"));
		// Clicking a together-buy result opens its own detail screen, with the item's Guid passed
		// as the "guid" extra.
		list.adapter.getView(0, null, list.mListView).performClick();
		assertEquals(milk, next(found, SecondListItemHeMaiDetailActivity.class).getIntent().getStringExtra("guid"));
	}

	// ---------------------------------------------------------------- 3. second-hand detail: comment, praise, collect, buy

	private static String pics(int... colors) {
		List<String> out = new ArrayList<>();
		for (int color : colors) {
			// NO_WRAP keeps each Base64 string on one line, so the comma join is the only
			// separator; no colours give "".
			out.add(Base64.encodeToString(png(color), Base64.NO_WRAP));
		}
		return String.join(",", out);
	}

	/** A delivery address of the user, as the stand-in's AddOrModify stores it. */
	private static void address(String user, String linkman) throws Backend.Fail {
		// isDefault "1" makes this the address the order screen fills in.
		call(new UserAddressService(b), "AddOrModify", "userGuid", user, "method", "add", "linkman", linkman, "linkphone", "13900012000",
				"province", "110000", "city", "110100", "district", "110105", "street", "幸福路1号", "isDefault", "1");
	}

	/** Writes in the detail's comment pop-up; returns the toast. */
	private static String comment(Activity a, String words) {
		// The comment box is a pop-up read from the application's latest PopupWindow, so it must
		// be read right after the click.
		a.findViewById(R.id.tv_comment).performClick();
		PopupWindow pop = latestPop();
		((EditText) pop.getContentView().findViewById(R.id.et_dynamic_comments_add)).setText(words);
		return toastAfter(() -> pop.getContentView().findViewById(R.id.tv_dynamic_comments_send).performClick());
	}

	@Test
	public void secondHandDetailCommentPraiseCollectAndBuy() throws Exception {
		String seller = other("13800012904");
		String c = community(seller, "详情社区");
		// The cooker carries two pictures in pics, which the detail later shows as two children of
		// ll.
		String cooker = item(new SecondGoodService(b), "AddSecondGood", "SecondGood", seller, c, "电饭煲", "99", 39.9219,
				"styleId", "13", "sendMehod", "快递", "freight", "10", "pics", pics(0xff112233, 0xff445566));
		String buyer = TestBackend.signIn("13800012003", "pw12");
		address(buyer, "王小二");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView feed = secondTab(main);
		TestBackend.waitFor(() -> rows(feed, R.id.tv_detail).contains("电饭煲"));
		row(feed, R.id.tv_detail, "电饭煲").performClick();
		SecondListItemSecondHandDetailActivity a = next(main, SecondListItemSecondHandDetailActivity.class);
		TestBackend.waitFor(() -> text(a, R.id.tv_detail).equals("电饭煲") && text(a, R.id.tv_all_comment).equals("全部评论（0条）"));
		// The detail shows the price as "¥99.00" with no space, and its description is the title
		// plus "，面谈" from item().
		assertEquals(List.of("¥99.00", "电饭煲，面谈", "邻居04", "赞0"),
				List.of(text(a, R.id.tv_price), text(a, R.id.tv_detail_content), text(a, R.id.tv_name), text(a, R.id.tv_message)));
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.ll)).getChildCount());

		// 评论
		ListView comments = (ListView) a.findViewById(R.id.lv_note_detail);
		// Empty text is refused before any request is sent.
		assertEquals("请输入文字信息", comment(a, ""));
		assertEquals("添加评论成功", comment(a, "还能用吗"));
		TestBackend.waitFor(() -> comments.getAdapter().getCount() == 1 && text(a, R.id.tv_all_comment).equals("全部评论（1条）"));
		assertEquals("添加评论成功", comment(a, "周末可以自取吗"));
		TestBackend.waitFor(() -> comments.getAdapter().getCount() == 2 && text(a, R.id.tv_all_comment).equals("全部评论（2条）"));
		// The newest comment comes first.
		assertEquals(List.of("周末可以自取吗", "还能用吗"), rows(comments, R.id.tv_note_detail_content));
		// Detail comments are stored with type "2" against the item's Guid.
		assertEquals(2, b.store.where("UserTalk", t -> cooker.equals(t.getString("t_AssociateGuid")) && "2".equals(t.getString("t_Type"))).size());

		// 点赞、取消点赞；收藏
		assertEquals("点赞成功", toastAfter(() -> a.findViewById(R.id.tv_praise).performClick()));
		// The praise count rises from 赞0 to 赞1 on the screen.
		assertEquals("赞1", text(a, R.id.tv_message));
		assertEquals("2", b.store.first("UserPraise", r -> cooker.equals(r.getString("t_AssociateGuid"))).getString("t_Type"));
		assertEquals("取消点赞成功", toastAfter(() -> a.findViewById(R.id.tv_praise).performClick()));
		assertEquals("赞0", text(a, R.id.tv_message));
		// Cancelling removes the praise row rather than flagging it.
		assertEquals(null, b.store.first("UserPraise", r -> cooker.equals(r.getString("t_AssociateGuid"))));
		assertEquals("收藏成功", toastAfter(() -> a.findViewById(R.id.tv_collect).performClick()));
		JSONObject kept = b.store.first("Collection", r -> buyer.equals(r.getString("t_UserGuid")));
		// Collecting second-hand goods stores type "4" against the item's Guid.
		assertEquals(List.of(cooker, "4"), List.of(kept.getString("t_AssociateGuid"), kept.getString("t_Type")));

		// 购买：下单（快递，含运费），待付款
		a.findViewById(R.id.tv_get_need).performClick();
		// The 购买 button opens the order screen.
		AddOrderActivity order = next(a, AddOrderActivity.class);
		// The default address from address() fills the receiver.
		TestBackend.waitFor(() -> text(order, R.id.tv_order_contact_name).equals("收货人：王小二"));
		// The total is price plus freight: 99 + 10 = 109.00.
		assertEquals(List.of("电饭煲", "快递10.00元", "支付 ¥ 109.00"),
				List.of(text(order, R.id.tv_order_goods_name), text(order, R.id.tv_order_courier), text(order, R.id.tv_add_order)));
		order.findViewById(R.id.tv_add_order).performClick();
		// The order row already exists once the pay dialog is showing; it stays unpaid (t_State
		// "0").
		shownDialog(R.id.tv_pay_confirm);
		JSONObject placed = b.store.first("UserOrder", o -> buyer.equals(o.getString("t_UserGuid")));
		// Order type 3 is a second-hand order, matching the ordertype bought() sends.
		assertEquals(List.of("3", cooker, "109.00", "0"), List.of(placed.getString("t_OrderType"), placed.getString("t_AssociateGuid"),
				placed.getString("t_PayMoney"), placed.getString("t_State")));
		JSONObject sold = b.store.find("SecondGood", cooker);
		// Ordering marks the goods sold to this buyer.
		assertEquals(List.of("1", buyer), List.of(sold.getString("t_Validate"), sold.getString("t_BuyerGuid")));

		// 已售出：不能再买
		SecondListItemSecondHandDetailActivity again = Robolectric.buildActivity(SecondListItemSecondHandDetailActivity.class,
				new Intent().putExtra("guid", cooker)).setup().get();
		// A new detail screen is built straight from the Guid, to read the sold state again.
		TestBackend.waitFor(() -> text(again, R.id.tv_detail).equals("电饭煲"));
		// Clearing the started activities lets the null below prove the second click opened
		// nothing.
		shadowOf(again).clearNextStartedActivities();
		assertEquals("无法再次购买", toastAfter(() -> again.findViewById(R.id.tv_get_need).performClick()));
		assertEquals(null, shadowOf(again).getNextStartedActivity());
		// Still one order: the refusal wrote nothing.
		assertEquals(1, b.store.where("UserOrder", o -> buyer.equals(o.getString("t_UserGuid"))).size());
	}

	// ---------------------------------------------------------------- 4. my second-hand goods: bought, sold, mine, delete

	/** An order of the buyer for second-hand goods, placed with the stand-in; paid from the balance when asked. */
	private static void bought(String buyer, String goods, boolean paid) throws Exception {
		// Uses the buyer's first stored address, so address() must run first.
		String address = b.store.first("UserAddress", a -> buyer.equals(a.getString("t_UserGuid"))).getString("Guid");
		// AddOrder answers with an array whose first object carries the order number and the
		// total.
		JSONObject r = ((JSONArray) call(new UserOrderService(b), "AddOrder", "userGuid", buyer, "addressGuid", address,
				"sendmethod", "快递", "associateguid", goods, "goodcount", "1", "ordertype", "3")).getJSONObject(0);
		if (paid) {
			// The balance is topped up first, so the deduction below has money to take.
			UserAccountService.move(b, buyer, 500, 0, 1, "", "后台充值");
			// The key is set before encoding because the amount and remark go encrypted.
			AESUtils.key = AESUtils.default_key;
			// Type 5 deducts from the balance to pay the order whose number is given.
			call(new UserAccountService(b), "ReduceAccount", "userGuid", buyer, "accountNo", r.getString("orderNO"), "type", "5",
					"reduceReward", AESUtils.encode(r.getString("sumOrderMoney")), "remark", AESUtils.encode(""));
		}
	}

	/** The "me" tab's tool at this position, from the main screen. */
	private static void meTool(MainActivity main, int position) {
		// The me tab's fragment is looked up after the looper idles, for the same reason as in
		// secondTab.
		main.findViewById(R.id.btn_main_tab5).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View me = fragment(main, FifthFragment.class).getView();
		// The tools grid is clicked only after the profile has loaded.
		TestBackend.waitFor(() -> ((TextView) me.findViewById(R.id.tv_user_name)).getText().toString().startsWith("用户"));// 资料已取回
		((AdapterView<?>) me.findViewById(R.id.gv_user_tools)).performItemClick(null, position, position);
	}

	@Test
	public void mySecondHandGoodsBoughtSoldAndDeleted() throws Exception {
		String buyer = other("13800012905");
		address(buyer, "李买家");
		String seller = TestBackend.signIn("13800012004", "pw12");
		String c = community(seller, "我的二手社区");
		String lamp = secondHand(seller, c, "台灯", "30", 39.9219, "42");
		String shelf = secondHand(seller, c, "书架", "80", 39.9219, "41");
		String bike = secondHand(seller, c, "自行车", "150", 39.9219, "42");
		// The lamp is paid and the bike left unpaid, giving one row of each state; the shelf is
		// never ordered.
		bought(buyer, lamp, true);
		bought(buyer, bike, false);

		// 我卖出的：已付款的可发货，未付款的没有状态
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tool 3 opens the second-hand order list.
		meTool(main, 3);
		OrderListErActivity mine = next(main, OrderListErActivity.class);
		// The right button switches to the goods this user sold.
		mine.findViewById(R.id.btn_er_right).performClick();
		OrderListErFragment sold = fragment(mine, OrderListErFragment.class);
		TestBackend.waitFor(() -> sold.adapter.getCount() == 2);
		// Newest first; the shelf is absent because nobody ordered it.
		assertEquals(List.of("自行车", "台灯"), rows(sold.adapter, sold.mListView, R.id.tv_er_shou_content));
		// Only the paid lamp offers 立即发货.
		assertEquals(List.of("", "立即发货"), rows(sold.adapter, sold.mListView, R.id.tv_er_shou_state));
		// Row 1 is the lamp; its state text is what opens the shipping dialog.
		sold.adapter.getView(1, null, sold.mListView).findViewById(R.id.tv_er_shou_state).performClick();
		Dialog send = shownDialog(R.id.et_courier_no);
		((EditText) send.findViewById(R.id.et_courier_name)).setText("顺丰");
		// A courier name without a tracking number is refused.
		assertEquals("请输入物流单号", toastAfter(() -> send.findViewById(R.id.tv_dialog_confirm).performClick()));
		((EditText) send.findViewById(R.id.et_courier_no)).setText("SF12001");
		assertEquals("发货成功！", toastAfter(() -> send.findViewById(R.id.tv_dialog_confirm).performClick()));
		JSONObject lampOrder = b.store.first("UserOrder", o -> lamp.equals(o.getString("t_AssociateGuid")));
		// Shipping sets state 2 and stores the courier and its number.
		assertEquals(List.of("2", "顺丰", "SF12001"), List.of(lampOrder.getString("t_State"), lampOrder.getString("t_Courier"), lampOrder.getString("t_CourierNO")));

		// 我的发布：打开一件，删除一件
		mine.findViewById(R.id.tv_my_release).performClick();
		// 我的发布 opens a fragment that lists all three of the seller's items, sold or not.
		MyFragmentActivity released = next(mine, MyFragmentActivity.class);
		OrderListErFragment list = fragment(released, OrderListErFragment.class);
		TestBackend.waitFor(() -> list.adapter.getCount() == 3);
		assertEquals(List.of("自行车", "书架", "台灯"), rows(list.adapter, list.mListView, R.id.tv_er_shou_content));
		// Every published row offers deletion.
		assertEquals(List.of("删除", "删除", "删除"), rows(list.adapter, list.mListView, R.id.tv_er_shou_state));
		// Row 2 is the oldest, the lamp.
		list.adapter.getView(2, null, list.mListView).performClick();
		assertEquals(lamp, next(released, SecondListItemSecondHandDetailActivity.class).getIntent().getStringExtra("guid"));
		// Row 1 is the shelf; deletion waits for the hint dialog's confirm.
		list.adapter.getView(1, null, list.mListView).findViewById(R.id.tv_er_shou_state).performClick();
		confirmHint();
		TestBackend.waitFor(() -> list.adapter.getCount() == 2);
		assertEquals(List.of("自行车", "台灯"), rows(list.adapter, list.mListView, R.id.tv_er_shou_content));
		// The shelf's row is gone from the store.
		assertEquals(null, b.store.find("SecondGood", shelf));

		// 买家：我买到的
		TestBackend.signIn("13800012905", "pw");
		// Built straight after sign-in; it opens on the buyer's side, the goods bought.
		OrderListErActivity hers = Robolectric.buildActivity(OrderListErActivity.class).setup().get();
		OrderListErFragment got = fragment(hers, OrderListErFragment.class);
		TestBackend.waitFor(() -> got.adapter.getCount() == 2);
		assertEquals(List.of("自行车", "台灯"), rows(got.adapter, got.mListView, R.id.tv_er_shou_content));
		// The shipped lamp reads 待收货 and the unpaid bike has no state.
		assertEquals(List.of("", "待收货"), rows(got.adapter, got.mListView, R.id.tv_er_shou_state));
	}

	// ---------------------------------------------------------------- 5. ask-to-buy: publish, detail, my asks, delete

	@Test
	public void askToBuyPublishOpenAndDelete() throws Exception {
		// The publisher owns the community it publishes to.
		String user = TestBackend.signIn("13800012005", "pw12");
		String c = community(user, "求购社区");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		AddMessageActivity4 add = publishMenu(main, R.id.tv_add_message4, AddMessageActivity4.class);
		// The ask screen is told apart by its title text.
		assertTrue(withText(add, "发布求购") != null);// 标题
		type(add, R.id.et_message_title, "求购二手冰箱");
		type(add, R.id.et_message_content, "双门，能用就行");
		// Price is checked after title and content, before the community.
		assertEquals("请输入价格", toastAfter(() -> add.findViewById(R.id.tv_message_add).performClick()));
		assertTrue(mine("AskBuy", user).isEmpty());
		type(add, R.id.et_message_price, "800");
		chooseCommunities(add, "求购社区");
		// Place 1 is the first nearby place.
		choosePlace(add, 1);
		assertEquals("发布求购成功", toastAfter(() -> add.findViewById(R.id.tv_message_add).performClick()));

		AddMessageActivity4 add2 = publishMenu(main, R.id.tv_add_message4, AddMessageActivity4.class);
		type(add2, R.id.et_message_title, "求购婴儿座椅");
		type(add2, R.id.et_message_content, "安全座椅，九成新以上");
		type(add2, R.id.et_message_price, "150");
		chooseCommunities(add2, "求购社区");
		pickPicture(add2, 0xff998877);
		// The second ask keeps the place filled when the screen opened, so its stored address is
		// the full one.
		assertEquals("发布求购成功", toastAfter(() -> add2.findViewById(R.id.tv_message_add).performClick()));
		List<JSONObject> asks = mine("AskBuy", user);
		// The first ask has no picture; its community list is the one community.
		assertEquals(List.of("求购二手冰箱", "800.00", c, 0), List.of(asks.get(0).getString("t_Title"), asks.get(0).getString("t_Price"),
				asks.get(0).getString("t_CommunityGuids"), asks.get(0).getJSONArray("pic").size()));
		// The second ask's picture was stored and the price became 150.00.
		assertEquals(List.of("150.00", "北京市朝阳区朝阳门外大街18号", 1), List.of(asks.get(1).getString("t_Price"),
				asks.get(1).getString("t_Address"), asks.get(1).getJSONArray("pic").size()));

		// 我的求购
		meTool(main, 4);
		// Tool 4 opens the asks list.
		MyFragmentActivity my = next(main, MyFragmentActivity.class);
		MyQiuGouListFragment list = fragment(my, MyQiuGouListFragment.class);
		TestBackend.waitFor(() -> list.adapter.getCount() == 2);
		// Newest first, with each price shown as "¥ " plus two decimals.
		assertEquals(List.of("求购婴儿座椅", "求购二手冰箱"), rows(list.adapter, list.mListView, R.id.tv_qiu_gou_content));
		assertEquals(List.of("¥ 150.00", "¥ 800.00"), rows(list.adapter, list.mListView, R.id.tv_qiu_gou_price));

		// 详情
		list.adapter.getView(1, null, list.mListView).performClick();
		// Row 1 is the fridge ask, the older one.
		SecondListItemQiuGouDetailActivity a = next(my, SecondListItemQiuGouDetailActivity.class);
		TestBackend.waitFor(() -> text(a, R.id.tv_detail).equals("求购二手冰箱"));
		assertEquals(List.of("¥800.00", "双门，能用就行", "用户2005"), List.of(text(a, R.id.tv_price), text(a, R.id.tv_detail_content), text(a, R.id.tv_name)));
		// Asks show tag1 and hide the buy button.
		assertEquals(List.of(View.VISIBLE, View.GONE), List.of(a.findViewById(R.id.tv_community_tag1).getVisibility(), a.findViewById(R.id.tv_get_need).getVisibility()));
		// Read now because the store row is deleted below.
		String fridge = asks.get(0).getString("Guid");

		// 删除
		list.adapter.getView(1, null, list.mListView).findViewById(R.id.tv_qiu_gou_delete).performClick();
		// The toast comes once the hint dialog is confirmed.
		assertEquals("删除求购成功", toastAfter(() -> confirmHint()));
		TestBackend.waitFor(() -> list.adapter.getCount() == 1);
		assertEquals(List.of("求购婴儿座椅"), rows(list.adapter, list.mListView, R.id.tv_qiu_gou_content));
		// The ask's row is gone from the store.
		assertEquals(null, b.store.find("AskBuy", fridge));
	}

	// ---------------------------------------------------------------- 6. together-buy: publish, detail, join, mine

	@SuppressWarnings("unchecked")
	private static <F extends Fragment> F nested(FragmentActivity a, Class<F> type, Predicate<F> test) {
		// Walks the fragment tree breadth first: the loop runs over a list that grows as each
		// fragment's children are appended.
		List<Fragment> all = new ArrayList<>(a.getSupportFragmentManager().getFragments());
		for (int i = 0; i < all.size(); i++) {
			// Only a visible fragment of the type that passes the test is returned; the first such
			// one found wins.
			if (type.isInstance(all.get(i)) && all.get(i).isVisible() && test.test((F) all.get(i))) {
				return (F) all.get(i);
			}
			// Children are queued after their parent is tested, so a parent match is found before
			// its children.
			all.addAll(all.get(i).getChildFragmentManager().getFragments());
		}
		// null makes waitFor poll again.
		return null;
	}

	/** The shown page of OrderListHeActivity's list, once it holds this many rows. */
	private static OrderListHeFragment heList(OrderListHeActivity a, int count) {
		// A one-element array holds the match, because the lambda cannot assign a local.
		OrderListHeFragment[] page = new OrderListHeFragment[1];
		// getUserVisibleHint singles out the page the pager shows, since other pages of the same
		// type may also be loaded.
		TestBackend.waitFor(() -> (page[0] = nested(a, OrderListHeFragment.class, f -> f.adapter != null && f.adapter.getCount() == count
				&& f.getUserVisibleHint())) != null);
		return page[0];
	}

	@Test
	public void togetherBuyPublishJoinAndMine() throws Exception {
		String starter = TestBackend.signIn("13800012006", "pw12");
		String c = community(starter, "合买社区");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// Menu item tv_add_message2 opens the together-buy publish screen.
		AddMessageActivity2 add = publishMenu(main, R.id.tv_add_message2, AddMessageActivity2.class);
		type(add, R.id.et_message_title, "合买车厘子");
		type(add, R.id.et_message_content, "智利进口，一份两斤");
		type(add, R.id.et_message_price, "60");
		type(add, R.id.et_message_count, "5");
		add.findViewById(R.id.tv_message_time).performClick();
		// The days are picked from a wheel in a dialog.
		Dialog days = shownDialog(R.id.mWheelView);
		((WheelView) days.findViewById(R.id.mWheelView)).setCurrentItem(2);
		days.findViewById(R.id.tv_dialog_confirm).performClick();
		assertEquals("3天", text(add, R.id.tv_message_time));
		chooseCourier(add, true, false, "5");
		// A seven-digit phone is refused.
		type(add, R.id.et_message_phone, "1380001");
		assertEquals("请输入正确的联系电话", toastAfter(() -> add.findViewById(R.id.tv_message_add).performClick()));
		// The refusal wrote nothing.
		assertTrue(mine("TogetherBuy", starter).isEmpty());
		type(add, R.id.et_message_phone, "13800012888");
		chooseCommunities(add, "合买社区");
		// Place 3 is the third nearby place.
		choosePlace(add, 3);
		assertEquals("发布合买成功", toastAfter(() -> add.findViewById(R.id.tv_message_add).performClick()));

		AddMessageActivity2 add2 = publishMenu(main, R.id.tv_add_message2, AddMessageActivity2.class);
		type(add2, R.id.et_message_title, "合买东北大米");
		type(add2, R.id.et_message_content, "十斤一份");
		type(add2, R.id.et_message_price, "40");
		type(add2, R.id.et_message_count, "10");
		add2.findViewById(R.id.tv_message_time).performClick();
		// Confirming without turning the wheel stores 1 day (asserted below).
		shownDialog(R.id.mWheelView).findViewById(R.id.tv_dialog_confirm).performClick();
		// Pick-up only, so no freight is typed.
		chooseCourier(add2, false, true, null);
		type(add2, R.id.et_message_phone, "13800012777");
		chooseCommunities(add2, "合买社区");
		assertEquals("发布合买成功", toastAfter(() -> add2.findViewById(R.id.tv_message_add).performClick()));
		List<JSONObject> mineNow = mine("TogetherBuy", starter);
		JSONObject cherry = mineNow.get(0), rice = mineNow.get(1);
		// The cherries: price 60.00, 5 shares, 3 days, 快递 with freight 5.00.
		assertEquals(List.of("60.00", "5", "3", "快递", "5.00", "13800012888"), List.of(cherry.getString("t_Price"), cherry.getString("t_TogetherCounts"),
				cherry.getString("t_TogetherDays"), cherry.getString("t_SendMethod"), cherry.getString("t_Freight"), cherry.getString("t_LinkPhone")));
		// The rice: 10 shares, the default 1 day, 自提.
		assertEquals(List.of("10", "1", "自提", c), List.of(rice.getString("t_TogetherCounts"), rice.getString("t_TogetherDays"),
				rice.getString("t_SendMethod"), rice.getString("t_CommunityGuids")));

		// 另一位邻居：详情，打电话，参与三份
		String joiner = TestBackend.signIn("13800012007", "pw12");
		// The joiner needs a default address for the order screen.
		address(joiner, "赵参与");
		MainActivity main2 = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView feed = secondTab(main2);
		TestBackend.waitFor(() -> rows(feed, R.id.tv_detail).contains("合买车厘子"));
		row(feed, R.id.tv_detail, "合买车厘子").performClick();
		SecondListItemHeMaiDetailActivity a = next(main2, SecondListItemHeMaiDetailActivity.class);
		TestBackend.waitFor(() -> text(a, R.id.tv_goods_name).equals("合买车厘子"));
		// No one has joined yet, so the remaining shares equal the total.
		assertEquals(List.of("¥60.00", "总份5份", "剩余5份", "智利进口，一份两斤"), List.of(text(a, R.id.tv_price), text(a, R.id.tv_total_share),
				text(a, R.id.tv_surplus_share), text(a, R.id.tv_goods_detail)));
		// Clicking the name shows the link phone in a hint dialog.
		a.findViewById(R.id.tv_name).performClick();
		assertEquals("13800012888", text(shownDialog(R.id.tv_hint_message).findViewById(R.id.tv_hint_message), R.id.tv_hint_message));
		// Cancel closes the hint without calling.
		shownDialog(R.id.tv_hint_cancel).findViewById(R.id.tv_hint_cancel).performClick();
		a.findViewById(R.id.tv_get_need).performClick();
		// The count dialog opens on the buy button.
		Dialog count = shownDialog(R.id.tv_goods_style_confirm);
		// The count starts at 1, so two presses make 3.
		count.findViewById(R.id.iv_goods_style_jia).performClick();
		count.findViewById(R.id.iv_goods_style_jia).performClick();
		assertEquals("3", text(count.findViewById(R.id.tv_goods_style_count), R.id.tv_goods_style_count));
		count.findViewById(R.id.tv_goods_style_confirm).performClick();
		AddOrderActivity order = next(a, AddOrderActivity.class);
		TestBackend.waitFor(() -> text(order, R.id.tv_order_contact_name).equals("收货人：赵参与"));
		// 3 shares × 60 = 180, plus freight 5, gives 185.00.
		assertEquals("支付 ¥ 185.00", text(order, R.id.tv_add_order));
		order.findViewById(R.id.tv_add_order).performClick();
		shownDialog(R.id.tv_pay_confirm);
		// Joining stores the share count and links the together-buy and the order.
		JSONObject joined = b.store.first("TogetherBuyUser", r -> joiner.equals(r.getString("t_UserGuid")));
		assertEquals(List.of(cherry.getString("Guid"), "3"), List.of(joined.getString("t_TogetherBuyGuid"), joined.getString("t_Counts")));
		assertEquals("185.00", b.store.find("UserOrder", joined.getString("t_OrderGuid")).getString("t_PayMoney"));
		SecondListItemHeMaiDetailActivity after = Robolectric.buildActivity(SecondListItemHeMaiDetailActivity.class,
				new Intent().putExtra("guid", cherry.getString("Guid"))).setup().get();
		// A new detail screen shows 5 - 3 = 2 shares left.
		TestBackend.waitFor(() -> text(after, R.id.tv_surplus_share).equals("剩余2份"));

		// 参与人的“我的合买”：我参与的
		meTool(main2, 2);
		// Tool 2 opens the joiner's together-buys.
		OrderListHeActivity joinedList = next(main2, OrderListHeActivity.class);
		OrderListHeFragment rowsJoined = heList(joinedList, 1);
		View r = rowsJoined.adapter.getView(0, null, rowsJoined.mListView);
		// Each row shows the item, its state, the shares still missing, the joiner's count and the
		// total.
		assertEquals(List.of("合买车厘子", "合买中", "还差2份", "x3", "总需5份"), List.of(text(r, R.id.tv_order_goods_name), text(r, R.id.tv_order_status),
				text(r, R.id.tv_order_else), text(r, R.id.tv_order_goods_count), text(r, R.id.tv_order_all)));
		r.performClick();
		OrderDetailsHeActivity mineDetail = next(joinedList, OrderDetailsHeActivity.class);
		// The detail loads asynchronously, so the missing count and the receiver are awaited
		// together.
		TestBackend.waitFor(() -> text(mineDetail, R.id.tv_order_count2).equals("还差2份") && text(mineDetail, R.id.tv_order_contact_name).equals("收货人：赵参与"));
		assertEquals("合买中", text(mineDetail, R.id.tv_order_status));

		// 发起人的“我的合买”：我发起的，谁参与了
		TestBackend.signIn("13800012006", "pw12");
		// The starter's list is built straight after signing back in.
		OrderListHeActivity started = Robolectric.buildActivity(OrderListHeActivity.class).setup().get();
		// The right button shows the together-buys this user started.
		started.findViewById(R.id.btn_er_right).performClick();
		// Two started items: the rice is newer, at row 0.
		OrderListHeFragment rowsStarted = heList(started, 2);
		View cherryRow = rowsStarted.adapter.getView(1, null, rowsStarted.mListView);
		assertEquals(List.of("合买车厘子", "合买中", "还差2份"), List.of(text(cherryRow, R.id.tv_order_goods_name), text(cherryRow, R.id.tv_order_status), text(cherryRow, R.id.tv_order_else)));
		// Toasts are reset so the null at the end shows that opening the detail raised none.
		ShadowToast.reset();
		cherryRow.performClick();
		OrderDetailsHeActivity2 who = next(started, OrderDetailsHeActivity2.class);
		ListView buyers = (ListView) who.findViewById(R.id.lv_order);
		// The same ids also occur inside the list rows, so the starter's name is reached through
		// the list's parent.
		ViewGroup top = (ViewGroup) buyers.getParent();// 下单人在列表之外（列表的行里也有同名的视图）
		// The starter's name is the view two places after the list in that parent.
		TextView starterName = (TextView) top.getChildAt(top.indexOfChild(buyers) + 2);
		TestBackend.waitFor(() -> buyers.getAdapter().getCount() == 1 && starterName.getText().toString().equals("下单人：用户2006"));
		// The starter's detail counts the shares bought (3), not the ones missing.
		assertEquals(List.of("合买中！", "已购买3份", "合买车厘子"), List.of(text(who, R.id.tv_order_status), text(who, R.id.tv_order_count2), text(who, R.id.tv_order_goods_name)));
		// The single buyer row shows the joiner's count and receiver.
		assertEquals(List.of("购买数量  3  份", "收货人：赵参与"), List.of(text(row(buyers, 0), R.id.tv_order_num), text(row(buyers, 0), R.id.tv_order_contact_name)));
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		// 我发起的：我的发布，删除一个
		started.findViewById(R.id.tv_my_release).performClick();
		MyFragmentActivity released = next(started, MyFragmentActivity.class);
		// The starter's own together-buys, listed newest first.
		MyReleaseFragment list = fragment(released, MyReleaseFragment.class);
		TestBackend.waitFor(() -> list.adapter.getCount() == 2);
		assertEquals(List.of("合买东北大米", "合买车厘子"), rows(list.adapter, list.mListView, R.id.tv_er_shou_content));
		// Both rows carry the 合买 tag.
		assertEquals(List.of("合买", "合买"), rows(list.adapter, list.mListView, R.id.tv_tag_name));
		// Row 0 is the rice; its state text deletes after confirmation.
		list.adapter.getView(0, null, list.mListView).findViewById(R.id.tv_er_shou_state).performClick();
		confirmHint();
		TestBackend.waitFor(() -> list.adapter.getCount() == 1);
		// The rice row is gone from the store.
		assertEquals(null, b.store.find("TogetherBuy", rice.getString("Guid")));
	}
}
