package cn.melvirio.gouzhangmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.melvirio.gouzhangmen.bean.UserInfo;
import cn.melvirio.gouzhangmen.net.AESUtils;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.utils.MD5Utils;
import cn.melvirio.gouzhangmen.utils.SpUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules under login and registration: user answers into SpUtils, the request Token, answer parsing. */
@RunWith(RobolectricTestRunner.class)
public class ApiRulesTest {

	/** API.IP is fixed when API is first loaded: point it at the stand-in before that. */
	@BeforeClass
	public static void backend() {
		TestBackend.get();
	}

	/** What the server does with a Token: AES/ECB, key = first 16 UTF-8 bytes of the key text. */
	private static String decrypt(String base64, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
	}

	@Test
	public void aLoginAnswerIsStoredWhereTheAppReadsItAndTheNextUserReplacesIt() {
		Context app = RuntimeEnvironment.getApplication();
		String login = "{\"state\":\"true\",\"result\":[{\"Guid\":\"u-1\",\"t_UserMobile\":\"13800007901\",\"t_NickName\":\"甲\","
				+ "\"t_UserPic\":\"a.jpg\",\"t_UserPayPwd\":\"e10adc\",\"t_IsApprove\":\"2\",\"t_IsOpenShop\":\"2\",\"shopGuid\":\"s-1\"}]}";
		API.parseJson(login, UserInfo.class).get(0).saveUserInfoData(app);
		assertEquals("u-1", API.getUserId());
		assertEquals("s-1", API.getUserShopId());
		assertEquals("13800007901", SpUtils.getData(app, "user_phone", ""));
		// only whether a pay password is set is kept, not its digest
		assertEquals("1", SpUtils.getData(app, "user_pay_pwd", ""));
		assertEquals("2", SpUtils.getData(app, "is_user_true_name", ""));
		assertEquals("2", SpUtils.getData(app, "is_user_has_shop", ""));

		// a third-party account without phone or shop: nothing of the first user is left behind
		String threeLogin = "{\"state\":\"true\",\"result\":[{\"Guid\":\"u-2\",\"t_UserMobile\":\"\",\"t_NickName\":\"乙\",\"t_IsApprove\":\"0\"}]}";
		API.parseJson(threeLogin, UserInfo.class).get(0).saveUserInfoData(app);
		assertEquals("u-2", API.getUserId());
		assertEquals("", API.getUserShopId());
		assertEquals("", SpUtils.getData(app, "user_phone", "x"));
		assertEquals("", SpUtils.getData(app, "user_pay_pwd", ""));
		assertEquals("", SpUtils.getData(app, "is_user_has_shop", ""));
	}

	@Test
	public void tokensAreBuiltAsTheServerChecksThem() throws Exception {
		Map<String, String> p = API.getParams("userGuid", "u-1");
		assertEquals("u-1", p.get("userGuid"));
		assertEquals("userGuid", decrypt(p.get("Token"), MD5Utils.GetMD5Code("u-1")));
		assertNotEquals(p.get("Token"), API.getParams("userGuid", "u-2").get("Token"));
		assertTrue(API.getParams("", "u-1").isEmpty());

		// after a keyed call, the plain Token is again made with the default key
		p = API.getParams();
		assertEquals(1, p.size());
		assertEquals("Token", decrypt(p.get("Token"), AESUtils.default_key));

		p = API.getParamsSms("13800007902", 3);
		assertEquals("13800007902", decrypt(p.get("userMobile"), AESUtils.default_key));
		assertEquals("userMobile", decrypt(p.get("Token"), MD5Utils.GetMD5Code(p.get("userMobile"))));
		assertEquals("3", p.get("type"));
		assertTrue(API.getParamsSms("", 1).isEmpty());
		assertTrue(API.getParamsSms("13800007902", 0).isEmpty());
	}

	@Test
	public void answersGoodFalseAndBroken() {
		String good = "{\"state\":\"true\",\"result\":[{\"Guid\":\"u-1\",\"t_NickName\":\"甲\"},{\"Guid\":\"u-2\"}]}";
		String refused = "{\"state\":\"false\",\"result\":\"手机号或密码错误\"}";
		String[] broken = { null, "", "<html>500</html>", "{\"result\":[]}" };

		assertTrue(API.filterJson(good));
		List<UserInfo> users = API.parseJson(good, UserInfo.class);
		assertEquals(2, users.size());
		assertEquals("甲", users.get(0).t_NickName);
		assertEquals("u-2", users.get(1).Guid);

		assertFalse(API.filterJson(refused));
		assertTrue(API.parseJson(refused, UserInfo.class).isEmpty());
		API.showErrorMsg(RuntimeEnvironment.getApplication(), refused);
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());

		for (String answer : broken) {
			assertFalse(answer, API.filterJson(answer));
			assertTrue(answer, API.parseJson(answer, UserInfo.class).isEmpty());
		}
		// a good answer whose result is a message, not a list (AddUser's): no beans
		String message = "{\"state\":\"true\",\"result\":\"注册成功\"}";
		assertTrue(API.filterJson(message));
		assertTrue(API.parseJson(message, UserInfo.class).isEmpty());
		// a good answer shows no error
		int shown = ShadowToast.shownToastCount();
		API.showErrorMsg(RuntimeEnvironment.getApplication(), good);
		assertEquals(shown, ShadowToast.shownToastCount());
	}
}
