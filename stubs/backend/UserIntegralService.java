// Stand-in for the app's backend web services: UserIntegral_WebService.asmx (points balance and records).
// Points are a ledger (table "UserIntegral", fields of bean.IntegralRecord); the balance is its sum.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class UserIntegralService implements Service {
	private final Backend b;

	public UserIntegralService(Backend b) {
		this.b = b;
	}

	public static int points(Backend b, String userGuid) {
		int sum = 0;
		for (JSONObject r : b.store.where("UserIntegral", r -> userGuid.equals(r.getString("t_UserGuid"))))
			sum += r.getIntValue("t_AddIntegral") - r.getIntValue("t_ReduceIntegral");
		return sum;
	}

	// 积分增减一笔；扣减多于现有积分时拒绝
	public static JSONObject move(Backend b, String userGuid, int add, int reduce, String accountNo, String remark) throws Backend.Fail {
		int before = points(b, userGuid);
		if (reduce > before) throw new Backend.Fail("可用积分不足");
		JSONObject r = new JSONObject();
		r.put("t_UserGuid", userGuid);
		r.put("t_AccountNO", accountNo.isEmpty() ? Store.guid().replace("-", "") : accountNo);
		r.put("t_Integral", String.valueOf(before));
		r.put("t_AddIntegral", String.valueOf(add));
		r.put("t_ReduceIntegral", String.valueOf(reduce));
		r.put("t_Remark", remark);
		r.put("t_DelState", "0");
		return b.store.add("UserIntegral", r);
	}

	// 积分兑换：扣除 count 件积分商品所需积分，记下兑换记录（表 "IntegralExchange"，字段同 bean.IntegralGoodsRecord）
	public static JSONObject exchange(Backend b, String userGuid, String goodsGuid, int count, String orderNo) throws Backend.Fail {
		JSONObject g = IntegralGoodsService.goods(b, goodsGuid);
		if (g == null) throw new Backend.Fail("积分商品不存在");
		int need = g.getIntValue("t_Integral") * count;
		move(b, userGuid, 0, need, orderNo, "兑换" + g.getString("t_Name"));
		JSONObject item = new JSONObject();
		item.put("t_ConverPic", g.getString("t_ConverPic"));
		item.put("t_Name", g.getString("t_Name"));
		item.put("t_Price", g.getString("t_Price"));
		item.put("t_AssociateGuid", goodsGuid);
		item.put("t_Integral", String.valueOf(need));
		JSONObject rec = new JSONObject();
		rec.put("t_UserGuid", userGuid);
		rec.put("t_OrderNo", orderNo);
		rec.put("OrderGoods", Backend.arr(List.of(item)));
		return b.store.add("IntegralExchange", rec);
	}

	@Override
	public Object call(String method, Form f) throws Backend.Fail {
		String user = f.s("userGuid");
		switch (method) {
		case "GetIntegral":
			UserService.need(b, user);
			return String.valueOf(points(b, user));
		case "IntegralList": {
			// type：""全部，"1"获得，"0"支出
			String type = f.s("type");
			List<JSONObject> list = b.store.where("UserIntegral", r -> user.equals(r.getString("t_UserGuid"))
					&& (type.isEmpty() || type.equals("1") == r.getIntValue("t_AddIntegral") > 0));
			java.util.Collections.reverse(list);
			return Backend.arr(Store.page(list, f.i("Page", 1), f.i("pageSize", 10)));
		}
		default:
			throw Backend.unknown(method);
		}
	}
}
