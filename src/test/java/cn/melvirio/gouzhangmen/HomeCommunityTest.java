/*
 * Robolectric tests for the home tab, post search, and creating, browsing, joining, leaving and
 * deleting communities. Each test seeds records straight into the backend's store (users through
 * TestBackend.signIn, posts through post, memberships through joinAs) and drives the real screens.
 * It waits with TestBackend.waitFor for asynchronous answers and then compares the lists on screen
 * with what the store holds. Helpers such as titles, ads and recommended compute the expected
 * values from the store itself, so the checks follow whatever seed data it carries. The intent
 * that starts a child screen is peeked and kept, then passed to back() together with that child
 * when it closes.
 */
package cn.melvirio.gouzhangmen;

import static cn.melvirio.gouzhangmen.Screens.*;
import static org.junit.Assert.assertEquals;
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
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import backend.Store;
import backend.UserService;

import cn.melvirio.gouzhangmen.ui.MainActivity;
import cn.melvirio.gouzhangmen.ui.MyFragmentActivity;
import cn.melvirio.gouzhangmen.ui.first.FirstFragment;
import cn.melvirio.gouzhangmen.ui.first.activity.CityListActivity;
import cn.melvirio.gouzhangmen.ui.first.activity.CommunityMemberActivity;
import cn.melvirio.gouzhangmen.ui.first.activity.CreateCommunityActivity;
import cn.melvirio.gouzhangmen.ui.first.activity.MainSearchActivity;
import cn.melvirio.gouzhangmen.ui.first.activity.MainSearchContentActivity;
import cn.melvirio.gouzhangmen.ui.first.activity.MyCommunityActivity;
import cn.melvirio.gouzhangmen.ui.first.activity.MyCommunityDetailActivity;
import cn.melvirio.gouzhangmen.ui.first.activity.MySeachCommunityActivity;
import cn.melvirio.gouzhangmen.ui.first.activity.NoteDetailActivity;
import cn.melvirio.gouzhangmen.ui.first.fragment.MyCommunityDetailFragment;
import cn.melvirio.gouzhangmen.ui.user.LoginActivity;
import cn.melvirio.gouzhangmen.widget.wheel.WheelView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.valuesfeng.picker.widget.PhotoPickerGridView;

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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home tab, search across posts and communities, and communities. */
@RunWith(RobolectricTestRunner.class)
public class HomeCommunityTest {

	/**
	 * Called only to make the shared backend ready before any test; the returned backend is not
	 * kept.
	 */
	@BeforeClass
	public static void backend() {
		TestBackend.get();
	}

	@Rule
	public final TestRule app = TestBackend.app();

	/**
	 * Looks a community up by its display name in the store, so tests can refer to seeded
	 * communities without knowing their Guid.
	 */
	private static JSONObject community(String name) {
		return store().first("Community", c -> name.equals(c.getString("t_Name")));
	}

	/** The text of one view in each row of the list. */
	private static List<String> column(AdapterView<?> list, int id) {
		List<String> out = new ArrayList<>();
		Adapter a = list.getAdapter();
		// For a ListView the adapter count also covers header and footer rows, which carry no
		// data, so they are skipped: with one header, one footer and a count of 10, rows 1 to 8
		// are read. A GridView is read from 0 to the full count.
		int from = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
		int to = a.getCount() - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0);
		for (int i = from; i < to; i++) {
			// Assumes every data row carries a TextView with this id.
			out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
		}
		return out;
	}

	/** Picks a city from the list on the app's city screen, opened from the home tab's city name. */
	private static void chooseCity(MainActivity main, String name) {
		main.findViewById(R.id.tv_main_area).performClick();
		Intent request = shadowOf(main).peekNextStartedActivity();
		CityListActivity cities = next(main, CityListActivity.class);
		ListView all = (ListView) cities.findViewById(R.id.mListView);
		// The city list loads asynchronously; a count above the header count means at least one
		// real city row exists.
		TestBackend.waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() > all.getHeaderViewsCount());
		for (int i = all.getHeaderViewsCount(); i < all.getAdapter().getCount(); i++) {
			View v = row(all, i);
			// Every matching row is clicked, not just the first.
			if (name.equals(((TextView) v.findViewById(R.id.sort_title)).getText().toString())) {
				v.performClick();
			}
		}
		// Returns the city screen's result to the home screen as the answer to its request, which
		// carries the chosen city.
		back(main, request, cities);
	}

	// ---- job: the home tab

	@Test
	public void homeShowsAdsCommunitiesAndPostsOfTheChosenCity() {
		// logged out: no communities, and "more" asks to log in first
		MainActivity out = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// While logged out, the community grid is hidden but keeps its place.
		assertEquals(View.INVISIBLE, out.findViewById(R.id.gv_main_community).getVisibility());
		out.findViewById(R.id.rl_main_to_more).performClick();
		// Taking the started intent also removes it, so later checks see only new starts.
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

		// signIn returns the user's Guid, which is used below as the owner of posts and
		// memberships.
		String me = TestBackend.signIn("13800010001", "pw0001");
		joinAs(me, community("望京花园"));
		joinAs(me, community("天河跑友会"));
		// Nine posts in one city give one page of eight on the first request and leave the ninth
		// for loading more.
		for (int i = 1; i <= 9; i++) {
			post(me, "深圳市", "深圳帖子" + i);
		}
		post(me, "广州市", "广州帖子");
		// A home-tab ad (location "1") is copied and given the city and province ids that ads()
		// counts for the first city chosen, so that city has an ad of its own. The Guid is dropped
		// so the copy does not reuse the original's id.
		JSONObject ad = Store.copy(store().first("Ad", a -> "1".equals(a.getString("t_Location"))));
		ad.remove("Guid");
		ad.put("t_CityId", "440300");
		ad.put("t_ProvinceId", "440000");
		store().add("Ad", ad);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FirstFragment home = fragment(main, FirstFragment.class);
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gv_main_community);
		// The grid turns visible once the logged-in user's communities have arrived.
		TestBackend.waitFor(() -> grid.getVisibility() == View.VISIBLE);
		List<String> names = column(grid, R.id.tv_title);
		// Exactly the two communities joined above; names is kept to find a community's position
		// in the grid later.
		assertTrue(names.toString(), names.contains("望京花园") && names.contains("天河跑友会") && names.size() == 2);

		chooseCity(main, "深圳市");
		assertEquals("深圳市", ((TextView) main.findViewById(R.id.tv_main_area)).getText().toString());
		ListView posts = (ListView) main.findViewById(R.id.mNoScrollListView);
		LinearLayout points = (LinearLayout) main.findViewById(R.id.mLinearLayout);
		// The list shows a page of eight posts, and the indicator layout holds one child per ad of
		// the chosen city, as counted by ads().
		TestBackend.waitFor(() -> posts.getAdapter().getCount() == 8 && points.getChildCount() == ads("440300"));
		assertEquals(titles("深圳市", 8), column(posts, R.id.tv_ease_title));

		// load more: the second page is added below
		home.onPullUpToRefresh(null);
		// The count reaching 9 shows that the second page was appended below the first eight.
		TestBackend.waitFor(() -> posts.getAdapter().getCount() == 9);
		assertEquals(titles("深圳市", 9), column(posts, R.id.tv_ease_title));

		// refresh: a new post shows first, back to one page
		post(me, "深圳市", "深圳新帖");
		// Pulling down returns to the first page, so the count drops back to 8 even though more
		// posts exist, and the newest post leads.
		home.onPullDownToRefresh(null);
		TestBackend.waitFor(() -> posts.getAdapter().getCount() == 8);
		assertEquals("深圳新帖", column(posts, R.id.tv_ease_title).get(0));

		// the hottest first, then my collected posts, then the newest again
		JSONObject hot = store().first("Post", p -> "深圳帖子3".equals(p.getString("t_Title")));
		// Two praise rows on one post, one by this user and one by another id, make it the most
		// praised; the count shown for it is "2".
		for (String fan : new String[] { me, "someone" }) {
			JSONObject praise = new JSONObject();
			praise.put("t_AssociateGuid", hot.getString("Guid"));
			praise.put("t_UserGuid", fan);
			store().add("UserPraise", praise);
		}
		JSONObject keep = new JSONObject();
		keep.put("t_UserGuid", me);
		keep.put("t_AssociateGuid", store().first("Post", p -> "深圳帖子5".equals(p.getString("t_Title"))).getString("Guid"));
		// With t_Type "2", this collection row is the one the collected tab lists below.
		keep.put("t_Type", "2");
		store().add("Collection", keep);
		main.findViewById(R.id.rb_main2).performClick();
		// The second tab orders by praise, so the praised post comes first while the page still
		// holds eight.
		TestBackend.waitFor(() -> posts.getAdapter().getCount() == 8 && column(posts, R.id.tv_ease_title).get(0).equals("深圳帖子3"));
		assertEquals("2", column(posts, R.id.tv_ease_praise).get(0));
		main.findViewById(R.id.rb_main3).performClick();
		// The third tab lists only the posts this user collected.
		TestBackend.waitFor(() -> column(posts, R.id.tv_ease_title).equals(Arrays.asList("深圳帖子5")));
		main.findViewById(R.id.rb_main1).performClick();
		TestBackend.waitFor(() -> column(posts, R.id.tv_ease_title).equals(titles("深圳市", 8)));

		chooseCity(main, "广州市");
		// The expected count is computed the same way, since the page may hold fewer than eight
		// posts for this city.
		TestBackend.waitFor(() -> posts.getAdapter().getCount() == titles("广州市", 8).size() && points.getChildCount() == ads("440100"));
		assertEquals(titles("广州市", 8), column(posts, R.id.tv_ease_title));

		// a post opens its page, a community its page
		row(posts, 0).performClick();
		// The first row is the newest post of the city, so its Guid must match the newest title
		// that titles() reports.
		Intent note = shadowOf(main).getNextStartedActivity();
		assertEquals(NoteDetailActivity.class.getName(), note.getComponent().getClassName());
		assertEquals(store().first("Post", p -> titles("广州市", 1).get(0).equals(p.getString("t_Title"))).getString("Guid"),
				note.getStringExtra("guid"));
		int wangjing = names.indexOf("望京花园");
		grid.performItemClick(row(grid, wangjing), wangjing, wangjing);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(MyFragmentActivity.class.getName(), detail.getComponent().getClassName());
		// The community page opens as a MyFragmentActivity with type 21 and the community's Guid
		// as "guid".
		assertEquals(21, detail.getIntExtra("type", 0));
		assertEquals(community("望京花园").getString("Guid"), detail.getStringExtra("guid"));
	}

	// ---- job: search across posts

	@Test
	public void searchFindsPostsKeepsAndClearsHistory() {
		String me = TestBackend.signIn("13800010011", "pw0011");
		// Two Hangzhou posts mention 西湖 in the title. The Guangzhou one does too, but it lies in
		// another city, so the search below must leave it out.
		post(me, "杭州市", "西湖边的二手自行车");
		post(me, "杭州市", "西湖夜跑约伴");
		post(me, "杭州市", "上城区停水通知");
		post(me, "广州市", "西湖路美食");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		chooseCity(main, "杭州市");

		main.findViewById(R.id.tv_main_search).performClick();
		MainSearchActivity search = next(main, MainSearchActivity.class);
		ListView history = (ListView) search.findViewById(R.id.lv_history_search);
		// Starts from an empty history, since entries from other searches would break the exact
		// history check later.
		search.findViewById(R.id.tv_clear_history_search).performClick();
		EditText box = (EditText) search.findViewById(R.id.et_seach_content);
		// The empty loop removes the intents the screen started on its own, so the null check
		// below sees only what the search does.
		while (shadowOf(search).getNextStartedActivity() != null) {
			// the screen's own start-up requests (permissions)
		}
		// nothing typed: the app asks for a key and keeps no history
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		// An empty search adds nothing to the history and starts no result screen.
		assertEquals(0, column(history, R.id.tv_history_search_item).size());
		assertEquals(null, shadowOf(search).getNextStartedActivity());

		box.setText("西湖");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		MainSearchContentActivity found = next(search, MainSearchContentActivity.class);
		Fragment posts = found.getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
		ListView list = (ListView) posts.getView().findViewById(android.R.id.list);
		TextView count = (TextView) posts.getView().findViewById(R.id.tv_search_number);
		TestBackend.waitFor(() -> column(list, R.id.tv_ease_title).size() == 2 && count.getText().toString().endsWith("2个"));// two requests
		// Newest first: the second Hangzhou post created above leads.
		assertEquals(Arrays.asList("西湖夜跑约伴", "西湖边的二手自行车"), column(list, R.id.tv_ease_title));
		assertEquals("与“西湖”相关的搜索结果共有2个", count.getText().toString());

		// a second key on the result screen
		EditText again = (EditText) found.findViewById(R.id.et_seach_content);
		again.setText("停水");
		again.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestBackend.waitFor(() -> column(list, R.id.tv_ease_title).equals(Arrays.asList("上城区停水通知"))
				&& count.getText().toString().equals("与“停水”相关的搜索结果共有1个"));

		// The first search screen is still live, so a search from it is recorded in history; the
		// result screen it starts is discarded below.
		box.setText("通知");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shadowOf(search).getNextStartedActivity();
		// the history is kept for the next search screen, a tap searches again, and it can be cleared
		MainSearchActivity next = Robolectric.buildActivity(MainSearchActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		ListView kept = (ListView) next.findViewById(R.id.lv_history_search);
		// Only searches from the first screen were recorded; 停水, typed on the result screen, is
		// absent.
		assertEquals(Arrays.asList("西湖", "通知"), column(kept, R.id.tv_history_search_item));
		// Row 1 is 通知, and tapping it starts a result screen with that key as "searchcontent".
		kept.performItemClick(row(kept, 1), 1, 1);
		assertEquals("通知", shadowOf(next).getNextStartedActivity().getStringExtra("searchcontent"));
		next.findViewById(R.id.tv_clear_history_search).performClick();
		assertEquals(0, column(kept, R.id.tv_history_search_item).size());
		// A fresh screen shows that the clear lasts beyond the screen that did it.
		MainSearchActivity cleared = Robolectric.buildActivity(MainSearchActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		assertEquals(0, column((ListView) cleared.findViewById(R.id.lv_history_search), R.id.tv_history_search_item).size());
	}

	// ---- job: create communities

	@Test
	public void createCommunitiesFromMyCommunities() throws Exception {
		String me = TestBackend.signIn("13800010021", "pw0021");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rl_main_to_more).performClick();
		// Each started intent is peeked and kept, so the child screen can later be handed back to
		// its parent as the answer to that request.
		Intent toMine = shadowOf(main).peekNextStartedActivity();
		MyCommunityActivity mine = next(main, MyCommunityActivity.class);
		mine.findViewById(R.id.ll_my_community_search).performClick();
		Intent toSearch = shadowOf(mine).peekNextStartedActivity();
		MySeachCommunityActivity search = next(mine, MySeachCommunityActivity.class);

		search.findViewById(R.id.tv_creat_community).performClick();
		Intent toCreate = shadowOf(search).peekNextStartedActivity();
		CreateCommunityActivity create = next(search, CreateCommunityActivity.class);
		// nothing filled in: the app asks for the head picture and stores nothing
		create.findViewById(R.id.tv_commit_button).performClick();
		// The head picture is checked first, so an empty form is refused for lacking it.
		assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());
		// Province index 0 with district index 2 yields the address 北京市北京市朝阳区; the first kind and
		// first role are picked, with two pictures.
		fillCommunity(create, "花园小区业主群", 0, 2, R.id.rb_community_properties1, R.id.rb_community_create_man1, 2);
		assertEquals("北京市北京市朝阳区", ((TextView) create.findViewById(R.id.tv_community_address)).getText().toString());
		// no street yet
		create.findViewById(R.id.tv_commit_button).performClick();
		// With everything else filled in, the missing street is the only thing refused, and
		// nothing has reached the store yet.
		assertEquals("请输入社区详细地址", ShadowToast.getTextOfLatestToast());
		assertEquals(0, store().where("Community", c -> me.equals(c.getString("t_UserGuid"))).size());
		((EditText) create.findViewById(R.id.et_community_address)).setText("花园路1号");
		create.findViewById(R.id.tv_commit_button).performClick();
		TestBackend.waitFor(create::isFinishing);
		assertEquals("提交创建社区资料成功", ShadowToast.getTextOfLatestToast());
		back(search, toCreate, create);

		search.findViewById(R.id.tv_creat_community).performClick();
		toCreate = shadowOf(search).peekNextStartedActivity();
		create = next(search, CreateCommunityActivity.class);
		// The second community differs in each choice: province 1, district 1, the second kind,
		// the third role and one picture.
		fillCommunity(create, "徐汇跑步群", 1, 1, R.id.rb_community_properties2, R.id.rb_community_create_man3, 1);
		((EditText) create.findViewById(R.id.et_community_address)).setText("徐家汇");
		create.findViewById(R.id.tv_commit_button).performClick();
		TestBackend.waitFor(create::isFinishing);
		back(search, toCreate, create);

		// The search screen is finished first and then handed back, as when the user leaves it.
		search.finish();
		back(mine, toSearch, search);
		ListView created = (ListView) mine.findViewById(R.id.lv_creat_community);
		TestBackend.waitFor(() -> created.getAdapter().getCount() == 2);
		// Newest first. The labels follow the choices: the first kind shows as 真实 and the second
		// as 虚拟, and the first role shows as 业主 and the third as 游客.
		assertEquals(Arrays.asList("徐汇跑步群", "花园小区业主群"), column(created, R.id.tv_community_title));
		assertEquals(Arrays.asList("游客", "业主"), column(created, R.id.tv_community_tag));
		assertEquals(Arrays.asList("虚拟", "真实"), column(created, R.id.tv_community_tag1));
		mine.finish();
		back(main, toMine, mine);
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gv_main_community);
		// The home grid also picks up both new communities when the screen returns.
		TestBackend.waitFor(() -> column(grid, R.id.tv_title).size() == 2);

		JSONObject garden = community("花园小区业主群");
		// The stored row holds the chosen area ids and the street, "0" for both the first kind and
		// the first role, and the two pictures under pic.
		assertEquals(Arrays.asList(me, "110000", "110100", "110105", "花园路1号", "0", "0"), Arrays.asList(garden.getString("t_UserGuid"),
				garden.getString("t_ProvinceId"), garden.getString("t_CityId"), garden.getString("t_DistrictId"),
				garden.getString("t_Street"), garden.getString("t_Type"), garden.getString("t_CreateStatus")));
		assertEquals(2, garden.getJSONArray("pic").size());
		// The cropped head picture ends up as the cover picture.
		assertTrue(!garden.getString("t_ConverPic").isEmpty());
		JSONObject run = community("徐汇跑步群");
		// The second kind and third role are stored as "1" and "2", with a single picture.
		assertEquals(Arrays.asList("310000", "310100", "310104", "1", "2", 1), Arrays.asList(run.getString("t_ProvinceId"),
				run.getString("t_CityId"), run.getString("t_DistrictId"), run.getString("t_Type"),
				run.getString("t_CreateStatus"), run.getJSONArray("pic").size()));
	}

	/** A community of this user in the stand-in's records, its creator a member. */
	private static JSONObject ownCommunity(String user, String name, String province, String city, String district,
			String type, String role) {
		// Filled with the same fields the create form yields, but with no cover and no pictures;
		// t_Type and t_CreateStatus take the kind and role codes seen in
		// createCommunitiesFromMyCommunities.
		JSONObject c = new JSONObject();
		c.put("t_UserGuid", user);
		c.put("t_Name", name);
		c.put("t_Contents", name + "的介绍");
		c.put("t_ProvinceId", province);
		c.put("t_CityId", city);
		c.put("t_DistrictId", district);
		c.put("t_Street", name + "路");
		c.put("t_Type", type);
		c.put("t_CreateStatus", role);
		c.put("t_ConverPic", "");
		c.put("pic", new JSONArray());
		c.put("t_Audit", "0");
		store().add("Community", c);
		// joinAs reads the Guid, so it runs only after the row has been added.
		joinAs(user, c);
		return c;
	}

	private static void joinAs(String user, JSONObject community) {
		JSONObject m = new JSONObject();
		m.put("t_CommunityGuid", community.getString("Guid"));
		m.put("t_UserGuid", user);
		store().add("CommunityUser", m);
	}

	private static boolean member(String user, JSONObject community) {
		// True when any membership row links this user and this community.
		return store().first("CommunityUser", m -> user.equals(m.getString("t_UserGuid"))
				&& community.getString("Guid").equals(m.getString("t_CommunityGuid"))) != null;
	}

	/** My communities, opened from the home tab's "more". */
	private static MyCommunityActivity myCommunities(MainActivity main) {
		main.findViewById(R.id.rl_main_to_more).performClick();
		return next(main, MyCommunityActivity.class);
	}

	/** Opens row i of a list through the list's click, as a tap does. */
	private static void tap(AdapterView<?> list, int i) {
		// Passes the adapter's item id as a real tap would; for a ListView with headers, the
		// caller must already count them in i.
		list.performItemClick(row(list, i), i, list.getAdapter().getItemId(i));
	}

	// ---- job: my communities, a community's detail, who looked, delete

	@Test
	public void myCommunitiesShowDetailLooksAndDeleteMine() {
		String me = TestBackend.signIn("13800010031", "pw0031");
		// Two owned communities and one joined seeded community, so each of the first two lists
		// has known content.
		JSONObject flowers = ownCommunity(me, "朝阳花园", "110000", "110100", "110105", "0", "0");
		JSONObject club = ownCommunity(me, "浦东书友会", "310000", "310100", "310115", "1", "1");
		JSONObject lujiazui = community("陆家嘴社区");
		joinAs(me, lujiazui);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MyCommunityActivity mine = myCommunities(main);
		ListView created = (ListView) mine.findViewById(R.id.lv_creat_community);
		ListView joined = (ListView) mine.findViewById(R.id.lv_add_community);
		ListView looked = (ListView) mine.findViewById(R.id.lv_over_look_community);
		TestBackend.waitFor(() -> created.getAdapter().getCount() == 2 && joined.getAdapter().getCount() == 1);
		// Owned communities are listed newest first.
		assertEquals(Arrays.asList("浦东书友会", "朝阳花园"), column(created, R.id.tv_community_title));
		assertEquals(Arrays.asList("陆家嘴社区"), column(joined, R.id.tv_community_title));
		// This new user has not looked at any community yet.
		assertEquals(0, looked.getAdapter().getCount());

		// a joined community's detail, seen
		tap(joined, 0);
		// Opening a joined community records a CommunityLook row for this user, which later puts
		// it in the looked list.
		MyCommunityDetailActivity detail = next(mine, MyCommunityDetailActivity.class);
		TextView button = (TextView) detail.findViewById(R.id.tv_quit_button);
		TestBackend.waitFor(() -> button.getText().toString().equals("退出社区"));
		// The address joins the province, city, district and street names.
		assertEquals("上海市上海市浦东新区陆家嘴街道", ((TextView) detail.findViewById(R.id.tv_community_address)).getText().toString());
		assertTrue(store().first("CommunityLook", l -> me.equals(l.getString("t_UserGuid"))
				&& lujiazui.getString("Guid").equals(l.getString("t_CommunityGuid"))) != null);
		detail.finish();

		// my own: its detail offers delete; cancelled first, then confirmed
		tap(created, 1);
		// Row 1 of the created list is 朝阳花园, the older of the two.
		Intent toDetail = shadowOf(mine).peekNextStartedActivity();
		detail = next(mine, MyCommunityDetailActivity.class);
		MyCommunityDetailActivity shown = detail;
		TestBackend.waitFor(() -> ((TextView) shown.findViewById(R.id.tv_quit_button)).getText().toString().equals("删除社区"));
		// t_Type "0" shows as 真实社区 and t_CreateStatus "0" as 业主.
		assertEquals(Arrays.asList("朝阳花园", "朝阳花园的介绍", "北京市北京市朝阳区朝阳花园路", "真实社区", "业主"),
				Arrays.asList(text(detail, R.id.tv_community_title), text(detail, R.id.tv_community_introduction),
						text(detail, R.id.tv_community_address), text(detail, R.id.tv_community_properties),
						text(detail, R.id.tv_community_creat_person)));
		detail.findViewById(R.id.tv_quit_button).performClick();
		// Cancelling the hint dialog leaves the community in the store.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint_cancel).performClick();
		assertTrue(store().find("Community", flowers.getString("Guid")) != null);
		detail.findViewById(R.id.tv_quit_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint_confirm).performClick();
		TestBackend.waitFor(shown::isFinishing);
		assertEquals("删除社区成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, store().find("Community", flowers.getString("Guid")));
		back(mine, toDetail, detail);
		// Back on my communities, the deleted one is gone from created, and 陆家嘴社区, opened earlier,
		// now shows under looked.
		TestBackend.waitFor(() -> created.getAdapter().getCount() == 1 && looked.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("浦东书友会"), column(created, R.id.tv_community_title));
		assertEquals(Arrays.asList("陆家嘴社区"), column(looked, R.id.tv_community_title));
		// Deleting one owned community leaves the other untouched.
		assertTrue(store().find("Community", club.getString("Guid")) != null);
	}

	// ---- job: search communities, join and leave

	@Test
	public void searchCommunitiesJoinAndLeave() {
		String other = TestBackend.signIn("13800010041", "pw0041");
		// Another user owns two Hangzhou communities in different districts, so this user starts
		// out in neither.
		ownCommunity(other, "西湖邻里", "330000", "330100", "330106", "0", "0");
		ownCommunity(other, "上城邻里", "330000", "330100", "330102", "1", "2");
		// Signing in last makes this the user the screens below act for.
		String me = TestBackend.signIn("13800010042", "pw0042");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		chooseCity(main, "杭州市");
		MyCommunityActivity mine = myCommunities(main);
		mine.findViewById(R.id.ll_my_community_search).performClick();
		Intent toSearch = shadowOf(mine).peekNextStartedActivity();
		MySeachCommunityActivity search = next(mine, MySeachCommunityActivity.class);
		// recommended: the city's communities I am not in; one joined from there
		ListView list = (ListView) search.findViewById(android.R.id.list);
		// The expected recommendations are recomputed from the store each time, so seeded Hangzhou
		// communities are counted too.
		TestBackend.waitFor(() -> column(list, R.id.tv_community_title).size() == recommended(me).size());
		assertTrue(column(list, R.id.tv_community_title).containsAll(recommended(me)));
		join(search, list, "西湖邻里");
		assertTrue(member(me, community("西湖邻里")));
		// After joining, the list reloads without the joined community.
		TestBackend.waitFor(() -> column(list, R.id.tv_community_title).size() == recommended(me).size());
		assertTrue(!column(list, R.id.tv_community_title).contains("西湖邻里"));

		EditText key = (EditText) search.findViewById(R.id.et_seach_community);
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入社区名称", ShadowToast.getTextOfLatestToast());
		key.setText("邻里");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Runs the queued main-thread work of the search before the list is looked up again.
		shadowOf(Looper.getMainLooper()).idle();
		ListView found = (ListView) search.findViewById(android.R.id.list);
		TextView count = (TextView) search.findViewById(R.id.tv_community_number);
		TestBackend.waitFor(() -> column(found, R.id.tv_community_title).size() == 2
				&& count.getText().toString().equals("相关区域的社区共有2个"));
		assertEquals(Arrays.asList("上城邻里", "西湖邻里"), column(found, R.id.tv_community_title));
		// Row 1, 西湖邻里, was joined above and is marked as joined.
		assertEquals("已加入", column(found, R.id.tv_add_community).get(1));
		// narrowed to one district, the other one joined from there
		((CheckBox) search.findViewById(R.id.cb_city_selector)).setChecked(true);
		// Ticking the city selector opens a popup, whose second RadioGroup fills with the city's
		// districts, three of them here.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		RadioGroup districts = (RadioGroup) pop.findViewById(R.id.rg_pop2);
		TestBackend.waitFor(() -> districts.getChildCount() == 3);
		for (int i = 0; i < districts.getChildCount(); i++) {
			// Picking 上城区 narrows the results to the community in that district.
			if (((RadioButton) districts.getChildAt(i)).getText().toString().equals("上城区")) {
				districts.getChildAt(i).performClick();
			}
		}
		TestBackend.waitFor(() -> column(found, R.id.tv_community_title).equals(Arrays.asList("上城邻里")));
		join(search, found, "上城邻里");
		assertTrue(member(me, community("上城邻里")));
		// The row's label changes once the join is done.
		TestBackend.waitFor(() -> column(found, R.id.tv_add_community).equals(Arrays.asList("已加入")));

		search.finish();
		back(mine, toSearch, search);
		ListView joined = (ListView) mine.findViewById(R.id.lv_add_community);
		TestBackend.waitFor(() -> joined.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("上城邻里", "西湖邻里"), column(joined, R.id.tv_community_title));

		// leave one again
		tap(joined, 0);
		// Row 0 of the joined list is 上城邻里.
		Intent toDetail = shadowOf(mine).peekNextStartedActivity();
		MyCommunityDetailActivity detail = next(mine, MyCommunityDetailActivity.class);
		TextView button = (TextView) detail.findViewById(R.id.tv_quit_button);
		TestBackend.waitFor(() -> button.getText().toString().equals("退出社区"));
		// Leaving needs no confirmation, unlike deleting an owned community.
		button.performClick();
		TestBackend.waitFor(detail::isFinishing);
		back(mine, toDetail, detail);
		TestBackend.waitFor(() -> joined.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("西湖邻里"), column(joined, R.id.tv_community_title));
		// Only the community that was left loses its membership.
		assertTrue(!member(me, community("上城邻里")) && member(me, community("西湖邻里")));
	}

	// ---- job: a community's page, its members

	@Test
	public void communityPageShowsPostsAndMembers() throws Exception {
		String me = TestBackend.signIn("13800010051", "pw0051");
		// Kind "1" and role "2" show on the page as 虚拟 and 游客.
		JSONObject club = ownCommunity(me, "海淀棋友会", "110000", "110100", "110108", "1", "2");
		for (int i = 2; i <= 5; i++) {
			String phone = "1380001005" + i;
			// Users with the phones ending in 52 to 55 are reused when the shared backend already
			// has them, so each phone still maps to one user. The club ends with five members, its
			// owner included.
			JSONObject u = UserService.byPhone(TestBackend.get(), phone);
			joinAs((u == null ? new UserService(TestBackend.get()).newUser(phone, "pw", "棋友" + i, "") : u).getString("Guid"), club);
		}
		JSONObject first = post(me, "北京市", "周末棋局");
		// Setting t_CommunityGuids on the returned row links the post to the club; the third post
		// stays unlinked and must not show.
		first.put("t_CommunityGuids", club.getString("Guid"));
		JSONObject second = post(me, "北京市", "新手教学");
		second.put("t_CommunityGuids", club.getString("Guid"));
		post(me, "北京市", "别的社区的帖子");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gv_main_community);
		TestBackend.waitFor(() -> column(grid, R.id.tv_title).contains("海淀棋友会"));
		tap(grid, column(grid, R.id.tv_title).indexOf("海淀棋友会"));
		MyFragmentActivity page = next(main, MyFragmentActivity.class);
		ListView posts = (ListView) page.findViewById(R.id.mNoScrollListView);
		AdapterView<?> members = (AdapterView<?>) page.findViewById(R.id.gv_community_pic);
		TestBackend.waitFor(() -> text(page, R.id.tv_community_title).equals("海淀棋友会")
				&& posts.getAdapter().getCount() == 2 && members.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("新手教学", "周末棋局"), column(posts, R.id.tv_ease_title));
		assertEquals(Arrays.asList("虚拟", "游客"), Arrays.asList(text(page, R.id.tv_community_tag), text(page, R.id.tv_community_tag1)));

		page.findViewById(R.id.tv_next).performClick();
		CommunityMemberActivity all = next(page, CommunityMemberActivity.class);
		// The members screen shows all five, matching the membership rows in the store.
		TestBackend.waitFor(() -> text(all, R.id.tv_community_member_number).equals("社区成员(5)人"));
		// The title carries the owner's name as signIn created it.
		assertEquals("用户0051", text(all, R.id.tv_community_title));
		assertEquals(5, ((AdapterView<?>) all.findViewById(R.id.gv_community_pic)).getAdapter().getCount());
		assertEquals(5, store().where("CommunityUser", m -> club.getString("Guid").equals(m.getString("t_CommunityGuid"))).size());

		page.findViewById(R.id.iv_head).performClick();
		// Tapping the head opens the community's detail with its Guid.
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(MyCommunityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(club.getString("Guid"), detail.getStringExtra("guid"));

		// ten posts more: ten come first, the rest on pulling up, and "最热" starts at its own first page
		for (int i = 0; i < 10; i++) {
			// Ten more linked posts make twelve in all.
			post(me, "北京市", "棋谱" + i).put("t_CommunityGuids", club.getString("Guid"));
		}
		MyCommunityDetailFragment shown = fragment(page, MyCommunityDetailFragment.class);
		// Pages hold 10 here: 12 posts give 10 after the refresh and 10 + 2 = 12 after pulling up,
		// and the hottest tab then reloads its first page of 10.
		shown.onPullDownToRefresh(null);
		TestBackend.waitFor(() -> posts.getAdapter().getCount() == 10);
		shown.onPullUpToRefresh(null);
		TestBackend.waitFor(() -> posts.getAdapter().getCount() == 12);
		page.findViewById(R.id.rb_main2).performClick();
		TestBackend.waitFor(() -> posts.getAdapter().getCount() == 10);
	}

	/** Names of the communities in Hangzhou this user is not in, as the stand-in holds them. */
	private static List<String> recommended(String user) {
		List<String> out = new ArrayList<>();
		// The city id "330100" is the one the Hangzhou communities in
		// searchCommunitiesJoinAndLeave carry; communities the user belongs to are excluded
		// through member().
		for (JSONObject c : store().where("Community", c -> "330100".equals(c.getString("t_CityId")) && !member(user, c))) {
			out.add(c.getString("t_Name"));
		}
		return out;
	}

	/** Opens the community shown in this row of a search list and joins it there; back to the list. */
	private static void join(MySeachCommunityActivity search, ListView list, String name) {
		// column() skips header rows, so the header count is added back to get the list position.
		tap(list, list.getHeaderViewsCount() + column(list, R.id.tv_community_title).indexOf(name));
		Intent toDetail = shadowOf(search).peekNextStartedActivity();
		MyCommunityDetailActivity detail = next(search, MyCommunityDetailActivity.class);
		TextView button = (TextView) detail.findViewById(R.id.tv_quit_button);
		// 立即加入 shows once the detail has loaded for a user who is not a member.
		TestBackend.waitFor(() -> button.getText().toString().equals("立即加入"));
		assertEquals(name, text(detail, R.id.tv_community_title));
		button.performClick();
		TestBackend.waitFor(detail::isFinishing);
		back(search, toDetail, detail);
	}

	/** Fills the create form but the street: head picture, name, text, area wheels, kind, role and pictures. */
	private static void fillCommunity(CreateCommunityActivity a, String name, int province, int district, int kind,
			int role, int pictures) throws Exception {
		a.findViewById(R.id.iv_community_head).performClick();
		// The head picture is taken through the album option of the dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_upload_from_album).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		// The pick is answered with a blue picture file, and the app then starts a crop.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(a, Color.BLUE)));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop's answer carries a 36 by 36 bitmap under "data".
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(36, 36, Bitmap.Config.ARGB_8888)));
		((EditText) a.findViewById(R.id.et_community_name)).setText(name);
		((EditText) a.findViewById(R.id.et_community_introduction)).setText(name + "：邻里互助，闲置交换，欢迎大家加入一起交流生活。");

		a.findViewById(R.id.tv_community_address).performClick();
		Dialog area = ShadowDialog.getLatestDialog();
		WheelView provinces = (WheelView) area.findViewById(R.id.mWheelView1);
		WheelView districts = (WheelView) area.findViewById(R.id.mWheelView3);
		TestBackend.waitFor(() -> { // the wheels turn once the provinces arrive from the stand-in (district > 0)
			provinces.setCurrentItem(province);
			districts.setCurrentItem(district);
			return provinces.getCurrentItem() == province && districts.getCurrentItem() == district;
		});
		// Confirming writes the chosen area into the address field.
		area.findViewById(R.id.tv_dialog_confirm).performClick();
		a.findViewById(kind).performClick();
		a.findViewById(role).performClick();

		PhotoPickerGridView photos = (PhotoPickerGridView) a.findViewById(R.id.mPhotoPickerGridView);
		// The add button sits in the first cell of the picker grid.
		row(photos, 0).findViewById(R.id.iv_picker_add).performClick();
		Intent get = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		Intent picked = new Intent();
		// One red picture plus pictures - 1 green ones: for 2 pictures, that is a red one and one
		// filled with Color.GREEN + 1.
		ClipData clip = ClipData.newRawUri("", picture(a, Color.RED));
		for (int i = 1; i < pictures; i++) {
			clip.addItem(new ClipData.Item(picture(a, Color.GREEN + i)));
		}
		picked.setClipData(clip);
		shadowOf(a).receiveResult(get, Activity.RESULT_OK, picked);
		// All the returned pictures must land in the grid.
		assertEquals(pictures, photos.getPhotoSize());
	}

	/**
	 * A counter shared by all calls, so each picture file gets its own name during the run.
	 */
	private static int pictureNo;

	/** A small picture file, as the system picker hands it back. */
	private static Uri picture(Activity a, int color) throws Exception {
		// Written as a 40 by 30 PNG in the activity's cache directory and returned as a file Uri.
		File file = new File(a.getCacheDir(), "community" + (pictureNo++) + ".png");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/** How many home-tab ads the stand-in holds for this city (Guangdong), the ones for everywhere included. */
	private static int ads(String city) {
		// "|440000" matches either an empty id or 440000, so ads with an empty province or city id
		// count for every city; the location must also be "1".
		return store().where("Ad", a -> "1".equals(a.getString("t_Location"))
				&& a.getString("t_ProvinceId").matches("|440000") && a.getString("t_CityId").matches("|" + city)).size();
	}

	/** Titles of the newest posts published in this city, as the stand-in holds them. */
	private static List<String> titles(String city, int max) {
		List<JSONObject> list = store().where("Post", p -> city.equals(p.getString("t_AddAddress")));
		List<String> out = new ArrayList<>();
		// Walks the matching posts from the end of the list back to the start and stops at max:
		// with nine posts and max 8, titles 9 down to 2 come back.
		for (int i = list.size() - 1; i >= 0 && out.size() < max; i--) {
			out.add(list.get(i).getString("t_Title"));
		}
		return out;
	}
}
