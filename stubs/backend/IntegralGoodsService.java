// Stand-in for the app's backend web services: IntegralGoods_WebService.asmx (points mall and my exchanges).
// The goods come from seed.json "integralGoods" into table "IntegralGoods".
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;

public class IntegralGoodsService implements Service {
	private final Backend b;

	public IntegralGoodsService(Backend b) {
		this.b = b;
		b.store.load("IntegralGoods", "integralGoods");
	}

	public static JSONObject goods(Backend b, String guid) {
		return b.store.find("IntegralGoods", guid);
	}

	@Override
	public Object call(String method, Form f) throws Backend.Fail {
		String key = f.s("key");
		switch (method) {
		case "GetIntegralGoodsList": {
			List<JSONObject> list = b.store.where("IntegralGoods", r -> r.getString("t_Name").contains(key));
			JSONArray out = new JSONArray();
			for (JSONObject g : Store.page(list, f.i("Page", 1), f.i("pageSize", 10))) {
				JSONObject v = Store.copy(g);
				v.remove("AssociatePic");
				out.add(v);
			}
			return out;
		}
		case "GetIntegralGoodsView": {
			JSONObject g = goods(b, f.s("guid"));
			if (g == null) throw new Backend.Fail("积分商品不存在");
			return Backend.arr(List.of(g));
		}
		case "GetMyIntegralGoodsList": {
			String user = f.s("userGuid");
			List<JSONObject> list = b.store.where("IntegralExchange", r -> user.equals(r.getString("t_UserGuid"))
					&& r.getJSONArray("OrderGoods").getJSONObject(0).getString("t_Name").contains(key));
			Collections.reverse(list);
			return Backend.arr(Store.page(list, f.i("Page", 1), f.i("pageSize", 10)));
		}
		default:
			throw Backend.unknown(method);
		}
	}
}
