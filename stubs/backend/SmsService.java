// Stand-in for the app's backend web services: SMS_WebService.asmx (SMS verification codes). The stand-in for
// the SMS gateway prints each code to stdout; the code is kept per phone and type for the User service to check.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SmsService implements Service {
	// 验证码类型：1注册/绑定/新手机号，3找回密码，4验证原手机号，5设置支付密码
	private final Backend b;
	private final Random random = new Random();

	public SmsService(Backend b) {
		this.b = b;
	}

	@Override
	public Object call(String method, Form f) throws Backend.Fail {
		switch (method) {
		case "SendSMS": {
			String phone = decode(f.s("userMobile"), cn.melvirio.gouzhangmen.net.AESUtils.default_key);
			String type = f.s("type");
			boolean taken = UserService.byPhone(b, phone) != null;
			if (type.equals("1") && taken) throw new Backend.Fail("该手机号已注册");
			if (type.equals("3") && !taken) throw new Backend.Fail("该手机号未注册");
			String code = String.valueOf(1000 + random.nextInt(9000));
			b.store.table("SmsCode").removeIf(r -> phone.equals(r.getString("t_UserMobile")) && type.equals(r.getString("t_Type")));
			JSONObject rec = new JSONObject();
			rec.put("t_UserMobile", phone);
			rec.put("t_Type", type);
			rec.put("t_Code", code);
			b.store.add("SmsCode", rec);
			System.out.println("[SMS] " + phone + " type " + type + " code " + code);
			Backend.Whole w = new Backend.Whole();
			w.put("code", code);
			return w;
		}
		default:
			throw Backend.unknown(method);
		}
	}

	// 使用发给该手机号、该类型的验证码（用后作废）；没有发过则拒绝
	public static void use(Backend b, String phone, String type) throws Backend.Fail {
		if (!b.store.table("SmsCode").removeIf(r -> phone.equals(r.getString("t_UserMobile")) && type.equals(r.getString("t_Type"))))
			throw new Backend.Fail("请先获取验证码");
	}

	// AESUtils.encode 的逆运算：AES/ECB/PKCS5Padding，密钥为 key 的 UTF-8 字节前16字节（不足补0），密文 Base64
	static String decode(String base64, String key) throws Backend.Fail {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
			return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new Backend.Fail("手机号有误");
		}
	}
}
