// Stand-in for the app's backend web services: User_WebService.asmx (register, log in, third-party log in,
// passwords, phone, profile, real-name certification, pay password).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class UserService implements Service {
	private final Backend b;

	public UserService(Backend b) {
		this.b = b;
	}

	// 用户记录（表 "User"，字段同 bean.UserInfo；密码存 MD5）
	public static JSONObject user(Backend b, String guid) {
		return b.store.find("User", guid);
	}

	public static JSONObject need(Backend b, String guid) throws Backend.Fail {
		JSONObject u = user(b, guid);
		if (u == null) throw new Backend.Fail("用户不存在");
		return u;
	}

	public static JSONObject byPhone(Backend b, String phone) {
		return b.store.first("User", r -> !phone.isEmpty() && phone.equals(r.getString("t_UserMobile")));
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", x & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// 应答中的用户：不带登录密码
	private static JSONArray view(JSONObject u) {
		JSONObject v = Store.copy(u);
		v.remove("t_UserPwd");
		JSONArray a = new JSONArray();
		a.add(v);
		return a;
	}

	public JSONObject newUser(String phone, String pwd, String nickName, String pic) throws Backend.Fail {
		JSONObject u = new JSONObject();
		u.put("t_Rid", "");
		u.put("t_UserMobile", phone);
		u.put("t_NickName", nickName);
		u.put("t_UserPwd", pwd.isEmpty() ? "" : md5(pwd));
		u.put("t_UserPayPwd", "");
		u.put("t_UserPic", pic);
		u.put("t_Sex", "");
		u.put("t_Birthday", "");
		u.put("t_WXLogin", "");
		u.put("t_QQLogin", "");
		u.put("t_Remark", "");
		u.put("shopGuid", "");
		u.put("t_IsOpenShop", "0");
		u.put("t_IsApprove", "0");
		u.put("t_DelState", "0");
		b.store.add("User", u);
		// 新用户赠送积分
		int gift = b.store.seed("registerIntegral") == null ? 0 : ((Number) b.store.seed("registerIntegral")).intValue();
		if (gift > 0) UserIntegralService.move(b, u.getString("Guid"), gift, 0, "", "免费赠送");
		return u;
	}

	private void freePhone(String phone) throws Backend.Fail {
		if (byPhone(b, phone) != null) throw new Backend.Fail("该手机号已注册");
	}

	@Override
	public Object call(String method, Form f) throws Backend.Fail {
		switch (method) {
		case "AddUser": {
			String phone = f.s("userMobile");
			freePhone(phone);
			SmsService.use(b, phone, "1");
			String nick = "用户" + phone.substring(Math.max(0, phone.length() - 4));
			newUser(phone, f.s("userPwd"), nick, "");
			return "注册成功";
		}
		case "Login": {
			JSONObject u = byPhone(b, f.s("userMobile"));
			if (u == null || !md5(f.s("userPwd")).equals(u.getString("t_UserPwd"))) throw new Backend.Fail("手机号或密码错误");
			u.put("t_Rid", f.s("Rid"));
			return view(u);
		}
		case "ThreeLogin": {
			String qq = f.s("qqLogin"), wx = f.s("wxLogin");
			JSONObject u = b.store.first("User", r -> !qq.isEmpty() && qq.equals(r.getString("t_QQLogin"))
					|| !wx.isEmpty() && wx.equals(r.getString("t_WXLogin")));
			if (u == null) {
				u = newUser("", "", f.s("nickName"), f.s("userPic"));
				u.put("t_QQLogin", qq);
				u.put("t_WXLogin", wx);
			}
			u.put("t_Rid", f.s("Rid"));
			return view(u);
		}
		case "BindUserMobile": {
			JSONObject u = need(b, f.s("userGuid"));
			String phone = f.s("userMobile");
			freePhone(phone);
			SmsService.use(b, phone, "1");
			u.put("t_UserMobile", phone);
			u.put("t_UserPwd", md5(f.s("userPwd")));
			return "绑定成功";
		}
		case "ForgetPwd": {
			JSONObject u = byPhone(b, f.s("userMobile"));
			if (u == null) throw new Backend.Fail("该手机号未注册");
			SmsService.use(b, f.s("userMobile"), "3");
			u.put("t_UserPwd", md5(f.s("userPwd")));
			return "修改成功";
		}
		case "EditUserMobile": {
			JSONObject u = need(b, f.s("userGuid"));
			String phone = f.s("userMobile");
			freePhone(phone);
			SmsService.use(b, phone, "1");
			u.put("t_UserMobile", phone);
			return "修改成功";
		}
		case "EditPwdbyGuid": {
			JSONObject u = need(b, f.s("userGuid"));
			if (!md5(f.s("oldUserPwd")).equals(u.getString("t_UserPwd"))) throw new Backend.Fail("原密码错误");
			u.put("t_UserPwd", md5(f.s("userPwd")));
			return "修改成功";
		}
		case "EditPayPwd": {
			JSONObject u = need(b, f.s("userGuid"));
			// 给出原支付密码时核对它，否则须有发到本机号的支付密码验证码
			if (!f.s("oldPayPwd").isEmpty()) {
				if (!md5(f.s("oldPayPwd")).equals(u.getString("t_UserPayPwd"))) throw new Backend.Fail("原支付密码错误");
			} else {
				SmsService.use(b, u.getString("t_UserMobile"), "5");
			}
			u.put("t_UserPayPwd", md5(f.s("payPwd")));
			return "修改成功";
		}
		case "ValidatePay": {
			JSONObject u = need(b, f.s("userGuid"));
			if (u.getString("t_UserPayPwd").isEmpty()) throw new Backend.Fail("请先设置支付密码");
			if (!md5(f.s("userPayPwd")).equals(u.getString("t_UserPayPwd"))) throw new Backend.Fail("支付密码错误");
			return "验证成功";
		}
		case "GetUserByGuid":
			return view(need(b, f.s("userGuid")));
		case "CompleteUser": {
			JSONObject u = need(b, f.s("userGuid"));
			u.put("t_NickName", f.s("nickName"));
			u.put("t_Sex", f.s("Sex"));
			u.put("t_Birthday", f.s("Birthday"));
			u.put("t_Remark", f.s("remark"));
			if (!f.s("base64Pic").isEmpty()) u.put("t_UserPic", b.saveImage(f.s("base64Pic")));
			return "修改成功";
		}
		case "UserApprove": {
			JSONObject u = need(b, f.s("userGuid"));
			if ("2".equals(u.getString("t_IsApprove"))) throw new Backend.Fail("已通过认证");
			b.store.table("UserApprove").removeIf(r -> u.getString("Guid").equals(r.getString("t_UserGuid")));
			JSONObject a = new JSONObject();
			a.put("t_UserGuid", u.getString("Guid"));
			a.put("t_RealName", f.s("realName"));
			a.put("t_CardNO", f.s("cardNO"));
			a.put("t_CardPic", b.saveImage(f.s("cardPic")));
			a.put("t_BackCardPic", b.saveImage(f.s("backcardPic")));
			// 审核：身份证号校验码正确即通过（2），否则不通过（3）
			a.put("t_Audit", idCardValid(f.s("cardNO")) ? "2" : "3");
			b.store.add("UserApprove", a);
			u.put("t_IsApprove", a.getString("t_Audit"));
			return "提交成功";
		}
		case "GetUserApprove": {
			String guid = f.s("userGuid");
			JSONObject a = b.store.first("UserApprove", r -> guid.equals(r.getString("t_UserGuid")));
			if (a == null) throw new Backend.Fail("暂无认证信息");
			JSONArray arr = new JSONArray();
			arr.add(a);
			return arr;
		}
		case "GetLocationTime": {
			JSONObject u = need(b, f.s("userGuid"));
			u.put("t_LocationTime", Store.now());
			u.put("t_Address", f.s("Address"));
			return u.getString("t_LocationTime");
		}
		default:
			throw Backend.unknown(method);
		}
	}

	// GB 11643 十八位身份证号的校验码
	static boolean idCardValid(String no) {
		if (!no.matches("\\d{17}[\\dXx]")) return false;
		int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) sum += (no.charAt(i) - '0') * w[i];
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(no.charAt(17));
	}
}
