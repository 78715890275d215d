/*
 * Drives the app's address book, city picker and location handling under Robolectric against a
 * shared test backend whose store holds users, addresses, posts and ads. Each test signs a user
 * in, builds real activities, clicks through them, takes each started screen with next and hands
 * its result back with back, then checks both the rendered rows and the store records. Location
 * input comes from stub.location.* system properties set before screens are built; system
 * properties are process-wide, so a value set in one test is still seen by later tests unless
 * changed. Results that arrive later are awaited with TestBackend.waitFor on a condition.
 */
package cn.melvirio.gouzhangmen;

import static cn.melvirio.gouzhangmen.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.popwin.RadioGroupAreaPop;
import cn.melvirio.gouzhangmen.ui.MainActivity;
import cn.melvirio.gouzhangmen.ui.MyFragmentActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.AddMyAddressActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.AddOrderActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserInfoActivity;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.MyAddressListFragment;
import cn.melvirio.gouzhangmen.ui.first.activity.CityListActivity;
import cn.melvirio.gouzhangmen.ui.third.activity.AddMessageActivity3;
import cn.melvirio.gouzhangmen.ui.third.activity.ChooseAddressActivity;
import cn.melvirio.gouzhangmen.widget.side.SideBar;
import cn.melvirio.gouzhangmen.widget.wheel.WheelView;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Delivery addresses, city choice and the current location. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

	/**
	 * Runs once for the class, before the rule and any test call TestBackend.get().
	 */
	@BeforeClass
	public static void backend() {
		TestBackend.get();
	}

	/**
	 * Rule from the backend that wraps every test method in this class.
	 */
	@Rule
	public final TestRule app = TestBackend.app();

	/** From the "me" tab: add two addresses with the area wheels, make the second default, edit the first, delete one. */
	@Test
	public void addressesFromTheMeTab() {
		// The returned string is the user key; the store helpers below match it against
		// t_UserGuid.
		String user = TestBackend.signIn("13800009001", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_main_tab5).performClick();
		// The tab's views may not exist right after the click, so the null check comes before
		// reading the text; the expected name ends in the phone's last four digits.
		TestBackend.waitFor(() -> main.findViewById(R.id.tv_user_name) != null
				&& text(main.getWindow().getDecorView(), R.id.tv_user_name).equals("用户9001"));
		main.findViewById(R.id.tv_user_name).performClick();
		UserInfoActivity info = next(main, UserInfoActivity.class);
		info.findViewById(R.id.tv_user_address).performClick();
		MyFragmentActivity list = next(info, MyFragmentActivity.class);
		// The list view is read once; later counts and rows come from this same instance as the
		// fragment reloads it.
		ListView lv = addressList(list);

		// 收货人为空：提示，什么也不存
		clickText(list, "添加");
		// An empty form is saved first: the receiver check shows a toast and nothing reaches the
		// store.
		AddMyAddressActivity add = next(list, AddMyAddressActivity.class);
		clickText(add, "保存");
		assertEquals("请输入收货人", ShadowToast.getTextOfLatestToast());
		assertTrue(addresses(user).isEmpty());
		// Wheel indices 1, 0, 2 pick the area that row 0 later shows as 上海市上海市浦东新区; this address
		// is ticked as default.
		fill(add, "张三", "13912345678", 1, 0, 2, "世纪大道1号", true);
		save(list, add);
		TestBackend.waitFor(() -> count(lv) == 1);

		clickText(list, "添加");
		add = next(list, AddMyAddressActivity.class);
		// Indices 2, 1, 1 pick 广东省深圳市南山区, and this one is not default.
		fill(add, "李四", "13787654321", 2, 1, 1, "科技园8栋", false);
		save(list, add);
		TestBackend.waitFor(() -> count(lv) == 2);
		// The phone is masked in the middle: 13912345678 shows as 139****5678. A non-default row
		// has an empty default label, so its text ends with a space.
		assertEquals("张三 139****5678 上海市上海市浦东新区世纪大道1号 默认地址", rowText(lv, 0));
		assertEquals("李四 137****4321 广东省深圳市南山区科技园8栋 ", rowText(lv, 1));

		// 设为默认：第二条排到前面
		itemRow(lv, 1).findViewById(R.id.tv_address_default).performClick();
		// The action runs only after the confirmation dialog is accepted.
		confirmHint();
		// Waiting on the first row as well as the count, because the count is already 2 before the
		// reload reorders the rows.
		TestBackend.waitFor(() -> count(lv) == 2 && rowText(lv, 0).startsWith("李四"));
		assertEquals("李四 137****4321 广东省深圳市南山区科技园8栋 默认地址", rowText(lv, 0));
		assertEquals("张三 139****5678 上海市上海市浦东新区世纪大道1号 ", rowText(lv, 1));

		// 编辑张三：地区换成杭州西湖区，街道改写
		itemRow(lv, 1).findViewById(R.id.tv_address_edit).performClick();
		add = next(list, AddMyAddressActivity.class);
		// The edit form opens pre-filled with the stored area.
		assertEquals("上海市上海市浦东新区", text(add.getWindow().getDecorView(), R.id.tv_address_area));
		// Indices 3, 0, 1 change the area to 浙江省杭州市西湖区, which is stored as district 330106.
		fill(add, "张三", "13912345678", 3, 0, 1, "文三路5号", false);
		save(list, add);
		TestBackend.waitFor(() -> count(lv) == 2 && rowText(lv, 1).contains("文三路5号"));
		assertEquals("张三 139****5678 浙江省杭州市西湖区文三路5号 ", rowText(lv, 1));
		JSONObject zhang = addresses(user).stream().filter(a -> a.getString("t_LinkMan").equals("张三")).findFirst().get();
		assertEquals("330106", zhang.getString("t_DistrictId"));
		// The record is read from the store, so this checks the saved flag, not only the row
		// label.
		assertEquals("0", zhang.getString("t_Default"));

		// 删除李四
		itemRow(lv, 0).findViewById(R.id.tv_address_delete).performClick();
		confirmHint();
		TestBackend.waitFor(() -> count(lv) == 1);
		assertEquals("删除地址成功", ShadowToast.getTextOfLatestToast());
		assertEquals("张三 139****5678 浙江省杭州市西湖区文三路5号 ", rowText(lv, 0));
		assertEquals(1, addresses(user).size());
	}

	/** From an order: the default address shows, an edit in the list reaches the order, a tapped row comes back to it. */
	@Test
	public void addressChosenForAnOrder() {
		String user = TestBackend.signIn("13800009002", "123456");
		// Seeds the store directly; 王五 carries t_Default "1", so the order page starts with that
		// address.
		address(user, "王五", "13600000001", "110000", "110100", "110105", "建国路1号", "1");
		address(user, "赵六", "13600000002", "440000", "440100", "440106", "体育西路2号", "0");
		AddOrderActivity order = Robolectric.buildActivity(AddOrderActivity.class,
				new Intent().putExtra("type", 4).putExtra("t_Name", "积分商品")).setup().get();
		TextView shown = (TextView) order.findViewById(R.id.tv_order_contact_address);
		// The order page loads its address later, hence the wait on the shown text.
		TestBackend.waitFor(() -> shown.getText().toString().equals("收货地址：北京市北京市朝阳区建国路1号"));

		order.findViewById(R.id.ll_order_contact).performClick();
		MyFragmentActivity list = next(order, MyFragmentActivity.class);
		ListView lv = addressList(list);
		TestBackend.waitFor(() -> count(lv) == 2);
		// 列表里改了下单正用的地址，提交订单页随之显示
		itemRow(lv, 0).findViewById(R.id.tv_address_edit).performClick();
		AddMyAddressActivity edit = next(list, AddMyAddressActivity.class);
		((EditText) edit.findViewById(R.id.et_address_info)).setText("建国路9号");
		save(list, edit);
		// No wait here: by the time save returns, the order page already shows the new street.
		assertEquals("收货地址：北京市北京市朝阳区建国路9号", shown.getText().toString());

		TestBackend.waitFor(() -> count(lv) == 2);
		// Item positions count header views, so data row 1 sits at headers + 1.
		lv.performItemClick(itemRow(lv, 1), lv.getHeaderViewsCount() + 1, 0);
		// Returns to the order page with the list's result, which carries the tapped address.
		back(order, list.getIntent(), list);
		assertEquals("收货人：赵六", text(order.getWindow().getDecorView(), R.id.tv_order_contact_name));
		assertEquals("收货地址：广东省广州市天河区体育西路2号", shown.getText().toString());
	}

	/** At start, the main screen's fix gives the home tab its city, that city's ads and posts, with nothing picked. */
	@Test
	public void theLocatedCityReachesTheHome() {
		// A fix in 上海市 with no nearby places.
		place("31.2304", "上海市", "浦东新区", "世纪大道", "100号", null);
		String user = TestBackend.signIn("13800009005", "123456");
		post(user, "上海市", "上海市的帖子");
		post(user, "杭州市", "杭州市的帖子");
		// Counts ads at location "1" whose city id is empty or 310100, since the regex "|310100"
		// must match the whole string. This is the banner dot count the home tab should reach.
		int ads = store().where("Ad", a -> "1".equals(a.getString("t_Location")) && a.getString("t_CityId").matches("|310100")).size();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView posts = (ListView) main.findViewById(R.id.mNoScrollListView);
		// All three must hold together: the located city, only the 上海市 post out of the two, and
		// one dot per counted ad.
		TestBackend.waitFor(() -> text(main, R.id.tv_main_area).equals("上海市") && posts.getAdapter().getCount() == 1
				&& ((ViewGroup) main.findViewById(R.id.mLinearLayout)).getChildCount() == ads);
		assertEquals("上海市的帖子", text(row(posts, 0), R.id.tv_ease_title));
		// The fix fills the static city, city id and province id in MyApplication.
		assertEquals("上海市|310100|310000", MyApplication.local_city + "|" + MyApplication.local_city_id + "|" + MyApplication.local_province_id);
	}

	/** City choice from the home tab after a failed fix: all cities by pinyin with the letter index and search, a city and a hot city chosen, the city's districts. */
	@Test
	public void cityChoice() {
		// A Double.MIN_VALUE latitude makes the fix fail; the other stub.location properties keep
		// whatever an earlier test set.
		System.setProperty("stub.location.lat", String.valueOf(Double.MIN_VALUE));
		String user = TestBackend.signIn("13800009003", "123456");
		// The test keeps this store record and later reads fields that the app writes into it.
		JSONObject me = TestBackend.get().store.find("User", user);
		JSONObject ad = new JSONObject();
		// An ad with location "1" for city 440300, so choosing 深圳市 adds at least one banner.
		for (String[] kv : new String[][] { { "t_Location", "1" }, { "t_ProvinceId", "440000" }, { "t_CityId", "440300" },
				{ "t_Title", "深圳广告" }, { "t_Contents", "" }, { "t_Type", "0" }, { "t_Associate", "" }, { "t_Pic", "" } }) {
			ad.put(kv[0], kv[1]);
		}
		TestBackend.get().store.add("Ad", ad);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestBackend.waitFor(() -> main.findViewById(R.id.tv_main_area) != null);
		TextView area = (TextView) main.findViewById(R.id.tv_main_area);
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.mLinearLayout);
		TestBackend.waitFor(() -> dots.getChildCount() > 0);
		// Banner count before any city is chosen, the base for the later check.
		int banners = dots.getChildCount();
		assertEquals("", area.getText().toString());
		// After the failed fix local_city holds this value rather than a city name.
		assertEquals("00011122", MyApplication.local_city);

		area.performClick();
		CityListActivity cities = next(main, CityListActivity.class);
		ListView lv = (ListView) cities.findViewById(R.id.mListView);
		ListView hot = (ListView) cities.findViewById(R.id.lv_hot_city);
		// Five cities in the main list and four hot cities.
		TestBackend.waitFor(() -> count(lv) == 5 && hot.getCount() == 4);
		// The index letter shows only on the first city of its group, so 深圳市 follows 上海市 without
		// an S.
		assertEquals("B北京市 G广州市 H杭州市 S上海市 深圳市", cityRows(lv));
		// 字母索引：S 跳到上海市（列表上方还有热门城市一行）；没有城市的 Z 不动
		SideBar side = (SideBar) cities.findViewById(R.id.mSideBar);
		// Index 19 on the bar is S. 上海市 is data row 3 after B, G and H, so the selection is
		// headers + 3.
		touchLetter(side, 19, MotionEvent.ACTION_DOWN);
		assertEquals("S", text(cities.getWindow().getDecorView(), R.id.mTextView));
		assertEquals(lv.getHeaderViewsCount() + 3, lv.getSelectedItemPosition());
		// Index 26 is Z, which has no city, so the selection stays where S left it.
		touchLetter(side, 26, MotionEvent.ACTION_MOVE);
		assertEquals(lv.getHeaderViewsCount() + 3, lv.getSelectedItemPosition());
		touchLetter(side, 26, MotionEvent.ACTION_UP);
		EditText search = (EditText) cities.findViewById(R.id.et_search_city);
		// "sh" keeps the two cities whose pinyin starts that way, 上海 and 深圳.
		search.setText("sh");
		assertEquals("S上海市 深圳市", cityRows(lv));
		// Clearing the search restores all five rows before row 4 is used.
		search.setText("");

		// Removing the timestamp lets the wait below detect a fresh location report.
		me.remove("t_LocationTime");
		// Row 4 is 深圳市.
		itemRow(lv, 4).performClick();
		back(main, cities.getIntent(), cities);
		assertEquals("深圳市", area.getText().toString());
		assertEquals("深圳市|440300|440000", MyApplication.local_city + "|" + MyApplication.local_city_id + "|" + MyApplication.local_province_id);
		// 选择经总线到首页：轮播图按新城市重取（深圳的广告：上面这条，及别的测试加的）
		int shenzhen = TestBackend.get().store.where("Ad", a -> "1".equals(a.getString("t_Location")) && "440300".equals(a.getString("t_CityId"))).size();
		TestBackend.waitFor(() -> dots.getChildCount() == banners + shenzhen);
		// 选城市时把定位上报给服务端
		TestBackend.waitFor(() -> me.containsKey("t_LocationTime"));
		// The reported address matches the one held in MyApplication.
		assertEquals(MyApplication.address, me.getString("t_Address"));

		area.performClick();
		cities = next(main, CityListActivity.class);
		assertEquals("当前城市：深圳市", text(cities.getWindow().getDecorView(), R.id.tv_city_now));
		ListView hot2 = (ListView) cities.findViewById(R.id.lv_hot_city);
		TestBackend.waitFor(() -> hot2.getCount() == 4);
		// The hot list builds a fresh row for position 1, which is 上海市, and its name view is
		// clicked.
		hot2.getAdapter().getView(1, null, hot2).findViewById(R.id.tv_hot_city_name).performClick();
		back(main, cities.getIntent(), cities);
		assertEquals("上海市", area.getText().toString());
		assertEquals("上海市|310100|310000", MyApplication.local_city + "|" + MyApplication.local_city_id + "|" + MyApplication.local_province_id);

		// 所选城市的区县（红包、社区的地区筛选）
		RadioGroupAreaPop pop = new RadioGroupAreaPop(main, new CheckBox(main));
		RadioGroup districts = (RadioGroup) pop.pop.getContentView().findViewById(R.id.rg_pop2);
		TestBackend.waitFor(() -> districts.getChildCount() == 4);
		// The first button is 全城 and the districts follow it, four buttons in all.
		assertEquals("全城", ((TextView) districts.getChildAt(0)).getText().toString());
		assertEquals("浦东新区", ((TextView) districts.getChildAt(3)).getText().toString());
	}

	/** Current location: fixes reach the locating screens, fill MyApplication and go to the stand-in; nearby places to pick; a failed fix offers the last address. */
	@Test
	public void currentLocation() {
		// A fix in 上海市 with two nearby places, given as a comma-separated list.
		place("31.2304", "上海市", "浦东新区", "世纪大道", "100号", "东方明珠,陆家嘴");
		String user = TestBackend.signIn("13800009004", "123456");
		// Signing in alone has already filled MyApplication from the fix.
		assertEquals(31.2304, MyApplication.latitude, 1e-9);
		assertEquals("上海市浦东新区世纪大道100号", MyApplication.address);
		// 登录时上报定位
		TestBackend.waitFor(() -> "上海市浦东新区世纪大道100号".equals(TestBackend.get().store.find("User", user).getString("t_Address")));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AddMessageActivity3 post = newPost(main);
		TextView where = (TextView) post.findViewById(R.id.tv_message_address);
		TestBackend.waitFor(() -> where.getText().toString().equals("上海市浦东新区世纪大道100号"));
		where.performClick();
		ChooseAddressActivity choose = next(post, ChooseAddressActivity.class);
		// The list is found by type in the view tree, not by id.
		ListView lv = (ListView) find(choose.getWindow().getDecorView(), v -> v instanceof ListView);
		// One row per listed place.
		assertEquals(2, count(lv));
		assertEquals("东方明珠", text(itemRow(lv, 0), R.id.tv_poi_name));
		// Row 1 is 陆家嘴; the post screen shows that name once the picker returns.
		itemRow(lv, 1).performClick();
		back(post, choose.getIntent(), choose);
		assertEquals("陆家嘴", where.getText().toString());

		// A second fix; a fresh post screen must show it and MyApplication must follow.
		place("39.9219", "北京市", "朝阳区", "朝阳门外大街", "18号", null);
		post = newPost(main);
		TextView where2 = (TextView) post.findViewById(R.id.tv_message_address);
		TestBackend.waitFor(() -> where2.getText().toString().equals("北京市朝阳区朝阳门外大街18号"));
		assertEquals(39.9219, MyApplication.latitude, 1e-9);
		assertEquals("北京市朝阳区朝阳门外大街18号", MyApplication.address);

		// 定位失败（坐标为 Double.MIN_VALUE）：提示用上一次的地址，MyApplication 不变
		System.setProperty("stub.location.lat", String.valueOf(Double.MIN_VALUE));
		post = newPost(main);
		// The latest dialog must be showing and be the hint dialog before its text is read.
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint_title) != null);
		View hint = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("定位失败", text(hint, R.id.tv_hint_title));
		// The message ends with the last good address.
		assertEquals("地址定位不成功，是否使用上一次地址？\n北京市朝阳区朝阳门外大街18号", text(hint, R.id.tv_hint_message));
		confirmHint();
		// Accepting the hint puts the last address on the post screen, and the latitude keeps its
		// previous value.
		assertEquals("北京市朝阳区朝阳门外大街18号", text(post.getWindow().getDecorView(), R.id.tv_message_address));
		assertEquals(39.9219, MyApplication.latitude, 1e-9);
	}

	// ---------------------------------------------------------------- helpers

	/** An address row as shown: name, phone, area and street, default label. */
	static String rowText(ListView lv, int i) {
		// Joins name, phone, area and default label with single spaces; an empty label leaves a
		// trailing space.
		View row = itemRow(lv, i);
		return text(row, R.id.tv_address_name) + " " + text(row, R.id.tv_address_phone) + " "
				+ text(row, R.id.tv_address_info) + " " + text(row, R.id.tv_address_default);
	}

	private static ListView addressList(MyFragmentActivity list) {
		// The fragment is looked up in its container and its list field is read directly.
		return ((MyAddressListFragment) list.getSupportFragmentManager().findFragmentById(R.id.fl_fragment)).mListView;
	}

	/** The device position the Baidu stand-in reports (latitude only; the longitude stays at its default). */
	private static void place(String lat, String province, String district, String street, String number, String pois) {
		// Only latitude is set; longitude keeps whatever value it had.
		System.setProperty("stub.location.lat", lat);
		System.setProperty("stub.location.province", province);
		// The city property gets the province value, which fits the municipalities used here, such
		// as 上海市 and 北京市.
		System.setProperty("stub.location.city", province);
		System.setProperty("stub.location.district", district);
		System.setProperty("stub.location.street", street);
		System.setProperty("stub.location.streetNumber", number);
		// A null list clears the property so places from an earlier call don't carry over.
		if (pois == null) {
			System.clearProperty("stub.location.pois");
		} else {
			System.setProperty("stub.location.pois", pois);
		}
	}

	/** 发布菜单 → 社区发帖 */
	private static AddMessageActivity3 newPost(MainActivity main) {
		// Opens the publish menu, then picks the community post entry from the dialog it shows.
		main.findViewById(R.id.iv_main_tab_add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_message3).performClick();
		return next(main, AddMessageActivity3.class);
	}

	/** City rows as shown: the index letter (on the first of its group) and the name. */
	private static String cityRows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		// count and itemRow work on data rows, so the list's header is not part of the string.
		for (int i = 0; i < count(lv); i++) {
			View row = itemRow(lv, i);
			View letter = row.findViewById(R.id.sort_letter);
			// A hidden letter adds nothing, so a row shows only its city name.
			sb.append(i > 0 ? " " : "").append(letter.getVisibility() == View.VISIBLE ? text(row, R.id.sort_letter) : "")
					.append(text(row, R.id.sort_title));
		}
		return sb.toString();
	}

	/** A finger on the side bar at letter index (0 "↑", 1 "A" ... 26 "Z", 27 "#"). */
	private static void touchLetter(SideBar side, int index, int action) {
		// The bar is split into 28 equal bands, one per entry; y is the middle of a band. With a
		// height of 560 each band is 20, so index 19 gives y = 390.
		float y = (index + 0.5f) * side.getHeight() / 28;
		// x is the bar's horizontal centre; the one event carries the given action.
		MotionEvent e = MotionEvent.obtain(0, 0, action, side.getWidth() / 2f, y, 0);
		side.dispatchTouchEvent(e);
		// Returns the event to MotionEvent's pool once it has been dispatched.
		e.recycle();
	}

	/** Fills the address form; the area comes from the wheels (province, city and district index). */
	private static void fill(AddMyAddressActivity add, String man, String phone, int p, int c, int d, String street,
			boolean isDefault) {
		((EditText) add.findViewById(R.id.et_address_name)).setText(man);
		((EditText) add.findViewById(R.id.et_address_phone)).setText(phone);
		// Opens the wheel dialog; the latest dialog is taken to be that one.
		add.findViewById(R.id.tv_address_area).performClick();
		Dialog wheels = ShadowDialog.getLatestDialog();
		WheelView w1 = (WheelView) wheels.findViewById(R.id.mWheelView1);
		// 省份到达之前滚轮没有数据，转不动（p 都大于 0）
		TestBackend.waitFor(() -> {
			w1.setCurrentItem(p);
			return w1.getCurrentItem() == p;
		});
		((WheelView) wheels.findViewById(R.id.mWheelView2)).setCurrentItem(c);
		((WheelView) wheels.findViewById(R.id.mWheelView3)).setCurrentItem(d);
		// Confirming closes the dialog and writes the area to the form.
		wheels.findViewById(R.id.tv_dialog_confirm).performClick();
		assertFalse(wheels.isShowing());
		((EditText) add.findViewById(R.id.et_address_info)).setText(street);
		((CheckBox) add.findViewById(R.id.cb_address_default)).setChecked(isDefault);
	}

	/** Saves the form and hands its result back to the list that opened it. */
	private static void save(Activity list, AddMyAddressActivity add) {
		// Clicks save, waits until the form finishes, then delivers its result to the list.
		clickText(add, "保存");
		TestBackend.waitFor(add::isFinishing);
		back(list, add.getIntent(), add);
	}

	private static List<JSONObject> addresses(String user) {
		// Every address record in the store that belongs to the given user.
		return TestBackend.get().store.where("UserAddress", r -> user.equals(r.getString("t_UserGuid")));
	}

	private static void address(String user, String man, String phone, String p, String c, String d, String street,
			String isDefault) {
		// Builds a record with the field names the screens read, then adds it straight to the
		// store without going through the app.
		JSONObject a = new JSONObject();
		a.put("t_UserGuid", user);
		a.put("t_LinkMan", man);
		a.put("t_LinkPhone", phone);
		a.put("t_ProvinceId", p);
		a.put("t_CityId", c);
		a.put("t_DistrictId", d);
		a.put("t_Street", street);
		a.put("t_Default", isDefault);
		TestBackend.get().store.add("UserAddress", a);
	}
}
