/*
 * Robolectric tests that drive the app's group-buy screens against one backend, b, shared by every
 * test in the class. Each test first seeds users, shops, goods, orders and evaluations through the
 * backend's services. It then opens MainActivity, switches to the fourth tab and clicks through
 * the screens. It waits for each asynchronous load before checking lists, dialogs, toasts and
 * started intents. The helpers turn adapter rows into string lists, join several TextViews into
 * one "|"-separated string, and read collections straight from the backend's store; setup runs in
 * order: backend() once per class, then the rule and inShanghai before each test builds any
 * activity.
 */
package cn.melvirio.gouzhangmen;

import static cn.melvirio.gouzhangmen.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import backend.Backend;
import backend.GoodsService;
import backend.ShopService;
import backend.UserAccountService;
import backend.UserAddressService;
import backend.UserOrderService;
import backend.UserService;
import backend.UserStarService;

import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.fragment.RefreshGridViewFragment;
import cn.melvirio.gouzhangmen.net.AESUtils;
import cn.melvirio.gouzhangmen.ui.MainActivity;
import cn.melvirio.gouzhangmen.ui.MyFragmentActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.AddOrderActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.ChooseGoodsCategoryActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.OrderDetailsPingActivity;
import cn.melvirio.gouzhangmen.ui.first.activity.CityListActivity;
import cn.melvirio.gouzhangmen.ui.first.activity.MainSearchActivity;
import cn.melvirio.gouzhangmen.ui.fourth.FourthFragment;
import cn.melvirio.gouzhangmen.ui.fourth.activity.GoodsCategoryActivity;
import cn.melvirio.gouzhangmen.ui.fourth.activity.SearchShopGoodsListActivity;
import cn.melvirio.gouzhangmen.ui.fourth.activity.SearchTuanGoodsListActivity;
import cn.melvirio.gouzhangmen.ui.fourth.activity.TuanGoodsDetailsActivity;
import cn.melvirio.gouzhangmen.ui.fourth.activity.TuanShopDetailsActivity;
import cn.melvirio.gouzhangmen.ui.fourth.activity.TuanShopInfoActivity;
import cn.melvirio.gouzhangmen.ui.fourth.fragment.CategoryTuanGoodsListFragment;
import cn.melvirio.gouzhangmen.ui.fourth.fragment.MoreTuanGoodsListFragment;
import cn.melvirio.gouzhangmen.ui.fourth.fragment.MoreTuanShopListFragment;
import cn.melvirio.gouzhangmen.ui.fourth.fragment.SearchShopGoodsListFragment;
import cn.melvirio.gouzhangmen.ui.fourth.fragment.SearchTuanGoodsListFragment;
import cn.melvirio.gouzhangmen.ui.fourth.fragment.SearchTuanShopListFragment;
import cn.melvirio.gouzhangmen.ui.fourth.fragment.TuanShopDetailsFragment;
import cn.melvirio.gouzhangmen.ui.user.LoginActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Group-buy shops and their goods: browse, shop, goods, search, collect. */
@RunWith(RobolectricTestRunner.class)
public class ShopsGoodsTest {

	/**
	 * Passed as every picture field (licence, office, door and place pictures, goods and detail
	 * pictures, evaluation pictures), so each service call gets a picture value; the tests never
	 * look inside it.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

	private static Backend b;

	@BeforeClass
	public static void backend() {
		// Runs once before the first test, so b is set before any helper or test body uses it.
		b = TestBackend.get();
	}

	/**
	 * Applied around each test method; the JUnit runner picks it up through the public field.
	 */
	@Rule
	public final TestRule app = TestBackend.app();

	/** The user is in Shanghai: the lists are of that city's shops (no other test class opens shops there; recommended lists are a city's top few). */
	@Before
	public void inShanghai() {
		// Set before any activity is built, so the group-buy tab and its lists query city 310100
		// from the start.
		MyApplication.local_city = "上海市";
		MyApplication.local_city_id = "310100";
		MyApplication.local_province_id = "310000";
		// The stub.location system properties carry the same province and city as the
		// MyApplication fields.
		System.setProperty("stub.location.province", "上海市");
		System.setProperty("stub.location.city", "上海市");
	}

	/** A user in the stand-in's records (new if the phone is new); its Guid. */
	private static String user(String phone) {
		// Reuses an existing account for a known phone, so calling user twice with one phone gives
		// the same Guid.
		try {
			JSONObject u = UserService.byPhone(b, phone);
			// New accounts get password "pw", which login and signIn use, and the nickname "用户"
			// plus the last four digits: for 13800014022, substring(7) is "4022", giving "用户4022"
			// as the evaluation rows later show.
			return (u != null ? u : new UserService(b).newUser(phone, "pw", "用户" + phone.substring(7), "")).getString("Guid");
		} catch (Exception e) {
			// Wraps checked exceptions so callers need no throws clause, and a backend failure
			// fails the test.
			throw new AssertionError(e);
		}
	}

	/** A seller with real-name certification opens a shop in this city (the Shop service's ApproveShop); its Guid. */
	private static String shop(String phone, String name, String province, String cityId, String content) {
		String seller = user(phone);
		// Marks the seller's record with t_IsApprove "2" before ApproveShop is called, since the
		// shop is opened through the approval path for a certified seller.
		UserService.user(b, seller).put("t_IsApprove", "2");
		// The street takes the phone's last two digits: 13800014011 gives "文三路11号", which the
		// shop's introduction page shows after the province and city.
		call(new ShopService(b), "ApproveShop", "userGuid", seller, "name", name, "linkMan", "店主", "linkPhone", phone, "mobile", phone,
				"ProvinceID", province, "CityID", cityId, "DistrictID", "", "Street", "文三路" + phone.substring(9) + "号",
				"content", content, "businessScope", "百货", "licensePic", PNG, "officePic", PNG, "doorPic", PNG, "placePic", PNG);
		// The result of ApproveShop is not used; the shop is found by its seller's Guid instead,
		// so each shop in these tests gets a seller phone of its own.
		return store().first("Shop", s -> seller.equals(s.getString("t_UserGuid"))).getString("Guid");
	}

	/** The shop adds a goods with standards (the Goods service's AddOrModifyGoods); its Guid. */
	private static String goods(String shop, String name, String style, String price, String groupPrice, String groupCounts,
			String... standards) {
		// Each standard name becomes an object with an empty guid; the list is sent as the
		// goodstandardJson string.
		List<JSONObject> list = new ArrayList<>();
		for (String s : standards) {
			JSONObject st = new JSONObject();
			st.put("guid", "");
			st.put("standard", s);
			list.add(st);
		}
		// Freight is always "5", which the order screen later receives as courierPrice "5.00"; the
		// call's result is cast to String and returned as the new goods' Guid.
		return (String) call(new GoodsService(b), "AddOrModifyGoods", "shopGuid", shop, "method", "add", "name", name, "goodPic", PNG,
				"pics", PNG + "," + PNG, "detailpics", PNG, "style", style, "describe", name + "的介绍", "groupCounts", groupCounts,
				"price", price, "groupPrice", groupPrice, "sendMehod", "快递", "freight", "5", "goodstandardJson", JSON.toJSONString(list));
	}

	/**
	 * Reads the TextView with the given id from every row, index 0 to getCount() - 1, in the
	 * adapter's order.
	 */
	private static List<String> column(AdapterView<?> list, int id) {
		List<String> out = new ArrayList<>();
		Adapter a = list.getAdapter();
		// A null adapter gives an empty list instead of failing, so waitFor conditions can be
		// checked before the first load ends.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
		}
		return out;
	}

	/** Only this test's items (other tests share the stand-in): the names with its prefix. */
	private static List<String> mine(List<String> names) {
		List<String> out = new ArrayList<>();
		for (String n : names) {
			if (n.startsWith("j14a")) {
				out.add(n);
			}
		}
		return out;
	}

	/**
	 * With no ids the view itself must be a TextView; with ids, each child's text is joined by
	 * "|", for example "¥ 25.00|单买价¥ 30.00".
	 */
	private static String text(View v, int... ids) {
		if (ids.length == 0) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			// The separator goes in only once s holds text; an empty first field therefore leaves
			// no leading "|" before the second field.
			s.append(s.length() == 0 ? "" : "|").append(((TextView) v.findViewById(id)).getText());
		}
		return s.toString();
	}

	/**
	 * Every child of the group is cast to RadioButton; the labels are joined by "|", as in
	 * "全部|水果|零食".
	 */
	private static String labels(RadioGroup group) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++) {
			s.append(i == 0 ? "" : "|").append(((RadioButton) group.getChildAt(i)).getText());
		}
		return s.toString();
	}

	/** Logs in on the login screen the app just opened from this activity and hands the result back. */
	private static void login(Activity from, String phone) {
		// peekNextStartedActivity leaves the login intent queued, so the request is read before
		// next takes it to build the login screen.
		Intent request = shadowOf(from).peekNextStartedActivity();
		LoginActivity login = next(from, LoginActivity.class);
		((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_login_pwd)).setText("pw");
		login.findViewById(R.id.tv_login_ok).performClick();
		// Login completes asynchronously, so the result is handed back only after the login
		// activity has begun finishing.
		TestBackend.waitFor(login::isFinishing);
		back(from, request, login);
	}

	private static int collectIcon(Activity page) {
		// getCreatedFromResId gives the drawable resource the icon was created from; callers
		// compare it with icon_collect_normal and icon_collect_selected.
		return shadowOf(((ImageView) page.findViewById(R.id.iv_shop_collect)).getDrawable()).getCreatedFromResId();
	}

	/** What this user has collected of this kind, as the stand-in keeps it. */
	private static List<String> collected(String user, String type) {
		List<String> out = new ArrayList<>();
		// The tests use type "1" for shops and "0" for goods; the Guids come back in the order the
		// store keeps the Collection records.
		for (JSONObject c : store().where("Collection", c -> user.equals(c.getString("t_UserGuid")) && type.equals(c.getString("t_Type")))) {
			out.add(c.getString("t_AssociateGuid"));
		}
		return out;
	}

	/** This buyer orders one of the goods (AddOrder alone, or OpenGroupBuy) and pays from the wallet; the order's Guid. */
	private static String paid(String phone, String goods, String method) {
		String buyer = user(phone);
		try {
			// Credits the buyer's wallet so the order can be paid; 500 covers the costliest goods
			// here, 199.00 plus 5 freight.
			UserAccountService.move(b, buyer, 500, 0, 1, "", "后台充值");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// The address is added as the default and its Guid is used for the order.
		String address = (String) call(new UserAddressService(b), "AddOrModify", "userGuid", buyer, "method", "add", "linkman", "买家", "linkphone", phone,
				"province", "310000", "city", "310100", "district", "", "street", "西湖区1号", "isDefault", "1");
		// The same arguments serve both AddOrder and OpenGroupBuy: one piece, no standard, sent by
		// express; only the first element of the returned array is used.
		JSONObject o = ((JSONArray) call(new UserOrderService(b), method, "userGuid", buyer, "addressGuid", address, "ordertype", "0",
				"associateguid", goods, "goodcount", "1", "goodstandard", "", "sendmethod", "快递")).getJSONObject(0);
		// AESUtils.key is a static field; it is set to default_key here before the amount and
		// remark are encoded for ReduceAccount.
		AESUtils.key = AESUtils.default_key;
		// Pays the order's own sumOrderMoney under type "5", with the order number as accountNo.
		call(new UserAccountService(b), "ReduceAccount", "userGuid", buyer, "reduceReward", AESUtils.encode(o.getString("sumOrderMoney")), "type", "5",
				"accountNo", o.getString("orderNO"), "remark", AESUtils.encode("购买"));
		return o.getString("orderGuid");
	}

	/** Name, text, lit stars and the shop's reply of an evaluation row. */
	private static String evaluation(View row) {
		int stars = 0;
		// Counts only the star images drawn with ic_goods_evaluate_selected, so four lit stars
		// give 4.
		for (int id : new int[] { R.id.iv_evaluate_star1, R.id.iv_evaluate_star2, R.id.iv_evaluate_star3, R.id.iv_evaluate_star4, R.id.iv_evaluate_star5 }) {
			stars += shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.ic_goods_evaluate_selected ? 1 : 0;
		}
		String reply = text(row, R.id.tv_evaluate_reply);
		// The reply part is appended only when the reply text is non-empty: "用户4023|很好喝|5" has
		// none, while "用户4022|香|4|商家回复：谢谢" has one.
		return text(row, R.id.tv_evaluate_name, R.id.tv_evaluate_content) + "|" + stars + (reply.isEmpty() ? "" : "|" + reply);
	}

	/** What the goods page hands on to the order screen. */
	private static String extras(Intent order) {
		// Missing extras show as their defaults: goodcount 0, ordertype -1, countMax 0,
		// courierType 0, and "null" for strings. A group order reads, for example,
		// "guid|standardGuid|159.00|3|1|3|快递|5.00|1".
		return order.getStringExtra("associateguid") + "|" + order.getStringExtra("goodstandard") + "|" + order.getStringExtra("goodprice")
				+ "|" + order.getIntExtra("goodcount", 0) + "|" + order.getIntExtra("ordertype", -1) + "|" + order.getIntExtra("countMax", 0)
				+ "|" + order.getStringExtra("sendmethod") + "|" + order.getStringExtra("courierPrice") + "|" + order.getIntExtra("courierType", 0);
	}

	/** The count line above a search result list. */
	private static String header(RefreshGridViewFragment<?> list) {
		// Assumes the first child of the fragment's topLayout is a TextView holding the count
		// line.
		return text(list.topLayout.getChildAt(0));
	}

	// ---- job: browse the group-buy tab, more shops, more goods, categories

	@Test
	public void fourthTabShowsCategoriesRecommendedShopsAndGoods() {
		// Two shops are in Shanghai (310100) and one in Guangzhou (440100); the Guangzhou shop and
		// its goods must stay out of the Shanghai lists.
		String tea = shop("13800014001", "j14a茶叶铺", "310000", "310100", "西湖龙井");
		String fruit = shop("13800014002", "j14a水果店", "310000", "310100", "新鲜水果");
		goods(shop("13800014003", "j14a广州店", "440000", "440100", "广州的店"), "j14a早茶", "32", "30.00", "20.00", "2", "一份");
		goods(tea, "j14a龙井礼盒", "32", "199.00", "159.00", "3", "250克", "500克");
		// The apple and banana (style "31") and the tea box (style "32") all appear later under
		// the third top category; only style "32" appears under its subcategory "零食".
		String apple = goods(fruit, "j14a苹果", "31", "30.00", "25.00", "2", "一箱");
		String banana = goods(fruit, "j14a香蕉", "31", "12.00", "9.90", "2", "一把");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_main_tab4).performClick();
		// Idling the main looper runs the pending tab switch, so the fourth tab's fragment exists
		// when it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		FourthFragment tab = fragment(main, FourthFragment.class);
		AdapterView<?> shops = (AdapterView<?>) tab.getView().findViewById(R.id.gv_recommend_shop);
		AdapterView<?> recommended = (AdapterView<?>) tab.getView().findViewById(R.id.gv_recommend_goods);
		AdapterView<?> categories = (AdapterView<?>) tab.getView().findViewById(R.id.gv_goods_category);
		// The shop list, goods list and categories load separately, so all three are waited on
		// before any assertion.
		TestBackend.waitFor(() -> column(shops, R.id.tv_shop_name).contains("j14a水果店")
				&& column(recommended, R.id.tv_goods_name).contains("j14a香蕉") && categories.getAdapter().getCount() > 0);
		// Both lists run opposite to the order of creation: the fruit shop was opened after the
		// tea shop, and the banana was added last.
		assertEquals(Arrays.asList("j14a水果店", "j14a茶叶铺"), mine(column(shops, R.id.tv_shop_name)));
		assertEquals(Arrays.asList("j14a香蕉", "j14a苹果", "j14a龙井礼盒"), mine(column(recommended, R.id.tv_goods_name)));
		// the group-buy banner of every city
		TestBackend.waitFor(() -> tab.getView().findViewById(R.id.mRollViewPager).getVisibility() == View.VISIBLE);
		// Once the banner pager shows, the default banner image is gone.
		assertEquals(View.GONE, tab.getView().findViewById(R.id.iv_default_banner).getVisibility());
		// Rows are found by name rather than by a fixed index, because other tests' shops and
		// goods can share these lists.
		int at = column(recommended, R.id.tv_goods_name).indexOf("j14a苹果");
		// The first price is the group price (groupPrice "25.00") and the second is the single
		// price (price "30.00").
		assertEquals("¥ 25.00|单买价¥ 30.00", text(row(recommended, at), R.id.tv_goods_price, R.id.tv_goods_price_old));
		// the server's top categories and "更多"
		assertEquals(Arrays.asList("数码家电", "服饰鞋包", "食品生鲜", "家居日用", "母婴玩具", "更多"), column(categories, R.id.tv_bbs_name));

		// a recommended goods opens its page
		row(recommended, at).performClick();
		// The goods page is opened with the goods' Guid in the "guid" extra.
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(apple, detail.getStringExtra("guid"));

		// more goods: the city's goods on sale; one taken off the shelf leaves the list
		call(new GoodsService(b), "OnOffGoods", "goodsGuid", banana);
		tab.getView().findViewById(R.id.iv_recommend_goods).performClick();
		MyFragmentActivity more = next(main, MyFragmentActivity.class);
		MoreTuanGoodsListFragment goodsList = fragment(more, MoreTuanGoodsListFragment.class);
		// Waits for exactly two, since the list loads after the more-goods screen opens.
		TestBackend.waitFor(() -> mine(column(goodsList.mGridView, R.id.tv_goods_name)).size() == 2);
		assertEquals(Arrays.asList("j14a苹果", "j14a龙井礼盒"), mine(column(goodsList.mGridView, R.id.tv_goods_name)));

		// more shops: the city's shops, not the one in Guangzhou
		tab.getView().findViewById(R.id.iv_recommend_shop).performClick();
		more = next(main, MyFragmentActivity.class);
		MoreTuanShopListFragment shopList = fragment(more, MoreTuanShopListFragment.class);
		TestBackend.waitFor(() -> mine(column(shopList.mGridView, R.id.tv_shop_name)).size() == 2);
		assertEquals(Arrays.asList("j14a水果店", "j14a茶叶铺"), mine(column(shopList.mGridView, R.id.tv_shop_name)));
		row(shopList.mGridView, column(shopList.mGridView, R.id.tv_shop_name).indexOf("j14a水果店")).performClick();
		// The shop page is opened with the shop's Guid in the "id" extra, which is also how the
		// tests open shop pages directly.
		assertEquals(fruit, shadowOf(more).getNextStartedActivity().getStringExtra("id"));

		// a category: its goods, then one subcategory's
		row(categories, 2).performClick();
		GoodsCategoryActivity category = next(main, GoodsCategoryActivity.class);
		RadioGroup tops = (RadioGroup) category.findViewById(R.id.mRadioGroup1);
		RadioGroup subs = (RadioGroup) category.findViewById(R.id.mRadioGroup2);
		// The category screen has five top tabs, the grid's categories without "更多".
		TestBackend.waitFor(() -> tops.getChildCount() == 5);
		// Advances the main looper by 600 ms, so work posted with a delay runs before the checked
		// tab is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(((RadioButton) tops.getChildAt(2)).isChecked());
		CategoryTuanGoodsListFragment byCategory = fragment(category, CategoryTuanGoodsListFragment.class);
		TestBackend.waitFor(() -> mine(column(byCategory.mGridView, R.id.tv_goods_name)).size() == 2);
		assertEquals(Arrays.asList("j14a苹果", "j14a龙井礼盒"), mine(column(byCategory.mGridView, R.id.tv_goods_name)));
		// The subcategories of the chosen top category; clicking index 2, "零食", leaves only the
		// style "32" goods.
		assertEquals("全部|水果|零食", labels(subs));
		subs.getChildAt(2).performClick();
		TestBackend.waitFor(() -> mine(column(byCategory.mGridView, R.id.tv_goods_name)).size() == 1);
		assertEquals(Arrays.asList("j14a龙井礼盒"), mine(column(byCategory.mGridView, R.id.tv_goods_name)));
		// a top category with none of these goods
		tops.getChildAt(0).performClick();
		TestBackend.waitFor(() -> labels(subs).equals("全部|手机|电脑|家电"));
		TestBackend.waitFor(() -> mine(column(byCategory.mGridView, R.id.tv_goods_name)).isEmpty());

		// another city chosen on the home tab: the group-buy tab shows that city's shops and goods
		main.findViewById(R.id.tv_main_area).performClick();
		CityListActivity cities = next(main, CityListActivity.class);
		ListView all = (ListView) cities.findViewById(R.id.mListView);
		// Waits until the list holds rows beyond its headers; the loop then skips the header rows.
		TestBackend.waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() > all.getHeaderViewsCount());
		for (int i = all.getHeaderViewsCount(); i < all.getAdapter().getCount(); i++) {
			View city = row(all, i);
			// Clicks every row titled 广州市; the other rows are left alone.
			if ("广州市".equals(text(city, R.id.sort_title))) {
				city.performClick();
			}
		}
		TestBackend.waitFor(() -> mine(column(shops, R.id.tv_shop_name)).equals(Arrays.asList("j14a广州店"))
				&& mine(column(recommended, R.id.tv_goods_name)).equals(Arrays.asList("j14a早茶")));
	}

	// ---- job: a shop: its goods, introduction, search in it, its categories, collect it

	@Test
	public void shopShowsItsGoodsInfoSearchCategoriesAndIsCollected() {
		// The toy shop's "j14b小说玩偶" also contains the search key "小说", so the in-shop search must
		// leave it out.
		String books = shop("13800014011", "j14b书店", "310000", "310100", "老字号书店");
		String toys = shop("13800014012", "j14b玩具店", "310000", "310100", "玩具");
		String novel = goods(books, "j14b小说", "42", "40.00", "30.00", "2", "平装");
		goods(books, "j14b词典", "41", "80.00", "60.00", "2", "精装");
		goods(books, "j14b小说集", "42", "90.00", "70.00", "2", "全套");
		goods(toys, "j14b小说玩偶", "52", "20.00", "15.00", "2", "大号");
		// Pins the novel, which the "all goods" order puts first.
		call(new GoodsService(b), "ShopRecommend", "goodsGuid", novel);
		String me = user("13800014013");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_main_tab4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AdapterView<?> shops = (AdapterView<?>) fragment(main, FourthFragment.class).getView().findViewById(R.id.gv_recommend_shop);
		TestBackend.waitFor(() -> column(shops, R.id.tv_shop_name).contains("j14b书店"));
		row(shops, column(shops, R.id.tv_shop_name).indexOf("j14b书店")).performClick();
		TuanShopDetailsActivity page = next(main, TuanShopDetailsActivity.class);
		TextView name = (TextView) page.findViewById(R.id.tv_shop_name);
		AdapterView<?> grid = (AdapterView<?>) page.findViewById(R.id.gv_shop_goods);
		// The name and the goods load separately, so both are waited on.
		TestBackend.waitFor(() -> name.getText().length() > 0 && column(grid, R.id.tv_goods_name).size() == 3);
		assertEquals("j14b书店", name.getText().toString());
		// all goods: the pinned one first; new goods: newest first
		assertEquals(Arrays.asList("j14b小说", "j14b小说集", "j14b词典"), column(grid, R.id.tv_goods_name));
		page.findViewById(R.id.rb_shop_new).performClick();
		// The "new" tab ignores the pin and lists strictly newest first.
		TestBackend.waitFor(() -> column(grid, R.id.tv_goods_name).equals(Arrays.asList("j14b小说集", "j14b词典", "j14b小说")));

		// the introduction
		page.findViewById(R.id.tv_shop_content).performClick();
		TuanShopInfoActivity info = next(page, TuanShopInfoActivity.class);
		// Sales are 0 since nothing was sold; the address is the province, then the city, then the
		// street from the seller's phone.
		assertEquals("j14b书店|累计销量：0|商品数量：3|上海市上海市文三路11号|老字号书店", text(info.getWindow().getDecorView(),
				R.id.tv_shop_name, R.id.tv_shop_sales, R.id.tv_shop_count, R.id.tv_shop_address, R.id.tv_shop_content));

		// search in the shop: nothing typed, then a key matching goods of this shop and of another
		EditText key = (EditText) page.findViewById(R.id.et_shop_search);
		// Drains the intents the page queued on opening, so the null check below sees only what
		// the search click started.
		while (shadowOf(page).getNextStartedActivity() != null) {
			// the screen's own start-up requests (permissions)
		}
		page.findViewById(R.id.tv_shop_search).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		// An empty key shows a toast and opens nothing.
		assertEquals(null, shadowOf(page).peekNextStartedActivity());
		key.setText("小说");
		page.findViewById(R.id.tv_shop_search).performClick();
		SearchShopGoodsListActivity search = next(page, SearchShopGoodsListActivity.class);
		SearchShopGoodsListFragment found = fragment(search, SearchShopGoodsListFragment.class);
		TestBackend.waitFor(() -> column(found.mGridView, R.id.tv_goods_name).size() == 2);
		// Only this shop's goods matching "小说" are listed, in the order they were added.
		assertEquals(Arrays.asList("j14b小说", "j14b小说集"), column(found.mGridView, R.id.tv_goods_name));
		((EditText) search.findViewById(R.id.et_shop_search)).setText("词典");
		search.findViewById(R.id.tv_shop_search).performClick();
		TestBackend.waitFor(() -> column(found.mGridView, R.id.tv_goods_name).equals(Arrays.asList("j14b词典")));

		// the categories: a subcategory shows this shop's goods in it
		page.findViewById(R.id.tv_shop_category).performClick();
		ChooseGoodsCategoryActivity choose = next(page, ChooseGoodsCategoryActivity.class);
		ListView tops = (ListView) choose.findViewById(R.id.lv_catagory1);
		TestBackend.waitFor(() -> tops.getAdapter() != null);
		// Top row 3 fills the second list with its subcategories.
		row(tops, 3).findViewById(R.id.tv_goods_category).performClick();
		ListView subs = (ListView) choose.findViewById(R.id.lv_catagory2);
		assertEquals("家具|日用品", String.join("|", column(subs, R.id.tv_goods_category)));
		// Subcategory "日用品" holds both style "42" goods of this shop but not the style "41"
		// dictionary.
		row(subs, 1).findViewById(R.id.tv_goods_category).performClick();
		MyFragmentActivity inCategory = next(choose, MyFragmentActivity.class);
		MoreTuanGoodsListFragment list = fragment(inCategory, MoreTuanGoodsListFragment.class);
		TestBackend.waitFor(() -> column(list.mGridView, R.id.tv_goods_name).size() == 2);
		assertEquals(Arrays.asList("j14b小说", "j14b小说集"), column(list.mGridView, R.id.tv_goods_name));

		// collect: first the login, then collect this shop and another, take this one back
		page.findViewById(R.id.iv_shop_collect).performClick();
		// The name is cleared so the wait below can tell when the page has loaded the shop again
		// after login.
		name.setText("");
		login(page, "13800014013");
		// logged in, the page loads the shop again
		TestBackend.waitFor(() -> name.getText().length() > 0);
		// After login the shop is not yet collected.
		assertEquals(R.drawable.icon_collect_normal, collectIcon(page));
		page.findViewById(R.id.iv_shop_collect).performClick();
		TestBackend.waitFor(() -> collectIcon(page) == R.drawable.icon_collect_selected);
		assertEquals("收藏店铺成功", ShadowToast.getTextOfLatestToast());
		// A second shop page is built directly with the "id" extra, as the more-shops list sends
		// it.
		TuanShopDetailsActivity other = Robolectric.buildActivity(TuanShopDetailsActivity.class,
				new Intent().putExtra("id", toys)).setup().get();
		TestBackend.waitFor(() -> ((TextView) other.findViewById(R.id.tv_shop_name)).getText().length() > 0);
		other.findViewById(R.id.iv_shop_collect).performClick();
		TestBackend.waitFor(() -> collectIcon(other) == R.drawable.icon_collect_selected);
		// Collections come back in the order they were made: books, then toys.
		assertEquals(Arrays.asList(books, toys), collected(me, "1"));
		// A second click on a collected shop takes the collection back, leaving only the toy shop.
		page.findViewById(R.id.iv_shop_collect).performClick();
		TestBackend.waitFor(() -> collectIcon(page) == R.drawable.icon_collect_normal);
		assertEquals("取消收藏店铺成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(toys), collected(me, "1"));
		// the shop page shows it collected when opened again
		TuanShopDetailsActivity again = Robolectric.buildActivity(TuanShopDetailsActivity.class,
				new Intent().putExtra("id", toys)).setup().get();
		// A page opened afresh reads the collected state from the backend.
		TestBackend.waitFor(() -> collectIcon(again) == R.drawable.icon_collect_selected);

		// eleven goods: ten on the first page, the eleventh on pulling up
		String pens = shop("13800014014", "j14b文具店", "310000", "310100", "文具");
		// Eleven goods, one more than the first page shows.
		for (int i = 1; i <= 11; i++) {
			goods(pens, "j14b笔" + i, "42", "5.00", "4.00", "2", "支");
		}
		TuanShopDetailsActivity penShop = Robolectric.buildActivity(TuanShopDetailsActivity.class,
				new Intent().putExtra("id", pens)).setup().get();
		AdapterView<?> penGoods = (AdapterView<?>) penShop.findViewById(R.id.gv_shop_goods);
		TestBackend.waitFor(() -> column(penGoods, R.id.tv_goods_name).size() == 10);
		// Newest first, so "j14b笔11" leads the first page of ten.
		assertEquals("j14b笔11", column(penGoods, R.id.tv_goods_name).get(0));
		// Pull-up is called directly on the fragment with a null view to load the next page.
		fragment(penShop, TuanShopDetailsFragment.class).onPullUpToRefresh(null);
		TestBackend.waitFor(() -> column(penGoods, R.id.tv_goods_name).size() == 11);
		// The eleventh and oldest goods is appended at index 10.
		assertEquals("j14b笔1", column(penGoods, R.id.tv_goods_name).get(10));
	}

	// ---- job: a goods: pictures, standards and quantity, open group buys, evaluations, collect; on to ordering

	@Test
	public void goodsShowsDetailsGroupsEvaluationsAndGoesToOrder() {
		String shop = shop("13800014021", "j14c茶庄", "310000", "310100", "茶");
		// groupCounts "3" means a group needs three shares, and it caps the group-buy quantity
		// below.
		String tea = goods(shop, "j14c龙井", "32", "199.00", "159.00", "3", "250克", "500克");
		String cup = goods(shop, "j14c茶杯", "42", "20.00", "15.00", "2", "白色");
		// Two buyers each order the tea alone; each order is shipped, set to state "3", and
		// evaluated with 4 and 5 stars.
		for (String[] e : new String[][] { { "13800014022", "4", "香" }, { "13800014023", "5", "很好喝" } }) {
			String order = paid(e[0], tea, "AddOrder");
			call(new UserOrderService(b), "EditSendState", "orderGuid", order, "Courier", "顺丰", "CourierNO", "SF1");
			call(new UserOrderService(b), "EditState", "orderGuid", order, "state", "3");
			call(new UserStarService(b), "AddUserStar", "userGuid", user(e[0]), "orderGuid", order, "stars", e[1], "content", e[2], "pics", PNG);
		}
		// The shop replies to the evaluation whose text is "香", and that row later shows the
		// reply.
		call(new UserStarService(b), "AddUserStarReply", "userstarGuid", store().first("UserStar", r -> "香".equals(r.getString("t_Contents"))).getString("Guid"),
				"contents", "谢谢");
		// A third buyer opens a group for the tea, which then lists the group as two shares short.
		String group = paid("13800014024", tea, "OpenGroupBuy");
		// The page's user is signed in beforehand, so collecting goods needs no login screen.
		String me = TestBackend.signIn("13800014025", "pw");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_main_tab4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AdapterView<?> recommended = (AdapterView<?>) fragment(main, FourthFragment.class).getView().findViewById(R.id.gv_recommend_goods);
		TestBackend.waitFor(() -> column(recommended, R.id.tv_goods_name).contains("j14c龙井"));
		View item = row(recommended, column(recommended, R.id.tv_goods_name).indexOf("j14c龙井"));
		assertEquals("已团2件", text(item, R.id.tv_goods_price_sales));
		item.performClick();
		TuanGoodsDetailsActivity page = next(main, TuanGoodsDetailsActivity.class);
		View v = page.getWindow().getDecorView();
		TestBackend.waitFor(() -> text(v, R.id.tv_goods_name).length() > 0);
		// Expected fields in order: name, group price, shares needed, shop, shop line,
		// description, single price, group price, and the collect label.
		assertEquals("j14c龙井|¥ 159.00|3份成团|j14c茶庄|商品数量：2 累计销量2|j14c龙井的介绍|¥ 199.00|¥ 159.00|收藏", text(v, R.id.tv_goods_name,
				R.id.tv_goods_rice, R.id.tv_goods_count, R.id.tv_shop_name, R.id.tv_shop_sales, R.id.tv_goods_content,
				R.id.tv_goods_price_old, R.id.tv_goods_price, R.id.tv_goods_collect));
		// two pictures above, one in the description
		assertEquals(2, ((ViewGroup) page.findViewById(R.id.mLinearLayout)).getChildCount());
		assertEquals(1, ((ViewGroup) page.findViewById(R.id.ll_goods_content_images)).getChildCount());

		// the open group: two of three shares short, a day to go; joining it opens the group's page
		ListView groups = (ListView) page.findViewById(R.id.lv_goods_tuan);
		TestBackend.waitFor(() -> groups.getVisibility() == View.VISIBLE);
		View g = row(groups, 0);
		assertEquals("用户4024|还差2份，剩余", text(g, R.id.tv_tuan_name, R.id.tv_tuan_count));
		// The countdown's hours, minutes and seconds fields are turned into seconds: 23:59:45
		// gives 23*3600 + 59*60 + 45 = 86385.
		int left = Integer.parseInt(text(g, R.id.tv_hours)) * 3600 + Integer.parseInt(text(g, R.id.tv_minutes)) * 60
				+ Integer.parseInt(text(g, R.id.tv_seconds));
		// The group lasts a day; the 30 s margin allows for the time between opening the group and
		// reading the row.
		assertTrue(String.valueOf(left), left > 86400 - 30 && left <= 86400);
		// Drains the intents the page queued on opening, so the next intent is the one from the
		// join click.
		while (shadowOf(page).getNextStartedActivity() != null) {
			// the screen's own start-up requests (permissions)
		}
		g.findViewById(R.id.tv_tuan_go).performClick();
		Intent join = shadowOf(page).getNextStartedActivity();
		assertEquals(OrderDetailsPingActivity.class.getName(), join.getComponent().getClassName());
		// Joining hands the group order's Guid and the goods' Guid to the group's page.
		assertEquals(group + "|" + tea, join.getStringExtra("orderGuid") + "|" + join.getStringExtra("goodGuid"));

		// the evaluations, newest first, with stars and the shop's reply
		page.findViewById(R.id.rb_goods_evaluate).performClick();
		ListView evaluations = (ListView) page.findViewById(R.id.lv_goods_evaluate);
		// The evaluations load after the tab is chosen; both orders' evaluations are expected.
		TestBackend.waitFor(() -> evaluations.getAdapter().getCount() == 2);
		// The later 5-star evaluation comes first.
		assertEquals("用户4023|很好喝|5", evaluation(row(evaluations, 0)));
		assertEquals("用户4022|香|4|商家回复：谢谢", evaluation(row(evaluations, 1)));

		// group buy: a standard must be chosen; the quantity goes up to the group's shares
		page.findViewById(R.id.goods_price).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View d = dialog.getWindow().getDecorView();
		assertEquals("¥ 159.00", text(d, R.id.tv_goods_style_price));
		// Confirming without a chosen standard shows a toast and keeps the dialog open.
		d.findViewById(R.id.tv_goods_style_confirm).performClick();
		assertEquals("请选择商品规格", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		ViewGroup tags = (ViewGroup) d.findViewById(R.id.mTagFlowLayout);
		assertEquals("250克|500克", text(tags.getChildAt(0)) + "|" + text(tags.getChildAt(1)));
		// Chooses "500克". The quantity starts at 1, and three clicks on plus would reach 4, but
		// the group's 3 shares cap it at 3.
		tags.getChildAt(1).performClick();
		for (int i = 0; i < 3; i++) {
			d.findViewById(R.id.iv_goods_style_jia).performClick();
		}
		assertEquals("3", text(d, R.id.tv_goods_style_count));
		d.findViewById(R.id.tv_goods_style_confirm).performClick();
		assertTrue(!dialog.isShowing());
		Intent order = shadowOf(page).getNextStartedActivity();
		assertEquals(AddOrderActivity.class.getName(), order.getComponent().getClassName());
		// The standard's Guid is read from the store. The order gets ordertype 1, countMax 3,
		// courierPrice "5.00" and courierType 1.
		assertEquals(tea + "|" + store().first("GoodStandard", r -> tea.equals(r.getString("t_GoodGuid")) && "500克".equals(r.getString("t_Standard")))
				.getString("Guid") + "|159.00|3|1|3|快递|5.00|1", extras(order));
		// buying alone: the single price, no cap on the quantity
		page.findViewById(R.id.goods_price_old).performClick();
		assertEquals("¥ 199.00", text(d, R.id.tv_goods_style_price));
		d.findViewById(R.id.iv_goods_style_jia).performClick();
		d.findViewById(R.id.tv_goods_style_confirm).performClick();
		order = shadowOf(page).getNextStartedActivity();
		// Buying alone sends ordertype 0 and countMax Integer.MAX_VALUE, with the single price
		// 199.00.
		assertTrue(extras(order).endsWith("|199.00|4|0|" + Integer.MAX_VALUE + "|快递|5.00|1"));

		// collect and take back this goods, collect another
		page.findViewById(R.id.goods_collect).performClick();
		// The label changes once the backend answers, so it is waited for.
		TestBackend.waitFor(() -> text(v, R.id.tv_goods_collect).equals("已收藏"));
		assertEquals("收藏商品成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(tea), collected(me, "0"));
		// A second goods page is built directly with the "guid" extra to collect the cup.
		TuanGoodsDetailsActivity other = Robolectric.buildActivity(TuanGoodsDetailsActivity.class, new Intent().putExtra("guid", cup)).setup().get();
		View o = other.getWindow().getDecorView();
		TestBackend.waitFor(() -> text(o, R.id.tv_goods_name).length() > 0);
		other.findViewById(R.id.goods_collect).performClick();
		TestBackend.waitFor(() -> text(o, R.id.tv_goods_collect).equals("已收藏"));
		// Clicking again on the collected tea takes it back, leaving only the cup.
		page.findViewById(R.id.goods_collect).performClick();
		TestBackend.waitFor(() -> text(v, R.id.tv_goods_collect).equals("收藏"));
		assertEquals("取消收藏商品成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(cup), collected(me, "0"));

		// a goods taken off the shelf can't be bought
		call(new GoodsService(b), "OnOffGoods", "goodsGuid", cup);
		TuanGoodsDetailsActivity off = Robolectric.buildActivity(TuanGoodsDetailsActivity.class, new Intent().putExtra("guid", cup)).setup().get();
		TestBackend.waitFor(() -> text(off.getWindow().getDecorView(), R.id.tv_goods_name).length() > 0);
		// Drains the intents queued on opening, so the null check below covers only the buy click.
		while (shadowOf(off).getNextStartedActivity() != null) {
			// the screen's own start-up requests (permissions)
		}
		off.findViewById(R.id.goods_price).performClick();
		assertEquals("该商品已下架，暂不可购买", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(off).getNextStartedActivity());

		// the shop of the goods
		page.findViewById(R.id.tv_shop_go).performClick();
		// The shop link opens the shop page with the shop's Guid in "id".
		assertEquals(shop, shadowOf(page).getNextStartedActivity().getStringExtra("id"));
	}

	// ---- job: search goods and shops from the group-buy tab

	@Test
	public void searchFindsGoodsAndShopsWithTheirCounts() {
		// Two shop names contain "j14d茶" and one contains "j14d咖啡". The tea house also sells
		// coffee beans, so the coffee search must find those goods but list only the shop named
		// for coffee.
		String teaHouse = shop("13800014031", "j14d茶行", "310000", "310100", "茶");
		goods(teaHouse, "j14d茶饼", "32", "50.00", "40.00", "2", "一饼");
		goods(teaHouse, "j14d咖啡豆", "32", "60.00", "50.00", "2", "一袋");
		goods(shop("13800014032", "j14d茶馆", "310000", "310100", "茶馆"), "j14d茶具", "42", "90.00", "80.00", "2", "一套");
		shop("13800014033", "j14d咖啡屋", "310000", "310100", "咖啡");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_main_tab4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		fragment(main, FourthFragment.class).getView().findViewById(R.id.tv_search).performClick();
		MainSearchActivity search = next(main, MainSearchActivity.class);
		// The search screen opened from this tab shows its group-buy goods search area.
		assertEquals(View.VISIBLE, search.findViewById(R.id.ll_search_tuan_goods).getVisibility());
		// Drains the intents queued on opening, so the empty-search check sees only what the click
		// started.
		while (shadowOf(search).getNextStartedActivity() != null) {
			// the screen's own start-up requests (permissions)
		}
		// nothing typed
		search.findViewById(R.id.tv_search_goods).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(search).getNextStartedActivity());
		// search shops
		search.findViewById(R.id.tv_goods).performClick();
		// The search kind is chosen in a popup window; its shops item changes the button label to
		// "店铺".
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_style_shops).performClick();
		assertEquals("店铺", text(search.findViewById(R.id.tv_goods)));
		((EditText) search.findViewById(R.id.et_search_goods)).setText("j14d茶");
		search.findViewById(R.id.tv_search_goods).performClick();
		SearchTuanGoodsListActivity found = next(search, SearchTuanGoodsListActivity.class);
		SearchTuanGoodsListFragment goods = fragment(found, SearchTuanGoodsListFragment.class);
		SearchTuanShopListFragment shops = fragment(found, SearchTuanShopListFragment.class);
		// One result screen holds both a goods fragment and a shops fragment; the shops search
		// shows the shops fragment and hides the other.
		assertTrue(goods.isHidden() && !shops.isHidden());
		TestBackend.waitFor(() -> column(shops.mGridView, R.id.tv_shop_name).size() == 2 && header(shops).endsWith("共2条"));
		// Newest first: the tea room was opened after the tea house.
		assertEquals(Arrays.asList("j14d茶馆", "j14d茶行"), column(shops.mGridView, R.id.tv_shop_name));
		assertEquals("与“j14d茶”相关的记录共2条", header(shops));
		// Row 1 is the tea house, which opens its page by "id".
		row(shops.mGridView, 1).performClick();
		assertEquals(teaHouse, shadowOf(found).getNextStartedActivity().getStringExtra("id"));

		// to goods
		found.findViewById(R.id.tv_search_index).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_style_goods).performClick();
		// Idling lets the show and hide of the fragments run before their state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!goods.isHidden() && shops.isHidden());
		TestBackend.waitFor(() -> column(goods.mGridView, R.id.tv_goods_name).size() == 2 && header(goods).endsWith("共2条"));
		// The coffee beans lack the key "j14d茶", so only the two tea goods are listed, newest
		// first.
		assertEquals(Arrays.asList("j14d茶具", "j14d茶饼"), column(goods.mGridView, R.id.tv_goods_name));

		// another key, for both; an empty one is refused
		EditText key = (EditText) found.findViewById(R.id.et_search_goods);
		// An empty key on the result screen is refused with a toast, as on the search screen.
		key.setText("");
		found.findViewById(R.id.tv_search_goods).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		key.setText("j14d咖啡");
		found.findViewById(R.id.tv_search_goods).performClick();
		// One search refreshes both fragments and both count lines with the new key, hidden
		// fragment included.
		TestBackend.waitFor(() -> column(goods.mGridView, R.id.tv_goods_name).equals(Arrays.asList("j14d咖啡豆"))
				&& column(shops.mGridView, R.id.tv_shop_name).equals(Arrays.asList("j14d咖啡屋"))
				&& header(goods).equals("与“j14d咖啡”相关的记录共1条") && header(shops).equals("与“j14d咖啡”相关的记录共1条"));
	}
}
