// Stand-in for the app's backend web services: Contral_WebService.asmx (the server's own texts: 0 社区帮助 1 用户须知
// 2 用户协议 3 积分解读 4 红包解读 5 充值提现说明; seed.json "contral" into table "Contral": t_Type, t_Title, t_Contents).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ContralService implements Service {
	private final Backend b;

	public ContralService(Backend b) {
		this.b = b;
		b.store.load("Contral", "contral");
	}

	@Override
	public Object call(String method, Form f) throws Backend.Fail {
		switch (method) {
		case "GetContral": {
			JSONArray out = new JSONArray();
			for (JSONObject r : b.store.where("Contral", r -> f.s("type").equals(r.getString("t_Type")))) {
				JSONObject v = Store.copy(r);
				v.put("t_Contents", CommunityService.b64(r.getString("t_Contents")));
				out.add(v);
			}
			if (out.isEmpty()) throw new Backend.Fail("暂无内容");
			return out;
		}
		default:
			throw Backend.unknown(method);
		}
	}
}
