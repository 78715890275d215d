/*
 * Exercises the community post screens under Robolectric against the TestBackend backend. It
 * covers publishing from the main menu and from a community page, reading from a community page
 * and from search, commenting and replying, praising, collecting, reporting, and listing and
 * deleting one's own posts. Communities, posts, praises and comments are set up by calling the
 * backend services directly through call, so each test drives only the screens it checks. Screens
 * started for a result are built by hand from the captured intent and returned with back. Every
 * asynchronous load is awaited with TestBackend.waitFor before the tests check list rows, toasts
 * or store rows.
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
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.Backend;
import backend.CommunityPostService;
import backend.CommunityService;
import backend.UserPraiseService;
import backend.UserTalkService;

import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.ui.MainActivity;
import cn.melvirio.gouzhangmen.ui.MyFragmentActivity;
import cn.melvirio.gouzhangmen.ui.fifth.FifthFragment;
import cn.melvirio.gouzhangmen.ui.fifth.activity.FeedbackActivity;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.MyTieZiListFragment;
import cn.melvirio.gouzhangmen.ui.first.FirstFragment;
import cn.melvirio.gouzhangmen.ui.first.activity.CommentDetailActivity;
import cn.melvirio.gouzhangmen.ui.first.activity.MainSearchContentActivity;
import cn.melvirio.gouzhangmen.ui.first.activity.MyCommunityDetailActivity;
import cn.melvirio.gouzhangmen.ui.first.activity.NoteDetailActivity;
import cn.melvirio.gouzhangmen.ui.first.activity.PraiseDetailActivity;
import cn.melvirio.gouzhangmen.ui.first.activity.PraiseDetailActivity1;
import cn.melvirio.gouzhangmen.ui.first.fragment.MainSeachCommunityFragment;
import cn.melvirio.gouzhangmen.ui.third.activity.AddMessageActivity3;
import cn.melvirio.gouzhangmen.ui.third.activity.ChooseAddressActivity;
import cn.melvirio.gouzhangmen.ui.third.activity.ChooseBBSListActivity;
import cn.melvirio.gouzhangmen.ui.user.LoginActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.valuesfeng.picker.ShowBigImageListActivity;

import java.io.File;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Posts in a community — publish, read, comment and reply, praise, collect, report, my posts. */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {

	/**
	 * Shared by every test and static helper and set once per class by backend().
	 */
	private static Backend b;

	@BeforeClass
	public static void backend() {
		b = TestBackend.get();
	}

	@Rule
	public final TestRule app = TestBackend.app();

	/** The city chosen is 北京市, where the posts are published (home and search list posts by city). */
	@Before
	public void city() {
		// local_city is a static field on MyApplication, so without this it would keep whatever an
		// earlier test left there.
		MyApplication.local_city = "北京市";
	}

	// ---------------------------------------------------------------- helpers

	private static ShadowActivity.IntentForResult forResult(Activity from) {
		// Takes, rather than peeks, the next started-for-result request, so two calls in a row see
		// two different requests. The returned intent is what the screen is built from and what is
		// later passed to back.
		return shadowOf(from).getNextStartedActivityForResult();
	}

	/** A community made through the stand-in's own AddCommunity (its creator joins it). */
	private static String community(String owner, String name) throws Backend.Fail {
		// Created with type and createStatus "0". The Guid is then found by owner and name, so if
		// one owner has two communities with the same name, the first in store order is returned.
		call(new CommunityService(b), "AddCommunity", "userGuid", owner, "name", name, "type", "0", "createStatus", "0");
		return b.store.first("Community", c -> owner.equals(c.getString("t_UserGuid")) && name.equals(c.getString("t_Name"))).getString("Guid");
	}

	private static List<JSONObject> posts(String user) {
		return b.store.where("Post", p -> user.equals(p.getString("t_UserGuid")));
	}

	/** A post published (in 北京市) through the stand-in's own AddPost, with pictures of these colours. */
	private static String post(String user, String community, String title, String contents, int... colors) throws Backend.Fail {
		// Each colour becomes a PNG, Base64-encoded without line breaks and joined with commas
		// into pics. Two colours give the stored post a two-entry pic array; no colours give an
		// empty pics string.
		List<String> pics = new ArrayList<>();
		for (int color : colors) {
			pics.add(Base64.encodeToString(png(color), Base64.NO_WRAP));
		}
		call(new CommunityPostService(b), "AddPost", "userGuid", user, "title", title, "contents", contents,
				"addAddress", "北京市", "communityGuids", community, "pics", String.join(",", pics));
		List<JSONObject> mine = posts(user);
		// The new post is taken to be the last of the user's rows in store order, so this relies
		// on AddPost appending.
		return mine.get(mine.size() - 1).getString("Guid");
	}

	/** A community's page (MyFragmentActivity type 21) with its posts. */
	private static MyFragmentActivity communityPage(String community) {
		// Built from a new intent on each call, so every call gives a new page that loads the
		// community's posts again.
		return Robolectric.buildActivity(MyFragmentActivity.class,
				new Intent().putExtra("type", 21).putExtra("guid", community)).setup().get();
	}

	/** Picks a picture through the grid's add cell: a small image file in the cache dir. */
	private static void pickPicture(AddMessageActivity3 add, int color) throws Exception {
		AdapterView<?> grid = (AdapterView<?>) add.findViewById(R.id.gv_message_pic);
		// The last cell of the picture grid holds the add button.
		row(grid, grid.getAdapter().getCount() - 1).findViewById(R.id.iv_picker_add).performClick();
		ShadowActivity.IntentForResult pick = forResult(add);
		// The picker asks for content with ACTION_GET_CONTENT, and the test answers it with a file
		// URI.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The file name includes the colour, so picking two colours on one screen writes two
		// separate files.
		File file = new File(add.getCacheDir(), "post" + color + ".png");
		Files.write(file.toPath(), png(color));
		// Answers the picker as the system would: RESULT_OK with the file's Uri as data.
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	// ---------------------------------------------------------------- 1. publish

	@Test
	public void publishFromTheMenuAndFromACommunityPage() throws Exception {
		// The user owns one community and joins one owned by someone else, so the chooser has one
		// row in each of its two lists.
		String user = TestBackend.signIn("13800011001", "pw11");
		String mine = community(user, "幸福里");
		String joined = community(other("13800011901"), "和平里");
		call(new CommunityService(b), "InCommunity", "communityGuid", joined, "userGuid", user);

		// 发布菜单 -> 社区发帖
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The add tab opens a dialog of publishing kinds, and tv_add_message3 is the community
		// post.
		main.findViewById(R.id.iv_main_tab_add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_message3).performClick();
		AddMessageActivity3 add = next(main, AddMessageActivity3.class);
		// The address label fills asynchronously, so later steps wait for it instead of racing it.
		TestBackend.waitFor(() -> text(add, R.id.tv_message_address).length() > 0);

		// The title is checked first and the communities second, and neither refusal stores a
		// post.
		assertEquals("请输入标题", toastAfter(() -> clickText(add, "发布")));
		type(add, R.id.et_message_title, "周末跳蚤市场");
		type(add, R.id.et_message_content, "周六上午小区广场，欢迎摆摊");
		assertEquals("请选择要发布的社区", toastAfter(() -> add.findViewById(R.id.tv_message_add).performClick()));
		assertTrue(posts(user).isEmpty());

		// 选社区：我创建的和我加入的各一个
		AdapterView<?> bbs = (AdapterView<?>) add.findViewById(R.id.gv_message_bbs);
		// The first cell of the community grid opens the chooser for a result.
		row(bbs, 0).findViewById(R.id.iv_bbs_avatar).performClick();
		ShadowActivity.IntentForResult chooseReq = forResult(add);
		ChooseBBSListActivity choose = Robolectric.buildActivity(ChooseBBSListActivity.class, chooseReq.intent).setup().get();
		ListView created = (ListView) choose.findViewById(R.id.lv_bbs1), member = (ListView) choose.findViewById(R.id.lv_bbs2);
		TestBackend.waitFor(() -> created.getAdapter().getCount() == 1 && member.getAdapter().getCount() == 1);
		assertEquals(List.of("幸福里"), rows(created, R.id.tv_bbs_name));
		assertEquals(List.of("和平里"), rows(member, R.id.tv_bbs_name));
		row(created, 0).performClick();
		row(member, 0).performClick();
		// 完成 returns both picks, and back then feeds the chooser's result into the add screen.
		clickText(choose, "完成");
		back(add, chooseReq.intent, choose);
		// The grid holds three cells once both chosen communities have been added to it.
		assertEquals(3, bbs.getAdapter().getCount());

		// 地点
		add.findViewById(R.id.tv_message_address).performClick();
		ShadowActivity.IntentForResult placeReq = forResult(add);
		ChooseAddressActivity place = Robolectric.buildActivity(ChooseAddressActivity.class, placeReq.intent).setup().get();
		// The place list is found as the first ListView in the window rather than by id.
		ListView places = (ListView) find(place.getWindow().getDecorView(), v -> v instanceof ListView);
		TestBackend.waitFor(() -> places.getAdapter().getCount() == 4);
		row(places, 2).performClick();// 第二个附近地点（第0行为“不显示位置”）
		back(add, placeReq.intent, place);
		assertEquals("朝阳门外大街18号", text(add, R.id.tv_message_address));

		// Adds one picture, checked later as a one-entry pic array and as one image on the detail
		// page.
		pickPicture(add, 0xff3366cc);
		add.findViewById(R.id.tv_message_add).performClick();
		TestBackend.waitFor(add::isFinishing);
		assertEquals("社区发帖成功", ShadowToast.getTextOfLatestToast());
		JSONObject post = posts(user).get(0);
		assertEquals("周末跳蚤市场", post.getString("t_Title"));
		// t_CommunityGuids joins the chosen communities with a comma in the order they were
		// picked: the user's own community first, then the joined one.
		assertEquals(mine + "," + joined, post.getString("t_CommunityGuids"));
		assertEquals("朝阳门外大街18号", post.getString("t_Address"));
		assertEquals(1, post.getJSONArray("pic").size());
		ListView home = (ListView) fragment(main, FirstFragment.class).getView().findViewById(R.id.mNoScrollListView);
		TestBackend.waitFor(() -> rows(home, R.id.tv_ease_title).contains("周末跳蚤市场"));// 首页帖子列表收到后刷新
		// The row is located by title because the home list can hold other posts.
		row(home, rows(home, R.id.tv_ease_title).indexOf("周末跳蚤市场")).performClick();
		NoteDetailActivity shown = next(main, NoteDetailActivity.class);
		TestBackend.waitFor(() -> text(shown, R.id.tv_note_detail_title).equals("周末跳蚤市场"));
		assertEquals("周六上午小区广场，欢迎摆摊", text(shown, R.id.tv_note_detail_content));
		assertEquals(1, ((ViewGroup) shown.findViewById(R.id.ll_image)).getChildCount());

		// 社区页的相机：帖子只发到这个社区，发完回到社区页，列表刷新
		MyFragmentActivity page = communityPage(mine);
		ListView list = (ListView) page.findViewById(R.id.mNoScrollListView);
		TestBackend.waitFor(() -> list.getAdapter().getCount() == 1);
		titleMenu(page).performClick();
		ShadowActivity.IntentForResult cameraReq = forResult(page);
		AddMessageActivity3 add2 = Robolectric.buildActivity(AddMessageActivity3.class, cameraReq.intent).setup().get();
		// When opened from a community page, the community section is hidden because the target
		// community is fixed.
		assertEquals(View.GONE, add2.findViewById(R.id.ll_add_bbs).getVisibility());
		type(add2, R.id.et_message_title, "楼道灯坏了");
		type(add2, R.id.et_message_content, "3号楼2单元的灯不亮");
		add2.findViewById(R.id.tv_message_add).performClick();
		TestBackend.waitFor(add2::isFinishing);
		// Returns the add screen's result to the community page, which then reloads its list.
		back(page, cameraReq.intent, add2);
		TestBackend.waitFor(() -> list.getAdapter().getCount() == 2);
		// The community page lists newest first.
		assertEquals(List.of("楼道灯坏了", "周末跳蚤市场"), rows(list, R.id.tv_ease_title));
		// This post goes to a single community, with no comma-joined list, unlike the post made
		// from the menu.
		assertEquals(mine, posts(user).get(1).getString("t_CommunityGuids"));
	}

	// ---------------------------------------------------------------- 2. read

	@Test
	public void readPostsFromACommunityPage() throws Exception {
		// Posts are seeded for another user and no one signs in, so the pages are read as a guest.
		String author = other("13800011902");
		String c = community(author, "读帖社区");
		// The first post has two pictures and the second has none.
		String withPics = post(author, c, "二手折叠自行车转让", "九成新，八十元", 0xff112233, 0xff445566);
		String lostCat = post(author, c, "寻找丢失的猫", "橘色，戴红项圈");

		// 游客从社区页读帖
		MyFragmentActivity page = communityPage(c);
		ListView list = (ListView) page.findViewById(R.id.mNoScrollListView);
		TestBackend.waitFor(() -> list.getAdapter().getCount() == 2);
		// Newest first, so the bicycle post, which was made earlier, is row 1.
		assertEquals(List.of("寻找丢失的猫", "二手折叠自行车转让"), rows(list, R.id.tv_ease_title));

		row(list, 1).performClick();
		NoteDetailActivity bike = next(page, NoteDetailActivity.class);
		TestBackend.waitFor(() -> text(bike, R.id.tv_note_detail_title).length() > 0);
		assertEquals("二手折叠自行车转让", text(bike, R.id.tv_note_detail_title));
		assertEquals("九成新，八十元", text(bike, R.id.tv_note_detail_content));
		assertEquals("邻居02", text(bike, R.id.tv_note_detail_name));
		ViewGroup images = (ViewGroup) bike.findViewById(R.id.ll_image);
		assertEquals(2, images.getChildCount());
		// Clicking image 1 opens the big-image viewer at page 1, with the full list of URLs passed
		// as ImageList.
		images.getChildAt(1).performClick();
		Intent big = shadowOf(bike).getNextStartedActivity();
		assertEquals(ShowBigImageListActivity.class.getName(), big.getComponent().getClassName());
		assertEquals(1, big.getIntExtra("page", -1));
		// The viewer's second URL must end with the stored t_PicUrl of the post's second picture.
		String second = b.store.find("Post", withPics).getJSONArray("pic").getJSONObject(1).getString("t_PicUrl");
		assertTrue(JSON.parseArray(big.getStringExtra("ImageList"), String.class).get(1).endsWith("/" + second));

		row(list, 0).performClick();
		NoteDetailActivity cat = next(page, NoteDetailActivity.class);
		TestBackend.waitFor(() -> text(cat, R.id.tv_note_detail_title).equals("寻找丢失的猫"));
		assertEquals(0, ((ViewGroup) cat.findViewById(R.id.ll_image)).getChildCount());

		// 搜索“折叠自行车”
		MainSearchContentActivity search = Robolectric.buildActivity(MainSearchContentActivity.class,
				new Intent().putExtra("searchcontent", "折叠自行车")).setup().get();
		// The search screen takes its text through the searchcontent extra, and its community
		// fragment should find only the bicycle post.
		MainSeachCommunityFragment found = fragment(search, MainSeachCommunityFragment.class);
		TestBackend.waitFor(() -> found.adapter.getCount() == 1);
		found.adapter.getView(0, null, found.mListView).performClick();
		NoteDetailActivity searched = next(search, NoteDetailActivity.class);
		TestBackend.waitFor(() -> text(searched, R.id.tv_note_detail_title).equals("二手折叠自行车转让"));

		// 游客点赞：去登录，不记点赞
		cat.findViewById(R.id.iv_note_detail_praise).performClick();
		// A guest's praise click goes to login and writes no UserPraise row.
		assertEquals(LoginActivity.class.getName(), shadowOf(cat).getNextStartedActivity().getComponent().getClassName());
		assertTrue(b.store.where("UserPraise", r -> lostCat.equals(r.getString("t_AssociateGuid"))).isEmpty());
	}

	// ---------------------------------------------------------------- 3. comment and reply

	private static NoteDetailActivity detail(String post) {
		// Opens a post's detail page by Guid and returns once the title has loaded, so callers can
		// click right away.
		NoteDetailActivity a = Robolectric.buildActivity(NoteDetailActivity.class,
				new Intent().putExtra("guid", post)).setup().get();
		TestBackend.waitFor(() -> text(a, R.id.tv_note_detail_title).length() > 0);
		return a;
	}

	/** Writes a comment in the post's pop-up; returns the toast. */
	private static String comment(NoteDetailActivity a, String words) {
		// The comment box is a PopupWindow, fetched as the application's latest one.
		a.findViewById(R.id.tv_write_comment).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		((EditText) pop.getContentView().findViewById(R.id.et_dynamic_comments_add)).setText(words);
		// toastAfter returns the toast raised by the send click, whether it reports success or a
		// refusal.
		return toastAfter(() -> pop.getContentView().findViewById(R.id.tv_dynamic_comments_send).performClick());
	}

	/** Writes in the reply dialog that is showing; returns the toast. */
	private static String reply(String words) {
		// Reply boxes are dialogs rather than pop-ups, so the caller must have opened one first.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.et_dynamic_comments_add)).setText(words);
		return toastAfter(() -> d.findViewById(R.id.tv_dynamic_comments_send).performClick());
	}

	@Test
	public void commentAndReply() throws Exception {
		String author = other("13800011903");
		String c = community(author, "评论社区");
		String p = post(author, c, "出租车位", "地下二层，每月三百");
		// The reader signs in after the fixtures are made, so the comments and replies written
		// below belong to this user.
		String user = TestBackend.signIn("13800011003", "pw11");
		NoteDetailActivity a = detail(p);
		ListView comments = (ListView) a.findViewById(R.id.lv_note_detail);

		// An empty comment is refused and stores no UserTalk row for the post.
		assertEquals("请输入文字信息", comment(a, ""));
		assertTrue(b.store.table("UserTalk").stream().noneMatch(t -> p.equals(t.getString("t_AssociateGuid"))));
		assertEquals("添加帖子评论成功", comment(a, "还在吗"));
		TestBackend.waitFor(() -> comments.getAdapter().getCount() == 1);
		assertEquals("添加帖子评论成功", comment(a, "能便宜点吗"));
		TestBackend.waitFor(() -> comments.getAdapter().getCount() == 2);
		// Comments list newest first.
		assertEquals(List.of("能便宜点吗", "还在吗"), rows(comments, R.id.tv_note_detail_content));

		// 评论详情：回复评论，再回复那条回复
		row(comments, 1).performClick();
		// Row 1 is the older comment, 还在吗. Its detail screen is started for a result.
		ShadowActivity.IntentForResult req = forResult(a);
		CommentDetailActivity cd = Robolectric.buildActivity(CommentDetailActivity.class, req.intent).setup().get();
		assertEquals("还在吗", text(cd, R.id.tv_note_detail_content));
		ListView replies = (ListView) cd.findViewById(R.id.lv_comment);
		cd.findViewById(R.id.tv_write_comment).performClick();
		assertEquals("请输入文字信息", reply(""));
		assertEquals("添加评论回复成功", reply("在的"));
		TestBackend.waitFor(() -> replies.getAdapter().getCount() == 1);
		// Clicking a reply opens the reply dialog aimed at that reply's writer.
		row(replies, 0).performClick();
		assertEquals("添加评论回复成功", reply("好，下午看车位"));
		TestBackend.waitFor(() -> replies.getAdapter().getCount() == 2);
		// Replies list oldest first, unlike comments.
		assertEquals(List.of("在的", "好，下午看车位"), rows(replies, R.id.tv_content));

		String first = b.store.first("UserTalk", t -> p.equals(t.getString("t_AssociateGuid")) && "还在吗".equals(t.getString("t_Contents"))).getString("Guid");
		JSONObject r1 = b.store.first("UserTalk", t -> first.equals(t.getString("t_AssociateGuid")) && "在的".equals(t.getString("t_Contents")));
		JSONObject r2 = b.store.first("UserTalk", t -> first.equals(t.getString("t_AssociateGuid")) && "好，下午看车位".equals(t.getString("t_Contents")));
		// A direct reply to the comment has type "0". Both replies hang off the first comment's
		// Guid rather than off each other.
		assertEquals(List.of(first, "0"), List.of(r1.getString("t_AssociateGuid"), r1.getString("t_Type")));
		// The second reply answers the user's own first reply, so its target user is the user.
		assertEquals(List.of(first, user), List.of(r2.getString("t_AssociateGuid"), r2.getString("t_ToUserGuid")));

		// 回到帖子：评论列表刷新，显示回复数
		cd.onBackPressed();
		back(a, req.intent, cd);
		// The older comment's row shows 2, for its two replies.
		TestBackend.waitFor(() -> comments.getAdapter().getCount() == 2
				&& "2".equals(((TextView) row(comments, 1).findViewById(R.id.tv_note_detail_message)).getText().toString()));
		// 社区页的评论数：评论及其回复
		ListView list = (ListView) communityPage(c).findViewById(R.id.mNoScrollListView);
		TestBackend.waitFor(() -> list.getAdapter().getCount() == 1);
		// The community page counts 4: two comments plus two replies.
		assertEquals(List.of("4"), rows(list, R.id.tv_ease_mes));
	}

	// ---------------------------------------------------------------- 4. praise, collect, report

	@Test
	public void praiseCollectAndReport() throws Exception {
		String author = other("13800011904"), neighbour = other("13800011905");
		String c = community(author, "点赞社区");
		String p = post(author, c, "团购大米", "东北大米十斤装");
		// The neighbour praises the post and comments on it (type "1") before the user signs in.
		// This gives the post one praiser and one comment to start from.
		call(new UserPraiseService(b), "AddOrCancelPraise", "userGuid", neighbour, "associateGuid", p, "type", "1");
		call(new UserTalkService(b), "AddTalk", "fromUserGuid", neighbour, "fromContent", "我要两袋", "toUserGuid", "",
				"associateGuid", p, "associatePic", "", "type", "1");
		String user = TestBackend.signIn("13800011004", "pw11");
		NoteDetailActivity a = detail(p);
		AdapterView<?> praisers = (AdapterView<?>) a.findViewById(R.id.gv_note_detail);
		TestBackend.waitFor(() -> praisers.getAdapter().getCount() == 1);
		// The count starts at the neighbour's single praise.
		assertEquals("1", text(a, R.id.tv_praise_number));

		// 给帖子点赞，看谁赞过，再取消
		assertEquals("点赞成功", toastAfter(() -> a.findViewById(R.id.iv_note_detail_praise).performClick()));
		assertEquals("2", text(a, R.id.tv_praise_number));
		TestBackend.waitFor(() -> praisers.getAdapter().getCount() == 2);
		a.findViewById(R.id.ll).performClick();
		PraiseDetailActivity who = next(a, PraiseDetailActivity.class);
		AdapterView<?> whoList = (AdapterView<?>) who.findViewById(R.id.gv_praise_detail);
		TestBackend.waitFor(() -> whoList.getAdapter().getCount() == 2);
		assertEquals("2", text(who, R.id.tv_praise_number));
		// Praisers are listed newest first: the user's new praise before the neighbour's.
		assertEquals(List.of("用户1004", "邻居05"), rows(whoList, R.id.tv_title));
		// Clicking again cancels the praise, so only the neighbour's praise row stays.
		assertEquals("取消点赞成功", toastAfter(() -> a.findViewById(R.id.iv_note_detail_praise).performClick()));
		assertEquals("1", text(a, R.id.tv_praise_number));
		assertEquals(List.of(neighbour), praisersOf(p));

		// 给评论点赞，评论详情里看谁赞过
		ListView comments = (ListView) a.findViewById(R.id.lv_note_detail);
		TestBackend.waitFor(() -> comments.getAdapter().getCount() == 1);
		// The row's praise view also shows the comment's praise count.
		TextView praiseComment = (TextView) row(comments, 0).findViewById(R.id.tv_note_detail_praise);
		assertEquals("点赞成功", toastAfter(praiseComment::performClick));
		assertEquals("1", praiseComment.getText().toString());
		String talk = b.store.first("UserTalk", t -> p.equals(t.getString("t_AssociateGuid"))).getString("Guid");
		// The praise row is tied to the comment's UserTalk Guid, not to the post.
		assertEquals(List.of(user), praisersOf(talk));
		row(comments, 0).performClick();
		// The comment detail request is taken through forResult, and the screen is built from it
		// by hand.
		CommentDetailActivity cd = Robolectric.buildActivity(CommentDetailActivity.class, forResult(a).intent).setup().get();
		TestBackend.waitFor(() -> text(cd, R.id.tv_praise_number).equals("1个人点过赞"));
		cd.findViewById(R.id.ll_praise_detatil).performClick();
		PraiseDetailActivity1 who1 = next(cd, PraiseDetailActivity1.class);
		AdapterView<?> who1List = (AdapterView<?>) who1.findViewById(R.id.gv_praise_detail);
		TestBackend.waitFor(() -> who1List.getAdapter().getCount() == 1);
		assertEquals(List.of("用户1004"), rows(who1List, R.id.tv_title));

		// 收藏与取消收藏
		assertEquals("收藏成功", toastAfter(() -> a.findViewById(R.id.iv_note_detail_star).performClick()));
		JSONObject kept = b.store.first("Collection", r -> user.equals(r.getString("t_UserGuid")));
		// A collected post is stored with t_Type "2".
		assertEquals(List.of(p, "2"), List.of(kept.getString("t_AssociateGuid"), kept.getString("t_Type")));
		assertEquals("取消收藏成功", toastAfter(() -> a.findViewById(R.id.iv_note_detail_star).performClick()));
		assertTrue(b.store.where("Collection", r -> user.equals(r.getString("t_UserGuid"))).isEmpty());

		// 举报社区：社区资料页的“反馈”
		MyCommunityDetailActivity info = Robolectric.buildActivity(MyCommunityDetailActivity.class,
				new Intent().putExtra("guid", c)).setup().get();
		// The report form is the feedback screen opened from the community info page, and it shows
		// 举报.
		clickText(info, "反馈");
		FeedbackActivity report = next(info, FeedbackActivity.class);
		assertTrue(withText(report, "举报") != null);
		assertEquals("请输入您的意见和建议", toastAfter(() -> report.findViewById(R.id.tv_feed_back).performClick()));
		// An empty report is refused and stores nothing.
		assertTrue(b.store.where("UserReport", r -> user.equals(r.getString("t_UserGuid"))).isEmpty());
		type(report, R.id.et_feed_back, "社区里广告太多");
		assertEquals("提交用户举报成功", toastAfter(() -> report.findViewById(R.id.tv_feed_back).performClick()));
		assertTrue(report.isFinishing());
		JSONObject r = b.store.first("UserReport", x -> user.equals(x.getString("t_UserGuid")));
		// The report is tied to the community, not to the post.
		assertEquals(List.of(user, c, "社区里广告太多"), List.of(r.getString("t_UserGuid"), r.getString("t_AssociateGuid"), r.getString("t_Contents")));
	}

	/**
	 * Collects the UserGuid of everyone who praised this post or comment, in store order. The list
	 * is empty when there are none.
	 */
	private static List<String> praisersOf(String item) {
		List<String> out = new ArrayList<>();
		for (JSONObject r : b.store.where("UserPraise", r -> item.equals(r.getString("t_AssociateGuid")))) {
			out.add(r.getString("t_UserGuid"));
		}
		return out;
	}

	// ---------------------------------------------------------------- 5. my posts

	@Test
	public void myPostsOpenAndDelete() throws Exception {
		// The user has two posts in their own community, and another user has one post there that
		// must not appear in the list.
		String user = TestBackend.signIn("13800011005", "pw11");
		String c = community(user, "我的帖子社区");
		String old = post(user, c, "旧沙发免费送", "自提");
		String recent = post(user, c, "求推荐装修师傅", "厨房翻新", 0xff778899);
		post(other("13800011906"), c, "别人的帖子", "不在我的帖子里");

		// “我”页的“我的帖子”
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Clears activities started during setup, so next picks up the one started from the tools
		// grid.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.btn_main_tab5).performClick();
		// Runs the tab switch's pending work so FifthFragment is attached before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		FifthFragment me = fragment(main, FifthFragment.class);
		TestBackend.waitFor(() -> ((TextView) me.getView().findViewById(R.id.tv_user_name)).getText().toString().equals("用户1005"));// the profile loaded
		AdapterView<?> tools = (AdapterView<?>) me.getView().findViewById(R.id.gv_user_tools);
		// Position 6 of the tools grid opens 我的帖子, and no view is needed for the click.
		tools.performItemClick(null, 6, 6);
		MyFragmentActivity mine = next(main, MyFragmentActivity.class);
		MyTieZiListFragment list = fragment(mine, MyTieZiListFragment.class);
		TestBackend.waitFor(() -> list.adapter.getCount() == 2);
		// Newest first.
		assertEquals(List.of("求推荐装修师傅", "旧沙发免费送"), rows(list.adapter, list.mListView, R.id.tv_tie_zi_title));

		// 打开一条
		list.adapter.getView(0, null, list.mListView).performClick();
		// Opening a post starts NoteDetailActivity with the post's Guid as guid. The intent is
		// taken from the shadow rather than built by the test.
		Intent open = shadowOf(mine).getNextStartedActivity();
		assertEquals(NoteDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(recent, open.getStringExtra("guid"));

		// 删除旧的一条
		list.adapter.getView(1, null, list.mListView).findViewById(R.id.tv_tie_zi_delete).performClick();
		// Delete asks for confirmation, and the success toast comes from confirming in that
		// dialog.
		assertEquals("删除帖子成功", toastAfter(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint_confirm).performClick()));
		TestBackend.waitFor(() -> list.adapter.getCount() == 1);
		assertEquals(List.of("求推荐装修师傅"), rows(list.adapter, list.mListView, R.id.tv_tie_zi_title));
		// The post's row is gone from the store too.
		assertEquals(null, b.store.find("Post", old));

		// 已在别处删掉的帖子：服务器的提示，列表不变
		b.store.remove("Post", recent);
		// The post was removed from the store just above, so the list still shows it while the
		// backend no longer has it.
		list.adapter.getView(0, null, list.mListView).findViewById(R.id.tv_tie_zi_delete).performClick();
		assertEquals("帖子不存在", toastAfter(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint_confirm).performClick()));
		// A refused delete leaves the list as it was.
		assertEquals(1, list.adapter.getCount());
	}
}
