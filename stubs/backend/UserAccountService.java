// Stand-in for the app's backend web services: UserAccount_WebService.asmx (wallet balance, bill records, pay by
// balance, recharge). The wallet is a ledger (table "UserAccount", fields of bean.AccountRecord); the balance is
// its sum. t_UserAccountType: 1后台充值 2充值 3收入 4领取红包 5消费 6提现 7发红包 8平台使用费.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class UserAccountService implements Service {
	private final Backend b;

	public UserAccountService(Backend b) {
		this.b = b;
	}

	public static double balance(Backend b, String userGuid) {
		double sum = 0;
		for (JSONObject r : b.store.where("UserAccount", r -> userGuid.equals(r.getString("t_UserGuid"))))
			sum += r.getDoubleValue("t_AddReward") - r.getDoubleValue("t_ReduceReward");
		return Math.round(sum * 100) / 100.0;
	}

	// 余额增减一笔；扣减多于余额时拒绝
	public static JSONObject move(Backend b, String userGuid, double add, double reduce, int type, String accountNo, String remark) throws Backend.Fail {
		JSONObject u = UserService.need(b, userGuid);
		double before = balance(b, userGuid);
		if (reduce > before + 0.000001) throw new Backend.Fail("余额不足");
		JSONObject r = new JSONObject();
		r.put("t_UserGuid", userGuid);
		r.put("t_Reward", Store.money(before + add - reduce));
		r.put("t_AddReward", Store.money(add));
		r.put("t_ReduceReward", Store.money(reduce));
		r.put("t_Remark", remark);
		r.put("t_DelState", "0");
		r.put("t_UserAccountType", String.valueOf(type));
		r.put("t_AccountNO", accountNo.isEmpty() ? Store.guid().replace("-", "") : accountNo);
		r.put("t_UserMobile", u.getString("t_UserMobile"));
		r.put("t_NickName", u.getString("t_NickName"));
		r.put("t_UserPic", u.getString("t_UserPic"));
		return b.store.add("UserAccount", r);
	}

	@Override
	public Object call(String method, Form f) throws Backend.Fail {
		String user = f.s("userGuid");
		switch (method) {
		case "GetAccount":
		case "GetUseAccount":
			UserService.need(b, user);
			return Store.money(balance(b, user));
		case "GetFee": {
			double fee = 0;
			for (JSONObject r : b.store.where("UserAccount", r -> user.equals(r.getString("t_UserGuid")) && "8".equals(r.getString("t_UserAccountType"))))
				fee += r.getDoubleValue("t_ReduceReward");
			return Store.money(fee);
		}
		case "AccountList": {
			// day：最近几天（""不限）；type：""全部，"1"收入，"0"支出
			String type = f.s("type");
			int day = f.i("day", 0);
			String from = day <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - day * 86400000L));
			List<JSONObject> list = b.store.where("UserAccount", r -> user.equals(r.getString("t_UserGuid"))
					&& r.getString("t_AddDate").compareTo(from) >= 0
					&& (type.isEmpty() || type.equals("1") == r.getDoubleValue("t_AddReward") > 0));
			Collections.reverse(list);
			return Backend.arr(Store.page(list, f.i("Page", 1), f.i("pageSize", 10)));
		}
		case "ReduceAccount": {
			// 余额支付：先核对余额，再由登记的结算方处理订单/红包，最后记账。金额由 SetPayPwdActivity2 以 AESUtils 默认密钥
			// 加密，备注也是（红包 type "7" 的备注除外，为明文）
			String key = cn.melvirio.gouzhangmen.net.AESUtils.default_key;
			double money = Double.parseDouble(SmsService.decode(f.s("reduceReward"), key));
			String remark = f.s("type").equals("7") ? f.s("remark") : SmsService.decode(f.s("remark"), key);
			if (money <= 0) throw new Backend.Fail("支付金额有误");
			if (money > balance(b, user) + 0.000001) throw new Backend.Fail("余额不足");
			Backend.PayHook hook = b.payHooks.get(f.s("type"));
			if (hook != null) hook.paid(user, f.s("accountNo"), money);
			move(b, user, 0, money, f.i("type", 5), f.s("accountNo"), remark);
			return "支付成功";
		}
		case "Charge": {
			// 充值单：待第三方支付，余额在支付到账前不变
			double money = f.d("addReward", 0);
			if (money <= 0) throw new Backend.Fail("充值金额有误");
			UserService.need(b, user);
			JSONObject r = new JSONObject();
			r.put("t_UserGuid", user);
			r.put("NO", Store.guid().replace("-", ""));
			r.put("payMoney", Store.money(money));
			r.put("t_State", "0");
			return Backend.arr(java.util.Collections.singletonList(b.store.add("Charge", r)));
		}
		default:
			throw Backend.unknown(method);
		}
	}
}
