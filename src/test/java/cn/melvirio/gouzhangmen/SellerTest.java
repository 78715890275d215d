/*
 * Exercises the seller's side of the app under Robolectric: opening a shop, adding and managing
 * goods, sending orders, replying to evaluations and reading the shop account. Most tests seed
 * users, shops, goods and orders by calling the backend's services directly through the private
 * helpers. Every test then reaches its screen from a freshly built MainActivity's "me" tab and
 * clicks through the app, checking both the views and the records in the backend's store. Screens
 * are chained in a fixed order: peek the started intent, build the screen with next(), act until
 * it finishes, then hand its result back with back(). Waits go through TestBackend.waitFor because
 * screens load and save asynchronously, and some tests set shared static state: AESUtils.key, the
 * MyApplication location fields and a system property.
 */
package cn.melvirio.gouzhangmen;

import static cn.melvirio.gouzhangmen.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.Backend;
import backend.GoodsService;
import backend.SecondGoodService;
import backend.ShopService;
import backend.UserAccountService;
import backend.UserAddressService;
import backend.UserOrderService;
import backend.UserService;
import backend.UserStarService;

import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.TuanShopDetails;
import cn.melvirio.gouzhangmen.net.AESUtils;
import cn.melvirio.gouzhangmen.ui.MainActivity;
import cn.melvirio.gouzhangmen.ui.MyFragmentActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.AddGoodsStandardActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.AddShopGoodsActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.AddShopGoodsCategoryActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.ApplyForShopActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.ChooseGoodsCategoryActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.ChooseShopGoodsCategoryActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.OrderDetailsErActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.OrderDetailsShopActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.OrderListActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.ShopGoodsEvaluateActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.ShopGoodsManageActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserMessageActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserShopAccountActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserShopAccountInfoActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserShopActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserShopInfoActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserShopInfoEditActivity;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.MessageShopListFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.OrderListFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.ShopAccountRecordFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.ShopGoodsEvaluateFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.ShopGoodsListFragment;
import cn.melvirio.gouzhangmen.ui.fourth.activity.TuanShopCategoryActivity;
import cn.melvirio.gouzhangmen.ui.fourth.fragment.MoreTuanGoodsListFragment;
import cn.melvirio.gouzhangmen.widget.pager.LazyViewPager;
import cn.melvirio.gouzhangmen.widget.wheel.WheelView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.IntStream;

/** A seller's shop, its goods and its orders. */
@RunWith(RobolectricTestRunner.class)
public class SellerTest {

	/**
	 * Runs once before any test of the class; the returned backend is dropped, so the call is made
	 * only so that TestBackend.get() has run before the first test uses it.
	 */
	@BeforeClass
	public static void backend() {
		TestBackend.get();
	}

	@Rule
	public final TestRule app = TestBackend.app();

	// ---- helpers

	/** The user's real-name check passed, stored as UserService's UserApprove stores it. */
	private static void certified(String guid) {
		// Two writes: an approval record with t_Audit "2" added to the store, then t_IsApprove "2"
		// set on the object UserService.user returns for this Guid.
		JSONObject a = new JSONObject();
		a.put("t_UserGuid", guid);
		a.put("t_RealName", "店主");
		a.put("t_CardNO", "11010119900307123X");
		a.put("t_Audit", "2");
		TestBackend.get().store.add("UserApprove", a);
		UserService.user(TestBackend.get(), guid).put("t_IsApprove", "2");
	}

	/**
	 * The user's first Shop record, or null when there is none, which the first test asserts while
	 * its application is still being refused on the screen.
	 */
	private static JSONObject shopOf(String guid) {
		return TestBackend.get().store.first("Shop", s -> guid.equals(s.getString("t_UserGuid")));
	}

	/** "我的店铺" on a freshly started "me" tab. */
	private static MainActivity myShop() {
		// A new MainActivity on each call, so the tab loads the profile again. Item 0 of
		// gv_user_tools is the shop entry; which screen it starts (UserShopActivity with no open
		// shop, UserShopInfoActivity once there is one) is checked by the caller's next().
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) meTab(main).getView().findViewById(R.id.gv_user_tools)).performItemClick(null, 0, 0);
		return main;
	}

	/**
	 * Reads the latest toast without waiting or resetting, so it is only meaningful right after an
	 * action that toasts at once, or after a waitFor that covered the toast.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A small picture file in the cache dir, as the album hands it back. */
	private static Uri picture(Activity a, int color) throws Exception {
		// The colour goes into the name in hex, so different colours give different files and a
		// repeated colour overwrites its own file; Color.YELLOW, for instance, gives
		// pickffffff00.png.
		File file = new File(a.getCacheDir(), "pick" + Integer.toHexString(color) + ".png");
		Files.write(file.toPath(), png(color));
		return Uri.fromFile(file);
	}

	/** Picks a picture from the album through the app's upload dialog. */
	private static void pickFromAlbum(Activity a, int color) throws Exception {
		// The upload dialog must be the latest dialog, so the caller clicks the picture view just
		// before this.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_upload_from_album).performClick();
		// getNextStartedActivity takes the pick intent off the queue, which leaves a later crop
		// request next in line for pickAndCut.
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The answer carries the file's Uri as its data, the way an album pick hands a picture
		// back.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(a, color)));
	}

	/** Album, then the system's cut screen answering with a picture of this size. */
	private static void pickAndCut(Activity a, int color, int w, int h) throws Exception {
		// For screens that follow the album pick with a crop request. The cut bitmap comes back
		// inline in the "data" extra, so the stored picture is w by h rather than the file's 40 by
		// 30, and later steps tell the pictures apart by these widths.
		pickFromAlbum(a, color);
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cut = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cut));
	}

	/**
	 * The app stores free text such as t_Content and t_Describe in Base64, as the assertions that
	 * use this show; decoding lets them compare plain text.
	 */
	private static String decode(String base64) {
		return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
	}

	/** Province, city and district picked on the app's area wheels. */
	private static void area(Activity a, int id, int p, int c, int d) {
		// p, c and d are item indexes on the three wheels of the dialog this click opens.
		a.findViewById(id).performClick();
		Dialog wheels = ShadowDialog.getLatestDialog();
		WheelView w1 = (WheelView) wheels.findViewById(R.id.mWheelView1);
		// The first wheel is set again and again until it reports p, so the helper does not go on
		// while that wheel still holds another item.
		TestBackend.waitFor(() -> {
			w1.setCurrentItem(p);
			return w1.getCurrentItem() == p;
		});
		((WheelView) wheels.findViewById(R.id.mWheelView2)).setCurrentItem(c);
		((WheelView) wheels.findViewById(R.id.mWheelView3)).setCurrentItem(d);
		// Confirming writes the pick into the screen: (3, 0, 1) in the first test ends as
		// 浙江省杭州市西湖区 with district 330106 stored.
		wheels.findViewById(R.id.tv_dialog_confirm).performClick();
	}

	/**
	 * The 40 by 30 PNG in Base64, the form ApproveShop takes its four pictures in.
	 */
	private static String base64(int color) {
		return Base64.getEncoder().encodeToString(png(color));
	}

	/** A user made in the stand-in who applied there for a shop in Hangzhou (opened if certified first). */
	private static String applied(String phone, String name, boolean certified) throws Exception {
		// phone.substring(9) keeps the last two digits of an 11-digit phone, so 13800017008
		// becomes the nickname 店主08.
		String guid = new UserService(TestBackend.get()).newUser(phone, "pw", "店主" + phone.substring(9), "").getString("Guid");
		// Certification has to come before the application: refusedShopIsAppliedForAgain shows
		// that an applicant who is not yet certified ends with t_Audit "-1" and t_IsOpenShop "3".
		if (certified) {
			certified(guid);
		}
		String pic = base64(Color.GRAY);
		// One ApproveShop call with the same gray picture in all four picture fields; the area ids
		// match the ones the first test's wheels produce, so both paths show the same area text.
		call(new ShopService(TestBackend.get()), "ApproveShop", "userGuid", guid, "name", name, "linkMan", "店主", "linkPhone",
				"0571-1", "mobile", phone, "ProvinceID", "330000", "CityID", "330100", "DistrictID", "330106", "Street", "文一路",
				"content", "小店", "businessScope", "百货", "licensePic", pic, "officePic", pic, "doorPic", pic, "placePic", pic);
		return guid;
	}

	/** A seller whose shop the stand-in opened, signed in. Returns the shop's Guid. */
	private static String openShop(String phone, String name) throws Exception {
		// Certified first, so the application is accepted (t_Audit "1", t_IsOpenShop "2", as the
		// first test checks) and the user record gets its shopGuid.
		String guid = applied(phone, name, true);
		// Signed in only after the records exist, so the app's first profile load already sees the
		// shop.
		TestBackend.signIn(phone, "pw");
		return user(guid).getString("shopGuid");
	}

	/** A goods of the shop, added through the stand-in's own AddOrModifyGoods. */
	private static String goods(String shop, String name, String price, String standards) throws Backend.Fail {
		// The service's result is cast to String and used as the new goods' Guid. Every goods made
		// here has style 31 and group count 2, and standards goes through as goodstandardJson,
		// e.g. [{"standard":"一斤","guid":""}].
		return (String) call(new GoodsService(TestBackend.get()), "AddOrModifyGoods", "shopGuid", shop, "method", "add", "name", name,
				"style", "31", "describe", name, "groupCounts", "2", "price", price, "groupPrice", price, "sendMehod", "快递",
				"freight", "0", "goodPic", "", "pics", "", "detailpics", "", "goodstandardJson", standards);
	}

	/**
	 * First goods of the shop with this name; the names are unique within each test, so first is
	 * enough.
	 */
	private static JSONObject goodsNamed(String shop, String name) {
		return TestBackend.get().store.first("Goods", g -> shop.equals(g.getString("t_ShopGuid")) && name.equals(g.getString("t_Name")));
	}

	/**
	 * Standard names of the goods in store order. Tests compare them with List.of, so both order
	 * and count matter, and a deleted goods gives an empty list.
	 */
	private static List<String> standards(String goods) {
		List<String> out = new ArrayList<>();
		for (JSONObject r : TestBackend.get().store.where("GoodStandard", r -> goods.equals(r.getString("t_GoodGuid")))) {
			out.add(r.getString("t_Standard"));
		}
		return out;
	}

	/** The shown, current fragment of this class in the activity. */
	private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
		// Hides Screens.fragment within this class: this one takes only a visible, menu-visible
		// fragment and also searches child managers, so it finds the current page of a pager
		// rather than the first instance added.
		return nested(a.getSupportFragmentManager(), cls);
	}

	/** A tab over a pager: the page scroll settles on the next animation frames. */
	private static void tab(Activity a, int id) {
		// The click starts the pager's page change. A second of looper time followed by two
		// computeScroll calls drives the scroll to its end by hand, and the final idle runs
		// whatever the page change posted.
		a.findViewById(id).performClick();
		LazyViewPager pager = (LazyViewPager) a.findViewById(R.id.mLazyViewPager);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll();
		pager.computeScroll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The account records shown (in the pager's current page, inside the account fragment). */
	private static ListView records(FragmentActivity a) {
		// Null until an account-record fragment is both shown and current; count(null) is 0, so a
		// waitFor on count(records(a)) simply keeps polling meanwhile.
		ShopAccountRecordFragment f = nested(a.getSupportFragmentManager(), ShopAccountRecordFragment.class);
		return f == null ? null : f.mListView;
	}

	/** Whether the view of this id in the row, and every view between, is visible. */
	private static boolean shown(View row, int id) {
		// Walks up from the view to the row, so a hidden container between them counts as hidden;
		// the row's own visibility is not checked. The id must be in the row, because the walk
		// starts from findViewById's result.
		for (View v = row.findViewById(id); v != row; v = (View) v.getParent()) {
			if (v.getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return true;
	}

	/**
	 * i counts the list's own items below any header rows, through itemRow.
	 */
	private static String rowText(AdapterView<?> lv, int i, int id) {
		return ((TextView) itemRow(lv, i).findViewById(id)).getText().toString();
	}

	/** A buyer made in the stand-in, with a default address in Beijing and 1000 in the wallet. */
	private static String buyer(String phone) throws Backend.Fail {
		// One address marked default and 1000 put in the wallet through UserAccountService.move,
		// which covers every order these tests place (the largest, 2 × 80, is 160).
		Backend b = TestBackend.get();
		String guid = new UserService(b).newUser(phone, "pw", "买家" + phone.substring(9), "").getString("Guid");
		call(new UserAddressService(b), "AddOrModify", "userGuid", guid, "method", "add", "linkman", "赵六", "linkphone", phone,
				"province", "110000", "city", "110100", "district", "110105", "street", "建国路1号", "isDefault", "1");
		UserAccountService.move(b, guid, 1000, 0, 1, "", "后台充值");
		return guid;
	}

	/** The buyer's order (of this type) of a goods, placed and (if paid) paid by balance through the stand-in's own services. */
	private static JSONObject order(String buyer, String type, String goods, int count, String send, boolean paid) throws Backend.Fail {
		Backend b = TestBackend.get();
		// buyer() makes exactly one address, so the first one found is the default address.
		String address = b.store.first("UserAddress", a -> buyer.equals(a.getString("t_UserGuid"))).getString("Guid");
		// AddOrder answers with an array; its first element carries the orderGuid, orderNO and
		// sumOrderMoney used below.
		JSONObject placed = ((JSONArray) call(new UserOrderService(b), "AddOrder", "userGuid", buyer, "ordertype", type,
				"associateguid", goods, "goodcount", String.valueOf(count), "addressGuid", address, "sendmethod", send)).getJSONObject(0);
		if (paid) {
			// the amount and the remark go encrypted with the default key, as the app's pay screen sends them
			AESUtils.key = AESUtils.default_key;
			// Type 5 with the orderNO as accountNo pays that order, and the amount is the order's
			// own sumOrderMoney, so the charge always matches it.
			call(new UserAccountService(b), "ReduceAccount", "userGuid", buyer, "type", "5", "accountNo", placed.getString("orderNO"),
					"reduceReward", AESUtils.encode(placed.getString("sumOrderMoney")), "remark", AESUtils.encode("订单支付"));
		}
		// Read back by Guid after any payment: a paid order comes back with t_State "1", an unpaid
		// one with "0", as the orders test checks.
		return UserOrderService.order(b, placed.getString("orderGuid"));
	}

	/** The seller sends the order and the buyer receives and evaluates it, all through the stand-in's own services. */
	private static void evaluated(String buyer, String order, String stars, String content) throws Backend.Fail {
		// Sent with a courier, marked state "3", then starred, in that order; the courier number
		// is "YT" plus the stars, so each order gets its own number.
		Backend b = TestBackend.get();
		call(new UserOrderService(b), "EditSendState", "orderGuid", order, "Courier", "圆通", "CourierNO", "YT" + stars);
		call(new UserOrderService(b), "EditState", "orderGuid", order, "state", "3");
		call(new UserStarService(b), "AddUserStar", "userGuid", buyer, "orderGuid", order, "stars", stars, "content", content, "pics", "");
	}

	/**
	 * The evaluation record of an order; its t_ShopReply is "" until the shop replies, as the
	 * evaluation test checks.
	 */
	private static JSONObject star(String order) {
		return TestBackend.get().store.first("UserStar", r -> order.equals(r.getString("t_OrderGuid")));
	}

	/** A fragment of this class anywhere under the manager (child fragments too), shown and current. */
	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T nested(FragmentManager fm, Class<T> cls) {
		// Depth first over the manager's fragments. A match must be visible and menu-visible,
		// which a fragment pager adapter's pages other than the current one are not.
		for (Fragment f : fm.getFragments()) {
			if (cls.isInstance(f) && f.isVisible() && f.isMenuVisible()) {
				return (T) f;
			}
			// Child managers are searched only under fragments that are added.
			T inner = f.isAdded() ? nested(f.getChildFragmentManager(), cls) : null;
			if (inner != null) {
				return inner;
			}
		}
		// Returns null rather than failing, so callers can poll it with waitFor.
		return null;
	}

	/** The row showing this goods name. */
	private static int indexOf(ListView lv, String name) {
		// Matches on the row's goods-name view.
		return indexOf(lv, R.id.tv_goods_name, name);
	}

	/** The row whose view of this id shows the text. */
	private static int indexOf(ListView lv, int id, String name) {
		// Scans only the count(lv) items of the list's own. The result is an item index for
		// rowText and itemRow, not a raw ListView position.
		for (int i = 0; i < count(lv); i++) {
			if (name.equals(rowText(lv, i, id))) {
				return i;
			}
		}
		// Fails the test here rather than returning -1.
		throw new AssertionError("no row " + name);
	}

	/** Hands the pictures to the picker grid through its add cell and the system picker. */
	private static void addPhotos(Activity a, int gridId, int... colors) throws Exception {
		// The add cell is the adapter's last item; a GridView has no header rows, so itemRow
		// passes that index through unchanged.
		GridView grid = (GridView) a.findViewById(gridId);
		itemRow(grid, grid.getAdapter().getCount() - 1).findViewById(R.id.iv_picker_add).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		// ACTION_GET_CONTENT here, unlike the single ACTION_PICK used for the shop's pictures.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The first Uri starts the ClipData and each further colour adds an item, so one answer
		// hands over all the pictures; at least one colour must be given.
		ClipData clip = ClipData.newRawUri("pics", picture(a, colors[0]));
		for (int i = 1; i < colors.length; i++) {
			clip.addItem(new ClipData.Item(picture(a, colors[i])));
		}
		Intent data = new Intent();
		data.setClipData(clip);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, data);
	}

	/** The category of the mall picked in the two-level picker (parent row, child row). */
	private static void mallCategory(AddShopGoodsActivity add, int parent, int child) {
		add.findViewById(R.id.tv_goods_category).performClick();
		// Peeked, not taken: next() takes this same intent to build the screen, and back() needs
		// it to route the result to the right request.
		Intent req = shadowOf(add).peekNextStartedActivity();
		ChooseGoodsCategoryActivity choose = next(add, ChooseGoodsCategoryActivity.class);
		ListView lv1 = (ListView) choose.findViewById(R.id.lv_catagory1);
		// The first list loads from the backend, so its rows are waited for; the second list is
		// read right after the parent click with no wait.
		TestBackend.waitFor(() -> count(lv1) > 0);
		// parent and child are item indexes, and the text view in the row is clicked rather than
		// the row. In the goods test (2, 0) ends as 食品生鲜-水果 with style 31 stored, and (2, 1) gives
		// style 32.
		itemRow(lv1, parent).findViewById(R.id.tv_goods_category).performClick();
		ListView lv2 = (ListView) choose.findViewById(R.id.lv_catagory2);
		itemRow(lv2, child).findViewById(R.id.tv_goods_category).performClick();
		// back() asserts that the picker has finished, which the child click has to bring about.
		back(add, req, choose);
	}

	/** Adds a category of the shop's own on the picker's add screen; true when the screen closed. */
	private static boolean shopCategory(ChooseShopGoodsCategoryActivity choose, String name) {
		// The add screen is reached through the titlebar's last child, which has no id.
		titleMenu(choose).performClick();
		Intent req = shadowOf(choose).peekNextStartedActivity();
		AddShopGoodsCategoryActivity add = next(choose, AddShopGoodsCategoryActivity.class);
		type(add, R.id.et_category_name, name);
		// Reset so that an older toast cannot end the wait below.
		ShadowToast.reset();
		add.findViewById(R.id.tv_category_add).performClick();
		// Either outcome ends the wait: the screen finishes on success, and a toast explains a
		// refusal.
		TestBackend.waitFor(() -> add.isFinishing() || ShadowToast.getLatestToast() != null);
		if (add.isFinishing()) {
			// Only a finished screen has a result to hand back, so a refused name skips back().
			back(choose, req, add);
		}
		return add.isFinishing();
	}

	/** Standards typed on the standards screen, one row each. */
	private static void standardsTyped(AddShopGoodsActivity add, String... names) {
		add.findViewById(R.id.tv_goods_standard).performClick();
		Intent req = shadowOf(add).peekNextStartedActivity();
		AddGoodsStandardActivity st = next(add, AddGoodsStandardActivity.class);
		// ll_standard holds one row for each standard. The screen starts with one row, so the add
		// button is clicked only from the second name on.
		LinearLayout rows = (LinearLayout) st.findViewById(R.id.ll_standard);
		for (int i = 0; i < names.length; i++) {
			if (i > 0) {
				st.findViewById(R.id.tv_standard_add).performClick();
			}
			((EditText) rows.getChildAt(i).findViewById(R.id.et_standard_name)).setText(names[i]);
		}
		// The save item sits in the titlebar without an id, hence clickText.
		clickText(st, "保存");
		// After the result comes back, the names show joined on the add screen, e.g. "500g,1kg".
		back(add, req, st);
	}

	/** The send method set in the app's courier dialog (express with its freight, or pickup). */
	private static void courier(AddShopGoodsActivity add, boolean express, boolean pickup, String freight) {
		add.findViewById(R.id.tv_goods_courier).performClick();
		// Taken as the latest dialog, which the click has just shown.
		Dialog d = ShadowDialog.getLatestDialog();
		((CheckBox) d.findViewById(R.id.cb_courier_type1)).setChecked(express);
		((CheckBox) d.findViewById(R.id.cb_courier_type2)).setChecked(pickup);
		((EditText) d.findViewById(R.id.et_courier_price)).setText(freight);
		// Express checked with no freight is refused with a toast and leaves the dialog showing;
		// the first goods test goes on from that open dialog.
		d.findViewById(R.id.tv_dialog_confirm).performClick();
	}

	// ---- job: my shop (apply, state, page, edit)

	@Test
	public void shopIsAppliedForOpenedAndItsInfoEdited() throws Exception {
		// Signed in through the app first, then certified straight in the store before the "me"
		// tab loads.
		String guid = TestBackend.signIn("13800017001", "pw7001");
		certified(guid);
		MainActivity main = myShop();
		// With no shop yet, the shop entry leads to UserShopActivity, the application state
		// screen.
		UserShopActivity state = next(main, UserShopActivity.class);
		assertEquals(View.VISIBLE, state.findViewById(R.id.rl_shop_certification).getVisibility());
		state.findViewById(R.id.tv_shop_certification).performClick();
		// Peeked before next() takes it, so back() can use it later.
		Intent open = shadowOf(state).peekNextStartedActivity();
		ApplyForShopActivity apply = next(state, ApplyForShopActivity.class);
		type(apply, R.id.et_shop_name, "老王杂货");
		type(apply, R.id.et_shop_contact, "王五");
		type(apply, R.id.et_shop_mobile, "13800017101");
		type(apply, R.id.et_shop_phone, "0571-8888");
		type(apply, R.id.et_shop_scope, "日用百货");
		area(apply, R.id.tv_shop_area, 3, 0, 1);
		type(apply, R.id.et_shop_address, "文三路1号");
		type(apply, R.id.et_shop_content, "街角小店");
		// Three of the four picture views, each followed by an album pick; the colours differ, so
		// each picture gets its own file.
		int[] ids = {R.id.iv_shop_pic1, R.id.iv_shop_pic2, R.id.iv_shop_pic3};
		for (int i = 0; i < ids.length; i++) {
			apply.findViewById(ids[i]).performClick();
			pickFromAlbum(apply, Color.rgb(10 * i, 0, 0));
		}
		// the fourth picture is missing: nothing is sent
		clickText(apply, "提交");
		// Refused before any call is made, so no Shop record exists yet.
		assertEquals("请上传营业场所", toast());
		assertEquals(null, shopOf(guid));
		apply.findViewById(R.id.iv_shop_pic4).performClick();
		pickFromAlbum(apply, Color.YELLOW);
		clickText(apply, "提交");
		// Submitting is asynchronous, so the test waits for the screen to finish before reading
		// its toast.
		TestBackend.waitFor(apply::isFinishing);
		assertEquals("提交开店申请成功", toast());
		back(state, open, apply);
		// The state screen shows the review message only after back() has delivered the result.
		assertEquals("审核中！", text(state, R.id.tv_certification_msg));
		JSONObject shop = shopOf(guid);
		assertEquals("老王杂货", shop.getString("t_Name"));
		assertEquals("330000", shop.getString("t_ProvinceId"));
		assertEquals("330106", shop.getString("t_DistrictId"));
		// t_Audit "1" with t_IsOpenShop "2" is the in-review state, and the shop's Guid is also
		// copied into the user record.
		assertEquals("1", shop.getString("t_Audit"));
		assertEquals("2", user(guid).getString("t_IsOpenShop"));
		assertEquals(shop.getString("Guid"), user(guid).getString("shopGuid"));

		// started again: "my shop" is the shop's page; its info edited twice
		main = myShop();
		// Now that a shop record exists, the same entry leads to the shop's page, where 0.00 shows
		// once its data has loaded.
		UserShopInfoActivity page = next(main, UserShopInfoActivity.class);
		TestBackend.waitFor(() -> text(page, R.id.tv_shop_account).equals("0.00"));
		page.findViewById(R.id.rl_shop_info6).performClick();
		UserShopInfoEditActivity edit = next(page, UserShopInfoEditActivity.class);
		// The fields fill after a load, so the name is waited for.
		TestBackend.waitFor(() -> text(edit, R.id.et_shop_name).equals("老王杂货"));
		assertEquals("浙江省杭州市西湖区", text(edit, R.id.tv_shop_area));
		assertEquals("街角小店", text(edit, R.id.et_shop_content));
		clickText(edit, "保存");
		// Saving without an avatar is refused, because the shop's pictures start out empty.
		assertEquals("请上传店铺头像", toast());
		edit.findViewById(R.id.iv_shop_avatar).performClick();
		// Three cuts of different widths (36, 64 and 79) so the second edit can tell each stored
		// picture by its width.
		pickAndCut(edit, Color.RED, 36, 36);
		edit.findViewById(R.id.iv_shop_logo).performClick();
		pickAndCut(edit, Color.GREEN, 64, 22);
		edit.findViewById(R.id.iv_shop_bg).performClick();
		pickAndCut(edit, Color.BLUE, 79, 50);
		type(edit, R.id.et_shop_content, "街角小店，送货上门");
		clickText(edit, "保存");
		TestBackend.waitFor(edit::isFinishing);
		assertEquals("修改店铺资料成功", toast());
		shop = shopOf(guid);
		// t_Content is read through decode, as it is stored in Base64.
		assertEquals("街角小店，送货上门", decode(shop.getString("t_Content")));
		// Kept to compare with the logo after the second save.
		String logo = shop.getString("t_LogoPic");

		// the second edit starts from the stored pictures; only the area and the street change
		page.findViewById(R.id.rl_shop_info6).performClick();
		// Waits until all three pictures are back from the record at their cut widths; width()
		// gives -1 while a resource placeholder shows.
		UserShopInfoEditActivity edit2 = next(page, UserShopInfoEditActivity.class);
		TestBackend.waitFor(() -> width((ImageView) edit2.findViewById(R.id.iv_shop_avatar)) == 36
				&& width((ImageView) edit2.findViewById(R.id.iv_shop_logo)) == 64 && width((ImageView) edit2.findViewById(R.id.iv_shop_bg)) == 79);
		assertEquals("街角小店，送货上门", text(edit2, R.id.et_shop_content));
		// (2, 1, 1) is stored as city 440300 and district 440305, as the assertions below check.
		area(edit2, R.id.tv_shop_area, 2, 1, 1);
		type(edit2, R.id.et_shop_address, "科技园2号");
		clickText(edit2, "保存");
		TestBackend.waitFor(edit2::isFinishing);
		shop = shopOf(guid);
		assertEquals("440300", shop.getString("t_CityId"));
		assertEquals("440305", shop.getString("t_DistrictId"));
		assertEquals("科技园2号", shop.getString("t_Street"));
		assertEquals("街角小店，送货上门", decode(shop.getString("t_Content")));
		assertEquals("老王杂货", shop.getString("t_Name"));
		// The stored logo value differs after the second save, although no new logo was cut.
		assertNotEquals(logo, shop.getString("t_LogoPic"));
	}

	/**
	 * A refused application reopened from the state screen, with its stored text and pictures
	 * filled back in, then sent again.
	 */
	@Test
	public void refusedShopIsAppliedForAgain() throws Exception {
		// applied before the real-name check passed: the stand-in refused it
		String guid = applied("13800017008", "小卖部", false);
		// t_Audit "-1" with t_IsOpenShop "3" is the refused state; certifying afterwards leaves
		// both as they are, so the app still shows the refusal.
		assertEquals("-1", shopOf(guid).getString("t_Audit"));
		assertEquals("3", user(guid).getString("t_IsOpenShop"));
		certified(guid);
		TestBackend.signIn("13800017008", "pw");

		// myShop() signs nobody in; the profile the tab loads is that of the sign-in just above.
		UserShopActivity state = next(myShop(), UserShopActivity.class);
		assertEquals("开通店铺失败！", text(state, R.id.tv_certification_msg));
		assertEquals("重新申请", text(state, R.id.tv_certification));
		state.findViewById(R.id.tv_certification).performClick();
		Intent open = shadowOf(state).peekNextStartedActivity();
		ApplyForShopActivity apply = next(state, ApplyForShopActivity.class);
		// the stored text and all four pictures come back
		TestBackend.waitFor(() -> text(apply, R.id.et_shop_name).equals("小卖部") && IntStream.of(R.id.iv_shop_pic1, R.id.iv_shop_pic2,
				R.id.iv_shop_pic3, R.id.iv_shop_pic4).allMatch(id -> width((ImageView) apply.findViewById(id)) == 40));
		// The area text is rebuilt from the stored ids, the same ones the first test's wheels
		// produced.
		assertEquals("浙江省杭州市西湖区", text(apply, R.id.tv_shop_area));
		assertEquals("小店", text(apply, R.id.et_shop_content));
		// Ten digits: refused with a toast before any call is made.
		type(apply, R.id.et_shop_mobile, "1380001710");
		clickText(apply, "提交");
		assertEquals("请输入正确的手机号", toast());
		type(apply, R.id.et_shop_mobile, "13800017108");
		type(apply, R.id.et_shop_name, "钱记小卖部");
		// Submitted this time through the button's id instead of its text.
		apply.findViewById(R.id.tv_apply_shop).performClick();
		TestBackend.waitFor(apply::isFinishing);
		back(state, open, apply);
		assertEquals("审核中！", text(state, R.id.tv_certification_msg));
		JSONObject shop = shopOf(guid);
		assertEquals("钱记小卖部", shop.getString("t_Name"));
		assertEquals("1", shop.getString("t_Audit"));
		// Applying again updates the refused record, so the user still has exactly one Shop.
		assertEquals(1, TestBackend.get().store.where("Shop", s -> guid.equals(s.getString("t_UserGuid"))).size());
		assertEquals("2", user(guid).getString("t_IsOpenShop"));
	}

	// ---- job: goods (categories, add with standards and pictures)

	@Test
	public void goodsAreAddedWithCategoriesStandardsAndPictures() throws Exception {
		String shop = openShop("13800017002", "水果铺");
		UserShopInfoActivity page = next(myShop(), UserShopInfoActivity.class);
		page.findViewById(R.id.rl_shop_info3).performClick();
		ShopGoodsManageActivity manage = next(page, ShopGoodsManageActivity.class);
		// The on-shelf list is taken once, and the same ListView is polled after each add.
		ListView onShelf = fragment(manage, ShopGoodsListFragment.class).mListView;
		titleMenu(manage).performClick();
		Intent open = shadowOf(manage).peekNextStartedActivity();
		AddShopGoodsActivity add = next(manage, AddShopGoodsActivity.class);
		// Publishing with nothing filled in fails at the first check, the mall category.
		clickText(add, "发布");
		assertEquals("请选择商品分类", toast());

		// Parent row 2, child row 0; the label joins both names with a dash.
		mallCategory(add, 2, 0);
		assertEquals("食品生鲜-水果", text(add, R.id.tv_goods_category));
		// the shop's own categories: two added, an empty name and a repeated one refused
		add.findViewById(R.id.tv_goods_category_shop).performClick();
		Intent req = shadowOf(add).peekNextStartedActivity();
		ChooseShopGoodsCategoryActivity cats = next(add, ChooseShopGoodsCategoryActivity.class);
		// An empty name is refused: the add screen stays open, so shopCategory returns false.
		assertTrue(!shopCategory(cats, ""));
		assertEquals("请添加分类名称", toast());
		assertTrue(shopCategory(cats, "时令水果"));
		assertTrue(shopCategory(cats, "进口水果"));
		// A repeated name is refused the same way, with its own toast.
		assertTrue(!shopCategory(cats, "时令水果"));
		assertEquals("分类已存在", toast());
		// The category list has no id, so the first ListView in the window is taken.
		ListView cl = (ListView) find(cats.getWindow().getDecorView(), v -> v instanceof ListView);
		TestBackend.waitFor(() -> count(cl) == 2);
		assertEquals("进口水果", rowText(cl, 1, R.id.tv_category_name));
		// Exactly two categories are stored for this shop, since the refused names wrote nothing.
		assertEquals(2, TestBackend.get().store.where("ShopCategory", c -> shop.equals(c.getString("t_ShopGuid"))).size());
		// Item 1, the second category, is clicked with position 1, which takes the list to have no
		// header rows.
		cl.performItemClick(itemRow(cl, 1), 1, 1);
		back(add, req, cats);
		assertEquals("进口水果", text(add, R.id.tv_goods_category_shop));

		// Express with no freight: refused with a toast, and the dialog stays open for the freight
		// typed next.
		courier(add, true, false, "");
		assertEquals("请输入运费", toast());
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_courier_price)).setText("6");
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
		// Confirmed with freight 6, which is stored as 6.00, as checked below.
		assertEquals("快递", text(add, R.id.tv_goods_courier));
		type(add, R.id.et_goods_name, "车厘子");
		type(add, R.id.et_goods_count, "3");
		type(add, R.id.et_goods_price_old, "88");
		type(add, R.id.et_goods_price, "99");
		standardsTyped(add, "500g", "1kg");
		// The standards show joined with commas on the add screen.
		assertEquals("500g,1kg", text(add, R.id.tv_goods_standard));
		type(add, R.id.et_goods_content, "智利进口");
		// Two pictures go to the first grid and one to the second; the record ends with a
		// non-empty cover, one entry in pics and one in detailpic.
		addPhotos(add, R.id.gv_goods_pic1, Color.RED, Color.GREEN);
		addPhotos(add, R.id.gv_goods_pic2, Color.BLUE);
		clickText(add, "发布");
		TestBackend.waitFor(add::isFinishing);
		assertEquals("添加商品成功", toast());
		back(manage, open, add);
		// The list refills after back(), showing one row once the new goods is in.
		TestBackend.waitFor(() -> count(onShelf) == 1);
		assertEquals("车厘子", rowText(onShelf, 0, R.id.tv_goods_name));
		assertEquals("单价：¥ 99.00", rowText(onShelf, 0, R.id.tv_goods_price));
		JSONObject g = goodsNamed(shop, "车厘子");
		assertEquals("31", g.getString("t_StyleId"));
		// The old price 88 is stored as the group price and the count 3 as the group count, while
		// 99 is the price shown in the row.
		assertEquals("88.00", g.getString("t_GroupPrice"));
		assertEquals("3", g.getString("t_GroupCounts"));
		assertEquals("快递", g.getString("t_SendMethod"));
		assertEquals("6.00", g.getString("t_Freight"));
		assertEquals("智利进口", decode(g.getString("t_Describe")));
		assertTrue(!g.getString("t_GoodPic").isEmpty());
		assertEquals(1, g.getJSONArray("pics").size());
		assertEquals(1, g.getJSONArray("detailpic").size());
		// The standards are stored in the order they were typed.
		assertEquals(List.of("500g", "1kg"), standards(g.getString("Guid")));

		// a second one: picked up by the buyer, one standard, no pictures
		titleMenu(manage).performClick();
		// Peeked again for this second add screen's back().
		open = shadowOf(manage).peekNextStartedActivity();
		AddShopGoodsActivity add2 = next(manage, AddShopGoodsActivity.class);
		// Child row 1 of the same parent, stored below as style 32.
		mallCategory(add2, 2, 1);
		courier(add2, false, true, "");
		assertEquals("自提", text(add2, R.id.tv_goods_courier));
		type(add2, R.id.et_goods_name, "坚果礼盒");
		// A count of 0 is accepted by the field and refused only at publish, with the
		// minimum-count toast.
		type(add2, R.id.et_goods_count, "0");
		type(add2, R.id.et_goods_price_old, "50");
		type(add2, R.id.et_goods_price, "60");
		standardsTyped(add2, "大盒");
		type(add2, R.id.et_goods_content, "年货");
		clickText(add2, "发布");
		assertEquals("最低份数至少为1", toast());
		type(add2, R.id.et_goods_count, "2");
		clickText(add2, "发布");
		TestBackend.waitFor(add2::isFinishing);
		back(manage, open, add2);
		TestBackend.waitFor(() -> count(onShelf) == 2);
		// The rows have no fixed order here, so the new goods' row is found by name.
		assertEquals("单价：¥ 60.00", rowText(onShelf, indexOf(onShelf, "坚果礼盒"), R.id.tv_goods_price));
		g = goodsNamed(shop, "坚果礼盒");
		assertEquals("32", g.getString("t_StyleId"));
		assertEquals("自提", g.getString("t_SendMethod"));
		// No pictures were added, so the cover is empty.
		assertEquals("", g.getString("t_GoodPic"));
		assertEquals(List.of("大盒"), standards(g.getString("Guid")));

		// the shop's category page, seen in the shop's city: its categories, and the one picked for 车厘子
		// leads to 车厘子 alone
		MyApplication.local_province_id = "330000";
		// Set before the category screen is built, so its first load already sees them.
		MyApplication.local_city_id = "330100";
		// A bean with only the Guid set is enough for the screen to list the shop's two
		// categories.
		TuanShopDetails details = new TuanShopDetails();
		details.Guid = shop;
		TuanShopCategoryActivity shopCats = Robolectric.buildActivity(TuanShopCategoryActivity.class, new Intent().putExtra("shop", details)).setup().get();
		ListView sl = (ListView) find(shopCats.getWindow().getDecorView(), v -> v instanceof ListView);
		TestBackend.waitFor(() -> count(sl) == 2);
		// Item 1 is 进口水果, the category picked for 车厘子.
		sl.performItemClick(itemRow(sl, 1), 1, 1);
		// The click opens a MyFragmentActivity that hosts the goods list fragment.
		MoreTuanGoodsListFragment imported = fragment(next(shopCats, MyFragmentActivity.class), MoreTuanGoodsListFragment.class);
		// One goods only, since 坚果礼盒 was given no shop category.
		TestBackend.waitFor(() -> imported.adapter.getCount() == 1);
		assertEquals("车厘子", rowText(imported.mGridView, 0, R.id.tv_goods_name));
	}

	// ---- job: goods management (pin, off and on shelf, edit, delete)

	@Test
	public void goodsArePinnedTakenOffPutOnEditedAndDeleted() throws Exception {
		String shop = openShop("13800017003", "鲜果店");
		// Seeded through the service: the pear with one standard and the peach with two.
		goods(shop, "雪梨", "8", "[{\"standard\":\"一斤\",\"guid\":\"\"}]");
		goods(shop, "水蜜桃", "15", "[{\"standard\":\"小果\",\"guid\":\"\"},{\"standard\":\"大果\",\"guid\":\"\"}]");
		String pear = goodsNamed(shop, "雪梨").getString("Guid"), peach = goodsNamed(shop, "水蜜桃").getString("Guid");
		UserShopInfoActivity page = next(myShop(), UserShopInfoActivity.class);
		page.findViewById(R.id.rl_shop_info3).performClick();
		ShopGoodsManageActivity manage = next(page, ShopGoodsManageActivity.class);
		ListView onShelf = fragment(manage, ShopGoodsListFragment.class).mListView;
		// Goods added this way are on shelf, so both show.
		TestBackend.waitFor(() -> count(onShelf) == 2);
		TextView batch = (TextView) manage.findViewById(R.id.tv_goods_list);
		// The batch button's label names the off-shelf action; with nothing selected it only
		// toasts.
		assertEquals("批量下架", batch.getText().toString());
		batch.performClick();
		assertEquals("请选择商品", toast());

		// pin the pear: it comes first, without the pin button, and first on the fourth tab
		itemRow(onShelf, indexOf(onShelf, "雪梨")).findViewById(R.id.tv_goods_top).performClick();
		// Pinning asks for a confirmation in the hint dialog first.
		confirmHint();
		TestBackend.waitFor(() -> count(onShelf) > 0 && "雪梨".equals(rowText(onShelf, 0, R.id.tv_goods_name))
				&& !shown(itemRow(onShelf, 0), R.id.tv_goods_top));// pinned and the list refilled
		assertEquals("置顶商品成功", toast());
		// t_ShopRecommend "1" marks the pinned goods in the store.
		assertEquals("1", goodsNamed(shop, "雪梨").getString("t_ShopRecommend"));
		// A pinned row hides its pin button, and on-shelf rows hide the edit button that off-shelf
		// rows show.
		assertTrue(!shown(itemRow(onShelf, 0), R.id.tv_goods_top));
		assertTrue(shown(itemRow(onShelf, 1), R.id.tv_goods_top));
		assertTrue(!shown(itemRow(onShelf, 1), R.id.tv_goods_edit));
		// The province, the city id and the city name are all set before this MainActivity is
		// built, so its fourth tab loads for the shop's city.
		MyApplication.local_province_id = "330000";
		MyApplication.local_city_id = "330100";
		System.setProperty("stub.location.city", "杭州市");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_main_tab4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView recommended = (GridView) main.findViewById(R.id.gv_recommend_goods);
		TestBackend.waitFor(() -> recommended.getAdapter().getCount() > 0);
		// The pinned pear leads the recommended goods.
		assertEquals("雪梨", rowText(recommended, 0, R.id.tv_goods_name));

		// the peach taken off shelf by the batch button
		itemRow(onShelf, 1).findViewById(R.id.iv_goods_selected).performClick();
		// Row 1 is the peach, since the pinned pear is row 0.
		batch.performClick();
		TestBackend.waitFor(() -> count(onShelf) == 1);
		assertEquals("下架商品成功", toast());
		// t_OnOff is "0" for off shelf and "1" for on shelf, as the later steps check.
		assertEquals("0", goodsNamed(shop, "水蜜桃").getString("t_OnOff"));
		((RadioButton) manage.findViewById(R.id.btn_goods_type2)).setChecked(true);
		// The radio switch shows another fragment, so its list is fetched again instead of reusing
		// onShelf.
		shadowOf(Looper.getMainLooper()).idle();
		ListView offShelf = fragment(manage, ShopGoodsListFragment.class).mListView;
		TestBackend.waitFor(() -> count(offShelf) == 1);
		View peachRow = itemRow(offShelf, 0);
		assertEquals("水蜜桃", ((TextView) peachRow.findViewById(R.id.tv_goods_name)).getText().toString());
		assertEquals("商品上架", ((TextView) peachRow.findViewById(R.id.tv_goods_type)).getText().toString());
		// Off-shelf rows offer edit and delete but no pin.
		assertTrue(shown(peachRow, R.id.tv_goods_edit) && shown(peachRow, R.id.tv_goods_delete) && !shown(peachRow, R.id.tv_goods_top));

		// edited: a new price, one standard dropped, one renamed
		peachRow.findViewById(R.id.tv_goods_edit).performClick();
		// Peeked for back() once the edit screen finishes.
		Intent open = shadowOf(manage).peekNextStartedActivity();
		AddShopGoodsActivity edit = next(manage, AddShopGoodsActivity.class);
		assertEquals("水蜜桃", text(edit, R.id.et_goods_name));
		// The stored standards come back joined.
		assertEquals("小果,大果", text(edit, R.id.tv_goods_standard));
		type(edit, R.id.et_goods_price, "");
		clickText(edit, "发布");
		// An empty price is refused.
		assertEquals("请输入单买价格", toast());
		type(edit, R.id.et_goods_price, "12.5");
		edit.findViewById(R.id.tv_goods_standard).performClick();
		Intent req = shadowOf(edit).peekNextStartedActivity();
		AddGoodsStandardActivity st = next(edit, AddGoodsStandardActivity.class);
		LinearLayout rows = (LinearLayout) st.findViewById(R.id.ll_standard);
		// Deleting row 0 (小果) moves 大果 up to row 0, which is then renamed, leaving one standard,
		// 特大果.
		rows.getChildAt(0).findViewById(R.id.iv_standard_delete).performClick();
		((EditText) rows.getChildAt(0).findViewById(R.id.et_standard_name)).setText("特大果");
		clickText(st, "保存");
		// The standards screen finishes asynchronously, so it is waited for before back().
		TestBackend.waitFor(st::isFinishing);
		back(edit, req, st);
		assertEquals("特大果", text(edit, R.id.tv_goods_standard));
		clickText(edit, "发布");
		TestBackend.waitFor(edit::isFinishing);
		assertEquals("编辑商品成功", toast());
		back(manage, open, edit);
		// 12.5 is shown and stored with two decimals.
		TestBackend.waitFor(() -> count(offShelf) == 1 && rowText(offShelf, 0, R.id.tv_goods_price).equals("单价：¥ 12.50"));
		assertEquals("12.50", goodsNamed(shop, "水蜜桃").getString("t_Price"));
		// Only the renamed standard is left, in place of both old ones.
		assertEquals(List.of("特大果"), standards(peach));

		// put back on shelf from its row; the pear taken off from its row, then deleted
		itemRow(offShelf, 0).findViewById(R.id.tv_goods_type).performClick();
		// Put back on shelf from the row's own button, so the off-shelf list empties.
		TestBackend.waitFor(() -> count(offShelf) == 0);
		assertEquals("上架商品成功", toast());
		assertEquals("1", goodsNamed(shop, "水蜜桃").getString("t_OnOff"));
		((RadioButton) manage.findViewById(R.id.btn_goods_type1)).setChecked(true);
		TestBackend.waitFor(() -> count(onShelf) == 2);
		// Row 0 is the pinned pear again, and its button offers taking it off shelf.
		assertEquals("商品下架", rowText(onShelf, 0, R.id.tv_goods_type));
		itemRow(onShelf, 0).findViewById(R.id.tv_goods_type).performClick();
		TestBackend.waitFor(() -> count(onShelf) == 1);
		((RadioButton) manage.findViewById(R.id.btn_goods_type2)).setChecked(true);
		TestBackend.waitFor(() -> count(offShelf) == 1);
		assertEquals("雪梨", rowText(offShelf, 0, R.id.tv_goods_name));
		itemRow(offShelf, 0).findViewById(R.id.tv_goods_delete).performClick();
		confirmHint();
		// Deleted after the confirmation, so the list empties.
		TestBackend.waitFor(() -> count(offShelf) == 0);
		assertEquals("删除商品成功", toast());
		// Both the goods record and its standards are gone from the store.
		assertEquals(null, GoodsService.goods(TestBackend.get(), pear));
		assertEquals(List.of(), standards(pear));
	}

	// ---- job: seller orders (lists, send with a courier or for pickup, details, statistics)

	@Test
	public void shopOrdersAreSentAndCounted() throws Exception {
		String shop = openShop("13800017004", "文具店");
		String book = goods(shop, "笔记本", "12", ""), pen = goods(shop, "钢笔", "30", "");
		String buyer = buyer("13800017104");
		// Three orders by the same buyer: two paid and one left unpaid. The unpaid one has count
		// 3, so its row is found by "x3".
		JSONObject express = order(buyer, "0", book, 2, "快递", true);
		JSONObject pickup = order(buyer, "0", pen, 1, "自提", true);
		JSONObject unpaid = order(buyer, "0", pen, 3, "自提", false);

		UserShopInfoActivity page = next(myShop(), UserShopInfoActivity.class);
		// Counts the paid orders only: 2 of the 3. The account shows 54.00, that is 2 × 12 + 1 ×
		// 30, with the unpaid 3 × 30 left out.
		TestBackend.waitFor(() -> text(page, R.id.tv_shop_order).equals("2"));
		assertEquals("54.00", text(page, R.id.tv_shop_account));
		assertEquals("2", text(page, R.id.tv_shop_count1));
		page.findViewById(R.id.rl_shop_info1).performClick();
		OrderListActivity orders = next(page, OrderListActivity.class);
		assertEquals("已发货", text(orders, R.id.btn_order4));
		ListView all = fragment(orders, OrderListFragment.class).mListView;
		// The all tab lists all three orders, the unpaid one included.
		TestBackend.waitFor(() -> count(all) == 3);
		int unpaidRow = indexOf(all, R.id.tv_order_goods_count, "x3");
		assertEquals("待付款", rowText(all, unpaidRow, R.id.tv_order_status));
		assertEquals("联系买家", rowText(all, unpaidRow, R.id.tv_order_btn));
		int expressRow = indexOf(all, R.id.tv_order_goods_name, "笔记本");
		assertEquals("待发货", rowText(all, expressRow, R.id.tv_order_status));
		// The express order's total is 2 × 12 = 24.00.
		assertEquals("合计：¥ 24.00", rowText(all, expressRow, R.id.tv_order_type));

		// express: the courier dialog wants both fields
		itemRow(all, expressRow).findViewById(R.id.tv_order_btn).performClick();
		// The courier dialog is the latest dialog, and only the number is typed at first.
		Dialog send = ShadowDialog.getLatestDialog();
		((EditText) send.findViewById(R.id.et_courier_no)).setText("SF1001");
		send.findViewById(R.id.tv_dialog_confirm).performClick();
		assertEquals("请输入快递名称", toast());
		// Refused with no call made, so the order is still in state "1".
		assertEquals("1", UserOrderService.order(TestBackend.get(), express.getString("Guid")).getString("t_State"));
		((EditText) send.findViewById(R.id.et_courier_name)).setText("顺丰");
		send.findViewById(R.id.tv_dialog_confirm).performClick();
		// The list reloads after sending, so the row is found again by name before its status is
		// read.
		TestBackend.waitFor(() -> count(all) == 3 && "已发货".equals(rowText(all, indexOf(all, R.id.tv_order_goods_name, "笔记本"), R.id.tv_order_status)));
		assertEquals("发货成功！", toast());
		JSONObject o = UserOrderService.order(TestBackend.get(), express.getString("Guid"));
		assertEquals("2", o.getString("t_State"));
		assertEquals("顺丰", o.getString("t_Courier"));
		assertEquals("SF1001", o.getString("t_CourierNO"));
		// Sending also stores a push record for the buyer that names the courier and the number.
		assertTrue(TestBackend.get().store.first("HistoryPush", m -> buyer.equals(m.getString("t_UserGuid"))
				&& m.getString("t_Alert").equals("卖家已发货：顺丰 SF1001")) != null);

		// pickup: sent from its details, after a confirmation
		itemRow(all, indexOf(all, R.id.tv_order_goods_count, "x1")).performClick();
		// A row click opens the details; the x1 row is the pen ordered for pickup.
		OrderDetailsShopActivity details = next(orders, OrderDetailsShopActivity.class);
		TestBackend.waitFor(() -> text(details, R.id.tv_order_status).equals("待发货"));
		// The buyer's nickname is 买家 plus the last two digits of the phone, 04 here.
		assertEquals("下单人：买家04", text(details, R.id.tv_order_user_name));
		assertEquals("收货地址：北京市北京市朝阳区建国路1号", text(details, R.id.tv_order_contact_address));
		// One pen at 30 with no freight gives 30.00.
		assertEquals("¥ 30.00", text(details, R.id.tv_order_price_pay));
		details.findViewById(R.id.tv_order_button).performClick();
		confirmHint();
		// Sending from the details closes the screen.
		TestBackend.waitFor(details::isFinishing);
		assertEquals("2", UserOrderService.order(TestBackend.get(), pickup.getString("Guid")).getString("t_State"));
		// The unpaid order stays in state "0".
		assertEquals("0", UserOrderService.order(TestBackend.get(), unpaid.getString("Guid")).getString("t_State"));
		// The sent tab is reached through the pager, hence tab().
		tab(orders, R.id.btn_order4);
		OrderListFragment sentTab = fragment(orders, OrderListFragment.class);
		// Both sent orders show there, the express one and the pickup one.
		TestBackend.waitFor(() -> count(sentTab.mListView) == 2);

		// the express order's details show the courier
		itemRow(sentTab.mListView, indexOf(sentTab.mListView, R.id.tv_order_goods_name, "笔记本")).performClick();
		OrderDetailsShopActivity details2 = next(orders, OrderDetailsShopActivity.class);
		TestBackend.waitFor(() -> text(details2, R.id.tv_order_status).equals("已发货"));
		// Courier name and number are joined by four spaces.
		assertEquals("顺丰    SF1001", text(details2, R.id.tv_order_courier));
		assertEquals("查看物流", text(details2, R.id.tv_order_button));
	}

	// ---- job: evaluations of the shop's goods and the shop's replies

	@Test
	public void evaluationsAreListedAndRepliedTo() throws Exception {
		String shop = openShop("13800017005", "茶叶铺");
		String tea = goods(shop, "龙井", "80", "");
		String buyer = buyer("13800017105");
		// Two paid orders of the same tea, each then evaluated: 5 stars and 2 stars.
		String first = order(buyer, "0", tea, 1, "快递", true).getString("Guid");
		String second = order(buyer, "0", tea, 2, "快递", true).getString("Guid");
		evaluated(buyer, first, "5", "香气好");
		evaluated(buyer, second, "2", "有点碎");

		UserShopInfoActivity page = next(myShop(), UserShopInfoActivity.class);
		// tv_shop_count4 shows the count of the shop's evaluations, 2 here.
		TestBackend.waitFor(() -> text(page, R.id.tv_shop_count4).equals("2"));
		page.findViewById(R.id.rl_shop_info4).performClick();
		// The entry starts MyFragmentActivity with type 17. The test builds that screen from the
		// intent it took and keeps the controller for a pause and resume later.
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(17, intent.getIntExtra("type", 0));
		ActivityController<MyFragmentActivity> listScreen = Robolectric.buildActivity(MyFragmentActivity.class, intent).setup();
		MyFragmentActivity list = listScreen.get();
		ListView lv = fragment(list, ShopGoodsEvaluateFragment.class).mListView;
		TestBackend.waitFor(() -> count(lv) == 2);
		// Rows are found by their content, since their order is not fixed here.
		int broken = indexOf(lv, R.id.tv_evaluate_content, "有点碎");
		assertEquals("回复", rowText(lv, broken, R.id.tv_evaluate_reply));
		assertEquals("龙井", rowText(lv, broken, R.id.tv_evaluate_goods_name));

		// a reply by the button; an empty one is refused
		itemRow(lv, broken).performClick();
		ShopGoodsEvaluateActivity reply = next(list, ShopGoodsEvaluateActivity.class);
		// An evaluation with no reply shows the reply input.
		assertEquals(View.VISIBLE, reply.findViewById(R.id.ll_reply).getVisibility());
		reply.findViewById(R.id.tv_reply).performClick();
		// An empty reply is refused.
		assertEquals("请输入内容", toast());
		type(reply, R.id.et_reply, "抱歉，已补发一份");
		reply.findViewById(R.id.tv_reply).performClick();
		// The input hides once the reply has been saved.
		TestBackend.waitFor(() -> reply.findViewById(R.id.ll_reply).getVisibility() == View.GONE);
		assertEquals("回复评论成功", toast());
		assertEquals("抱歉，已补发一份", text(reply, R.id.tv_reply_content));
		assertEquals("抱歉，已补发一份", star(second).getString("t_ShopReply"));
		// The first evaluation stays without a reply.
		assertEquals("", star(first).getString("t_ShopReply"));
		// Pausing and resuming the list screen, as going back to it would; the wait below shows
		// its row then reads 已回复.
		listScreen.pause().resume();
		TestBackend.waitFor(() -> count(lv) == 2 && "已回复".equals(rowText(lv, indexOf(lv, R.id.tv_evaluate_content, "有点碎"), R.id.tv_evaluate_reply)));

		// the other by the keyboard's send key
		itemRow(lv, indexOf(lv, R.id.tv_evaluate_content, "香气好")).performClick();
		// The reply is typed and then sent with the keyboard's send action instead of the button.
		ShopGoodsEvaluateActivity reply2 = next(list, ShopGoodsEvaluateActivity.class);
		type(reply2, R.id.et_reply, "谢谢惠顾");
		((EditText) reply2.findViewById(R.id.et_reply)).onEditorAction(EditorInfo.IME_ACTION_SEND);
		// Only the store is checked for this reply.
		TestBackend.waitFor(() -> "谢谢惠顾".equals(star(first).getString("t_ShopReply")));

		// an evaluation already replied to shows the reply and no input
		itemRow(lv, indexOf(lv, R.id.tv_evaluate_content, "有点碎")).performClick();
		ShopGoodsEvaluateActivity shown = next(list, ShopGoodsEvaluateActivity.class);
		assertEquals("抱歉，已补发一份", text(shown, R.id.tv_reply_content));
		// An evaluation with a reply opens without the input.
		assertEquals(View.GONE, shown.findViewById(R.id.ll_reply).getVisibility());
	}

	// ---- job: seller order messages (second-hand sales) and sending from the order's details

	@Test
	public void sellerOrderMessagesOpenTheSaleToSend() throws Exception {
		Backend b = TestBackend.get();
		// The seller is signed in and never opens a shop; second-hand goods need none here.
		String seller = TestBackend.signIn("13800017006", "pw7006");
		String buyer = buyer("13800017106");
		String[] orders = new String[2];
		// Two second-hand goods, one by courier and one for pickup, each bought once by the buyer
		// with order type "3".
		for (String[] g : new String[][] {{"旧自行车", "快递"}, {"书架", "自提"}}) {
			call(new SecondGoodService(b), "AddSecondGood", "userGuid", seller, "title", g[0], "describe", g[0], "price", "100",
					"styleId", "42", "sendMehod", g[1], "freight", "10", "pics", "");
			// The new good is found by seller and title.
			String good = b.store.first("SecondGood", r -> seller.equals(r.getString("t_UserGuid")) && g[0].equals(r.getString("t_Title"))).getString("Guid");
			// Slot 0 is filled on the first pass and slot 1 on the second, so the bike's order is
			// orders[0].
			orders[orders[0] == null ? 0 : 1] = order(buyer, "3", good, 1, g[1], true).getString("Guid");
		}
		String bikeOrder = orders[0], shelfOrder = orders[1];

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		meTab(main).getView().findViewById(R.id.iv_user_message).performClick();
		UserMessageActivity centre = next(main, UserMessageActivity.class);
		// One message for each order: 2.
		TestBackend.waitFor(() -> text(centre, R.id.tv_message_count4).equals("2"));
		centre.findViewById(R.id.ll_message4).performClick();
		MyFragmentActivity messages = next(centre, MyFragmentActivity.class);
		ListView lv = fragment(messages, MessageShopListFragment.class).mListView;
		TestBackend.waitFor(() -> count(lv) == 2);
		// Both message rows read the same text, so only the title tells the orders apart.
		assertEquals("您有新的订单，请及时发货", rowText(lv, 0, R.id.tv_shop_content));
		// bike is an item index, 0 or 1. The clicks below pass ListView positions, 1 + bike for
		// the bike and 2 - bike for the other row, which steps past one row before the items: bike
		// 0 gives positions 1 and 2, bike 1 gives 2 and 1.
		int bike = indexOf(lv, R.id.tv_shop_title, "旧自行车");

		// the bike goes by courier: the number is needed
		lv.performItemClick(null, 1 + bike, 0);
		OrderDetailsErActivity details = next(messages, OrderDetailsErActivity.class);
		TestBackend.waitFor(() -> text(details, R.id.tv_order_status).equals("待发货"));
		assertEquals("旧自行车", text(details, R.id.tv_order_goods_name));
		assertEquals("下单人：买家06", text(details, R.id.tv_order_user_name));
		// Price 100 plus freight 10 gives 110.00.
		assertEquals("¥ 110.00", text(details, R.id.tv_order_price_pay));
		details.findViewById(R.id.tv_order_button).performClick();
		Dialog send = ShadowDialog.getLatestDialog();
		((EditText) send.findViewById(R.id.et_courier_name)).setText("中通");
		send.findViewById(R.id.tv_dialog_confirm).performClick();
		// The courier name alone is refused; the number is needed as well.
		assertEquals("请输入物流单号", toast());
		((EditText) send.findViewById(R.id.et_courier_no)).setText("ZT01");
		send.findViewById(R.id.tv_dialog_confirm).performClick();
		// Sending from the details closes the screen.
		TestBackend.waitFor(details::isFinishing);
		JSONObject o = UserOrderService.order(b, bikeOrder);
		assertEquals("2", o.getString("t_State"));
		assertEquals("ZT01", o.getString("t_CourierNO"));

		// the shelf is picked up: sent after a confirmation
		lv.performItemClick(null, 2 - bike, 0);
		OrderDetailsErActivity details2 = next(messages, OrderDetailsErActivity.class);
		TestBackend.waitFor(() -> text(details2, R.id.tv_order_status).equals("待发货"));
		// The pickup good shows 自提 where a courier would be.
		assertEquals("自提", text(details2, R.id.tv_order_courier));
		details2.findViewById(R.id.tv_order_button).performClick();
		confirmHint();
		TestBackend.waitFor(details2::isFinishing);
		assertEquals("2", UserOrderService.order(b, shelfOrder).getString("t_State"));

		// the bike's details now show the courier
		lv.performItemClick(null, 1 + bike, 0);
		OrderDetailsErActivity again = next(messages, OrderDetailsErActivity.class);
		TestBackend.waitFor(() -> text(again, R.id.tv_order_status).equals("已发货"));
		// The same four-space join as in the shop's order details.
		assertEquals("中通    ZT01", text(again, R.id.tv_order_courier));
		assertEquals("查看物流", text(again, R.id.tv_order_button));
	}

	// ---- job: the shop's account and its records

	@Test
	public void shopAccountShowsBalanceAndRecords() throws Exception {
		Backend b = TestBackend.get();
		String shop = openShop("13800017007", "花店");
		// The account belongs to the seller's user, whose Guid is read from the shop record.
		String seller = ShopService.shop(b, shop).getString("t_UserGuid");
		String rose = goods(shop, "玫瑰", "20", "");
		String buyer = buyer("13800017107");
		// Two paid orders of the rose at 20, counts 1 and 3, that is 20 and 60 of income.
		order(buyer, "0", rose, 1, "快递", true);
		order(buyer, "0", rose, 3, "快递", true);
		// A fee of 5 charged through move, which counts as spending below.
		UserAccountService.move(b, seller, 0, 5, 8, "", "平台使用费");
		// A record of 7 dated back to 2000, so only the full record list shows it.
		UserAccountService.move(b, seller, 7, 0, 1, "", "旧账").put("t_AddDate", "2000-01-01 08:00:00");

		UserShopInfoActivity page = next(myShop(), UserShopInfoActivity.class);
		page.findViewById(R.id.rl_shop_info5).performClick();
		UserShopAccountActivity account = next(page, UserShopAccountActivity.class);
		// 82.00 = 20 + 60 + 7 - 5, and 5.00 is the spending; here the withdrawable amount equals
		// the balance.
		TestBackend.waitFor(() -> text(account, R.id.tv_shop_balance).equals("82.00") && text(account, R.id.tv_shop_balance_pay).equals("5.00")
				&& text(account, R.id.tv_shop_withdrawl_balance).equals("82.00元"));
		// the last 30 days: all, income, spending
		TestBackend.waitFor(() -> count(records(account)) == 3);
		// Fetched again after the wait, because records() returns the list of the page current at
		// the time.
		ListView recent = records(account);
		// Row 0 is the fee and row 1 the 60 income.
		assertEquals("（平台使用费）平台使用费", rowText(recent, 0, R.id.tv_record_state));
		assertEquals("-5.00", rowText(recent, 0, R.id.tv_record_money));
		assertEquals("（收入）订单收入", rowText(recent, 1, R.id.tv_record_state));
		assertEquals("+60.00", rowText(recent, 1, R.id.tv_record_money));
		// btn_order3 shows the spending alone, the -5.00.
		tab(account, R.id.btn_order3);
		TestBackend.waitFor(() -> count(records(account)) == 1);
		assertEquals("-5.00", rowText(records(account), 0, R.id.tv_record_money));
		// btn_order2 shows the two incomes.
		tab(account, R.id.btn_order2);
		TestBackend.waitFor(() -> count(records(account)) == 2);

		// all the records, the old one too
		account.findViewById(R.id.ll_shop_account_record).performClick();
		// The full record screen, with no 30-day limit: four records, the back-dated one included.
		UserShopAccountInfoActivity info = next(account, UserShopAccountInfoActivity.class);
		TestBackend.waitFor(() -> count(records(info)) == 4);
		ListView every = records(info);
		// The back-dated record's time shows exactly as it was stored.
		assertEquals("2000-01-01 08:00:00", rowText(every, indexOf(every, R.id.tv_record_state, "（后台充值）旧账"), R.id.tv_record_time));
	}
}
