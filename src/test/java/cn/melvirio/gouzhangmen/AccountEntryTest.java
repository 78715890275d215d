/*
 * Drives the login, register, me-tab and settings screens under Robolectric against the backend
 * from TestBackend. It covers sign-up with an SMS code, password login and logout, password reset,
 * and QQ or WeChat login that ends with binding a phone. The shared backend b is set once before
 * the class runs. Helpers read its store directly to learn the SMS code the server issued and to
 * check what it stored, while API and SpUtils show the app's side of the login. Each flow clicks
 * views, waits for the asynchronous answer and then asserts on toasts, finished screens and
 * records.
 */
package cn.melvirio.gouzhangmen;

import static cn.melvirio.gouzhangmen.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;

import backend.Backend;
import backend.UserService;

import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.ui.MainActivity;
import cn.melvirio.gouzhangmen.ui.MyWebViewActivity;
import cn.melvirio.gouzhangmen.ui.fifth.FifthFragment;
import cn.melvirio.gouzhangmen.ui.fifth.activity.SystemSettingActivity;
import cn.melvirio.gouzhangmen.ui.first.FirstFragment;
import cn.melvirio.gouzhangmen.ui.user.LoginActivity;
import cn.melvirio.gouzhangmen.ui.user.RegisterActivity;
import cn.melvirio.gouzhangmen.utils.SpUtils;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.alibaba.fastjson.JSONObject;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register with an SMS code, log in and out, reset a forgotten password, third-party login. */
@RunWith(RobolectricTestRunner.class)
public class AccountEntryTest {

	/**
	 * Set once by backend() and shared by every test and helper here; its store is read and
	 * written directly, without going through the app.
	 */
	private static Backend b;

	@BeforeClass
	public static void backend() {
		b = TestBackend.get();
	}

	@Rule
	public final TestRule app = TestBackend.app();

	// ---------------------------------------------------------------- helpers

	/** The app's loading dialog is gone: the server's answer has been taken. */
	private static void answered() {
		// Only meaningful after a request has opened a dialog, since it waits on whichever dialog
		// was shown last.
		TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Asks for an SMS code on the register screen and types it as the SMS brought it (the stand-in keeps it). */
	private static void typeCode(RegisterActivity reg, String phone, String smsType) {
		type(reg, R.id.et_register_phone, phone);
		reg.findViewById(R.id.tv_register_code).performClick();
		answered();
		// Reads the code the server stored in the SmsCode records, matching both phone and type,
		// so no real SMS is needed.
		JSONObject sms = b.store.first("SmsCode", r -> phone.equals(r.getString("t_UserMobile")) && smsType.equals(r.getString("t_Type")));
		type(reg, R.id.et_register_code, sms.getString("t_Code"));
	}

	/** Types the password twice and confirms; the register screen hands phone and password back and the login screen logs in with them. */
	private static void confirm(LoginActivity login, RegisterActivity reg, String pwd, String toast) {
		type(reg, R.id.et_register_pwd1, pwd);
		type(reg, R.id.et_register_pwd2, pwd);
		reg.findViewById(R.id.tv_register_ok).performClick();
		// Reading the toast only after the register screen finishes ensures the server's answer
		// has already been shown.
		TestBackend.waitFor(reg::isFinishing);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// Handing the result back makes the login screen submit the login, and it finishes only
		// once that login succeeds.
		back(login, reg.getIntent(), reg);
		TestBackend.waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	private static JSONObject user(String phone) {
		return UserService.byPhone(b, phone);
	}

	private static JSONObject newUser(String phone, String pwd, String nick) throws Backend.Fail {
		return new UserService(b).newUser(phone, pwd, nick, "");
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void registerWithTheServersCodeThenLogIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_login_register).performClick();
		RegisterActivity reg = next(login, RegisterActivity.class);
		// The extra tells the register screen which flow to run: 1 here for sign-up, 2 for the
		// forgotten-password link and 3 for binding a phone after a third-party login, as the
		// other tests check.
		assertEquals(1, reg.getIntent().getIntExtra("type", 0));
		// SMS type "1" is the one that sign-up and phone binding ask for; the reset test asks for
		// "3".
		typeCode(reg, "13800007101", "1");
		// 用户协议 page, its text from the server
		reg.findViewById(R.id.tv_register_agree).performClick();
		MyWebViewActivity agreement = next(reg, MyWebViewActivity.class);
		WebView page = webView(agreement.getWindow().getDecorView());
		// The agreement text arrives asynchronously, so this waits until the WebView has been
		// given its data.
		TestBackend.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("用户协议"));
		// the code button counts down
		TestBackend.waitFor(() -> text(reg, R.id.tv_register_code).endsWith("s后重发"));
		// a mistyped code is refused on the screen and nothing is stored
		String right = text(reg, R.id.et_register_code);
		// Guarantees a wrong code whatever the server issued: a right code of "0000" gets "0001",
		// and any other code gets "0000".
		type(reg, R.id.et_register_code, right.equals("0000") ? "0001" : "0000");
		type(reg, R.id.et_register_pwd1, "abc123");
		type(reg, R.id.et_register_pwd2, "abc123");
		((CheckBox) reg.findViewById(R.id.cb_register_agree)).setChecked(true);
		// The passwords match and the agreement is ticked, so the code is the only thing that can
		// make this click fail.
		reg.findViewById(R.id.tv_register_ok).performClick();
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		assertNull(user("13800007101"));
		type(reg, R.id.et_register_code, right);
		confirm(login, reg, "abc123", "注册成功");
		String guid = user("13800007101").getString("Guid");
		// After registering, the app is logged in as the new user without another step.
		assertEquals(guid, API.getUserId());
		assertTrue(API.isLogin());
		// a wrong password: the server's refusal is shown and the screen stays
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_login_phone, "13800007101");
		type(login, R.id.et_login_pwd, "xyz789");
		login.findViewById(R.id.tv_login_ok).performClick();
		answered();
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// The failed attempt leaves the earlier login in place.
		assertEquals(guid, API.getUserId());
	}

	@Test
	public void logInFromTheMeTabAndLogOut() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_main_tab5).performClick();
		// Runs the queued main-thread work so the tab switch is done before the fifth tab's views
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		View me = fragment(main, FifthFragment.class).getView();
		// The home tab's community grid, kept across both rounds to see the login and logout
		// events reach it.
		GridView myCommunities = (GridView) fragment(main, FirstFragment.class).getView().findViewById(R.id.gv_main_community);
		String community = b.store.table("Community").get(0).getString("Guid");
		String[][] accounts = { { "13800007301", "pw301", "邻居甲" }, { "13800007302", "pw302", "邻居乙" } };
		for (String[] account : accounts) {
			String guid = newUser(account[0], account[1], account[2]).getString("Guid");
			JSONObject membership = new JSONObject();
			membership.put("t_CommunityGuid", community);
			membership.put("t_UserGuid", guid);
			b.store.add("CommunityUser", membership);
			// Compares row identity, not content: only the first account ticks remember me, and
			// only it also tries an empty password.
			boolean remember = account == accounts[0];

			assertEquals("请登录", text(me, R.id.tv_user_name));
			me.findViewById(R.id.tv_user_name).performClick();
			// Peeking leaves the started intent in place for next() below; this copy is needed
			// later as the request that back() answers.
			Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
			// Support-library fragments put their own index in the upper 16 bits of a request
			// code, so only the lower 16 bits are the code the me tab asked with.
			assertEquals(ZmActivity.REQUEST_CODE_LOGIN, shadowOf(main).peekNextStartedActivityForResult().requestCode & 0xffff);
			LoginActivity login = next(main, LoginActivity.class);
			type(login, R.id.et_login_phone, account[0]);
			if (remember) {
				// no password: the screen asks for it and nobody is logged in
				login.findViewById(R.id.tv_login_ok).performClick();
				assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());
				assertFalse(API.isLogin());
			}
			type(login, R.id.et_login_pwd, account[1]);
			((CheckBox) login.findViewById(R.id.cb_login_remember)).setChecked(remember);
			login.findViewById(R.id.tv_login_ok).performClick();
			TestBackend.waitFor(login::isFinishing);
			assertEquals(guid, API.getUserId());
			// The phone is saved whether or not remember me was ticked.
			assertEquals(account[0], SpUtils.getData(login, "user_phone", ""));
			// the bus event refreshed the home tab's communities of the user
			TestBackend.waitFor(() -> myCommunities.getVisibility() == View.VISIBLE);
			// Each account was made a member of exactly one community just above.
			assertEquals(1, myCommunities.getAdapter().getCount());
			// the result reaches the me tab, which shows the user
			back(main, asked, login);
			// Waits for the nickname to replace the "请登录" prompt once the result is delivered.
			TestBackend.waitFor(() -> text(me, R.id.tv_user_name).equals(account[2]));

			me.findViewById(R.id.iv_user_setting).performClick();
			Intent settingsAsked = shadowOf(main).peekNextStartedActivityForResult().intent;
			SystemSettingActivity settings = next(main, SystemSettingActivity.class);
			settings.findViewById(R.id.tv_logout_app).performClick();
			confirmHint();
			assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
			assertFalse(API.isLogin());
			// Logging out leaves the user id as an empty string.
			assertEquals("", API.getUserId());
			// INVISIBLE, not GONE, so the grid keeps its place in the home tab's layout.
			assertEquals(View.INVISIBLE, myCommunities.getVisibility());
			back(main, settingsAsked, settings);
			assertEquals("请登录", text(me, R.id.tv_user_name));

			// remember me: the next login screen is filled only when it was ticked
			LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
			// Phone and password are filled only on the first round, where remember me was ticked;
			// the second round gets empty fields.
			assertEquals(remember ? account[0] : "", text(again.getWindow().getDecorView(), R.id.et_login_phone));
			assertEquals(remember ? account[1] : "", text(again.getWindow().getDecorView(), R.id.et_login_pwd));
		}
	}

	@Test
	public void resetAForgottenPasswordThenLogIn() throws Exception {
		JSONObject u = newUser("13800007401", "old401", "");
		// Kept to show that the refused attempt leaves the stored hash alone and that the
		// successful reset replaces it.
		String oldHash = u.getString("t_UserPwd");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_login_find_pwd).performClick();
		RegisterActivity reg = next(login, RegisterActivity.class);
		assertEquals(2, reg.getIntent().getIntExtra("type", 0));
		typeCode(reg, "13800007401", "3");
		// the two new passwords differ: refused on the screen, the old password stays
		type(reg, R.id.et_register_pwd1, "new401");
		// The two fields differ by one character, so the screen refuses the form.
		type(reg, R.id.et_register_pwd2, "new401x");
		reg.findViewById(R.id.tv_register_ok).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		assertEquals(oldHash, u.getString("t_UserPwd"));
		// The login that follows uses the new password, so its success also proves that the reset
		// took effect.
		confirm(login, reg, "new401", "找回密码成功");
		assertNotEquals(oldHash, u.getString("t_UserPwd"));
		assertEquals(u.getString("Guid"), API.getUserId());
		// the old password no longer opens the account
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_login_phone, "13800007401");
		type(login, R.id.et_login_pwd, "old401");
		login.findViewById(R.id.tv_login_ok).performClick();
		// Waiting for the answer ensures the toast is read after the server's refusal, not before.
		answered();
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thirdPartyLoginBindsAPhone() {
		// Each row holds the login button, the open id the share SDK will report, the User column
		// that stores it, the phone to bind, and the SpUtils flag set after that platform's login.
		Object[][] logins = { { R.id.iv_login_qq, "qq-7501", "t_QQLogin", "13800007501", "is_login_qq" },
				{ R.id.iv_login_wx, "wx-7502", "t_WXLogin", "13800007502", "is_login_wx" } };
		// The user count before any login, used to prove that a cancelled login adds no user and
		// that the two logins add exactly two.
		int users = b.store.table("User").size();
		// authorization cancelled (no identity): said on the screen, no account made
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The cancelled case depends on no identity being reported at this point.
		login.findViewById(R.id.iv_login_qq).performClick();
		TestBackend.waitFor(() -> "取消授权".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(users, b.store.table("User").size());
		for (Object[] l : logins) {
			String openId = (String) l[1], phone = (String) l[3];
			// These system properties supply the identity and nickname that the share SDK returns
			// for the next login.
			System.setProperty("stub.share.userId", openId);
			System.setProperty("stub.share.userName", "昵称" + openId);
			login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			login.findViewById((Integer) l[0]).performClick();
			// An effectively final copy is needed because the lambda below cannot capture login,
			// which is reassigned in each round.
			LoginActivity asking = login;
			// The wait ends when the login screen starts the binding screen instead of finishing.
			TestBackend.waitFor(() -> shadowOf(asking).peekNextStartedActivity() != null);
			assertEquals("请先绑定手机号", ShadowToast.getTextOfLatestToast());
			// The first login from a platform creates a user keyed by the open id in that
			// platform's column, named after the reported nickname.
			JSONObject u = b.store.first("User", r -> openId.equals(r.getString((String) l[2])));
			assertEquals("昵称" + openId, u.getString("t_NickName"));
			RegisterActivity reg = next(login, RegisterActivity.class);
			assertEquals(3, reg.getIntent().getIntExtra("type", 0));
			// The binding screen receives the new user's Guid as "id", so the phone is attached to
			// that user instead of to a new one.
			assertEquals(u.getString("Guid"), reg.getIntent().getStringExtra("id"));
			typeCode(reg, phone, "1");
			confirm(login, reg, "bind" + openId, "绑定手机号成功");
			assertEquals(phone, u.getString("t_UserMobile"));
			assertEquals(u.getString("Guid"), API.getUserId());
			assertTrue((Boolean) SpUtils.getData(login, (String) l[4], false));
		}
		// the bound QQ account logs in at once, to the same user
		System.setProperty("stub.share.userId", "qq-7501");
		// The property holds the QQ id again here, because the loop left the WeChat id in place.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		again.findViewById(R.id.iv_login_qq).performClick();
		TestBackend.waitFor(again::isFinishing);
		// No binding screen starts this time, because the open id already belongs to a user with a
		// phone.
		assertNull(shadowOf(again).getNextStartedActivity());
		assertEquals(user("13800007501").getString("Guid"), API.getUserId());
		// Only the two first logins made users; this repeat login made none.
		assertEquals(users + 2, b.store.table("User").size());
		// logging out also signs out of the platforms
		SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		settings.findViewById(R.id.tv_logout_app).performClick();
		confirmHint();
		// Logout also clears the id that the share SDK stored for the QQ platform.
		assertNull(ShareSDK.getPlatform(QQ.NAME).getDb().getUserId());
		assertFalse(API.isLogin());
	}
}
