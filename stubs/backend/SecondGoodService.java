// Stand-in for the app's backend web services: SecondGood_WebService.asmx (publish second-hand goods, detail, mine,
// delete). Table "SecondGood": the shared item fields (AppDiscoverService) plus t_StyleId, t_StyleName (categories of
// the Style service), t_SendMethod, t_Freight, t_Validate ("1" once bought), t_BuyerGuid, t_OrderGuid. Buying is an
// order (ordertype 3) of the order service, which calls sell.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class SecondGoodService implements Service {
	private final Backend b;

	public SecondGoodService(Backend b) {
		this.b = b;
	}

	// 购买二手商品：下单（ordertype 3）时由订单服务调用，已售出的拒绝
	public static void sell(Backend b, String goodGuid, String buyerGuid, String orderGuid) throws Backend.Fail {
		JSONObject g = b.store.find("SecondGood", goodGuid);
		if (g == null) throw new Backend.Fail("商品不存在或已删除");
		if ("1".equals(g.getString("t_Validate"))) throw new Backend.Fail("该商品已售出");
		g.put("t_Validate", "1");
		g.put("t_BuyerGuid", buyerGuid);
		g.put("t_OrderGuid", orderGuid);
	}

	@Override
	public Object call(String method, Form f) throws Backend.Fail {
		String user = f.s("userGuid");
		switch (method) {
		case "AddSecondGood": {
			JSONObject r = AppDiscoverService.newItem(b, f);
			r.put("t_StyleId", f.s("styleId"));
			r.put("t_StyleName", StyleService.name(b, f.s("styleId")));
			r.put("t_SendMethod", f.s("sendMehod"));
			r.put("t_Freight", Store.money(f.d("freight", 0)));
			r.put("t_Validate", "0");
			r.put("t_BuyerGuid", "");
			r.put("t_OrderGuid", "");
			b.store.add("SecondGood", r);
			return "发布成功";
		}
		case "GetSecondgoodView":
			return AppDiscoverService.one(b, "SecondGood", f);
		case "GetMySecondGoodList": {
			// type：0 我买到的，1 我卖出的，2 我发布的
			String type = f.s("type");
			List<JSONObject> list = AppDiscoverService.newestFirst(b.store.where("SecondGood", r -> "0".equals(type) ? user.equals(r.getString("t_BuyerGuid"))
					: user.equals(r.getString("t_UserGuid")) && (!"1".equals(type) || !r.getString("t_OrderGuid").isEmpty())));
			JSONArray out = new JSONArray();
			for (JSONObject r : Store.page(list, f.i("Page", 1), f.i("pageSize", 10))) {
				JSONObject v = AppDiscoverService.view(b, r, f);
				JSONObject o = b.store.find("UserOrder", r.getString("t_OrderGuid"));
				v.put("orderguid", r.getString("t_OrderGuid"));
				v.put("orderstate", AppDiscoverService.orderState(b, r.getString("t_OrderGuid")));
				v.put("sendmethod", o == null ? r.getString("t_SendMethod") : o.getString("t_SendMethod"));
				out.add(v);
			}
			return out;
		}
		case "DelSecondGood":
			return AppDiscoverService.delete(b, "SecondGood", f);
		default:
			throw Backend.unknown(method);
		}
	}
}
