// Stand-in for the app's backend web services: Withdrawal_WebService.asmx (withdrawal requests). A request takes
// the money off the balance at once (bill type 6) and is kept in table "Withdrawal".
package backend;

import com.alibaba.fastjson.JSONObject;

public class WithdrawalService implements Service {
	private final Backend b;

	public WithdrawalService(Backend b) {
		this.b = b;
	}

	@Override
	public Object call(String method, Form f) throws Backend.Fail {
		switch (method) {
		case "AddWithdrawal": {
			// type：2支付宝（alipay 为账号 Guid），3微信（wxguid 为账号 Guid）
			String user = f.s("userGuid");
			String type = f.s("type");
			String account = type.equals("3") ? f.s("wxguid") : f.s("alipay");
			JSONObject acc = b.store.find(type.equals("3") ? "UserWXPay" : "UserAlipPay", account);
			if (acc == null || !user.equals(acc.getString("t_UserGuid"))) throw new Backend.Fail("请添加提现账号");
			double money = f.d("money", 0);
			if (money <= 0) throw new Backend.Fail("至少提现0.01元");
			if (money > UserAccountService.balance(b, user) + 0.000001) throw new Backend.Fail("可提现金额不足");
			JSONObject w = new JSONObject();
			w.put("t_UserGuid", user);
			w.put("t_Money", Store.money(money));
			w.put("t_Type", type);
			w.put("t_AccountGuid", account);
			w.put("t_Remark", f.s("remark"));
			w.put("t_State", "0");
			b.store.add("Withdrawal", w);
			UserAccountService.move(b, user, 0, money, 6, w.getString("Guid").replace("-", ""), type.equals("3") ? "微信" : "支付宝");
			return w.getString("Guid");
		}
		default:
			throw Backend.unknown(method);
		}
	}
}
