// Stand-in for the app's backend web services: UserGroupBuy_WebService.asmx (group buys: shop's and user's lists,
// open groups of a goods, group detail). Table "UserGroupBuy": one record per paid member (fields of
// bean.GroupuserBean: t_GoodGuid, t_BuyNO (the group), t_Counts, t_OrderGuid, t_UserGuid, t_IsLeader; plus t_State
// 1 拼团中 2 拼团成功 3 拼团失败, t_GroupCounts). A group is complete when its members' shares reach the goods'
// t_GroupCounts (成团份数); then every member's order goes to 待发货 and the seller is credited. A group still short
// one day after it was opened (MyApplication.tuan_day_after, the app's countdown) fails: orders cancelled, money
// returned to the buyers' balance.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.List;

public class UserGroupBuyService implements Service {
	static final long DAY = 24L * 3600 * 1000;
	private final Backend b;

	public UserGroupBuyService(Backend b) {
		this.b = b;
	}

	static List<JSONObject> members(Backend b, String buyNO) {
		return b.store.where("UserGroupBuy", r -> buyNO.equals(r.getString("t_BuyNO")));
	}

	public static JSONObject leader(Backend b, String buyNO) {
		return b.store.first("UserGroupBuy", r -> buyNO.equals(r.getString("t_BuyNO")) && "1".equals(r.getString("t_IsLeader")));
	}

	static int shares(Backend b, String buyNO) {
		int n = 0;
		for (JSONObject m : members(b, buyNO)) n += m.getIntValue("t_Counts");
		return n;
	}

	// 店铺的拼单（团长记录），state 为空不筛选
	static List<JSONObject> groups(Backend b, String shop, String state) {
		return b.store.where("UserGroupBuy", r -> "1".equals(r.getString("t_IsLeader")) && (state.isEmpty() || state.equals(r.getString("t_State")))
				&& shop.equals(b.store.find("UserOrder", r.getString("t_OrderGuid")).getString("shopguid")));
	}

	// 参团前的检查
	static void checkJoin(Backend b, String buyNO, String user, int count) throws Backend.Fail {
		JSONObject l = leader(b, buyNO);
		if (l == null) throw new Backend.Fail("拼单不存在");
		if (!"1".equals(l.getString("t_State"))) throw new Backend.Fail("该拼单已结束");
		for (JSONObject m : members(b, buyNO)) if (user.equals(m.getString("t_UserGuid"))) throw new Backend.Fail("您已参与该拼单");
		if (count > l.getIntValue("t_GroupCounts") - shares(b, buyNO)) throw new Backend.Fail("超过拼单剩余份数");
	}

	// 拼团订单付款：成为拼单成员，份数凑齐即成团
	static void join(Backend b, JSONObject o) throws Backend.Fail {
		String buyNO = o.getString("t_BuyNO");
		boolean lead = "1".equals(o.getString("t_IsLeader"));
		if (!lead) checkJoin(b, buyNO, o.getString("t_UserGuid"), o.getIntValue("t_Counts"));
		JSONObject m = new JSONObject();
		for (String k : new String[]{"t_BuyNO", "t_Counts", "t_UserGuid", "t_IsLeader", "t_GroupCounts"}) m.put(k, o.getString(k));
		m.put("t_GoodGuid", o.getString("t_AssociateGuid"));
		m.put("t_OrderGuid", o.getString("Guid"));
		m.put("t_State", "1");
		b.store.add("UserGroupBuy", m);
		UserOrderService.change(b, o, "9", "2", lead ? "开团成功，等待成团" : "参团成功，等待成团", null);
		if (shares(b, buyNO) < o.getIntValue("t_GroupCounts")) return;
		for (JSONObject r : members(b, buyNO)) {
			r.put("t_State", "2");
			JSONObject mo = UserOrderService.order(b, r.getString("t_OrderGuid"));
			UserOrderService.change(b, mo, "1", "3", "拼团成功，等待卖家发货", "您有新的拼团订单，请及时发货");
			UserOrderService.income(b, mo);
		}
	}

	// 到期未成团的拼单：失败，订单取消，退款到余额
	static void expire(Backend b) throws Backend.Fail {
		String limit = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() - DAY);
		for (JSONObject l : b.store.where("UserGroupBuy", r -> "1".equals(r.getString("t_IsLeader")) && "1".equals(r.getString("t_State"))
				&& r.getString("t_AddDate").compareTo(limit) <= 0)) {
			for (JSONObject r : members(b, l.getString("t_BuyNO"))) {
				r.put("t_State", "3");
				UserOrderService.refund(b, UserOrderService.order(b, r.getString("t_OrderGuid")), "拼团失败");
			}
		}
	}

	// 成员：带拼单的商品、份数、成员的用户信息
	private JSONObject row(JSONObject m) throws Backend.Fail {
		JSONObject v = Store.copy(m);
		JSONObject g = UserOrderService.order(b, m.getString("t_OrderGuid")).getJSONArray("OrderGoods").getJSONObject(0);
		v.put("t_Name", g.getString("name"));
		v.put("t_GoodPic", g.getString("pic"));
		v.put("t_GroupPrice", g.getString("price"));
		v.put("joincount", String.valueOf(shares(b, m.getString("t_BuyNO"))));
		JSONObject u = UserService.user(b, m.getString("t_UserGuid"));
		for (String k : new String[]{"t_NickName", "t_UserPic", "t_UserMobile"}) v.put(k, u == null ? "" : u.getString(k));
		return v;
	}

	private JSONArray rows(List<JSONObject> list, Form f) throws Backend.Fail {
		list.sort((x, y) -> y.getString("t_AddDate").compareTo(x.getString("t_AddDate")));
		JSONArray out = new JSONArray();
		for (JSONObject m : Store.page(list, f.i("Page", 1), f.i("pageSize", 10))) out.add(row(m));
		return out;
	}

	@Override
	public Object call(String method, Form f) throws Backend.Fail {
		expire(b);
		String state = f.s("state");
		switch (method) {
		case "GetGroupBuyListByUser": {
			String user = f.s("userGuid");
			return rows(b.store.where("UserGroupBuy", r -> user.equals(r.getString("t_UserGuid")) && (state.isEmpty() || state.equals(r.getString("t_State")))), f);
		}
		case "GetGroupBuyList":
			return rows(groups(b, f.s("shopGuid"), state), f);
		case "GetOpenGroupBuyList": {
			// 商品正在拼的团：开团时间 orderdate、当前时间 baiscdate（倒计时）、已拼份数 groupcount
			String goods = f.s("goodGuid");
			List<JSONObject> list = b.store.where("UserGroupBuy", r -> "1".equals(r.getString("t_IsLeader")) && "1".equals(r.getString("t_State")) && goods.equals(r.getString("t_GoodGuid")));
			JSONArray out = new JSONArray();
			for (JSONObject l : Store.page(list, 1, f.i("top", 2))) {
				JSONObject v = row(l);
				v.put("orderdate", l.getString("t_AddDate"));
				v.put("baiscdate", Store.now());
				v.put("groupcount", v.getString("joincount"));
				out.add(v);
			}
			return out;
		}
		case "GetGroupBuyView": {
			// 拼单详情：商品信息、已拼份数、开团时间、成员（团长在前）
			String order = f.s("orderGuid");
			JSONObject m = b.store.first("UserGroupBuy", r -> order.equals(r.getString("t_OrderGuid")));
			if (m == null) throw new Backend.Fail("拼单不存在");
			JSONObject g = GoodsService.goods(b, m.getString("t_GoodGuid"));
			if (g == null) throw new Backend.Fail("商品不存在");
			JSONObject v = GoodsService.view(b, g, "");
			JSONObject l = leader(b, m.getString("t_BuyNO"));
			v.put("t_GroupCounts", l.getString("t_GroupCounts"));
			v.put("counts", String.valueOf(shares(b, l.getString("t_BuyNO"))));
			v.put("orderdate", l.getString("t_AddDate"));
			v.put("baiscdate", Store.now());
			JSONArray users = new JSONArray();
			for (JSONObject r : members(b, l.getString("t_BuyNO"))) users.add(row(r));
			v.put("groupuser", users);
			return Backend.arr(List.of(v));
		}
		default:
			throw Backend.unknown(method);
		}
	}
}
