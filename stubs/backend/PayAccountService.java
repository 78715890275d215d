// Stand-in for the app's backend web services: UserWXPay_WebService.asmx and UserAlipPay_WebService.asmx
// (a user's withdrawal accounts, fields of bean.UserWithdrawalAccount; tables "UserWXPay" / "UserAlipPay").
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class PayAccountService implements Service {
	private final Backend b;
	private final String table;

	public PayAccountService(Backend b, String table) {
		this.b = b;
		this.table = table;
	}

	@Override
	public Object call(String method, Form f) throws Backend.Fail {
		String user = f.s("userGuid");
		boolean wx = table.equals("UserWXPay");
		switch (method) {
		case "AddOrModify": {
			UserService.need(b, user);
			JSONObject a;
			if (f.s("method").equals("modify")) {
				a = b.store.find(table, f.s("guid"));
				if (a == null || !user.equals(a.getString("t_UserGuid"))) throw new Backend.Fail("提现账号不存在");
			} else {
				a = b.store.add(table, new JSONObject());
				a.put("t_UserGuid", user);
			}
			a.put(wx ? "t_WXNO" : "t_ALiNO", f.s(wx ? "wxNO" : "aliNO"));
			a.put("t_Mobile", f.s("mobile"));
			a.put("t_RealName", f.s("realName"));
			return a.getString("Guid");
		}
		case "GetList": {
			List<JSONObject> list = b.store.where(table, r -> user.equals(r.getString("t_UserGuid")));
			if (list.isEmpty()) throw new Backend.Fail("暂无提现账号");
			return Backend.arr(list);
		}
		default:
			throw Backend.unknown(method);
		}
	}
}
