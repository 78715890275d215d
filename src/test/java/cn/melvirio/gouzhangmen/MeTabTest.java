package cn.melvirio.gouzhangmen;

import static cn.melvirio.gouzhangmen.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;
import backend.CollectionService;
import backend.HistoryPushService;
import backend.UserPraiseService;
import backend.UserTalkService;

import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.ui.MainActivity;
import cn.melvirio.gouzhangmen.ui.MyFragmentActivity;
import cn.melvirio.gouzhangmen.ui.MyWebViewActivity;
import cn.melvirio.gouzhangmen.ui.fifth.FifthFragment;
import cn.melvirio.gouzhangmen.ui.fifth.activity.AboutUsActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.FeedbackActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.OrderDetailsActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.SystemSettingActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserCollectActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserCommentsLikesActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserMessageActivity;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.CollectGoodsListFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.CollectShopListFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.CollectTieZiListFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.MessageShopListFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.MessageSystemListFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.UserCommentsListFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.UserLikesListFragment;
import cn.melvirio.gouzhangmen.ui.first.FirstFragment;
import cn.melvirio.gouzhangmen.ui.first.activity.NoteDetailActivity;
import cn.melvirio.gouzhangmen.utils.SpUtils;
import cn.melvirio.gouzhangmen.widget.pager.LazyViewPager;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Messages and unread counts, collections, my comments and likes, and the "me" tab's other entries. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

	private static Backend b;

	@BeforeClass
	public static void backend() {
		b = TestBackend.get();
	}

	@Rule
	public final TestRule app = TestBackend.app();

	// ---------------------------------------------------------------- helpers

	private ActivityController<MainActivity> main;

	/** Signs in and opens the "me" tab of the main screen, waiting for the profile to load. */
	private FifthFragment me(String phone) {
		TestBackend.signIn(phone, "pw18");
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.btn_main_tab5).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		FifthFragment me = fragment(main.get(), FifthFragment.class);
		TestBackend.waitFor(() -> me.getView() != null && text(me.getView(), R.id.tv_user_name).equals("用户" + phone.substring(7)));
		return me;
	}

	/** Clicks one of the "me" tab's tools (grid position). */
	private static void tool(FifthFragment me, int position) {
		AdapterView<?> grid = (AdapterView<?>) me.getView().findViewById(R.id.gv_user_tools);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/** A list fragment once it shows this many rows. */
	private static <F extends RefreshListViewFragment<?>> F list(FragmentActivity a, Class<F> type, int rows) {
		shadowOf(Looper.getMainLooper()).idle();
		F f = fragment(a, type);
		TestBackend.waitFor(() -> f.adapter != null && f.adapter.getCount() == rows);
		return f;
	}

	/** The badge's text, or "" while it is hidden. */
	private static String badge(View v, int id) {
		TextView tv = (TextView) v.findViewById(id);
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
	}

	/** A record of the stand-in's own (a post, a shop, a second-hand good) with these fields; the texts that the stand-in's lists and searches read are empty. */
	private static String record(String table, String... pairs) {
		JSONObject r = new JSONObject();
		r.put("t_Contents", "");
		r.put("t_Describe", "");
		r.put("t_CommunityGuids", "");
		for (int i = 0; i < pairs.length; i += 2) {
			r.put(pairs[i], pairs[i + 1]);
		}
		return b.store.add(table, r).getString("Guid");
	}

	private static List<JSONObject> pushes(String user, String type) {
		return b.store.where("HistoryPush", r -> user.equals(r.getString("t_UserGuid")) && type.equals(r.getString("t_PushType")));
	}

	// ---------------------------------------------------------------- 1. messages and unread counts

	@Test
	public void messageCentreNoticesOrderMessagesAndBadges() throws Exception {
		FifthFragment me = me("13800018001");
		String user = API.getUserId();
		View first = fragment(main.get(), FirstFragment.class).getView();
		int notices = b.store.table("Message").size();
		TestBackend.waitFor(() -> badge(first, R.id.tv_main_unread_msg_number).equals(notices + ""));
		for (String[] m : new String[][] { { "0", "大米已发货", "o1" }, { "0", "食用油已发货", "o2" }, { "1", "有新的店铺订单", "o3" } }) {
			JSONObject r = new JSONObject();
			r.put("t_Title", "订单");
			r.put("t_Alert", m[1]);
			r.put("pic", "");
			r.put("t_OrderGuid", m[2]);
			HistoryPushService.push(b, user, m[0], r);
		}

		me.getView().findViewById(R.id.iv_user_message).performClick();
		Intent open = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(UserMessageActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<UserMessageActivity> centre = Robolectric.buildActivity(UserMessageActivity.class, open).setup();
		UserMessageActivity c = centre.get();
		View cv = c.getWindow().getDecorView();
		TestBackend.waitFor(() -> List.of(notices + "", "2", "1", "", "有新的店铺订单").equals(List.of(badge(cv, R.id.tv_message_count1),
				badge(cv, R.id.tv_message_count2), badge(cv, R.id.tv_message_count3), badge(cv, R.id.tv_message_count4),
				text(c, R.id.tv_message_content))));

		// 系统通知：打开一条即为已读，未读数少一，主页面的角标也跟着变
		c.findViewById(R.id.ll_message1).performClick();
		MyFragmentActivity system = next(c, MyFragmentActivity.class);
		MessageSystemListFragment sl = list(system, MessageSystemListFragment.class, notices);
		assertEquals("实名认证说明", rows(sl.adapter, sl.mListView, R.id.tv_system_title).get(0));
		assertTrue(text(row(sl.adapter, sl.mListView, 0), R.id.tv_system_time).matches("\\d\\d月\\d\\d日 \\d\\d:\\d\\d:\\d\\d"));
		View r0 = row(sl.adapter, sl.mListView, 0);
		assertEquals(View.VISIBLE, r0.findViewById(R.id.iv_read).getVisibility());
		r0.performClick();
		assertEquals(View.INVISIBLE, r0.findViewById(R.id.iv_read).getVisibility());
		next(system, MyWebViewActivity.class);
		TestBackend.waitFor(() -> b.store.first("MessageRead", r -> user.equals(r.getString("t_UserGuid"))) != null);
		// 再读同一条不再减少
		row(sl.adapter, sl.mListView, 0).performClick();
		next(system, MyWebViewActivity.class);
		centre.pause().resume();
		TestBackend.waitFor(() -> badge(cv, R.id.tv_message_count1).equals((notices - 1) + ""));
		assertEquals(1, b.store.where("MessageRead", r -> user.equals(r.getString("t_UserGuid"))).size());
		main.pause().resume();
		TestBackend.waitFor(() -> badge(first, R.id.tv_main_unread_msg_number).equals((notices - 1) + ""));
		assertEquals((notices - 1) + "", badge(me.getView(), R.id.tv_unread_count));

		// 收货订单消息：列出即为已读；点一条打开订单详情，点头部什么也不开
		c.findViewById(R.id.ll_message2).performClick();
		MyFragmentActivity orders = next(c, MyFragmentActivity.class);
		MessageShopListFragment ol = list(orders, MessageShopListFragment.class, 2);
		assertEquals(List.of("食用油已发货", "大米已发货"), rows(ol.adapter, ol.mListView, R.id.tv_shop_content));
		assertTrue(pushes(user, "0").stream().allMatch(r -> "2".equals(r.getString("t_IfRead"))));
		shadowOf(orders).clearNextStartedActivities();
		ol.mListView.performItemClick(null, 0, 0);
		assertNull(shadowOf(orders).getNextStartedActivity());
		ol.mListView.performItemClick(null, 2, 0);
		Intent detail = shadowOf(orders).getNextStartedActivity();
		assertEquals(OrderDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("o1", detail.getStringExtra("id"));
		centre.pause().resume();
		TestBackend.waitFor(() -> badge(cv, R.id.tv_message_count2).isEmpty());
		assertEquals("1", badge(cv, R.id.tv_message_count3));

		// 退出登录后角标不再显示
		SpUtils.clearData(c);
		main.pause().resume();
		TestBackend.waitFor(() -> badge(first, R.id.tv_main_unread_msg_number).isEmpty());
	}

	/** The "me" tab opened for the first time after the count came shows the unread badge too. */
	@Test
	public void meTabOpenedLaterShowsTheUnreadBadge() {
		TestBackend.signIn("13800018006", "pw18");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		View first = fragment(m, FirstFragment.class).getView();
		int notices = b.store.table("Message").size();
		TestBackend.waitFor(() -> badge(first, R.id.tv_main_unread_msg_number).equals(notices + ""));
		FifthFragment me = meTab(m);
		TestBackend.waitFor(() -> badge(me.getView(), R.id.tv_unread_count).equals(notices + ""));
	}

	/** The "me" tab, opened while logged out, shows the user once a login elsewhere has happened and the tab is shown again. */
	@Test
	public void meTabShownAgainAfterALoginElsewhere() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.btn_main_tab5).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请登录", text(fragment(m, FifthFragment.class).getView(), R.id.tv_user_name));
		m.findViewById(R.id.btn_main_tab1).performClick();
		TestBackend.signIn("13800018007", "pw18");
		assertEquals("用户8007", text(meTab(m).getView(), R.id.tv_user_name));
	}

	// ---------------------------------------------------------------- 2. collections

	@Test
	public void collectionsListByKindAndDelete() throws Exception {
		FifthFragment me = me("13800018002");
		String user = API.getUserId();
		String seller = other("13800018902");
		String g1 = record("SecondGood", "t_Title", "旧自行车", "t_ConverPic", "bike.jpg", "t_Price", "120.00", "t_UserGuid", seller);
		String g2 = record("SecondGood", "t_Title", "二手书桌", "t_ConverPic", "desk.jpg", "t_Price", "80.00", "t_UserGuid", seller);
		String shop = record("Shop", "t_Name", "楼下水果店", "t_LogoPic", "fruit.jpg", "t_UserGuid", seller);
		String p1 = record("Post", "t_Title", "周末跳蚤市场", "t_ConverPic", "market.jpg", "t_UserGuid", seller);
		String p2 = record("Post", "t_Title", "寻找丢失的猫", "t_ConverPic", "", "t_UserGuid", seller);
		String gone = record("Post", "t_Title", "已删除的帖子", "t_ConverPic", "x.jpg", "t_UserGuid", seller);
		String[][] kept = { { g1, "4" }, { g2, "4" }, { shop, "1" }, { p1, "2" }, { p2, "2" }, { gone, "2" } };
		for (String[] k : kept) {
			call(new CollectionService(b), "AddOrCancelCollection", "userGuid", user, "associateGuid", k[0], "type", k[1], "remark", "");
		}
		b.store.remove("Post", gone);

		tool(me, 5);
		UserCollectActivity a = next(main.get(), UserCollectActivity.class);
		CollectGoodsListFragment goods = list(a, CollectGoodsListFragment.class, 2);
		assertEquals(List.of("二手书桌", "旧自行车"), rows(goods.adapter, goods.mListView, R.id.tv_goods_name));
		assertEquals(List.of("二手", "二手"), rows(goods.adapter, goods.mListView, R.id.tv_goods_type));
		assertEquals("删除收藏成功", toastAfter(() -> row(goods.adapter, goods.mListView, 0).findViewById(R.id.tv_collect_delete).performClick()));
		TestBackend.waitFor(() -> goods.adapter.getCount() == 1);
		assertEquals(List.of("旧自行车"), rows(goods.adapter, goods.mListView, R.id.tv_goods_name));
		assertNull(b.store.first("Collection", r -> g2.equals(r.getString("t_AssociateGuid"))));

		a.findViewById(R.id.btn_collect_shop).performClick();
		CollectShopListFragment shops = list(a, CollectShopListFragment.class, 1);
		assertEquals(List.of("楼下水果店"), rows(shops.adapter, shops.mListView, R.id.tv_shop_name));

		// 帖子：已删除的帖子不列出，其收藏也删去；没有图片的帖子照常列出
		a.findViewById(R.id.btn_collect_tiezi).performClick();
		CollectTieZiListFragment posts = list(a, CollectTieZiListFragment.class, 2);
		assertEquals(List.of("寻找丢失的猫", "周末跳蚤市场"), rows(posts.adapter, posts.mListView, R.id.tv_tie_zi_title));
		TestBackend.waitFor(() -> b.store.first("Collection", r -> gone.equals(r.getString("t_AssociateGuid"))) == null);
		row(posts.adapter, posts.mListView, 1).findViewById(R.id.ll_collect_item).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(NoteDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(p1, open.getStringExtra("guid"));
		assertEquals(4, b.store.where("Collection", r -> user.equals(r.getString("t_UserGuid"))).size());
	}

	// ---------------------------------------------------------------- 3. my comments and likes

	@Test
	public void commentsAndLikesOnMyPosts() throws Exception {
		FifthFragment me = me("13800018003");
		String user = API.getUserId();
		String n1 = other("13800018931"), n2 = other("13800018932");
		String p1 = record("Post", "t_Title", "小区停车难", "t_ConverPic", "car.jpg", "t_UserGuid", user);
		String p2 = record("Post", "t_Title", "楼下新开面馆", "t_ConverPic", "", "t_UserGuid", user);
		UserTalkService talk = new UserTalkService(b);
		call(talk, "AddTalk", "fromUserGuid", n1, "fromContent", "同感", "toUserGuid", "", "associateGuid", p1, "associatePic", "", "type", "1");
		call(talk, "AddTalk", "fromUserGuid", n2, "fromContent", "味道不错", "toUserGuid", "", "associateGuid", p2, "associatePic", "", "type", "1");
		// 自己评论自己的帖子不算消息
		call(talk, "AddTalk", "fromUserGuid", user, "fromContent", "谢谢", "toUserGuid", "", "associateGuid", p2, "associatePic", "", "type", "1");
		call(new UserPraiseService(b), "AddOrCancelPraise", "userGuid", n2, "associateGuid", p1, "type", "1");

		me.getView().findViewById(R.id.iv_user_message).performClick();
		UserMessageActivity c = next(main.get(), UserMessageActivity.class);
		c.findViewById(R.id.ll_message5).performClick();
		UserCommentsLikesActivity a = next(c, UserCommentsLikesActivity.class);
		UserCommentsListFragment comments = list(a, UserCommentsListFragment.class, 2);
		assertEquals(List.of("邻居32", "邻居31"), rows(comments.adapter, comments.mListView, R.id.tv_comments_likes_name));
		assertEquals(List.of("味道不错", "同感"), rows(comments.adapter, comments.mListView, R.id.tv_comments_likes_content));
		comments.mListView.performItemClick(null, 2, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(NoteDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(p1, open.getStringExtra("guid"));

		a.findViewById(R.id.btn_likes).performClick();
		// the pager's page scroll settles on the next animation frames
		LazyViewPager pager = (LazyViewPager) a.findViewById(R.id.mLazyViewPager);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll();
		pager.computeScroll();
		UserLikesListFragment likes = list(a, UserLikesListFragment.class, 1);
		assertEquals(List.of("邻居32"), rows(likes.adapter, likes.mListView, R.id.tv_comments_likes_name));
		assertTrue(pushes(user, "2").stream().allMatch(r -> "2".equals(r.getString("t_IfRead"))));
		assertEquals(1, pushes(user, "3").size());
	}

	// ---------------------------------------------------------------- 4. feedback, about us, help, version, cache

	@Test
	public void settingsFeedbackAboutHelpVersionAndCache() throws Exception {
		FifthFragment me = me("13800018004");
		String user = API.getUserId();
		me.getView().findViewById(R.id.iv_user_setting).performClick();
		File cached = new File(main.get().getCacheDir(), "pic.jpg");
		Files.write(cached.toPath(), new byte[4096]);
		SystemSettingActivity s = next(main.get(), SystemSettingActivity.class);

		// 意见反馈：空的不提交；两条都记下
		for (String words : new String[] { "", "希望增加夜间模式", "消息提醒能再及时些" }) {
			s.findViewById(R.id.tv_feed_back).performClick();
			FeedbackActivity f = next(s, FeedbackActivity.class);
			((EditText) f.findViewById(R.id.et_feed_back)).setText(words);
			String toast = toastAfter(() -> f.findViewById(R.id.tv_feed_back).performClick());
			assertEquals(words.isEmpty() ? "请输入您的意见和建议" : "提交意见反馈成功", toast);
			assertEquals(!words.isEmpty(), f.isFinishing());
		}
		List<String> said = new ArrayList<>();
		b.store.where("FeedBack", r -> user.equals(r.getString("t_UserGuid"))).forEach(r -> said.add(r.getString("t_Contents")));
		assertEquals(List.of("希望增加夜间模式", "消息提醒能再及时些"), said);

		s.findViewById(R.id.tv_about_us).performClick();
		assertEquals("微信公众号", text(next(s, AboutUsActivity.class), R.id.tv_platform_wx));

		// 用户帮助：服务器的文字
		s.findViewById(R.id.tv_user_helper).performClick();
		assertTrue(page(next(s, MyWebViewActivity.class)).contains("请文明发言"));

		// 版本：与当前相同时提示最新，更高时提示更新并打开下载地址
		assertEquals("已经是最新版！", toastAfter(() -> s.findViewById(R.id.tv_upgrade_app).performClick()));
		JSONObject version = (JSONObject) b.store.seed("version");
		version.put("version", "2");
		try {
			s.findViewById(R.id.tv_upgrade_app).performClick();
			TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			View hint = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			assertEquals("发现新版本", text(hint, R.id.tv_hint_title));
			hint.findViewById(R.id.tv_hint_confirm).performClick();
			assertEquals(version.getString("downsrc"), shadowOf(s).getNextStartedActivity().getDataString());
		} finally {
			version.put("version", "1");
		}

		// 清理缓存：清空缓存目录；已清空时只提示
		assertTrue(!text(s, R.id.tv_clear_cache).equals("0.0Byte"));
		s.findViewById(R.id.tv_clear_cache).performClick();
		assertTrue(!cached.exists());
		assertEquals("0.0Byte", text(s, R.id.tv_clear_cache));
		assertEquals("已清除全部缓存!", toastAfter(() -> s.findViewById(R.id.tv_clear_cache).performClick()));
	}

	private static String page(MyWebViewActivity a) {
		TestBackend.waitFor(() -> shadowOf(webView(a.getWindow().getDecorView())).getLastLoadDataWithBaseURL() != null);
		return shadowOf(webView(a.getWindow().getDecorView())).getLastLoadDataWithBaseURL().data;
	}

	// ---------------------------------------------------------------- 5. contact us

	@Test
	public void contactUsAndShareTheApp() {
		FifthFragment me = me("13800018005");
		tool(me, 9);
		Dialog contact = ShadowDialog.getLatestDialog();
		assertEquals("邮箱：contact@shop.example", text(contact.getWindow().getDecorView(), R.id.tv_dialog_qq));
		assertEquals("复制成功", toastAfter(() -> contact.findViewById(R.id.tv_dialog_copy).performClick()));
		ClipboardManager clip = (ClipboardManager) main.get().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("contact@shop.example", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertTrue(!contact.isShowing());

		tool(me, 10);
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing() && share.findViewById(R.id.tv_share_wx) != null && share.findViewById(R.id.tv_share_qq) != null);
	}
}
