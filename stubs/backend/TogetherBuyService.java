// Stand-in for the app's backend web services: TogetherBuy_WebService.asmx (publish a together-buy, detail, buyers,
// mine, the ones I joined or started, delete). Table "TogetherBuy": the shared item fields (AppDiscoverService) plus
// t_TogetherCounts, t_TogetherDays, t_EndDate, t_SendMethod, t_Freight, t_LinkPhone, t_OrderGuid (the starter's
// order). Joining is an order (ordertype 2) of the order service, which calls join; table "TogetherBuyUser":
// t_TogetherBuyGuid, t_UserGuid, t_Counts, t_OrderGuid. A together-buy still short at its end date fails, and its
// paid orders are refunded (UserOrderService.refund).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TogetherBuyService implements Service {
	private static final String[] ORDER_FIELDS = {"t_LinkMan", "ProvinceName", "CityName", "DistrictName", "t_Street", "t_Freight",
			"t_SendMethod", "t_LinkPhone", "t_Courier", "t_CourierNO", "t_OrderMoney", "t_PayMoney", "t_Remark"};

	private final Backend b;

	public TogetherBuyService(Backend b) {
		this.b = b;
	}

	// 参与记录（订单取消时订单服务删去）
	static List<JSONObject> joins(Backend b, String togetherGuid) {
		return b.store.where("TogetherBuyUser", r -> togetherGuid.equals(r.getString("t_TogetherBuyGuid")));
	}

	static int joincount(Backend b, String togetherGuid) {
		int n = 0;
		for (JSONObject r : joins(b, togetherGuid)) n += r.getIntValue("t_Counts");
		return n;
	}

	// 1 合买中，2 合买成功（份数凑满），3 合买失败（到期未满）
	static String state(Backend b, JSONObject t) {
		if (joincount(b, t.getString("Guid")) >= t.getIntValue("t_TogetherCounts")) return "2";
		return Store.now().compareTo(t.getString("t_EndDate")) >= 0 ? "3" : "1";
	}

	// 到期未凑满的合买：已付款的参与订单退款
	static void expire(Backend b) throws Backend.Fail {
		for (JSONObject r : b.store.table("TogetherBuyUser")) {
			JSONObject t = b.store.find("TogetherBuy", r.getString("t_TogetherBuyGuid"));
			JSONObject o = b.store.find("UserOrder", r.getString("t_OrderGuid"));
			if (t != null && o != null && "3".equals(state(b, t)) && UserOrderService.SOLD.contains(o.getString("t_State")))
				UserOrderService.refund(b, o, "合买失败");
		}
	}

	// 参与合买：下单（ordertype 2）时由订单服务调用；已结束或剩余份数不足的拒绝
	public static void join(Backend b, String togetherGuid, String userGuid, int counts, String orderGuid) throws Backend.Fail {
		JSONObject t = b.store.find("TogetherBuy", togetherGuid);
		if (t == null) throw new Backend.Fail("合买不存在或已删除");
		if (!"1".equals(state(b, t))) throw new Backend.Fail("合买已结束");
		if (counts <= 0 || counts > t.getIntValue("t_TogetherCounts") - joincount(b, togetherGuid)) throw new Backend.Fail("剩余份数不足");
		JSONObject r = new JSONObject();
		r.put("t_TogetherBuyGuid", togetherGuid);
		r.put("t_UserGuid", userGuid);
		r.put("t_Counts", String.valueOf(counts));
		r.put("t_OrderGuid", orderGuid);
		b.store.add("TogetherBuyUser", r);
	}

	// 发起人的订单（t_IsLeader 1，不在任何状态的订单列表中）：发起人的合买订单详情（OrderDetailsHeActivity2，由“我发起的”一行的
	// t_OrderGuid 打开）读它的发起时间 t_AddDate、商品 OrderGoods 和下单人
	private String starterOrder(JSONObject t) {
		JSONObject g = new JSONObject();
		g.put("name", t.getString("t_Title"));
		g.put("pic", t.getString("t_ConverPic"));
		g.put("price", t.getString("t_Price"));
		g.put("counts", t.getString("t_TogetherCounts"));
		g.put("standard", "");
		JSONObject o = new JSONObject();
		o.put("t_UserGuid", t.getString("t_UserGuid"));
		o.put("t_OrderType", "2");
		o.put("t_IsLeader", "1");
		o.put("t_State", "");
		o.put("t_DelState", "0");
		o.put("t_BuyNO", "");
		o.put("OrderGoods", Backend.arr(List.of(g)));
		o.put("orderstate", new JSONArray());
		return b.store.add("UserOrder", o).getString("Guid");
	}

	// 详情/列表中的合买：已参与份数，倒计时的当前时间 baiscdate 与截止时间 startdate
	private JSONObject view(JSONObject t, Form f) {
		JSONObject v = AppDiscoverService.view(b, t, f);
		v.put("joincount", String.valueOf(joincount(b, t.getString("Guid"))));
		v.put("baiscdate", Store.now());
		v.put("startdate", t.getString("t_EndDate"));
		return v;
	}

	@Override
	public Object call(String method, Form f) throws Backend.Fail {
		expire(b);
		String user = f.s("userGuid");
		switch (method) {
		case "AddTogetherBuy": {
			JSONObject r = AppDiscoverService.newItem(b, f);
			int days = f.i("togetherDays", 0), counts = f.i("togetherCounts", 0);
			r.put("t_TogetherCounts", String.valueOf(counts));
			r.put("t_TogetherDays", String.valueOf(days));
			r.put("t_EndDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + days * 86400000L)));
			r.put("t_SendMethod", f.s("sendMehod"));
			r.put("t_Freight", Store.money(f.d("freight", 0)));
			r.put("t_LinkPhone", f.s("linkPhone"));
			r.put("t_OrderGuid", starterOrder(r));
			b.store.add("TogetherBuy", r);
			return "发布成功";
		}
		case "GetTogetherBuyView": {
			JSONObject t = b.store.find("TogetherBuy", f.s("guid"));
			if (t == null) throw new Backend.Fail("合买不存在或已删除");
			JSONArray a = new JSONArray();
			a.add(view(t, f));
			return a;
		}
		case "GetMyTogetherBuy": {
			List<JSONObject> list = AppDiscoverService.newestFirst(b.store.where("TogetherBuy", r -> user.equals(r.getString("t_UserGuid"))));
			JSONArray out = new JSONArray();
			for (JSONObject t : Store.page(list, f.i("Page", 1), f.i("pageSize", 10))) out.add(view(t, f));
			return out;
		}
		case "GetTogetherBuyByUser": {
			// type：0 我参与的（每次参与一行），1 我发起的（每个合买一行）；state：""全部，1 合买中，2 成功，3 失败
			boolean leader = "1".equals(f.s("type"));
			String state = f.s("state");
			List<JSONObject> rows = leader ? b.store.where("TogetherBuy", r -> user.equals(r.getString("t_UserGuid")))
					: b.store.where("TogetherBuyUser", r -> user.equals(r.getString("t_UserGuid")) && b.store.find("TogetherBuy", r.getString("t_TogetherBuyGuid")) != null);
			rows.removeIf(r -> !state.isEmpty() && !state.equals(state(b, leader ? r : b.store.find("TogetherBuy", r.getString("t_TogetherBuyGuid")))));
			JSONArray out = new JSONArray();
			for (JSONObject r : Store.page(AppDiscoverService.newestFirst(rows), f.i("Page", 1), f.i("pageSize", 10))) {
				JSONObject t = leader ? r : b.store.find("TogetherBuy", r.getString("t_TogetherBuyGuid"));
				JSONObject v = new JSONObject();
				v.put("Guid", r.getString("Guid"));
				v.put("t_AddDate", r.getString("t_AddDate"));
				v.put("t_UserGuid", user);
				v.put("t_TogetherBuyGuid", t.getString("Guid"));
				v.put("t_ConverPic", t.getString("t_ConverPic"));
				v.put("t_Title", t.getString("t_Title"));
				v.put("t_Price", t.getString("t_Price"));
				v.put("t_TogetherCounts", t.getString("t_TogetherCounts"));
				v.put("joincount", String.valueOf(joincount(b, t.getString("Guid"))));
				v.put("t_State", state(b, t));
				v.put("t_IsLeader", leader ? "1" : "0");
				v.put("t_Counts", leader ? v.getString("joincount") : r.getString("t_Counts"));
				v.put("t_OrderGuid", r.getString("t_OrderGuid"));
				v.put("t_OrderState", leader ? "" : AppDiscoverService.orderState(b, r.getString("t_OrderGuid")));
				out.add(v);
			}
			return out;
		}
		case "GetTogetherBuyUserList": {
			// 参与者及其订单（收货人、配送、金额、状态）
			List<JSONObject> list = joins(b, f.s("togetherGuid"));
			JSONArray out = new JSONArray();
			for (JSONObject r : Store.page(list, f.i("Page", 1), f.i("pageSize", 10))) {
				JSONObject o = b.store.find("UserOrder", r.getString("t_OrderGuid"));
				JSONObject u = UserService.user(b, r.getString("t_UserGuid"));
				JSONObject v = new JSONObject();
				v.put("Guid", r.getString("t_OrderGuid"));
				for (String k : ORDER_FIELDS) v.put(k, o == null || o.get(k) == null ? "" : o.getString(k));
				v.put("t_NickName", u == null ? "" : u.getString("t_NickName"));
				v.put("t_UserMobile", u == null ? "" : u.getString("t_UserMobile"));
				v.put("counts", r.getString("t_Counts"));
				v.put("t_State", AppDiscoverService.orderState(b, r.getString("t_OrderGuid")));
				out.add(v);
			}
			return out;
		}
		case "DelTogetherBuy":
			return AppDiscoverService.delete(b, "TogetherBuy", f);
		default:
			throw Backend.unknown(method);
		}
	}
}
