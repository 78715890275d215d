/*
 * Drives the profile, account-and-safety and real-name certification screens under Robolectric,
 * checking both the toasts the app shows and the rows the test backend stores. Each test signs in
 * its own phone number, builds MainActivity and moves screen to screen by clicking views. The
 * helpers answer the upload dialog's album and camera choices, read SMS codes and certification
 * rows straight from the backend's store, and fill the grid password input. The app calls the
 * backend asynchronously, so TestBackend.waitFor sits between an action and its check. Start
 * intents are peeked before a child screen is taken so the child can later be returned to its
 * parent with back.
 */
package cn.melvirio.gouzhangmen;

import static cn.melvirio.gouzhangmen.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import backend.UserService;

import cn.melvirio.gouzhangmen.ui.MainActivity;
import cn.melvirio.gouzhangmen.ui.fifth.FifthFragment;
import cn.melvirio.gouzhangmen.ui.fifth.activity.AccountAndSafeActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.AddUserCertificationActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.SetPayPwdActivity1;
import cn.melvirio.gouzhangmen.ui.fifth.activity.SetPayPwdActivity2;
import cn.melvirio.gouzhangmen.ui.fifth.activity.SystemSettingActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UpdatePhoneActivity1;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UpdatePhoneActivity2;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UpdatePwdActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserAutographActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserCertificationActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserInfoActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserShopActivity;
import cn.melvirio.gouzhangmen.utils.MD5Utils;
import cn.melvirio.gouzhangmen.widget.wheel.DateWheelView;
import cn.melvirio.gouzhangmen.widget.wheel.WheelView;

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

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

/** Profile, account and safety, real-name certification. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSafetyTest {

	/**
	 * Fetching the backend once before any test makes sure it exists before the rule and the first
	 * activity need it.
	 */
	@BeforeClass
	public static void backend() {
		TestBackend.get();
	}

	/**
	 * Wraps every test with the backend's application setup; the helpers below assume it is in
	 * place.
	 */
	@Rule
	public final TestRule app = TestBackend.app();

	// ---- helpers

	/** Picks a picture from the album through the app's upload dialog: a small image file in the cache dir. */
	private static void pickFromAlbum(Activity a, int color) throws Exception {
		// The upload dialog must be the latest dialog shown, so callers click an image view just
		// before calling this.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_upload_from_album).performClick();
		// getNextStartedActivity consumes the pick intent, so a later call in the caller sees
		// whatever the app starts after the pick, such as the crop request.
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Naming the file by color keeps two picks with different colors in separate files.
		File file = new File(a.getCacheDir(), "pick" + color + ".png");
		Files.write(file.toPath(), png(color));
		// Delivers the picked file's Uri as a successful result to the activity that asked for it.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** Takes a photo through the app's upload dialog; the camera writes it where the app asked. */
	private static void pickFromCamera(Activity a, int color) {
		// Granting CAMERA first means the click goes straight to the capture intent instead of a
		// permission request.
		shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_upload_from_camera).performClick();
		Intent capture = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The output Uri is whatever the app put in EXTRA_OUTPUT; the test serves the image at
		// that Uri because the result intent carries no data.
		Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(a.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png(color)));
		// Null data matches a capture that wrote to the requested Uri, so the app has to read the
		// photo back from it.
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
	}

	/**
	 * Returns the first UserApprove row for this user guid, or null when none exists; the
	 * certification test relies on null before the first full submission.
	 */
	private static JSONObject approve(String guid) {
		return TestBackend.get().store.first("UserApprove", r -> guid.equals(r.getString("t_UserGuid")));
	}

	/** The code the stand-in's SMS gateway sent to this phone for this use. */
	private static String sms(String phone, String type) {
		// Matches both phone and type, so codes sent to the same phone for different uses stay
		// apart.
		JSONObject r = TestBackend.get().store.first("SmsCode",
				c -> phone.equals(c.getString("t_UserMobile")) && type.equals(c.getString("t_Type")));
		// Null until a code has been stored, which lets sent poll on it.
		return r == null ? null : r.getString("t_Code");
	}

	/** Waits for the code to be sent and the app's loading dialog to close on the answer. */
	private static void sent(String phone, String type) {
		// Both conditions are needed: a stored code alone can show up before the app has handled
		// the reply and closed its loading dialog, and typing then could race with that reply.
		TestBackend.waitFor(() -> sms(phone, type) != null && !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Sets the text of the inner input of the grid password view; the screens react to the text
	 * itself, so no button press follows (four digits trigger the check on the first pay-password
	 * step, six on the second).
	 */
	private static void grid(Activity a, String digits) {
		((EditText) a.findViewById(R.id.mGridPasswordView).findViewById(R.id.inputView)).setText(digits);
	}

	/** Me tab -> settings -> account and safety. */
	private static AccountAndSafeActivity accountAndSafe() {
		// Builds a new MainActivity on each call, so whatever earlier activities started does not
		// leak into this path.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		meTab(main).getView().findViewById(R.id.iv_user_setting).performClick();
		SystemSettingActivity setting = next(main, SystemSettingActivity.class);
		setting.findViewById(R.id.tv_account_safe).performClick();
		// Each hop clicks one entry and takes the screen it opens, ending on the account and
		// safety screen.
		return next(setting, AccountAndSafeActivity.class);
	}

	// ---- profile

	@Test
	public void profileEditsAvatarNameSexBirthdayAndSignature() throws Exception {
		// The returned guid is the key used to read this user's row back from the store.
		String guid = TestBackend.signIn("13800008001", "pw8001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FifthFragment me = meTab(main);
		// The default nickname shown for a new user.
		assertEquals("用户8001", ((TextView) me.getView().findViewById(R.id.tv_user_name)).getText().toString());

		// first edit: a new avatar from the album (cut to a square), name, sex, birthday, signature
		me.getView().findViewById(R.id.iv_user_avatar).performClick();
		// Peeked, not consumed, so next can still take the profile screen, and the intent is kept
		// to return to the me tab later.
		Intent open = shadowOf(main).peekNextStartedActivity();
		UserInfoActivity info = next(main, UserInfoActivity.class);
		// Waits for the profile to load; the phone is shown with its middle four digits masked,
		// 13800008001 becoming 138****8001.
		TestBackend.waitFor(() -> text(info, R.id.tv_user_phone).equals("138****8001"));
		assertEquals("用户8001", text(info, R.id.et_user_name));
		// no avatar yet: the app asks for one and stores nothing
		clickText(info, "保存");
		// Saving with no avatar is refused in the app, and the stored picture stays an empty
		// string.
		assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());
		assertEquals("", user(guid).getString("t_UserPic"));

		info.findViewById(R.id.iv_user_avatar).performClick();
		pickFromAlbum(info, Color.RED);
		// After the album pick the app asks for a crop; the returned 36×36 bitmap in the "data"
		// extra is the avatar, which is why later checks wait for width 36.
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cut = Bitmap.createBitmap(36, 36, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cut));

		type(info, R.id.et_user_name, "小红");
		info.findViewById(R.id.tv_user_sex).performClick();
		// Choosing the woman option in the sex dialog sets the label at once, with no confirm
		// button.
		ShadowDialog.getLatestDialog().findViewById(R.id.rb_dialog_woman).performClick();
		assertEquals("女", text(info, R.id.tv_user_sex));

		info.findViewById(R.id.tv_user_age).performClick();
		Dialog birthday = ShadowDialog.getLatestDialog();
		// The date wheel's children are year, month and day; year index 41 is 1990 - 1949, and
		// index 0 on month and day gives the first month and day.
		DateWheelView wheels = (DateWheelView) birthday.findViewById(R.id.mDateWheelView);
		((WheelView) wheels.getChildAt(0)).setCurrentItem(1990 - 1949);
		((WheelView) wheels.getChildAt(1)).setCurrentItem(0);
		((WheelView) wheels.getChildAt(2)).setCurrentItem(0);
		birthday.findViewById(R.id.tv_dialog_confirm).performClick();
		// With the birthday on the first day of the year, the plain year difference is the age the
		// screen must show.
		int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
		assertEquals(String.valueOf(age), text(info, R.id.tv_user_age));

		info.findViewById(R.id.tv_user_autograph).performClick();
		// Kept so the signature screen can be returned to the profile screen.
		Intent sign = shadowOf(info).peekNextStartedActivity();
		UserAutographActivity autograph = next(info, UserAutographActivity.class);
		// An empty signature is refused before anything is saved.
		type(autograph, R.id.et_user_autograph, "");
		clickText(autograph, "保存");
		assertEquals("请输入个性签名", ShadowToast.getTextOfLatestToast());
		type(autograph, R.id.et_user_autograph, "邻里互助");
		clickText(autograph, "保存");
		// Returns to the profile screen with the signature, which is saved only with the next
		// profile save.
		back(info, sign, autograph);

		clickText(info, "保存");
		// Saving is asynchronous; the screen finishing marks the backend's answer.
		TestBackend.waitFor(info::isFinishing);
		assertEquals("修改个人资料成功", ShadowToast.getTextOfLatestToast());
		JSONObject u = user(guid);
		assertEquals("小红", u.getString("t_NickName"));
		assertEquals("女", u.getString("t_Sex"));
		assertEquals("1990-01-01", u.getString("t_Birthday"));
		assertEquals("邻里互助", u.getString("t_Remark"));
		// Kept to show that the second save stores a new picture reference.
		String pic = u.getString("t_UserPic");
		back(main, open, info);
		TextView name = (TextView) me.getView().findViewById(R.id.tv_user_name);
		ImageView meAvatar = (ImageView) me.getView().findViewById(R.id.iv_user_avatar);
		// Both the name and a 36-wide avatar must show before the me tab counts as refreshed.
		TestBackend.waitFor(() -> name.getText().toString().equals("小红") && width(meAvatar) == 36);

		// second edit: the stored profile comes back (avatar from Attach/Images/), only name and sex change
		me.getView().findViewById(R.id.iv_user_avatar).performClick();
		open = shadowOf(main).peekNextStartedActivity();
		UserInfoActivity info2 = next(main, UserInfoActivity.class);
		// The typed name appearing means the stored profile has been loaded into the form.
		TestBackend.waitFor(() -> text(info2, R.id.et_user_name).equals("小红"));
		assertEquals("女", text(info2, R.id.tv_user_sex));
		assertEquals(String.valueOf(age), text(info2, R.id.tv_user_age));
		type(info2, R.id.et_user_name, "老王");
		info2.findViewById(R.id.tv_user_sex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rb_dialog_man).performClick();
		ImageView avatar = (ImageView) info2.findViewById(R.id.iv_user_avatar);
		// Saving before the stored avatar has loaded could hit the no-avatar refusal, so the test
		// waits for the image.
		TestBackend.waitFor(() -> width(avatar) == 36);
		clickText(info2, "保存");
		TestBackend.waitFor(info2::isFinishing);
		u = user(guid);
		assertEquals("老王", u.getString("t_NickName"));
		assertEquals("男", u.getString("t_Sex"));
		assertEquals("1990-01-01", u.getString("t_Birthday"));
		assertEquals("邻里互助", u.getString("t_Remark"));
		// Even though the avatar was not changed, the save stores a different picture reference
		// than the first edit.
		assertNotEquals(pic, u.getString("t_UserPic"));
		back(main, open, info2);
		TestBackend.waitFor(() -> name.getText().toString().equals("老王"));
	}

	// ---- account and safety

	@Test
	public void changePhoneWithCodesToTheOldAndTheNewNumber() throws Exception {
		// A second account already owns this number, so the change can be tried against a number
		// that is taken.
		new UserService(TestBackend.get()).newUser("13800008022", "x", "别人", "");
		String guid = TestBackend.signIn("13800008002", "pw8002");
		AccountAndSafeActivity safe = accountAndSafe();
		assertEquals("138****8002", text(safe, R.id.tv_update_phone));
		safe.findViewById(R.id.tv_update_phone).performClick();
		Intent open = shadowOf(safe).peekNextStartedActivity();
		UpdatePhoneActivity1 step1 = next(safe, UpdatePhoneActivity1.class);
		// The first step is prefilled with the full, unmasked current number.
		assertEquals("13800008002", text(step1, R.id.et_update_phone));
		// Pressing next before asking for a code is refused.
		step1.findViewById(R.id.tv_update_phone).performClick();
		assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
		step1.findViewById(R.id.tv_update_code).performClick();
		// Waits for the code of type "4" to the old number and for the loading dialog to close.
		sent("13800008002", "4");
		// "0" is a wrong code and is refused.
		type(step1, R.id.et_update_code, "0");
		step1.findViewById(R.id.tv_update_phone).performClick();
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		type(step1, R.id.et_update_code, sms("13800008002", "4"));
		step1.findViewById(R.id.tv_update_phone).performClick();
		Intent next = shadowOf(step1).peekNextStartedActivity();
		// A correct code opens the step for the new number.
		UpdatePhoneActivity2 step2 = next(step1, UpdatePhoneActivity2.class);

		// a number someone else has: the code is refused
		type(step2, R.id.et_update_phone, "13800008022");
		step2.findViewById(R.id.tv_update_code).performClick();
		// The check against registered numbers happens in the backend, so the toast is awaited
		// rather than read at once.
		TestBackend.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		// a free number
		type(step2, R.id.et_update_phone, "13800008012");
		step2.findViewById(R.id.tv_update_code).performClick();
		// The free number gets a code of type "1".
		sent("13800008012", "1");
		type(step2, R.id.et_update_code, sms("13800008012", "1"));
		step2.findViewById(R.id.tv_update_phone).performClick();
		// The change is saved asynchronously; the finishing step marks it done.
		TestBackend.waitFor(step2::isFinishing);
		assertEquals("修改手机号成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13800008012", user(guid).getString("t_UserMobile"));
		// The other account's number is left as it was.
		assertEquals("13800008022", UserService.byPhone(TestBackend.get(), "13800008022").getString("t_UserMobile"));
		back(step1, next, step2);
		back(safe, open, step1);
		// After returning, the account screen shows the new number masked.
		assertEquals("138****8012", text(safe, R.id.tv_update_phone));
	}

	/**
	 * Changing the login password: a mismatch is caught on the device, a wrong old password by the
	 * backend, then the change succeeds.
	 */
	@Test
	public void changeLoginPasswordNeedsTheOldOne() {
		String guid = TestBackend.signIn("13800008003", "pw8003");
		AccountAndSafeActivity safe = accountAndSafe();
		safe.findViewById(R.id.tv_update_pwd).performClick();
		UpdatePwdActivity pwd = next(safe, UpdatePwdActivity.class);
		// The stored hash before any attempt, to show that a refused change leaves it alone.
		String stored = user(guid).getString("t_UserPwd");
		type(pwd, R.id.et_login_pwd1, "pw8003");
		type(pwd, R.id.et_login_pwd2, "new8003");
		type(pwd, R.id.et_login_pwd3, "new8004");
		pwd.findViewById(R.id.tv_login_pwd).performClick();
		// The new password and its repeat differ, caught before any request, so the toast is read
		// at once.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.et_login_pwd1, "wrong");
		type(pwd, R.id.et_login_pwd3, "new8003");
		pwd.findViewById(R.id.tv_login_pwd).performClick();
		// Here the old password is wrong, which only the backend can tell, so the toast is
		// awaited.
		TestBackend.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(stored, user(guid).getString("t_UserPwd"));
		type(pwd, R.id.et_login_pwd1, "pw8003");
		pwd.findViewById(R.id.tv_login_pwd).performClick();
		TestBackend.waitFor(pwd::isFinishing);
		assertEquals("修改登录密码成功", ShadowToast.getTextOfLatestToast());
		// The password is stored as the MD5 of the plain text.
		assertEquals(MD5Utils.GetMD5Code("new8003"), user(guid).getString("t_UserPwd"));
		// the new password logs in
		assertEquals(guid, TestBackend.signIn("13800008003", "new8003"));
	}

	/**
	 * Setting the pay password: an SMS code typed into the grid input, then the new password in
	 * the second step.
	 */
	@Test
	public void setPayPasswordWithSmsCode() {
		String guid = TestBackend.signIn("13800008005", "pw8005");
		AccountAndSafeActivity safe = accountAndSafe();
		safe.findViewById(R.id.tv_set_pay_pwd).performClick();
		SetPayPwdActivity1 step1 = next(safe, SetPayPwdActivity1.class);
		assertEquals("是否发送验证码到138****8005", text(step1, R.id.tv_set_phone));
		// Four digits before any code was asked for are refused at once.
		grid(step1, "1234");
		assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
		step1.findViewById(R.id.tv_set_code).performClick();
		// Waits for the code of type "5" to this phone.
		sent("13800008005", "5");
		String code = sms("13800008005", "5");
		// Picks a four-digit value that surely differs from the real code: "1001" when the code is
		// "1000", else "1000".
		grid(step1, code.equals("1000") ? "1001" : "1000");
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		// The correct code opens the second step without any button.
		grid(step1, code);
		Intent next = shadowOf(step1).peekNextStartedActivity();
		SetPayPwdActivity2 step2 = next(step1, SetPayPwdActivity2.class);
		// Six digits submit the new pay password.
		grid(step2, "135790");
		TestBackend.waitFor(step2::isFinishing);
		assertEquals("修改支付密码成功", ShadowToast.getTextOfLatestToast());
		// Stored as MD5, like the login password.
		assertEquals(MD5Utils.GetMD5Code("135790"), user(guid).getString("t_UserPayPwd"));
		back(step1, next, step2);
		// Once the second step is handed back, the first step finishes too.
		assertTrue(step1.isFinishing());
	}

	// ---- real-name certification

	@Test
	public void certificationIsSubmittedRedoneAfterRejectionAndOpensTheShop() throws Exception {
		// A new user has no certification row, which the shop entry checks.
		String guid = TestBackend.signIn("13800008004", "pw8004");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FifthFragment me = meTab(main);
		GridView tools = (GridView) me.getView().findViewById(R.id.gv_user_tools);
		// the shop needs a passed certification
		tools.performItemClick(null, 0, 0);
		assertEquals("实名认证通过才能开通店铺", ShadowToast.getTextOfLatestToast());
		// No activity was started by the refused shop entry.
		assertEquals(null, shadowOf(main).peekNextStartedActivity());

		// Grid item 11 opens the certification status screen while the user is not yet passed.
		tools.performItemClick(null, 11, 11);
		UserCertificationActivity status = next(main, UserCertificationActivity.class);
		assertEquals("暂无认证信息", text(status, R.id.tv_certification_msg));
		status.findViewById(R.id.tv_certification).performClick();
		Intent open = shadowOf(status).peekNextStartedActivity();
		AddUserCertificationActivity add = next(status, AddUserCertificationActivity.class);
		assertEquals("138****8004", text(add, R.id.tv_user_phone));
		clickText(add, "提交");
		// The name is checked first, so an empty form stops there.
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_user_name, "张三");
		type(add, R.id.et_user_card, "110101199003071234");
		add.findViewById(R.id.iv_user_card_front).performClick();
		pickFromAlbum(add, Color.BLUE);
		clickText(add, "提交");
		// With only the front picture the form is still refused, and nothing reaches the store.
		assertEquals("请上传身份证背面照", ShadowToast.getTextOfLatestToast());
		assertEquals(null, approve(guid));
		add.findViewById(R.id.iv_user_card_back).performClick();
		// The back picture comes from the camera path, so both upload routes are exercised.
		pickFromCamera(add, Color.GREEN);
		clickText(add, "提交");
		TestBackend.waitFor(add::isFinishing);
		assertEquals("提交认证信息成功", ShadowToast.getTextOfLatestToast());
		back(status, open, add);
		// After a full submission the status screen shows the pending message.
		assertEquals("认证中！", text(status, R.id.tv_certification_msg));
		assertEquals("张三", approve(guid).getString("t_RealName"));

		// the card number's check digit is wrong: the app started again shows the rejection; the stored pictures come back, the number is typed again
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A fresh MainActivity reads the certification state again.
		tools = (GridView) meTab(main).getView().findViewById(R.id.gv_user_tools);
		tools.performItemClick(null, 11, 11);
		status = next(main, UserCertificationActivity.class);
		// The status screen now shows the failure message.
		assertEquals("认证失败！", text(status, R.id.tv_certification_msg));
		status.findViewById(R.id.tv_certification).performClick();
		open = shadowOf(status).peekNextStartedActivity();
		AddUserCertificationActivity unchanged = next(status, AddUserCertificationActivity.class);
		TestBackend.waitFor(() -> text(unchanged, R.id.et_user_name).equals("张三"));
		// The card number comes back masked after its first six digits.
		assertTrue(text(unchanged, R.id.et_user_card).startsWith("110101********"));
		// sent again as shown: the stored number goes, not the masked text, and is refused again
		ImageView shownFront = (ImageView) unchanged.findViewById(R.id.iv_user_card_front);
		ImageView shownBack = (ImageView) unchanged.findViewById(R.id.iv_user_card_back);
		// Both stored pictures load at 40 wide; submitting before they show would hit the
		// missing-picture refusal.
		TestBackend.waitFor(() -> width(shownFront) == 40 && width(shownBack) == 40);
		clickText(unchanged, "提交");
		TestBackend.waitFor(unchanged::isFinishing);
		// What was sent is the stored unmasked number, not the masked text in the field.
		assertEquals("110101199003071234", approve(guid).getString("t_CardNO"));
		// The repeat submission ends with t_Audit at "3".
		assertEquals("3", approve(guid).getString("t_Audit"));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) meTab(main).getView().findViewById(R.id.gv_user_tools)).performItemClick(null, 11, 11);
		status = next(main, UserCertificationActivity.class);
		status.findViewById(R.id.tv_certification).performClick();
		open = shadowOf(status).peekNextStartedActivity();
		AddUserCertificationActivity redo = next(status, AddUserCertificationActivity.class);
		TestBackend.waitFor(() -> text(redo, R.id.et_user_name).equals("张三"));
		type(redo, R.id.et_user_name, "张三丰");
		// A number differing only in its last digit from the one refused.
		type(redo, R.id.et_user_card, "110101199003071233");
		ImageView front = (ImageView) redo.findViewById(R.id.iv_user_card_front);
		ImageView back = (ImageView) redo.findViewById(R.id.iv_user_card_back);
		// Waits again for both stored pictures so the new name and number go with them.
		TestBackend.waitFor(() -> width(front) == 40 && width(back) == 40);
		clickText(redo, "提交");
		TestBackend.waitFor(redo::isFinishing);
		back(status, open, redo);
		assertEquals("认证中！", text(status, R.id.tv_certification_msg));
		// The new submission replaces the name in the stored row.
		assertEquals("张三丰", approve(guid).getString("t_RealName"));

		// passed: the certification shows read-only, and the shop opens
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tools = (GridView) meTab(main).getView().findViewById(R.id.gv_user_tools);
		tools.performItemClick(null, 11, 11);
		// Once passed, item 11 opens the certification form directly rather than the status
		// screen.
		AddUserCertificationActivity passed = next(main, AddUserCertificationActivity.class);
		TestBackend.waitFor(() -> text(passed, R.id.et_user_name).equals("张三丰"));
		// The passed form is read-only: the name field is disabled and no submit view exists.
		assertTrue(!passed.findViewById(R.id.et_user_name).isEnabled());
		assertEquals(null, withText(passed.getWindow().getDecorView(), "提交"));
		tools.performItemClick(null, 0, 0);
		// The shop entry now opens the shop screen.
		next(main, UserShopActivity.class);
	}
}
