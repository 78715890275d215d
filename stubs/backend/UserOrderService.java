// Stand-in for the app's backend web services: UserOrder_WebService.asmx (submit an order, open or join a group buy,
// check before paying, buyer's and shop's lists, detail, cancel/send/receive, delete, shop statistics). Table
// "UserOrder", fields of bean.OrderDetails plus t_AssociateGuid, t_Counts, t_SellerGuid, t_BuyNO, t_IsLeader,
// t_GroupCounts. t_OrderType: 0 单买 1 拼团 2 合买 3 二手 4 积分兑换. t_State as the app's lists and details read it:
// 0 待付款 1 待发货 2 已发货 3 待评价 4 已完成 5 已取消 9 进行中 (a paid group order whose group is not complete yet;
// OrderDetailsActivity shows it so). orderstate is the timeline [t_State as bean.Orderstate numbers it, t_AddDate].
// Payment by balance (ReduceAccount type "5") marks the order paid and credits the seller (bill type 3); group
// orders are credited when the group completes. A group buy or together-buy that fails is refunded (refund): the
// order cancelled, the money back in the buyer's balance, and a refund record that GetRefundOrderList lists.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

public class UserOrderService implements Service {
	static final List<String> SOLD = Arrays.asList("1", "2", "3", "4");
	private final Backend b;

	public UserOrderService(Backend b) {
		this.b = b;
		b.onPaid("5", this::paid);
	}

	// 已付款（待发货及以后）订单的件数
	public static int sold(Backend b, Predicate<JSONObject> p) {
		int n = 0;
		for (JSONObject o : b.store.where("UserOrder", o -> SOLD.contains(o.getString("t_State")) && p.test(o))) n += o.getIntValue("t_Counts");
		return n;
	}

	public static JSONObject order(Backend b, String guid) throws Backend.Fail {
		JSONObject o = b.store.find("UserOrder", guid);
		if (o == null) throw new Backend.Fail("订单不存在");
		return o;
	}

	// 状态变更：记下进度（step 为 bean.Orderstate 的编号，null 不记），给买家/卖家发订单消息（null 不发）
	static void change(Backend b, JSONObject o, String state, String step, String toBuyer, String toSeller) {
		o.put("t_State", state);
		if (step != null) o.getJSONArray("orderstate").add(step(step));
		if (toBuyer != null) HistoryPushService.order(b, o, true, toBuyer);
		if (toSeller != null) HistoryPushService.order(b, o, false, toSeller);
	}

	private static JSONObject step(String code) {
		JSONObject s = new JSONObject();
		s.put("t_State", code);
		s.put("t_AddDate", Store.now());
		return s;
	}

	// 卖家收入
	static void income(Backend b, JSONObject o) throws Backend.Fail {
		if (!o.getString("t_SellerGuid").isEmpty())
			UserAccountService.move(b, o.getString("t_SellerGuid"), o.getDoubleValue("t_PayMoney"), 0, 3, o.getString("t_OrderNo"), "订单收入");
	}

	// 退款：订单取消，付的钱退回买家余额，记一条退款记录（表 "Refund"，bean.RefundOrderList 的字段；t_Type 1 拼团 2 合买，
	// t_State 2 退款成功）
	static void refund(Backend b, JSONObject o, String reason) throws Backend.Fail {
		change(b, o, "5", "8", reason + "，已退款到余额", null);
		UserAccountService.move(b, o.getString("t_UserGuid"), o.getDoubleValue("t_PayMoney"), 0, 3, o.getString("t_OrderNo"), reason + "退款");
		JSONObject g = o.getJSONArray("OrderGoods").getJSONObject(0), r = new JSONObject();
		r.put("t_UserGuid", o.getString("t_UserGuid"));
		r.put("t_OrderNo", o.getString("t_OrderNo"));
		r.put("t_Name", g.getString("name"));
		r.put("t_GoodsStandard", g.getString("standard"));
		r.put("t_Pic", g.getString("pic").isEmpty() ? "" : b.baseUrl() + "/Attach/Images/" + g.getString("pic"));
		r.put("t_GoodsGuid", o.getString("t_AssociateGuid"));
		r.put("t_Price", g.getString("price"));
		r.put("t_Count", o.getString("t_Counts"));
		r.put("t_Type", o.getString("t_OrderType"));
		r.put("t_LinkPhone", o.getString("t_LinkPhone"));
		r.put("t_ShopPhone", o.getString("linkPhone"));
		r.put("t_PayMoney", o.getString("t_PayMoney"));
		r.put("t_State", "2");
		b.store.add("Refund", r);
	}

	// 合买剩余份数
	private int togetherLeft(String guid) throws Backend.Fail {
		JSONObject t = b.store.find("TogetherBuy", guid);
		if (t == null) throw new Backend.Fail("合买不存在");
		return t.getIntValue("t_TogetherCounts") - sold(b, o -> "2".equals(o.getString("t_OrderType")) && guid.equals(o.getString("t_AssociateGuid")));
	}

	// 新订单（尚未存入）：商品、价格、运费、卖家、收货地址取自记录
	private JSONObject newOrder(Form f, String type, String associate, int count, String standard) throws Backend.Fail {
		String user = f.s("userGuid");
		UserService.need(b, user);
		JSONObject a = UserAddressService.address(b, f.s("addressGuid"));
		if (a == null || !user.equals(a.getString("t_UserGuid"))) throw new Backend.Fail("请选择收货地址");
		if (count <= 0) throw new Backend.Fail("购买数量有误");
		JSONObject o = new JSONObject(), item, seller;
		String name, pic, shopName, shopPic, shopGuid = "", phone;
		if (type.equals("0") || type.equals("1")) {
			item = GoodsService.goods(b, associate);
			if (item == null || !"1".equals(item.getString("t_OnOff"))) throw new Backend.Fail("商品已下架");
			JSONObject s = ShopService.shop(b, item.getString("t_ShopGuid"));
			seller = UserService.user(b, s.getString("t_UserGuid"));
			name = item.getString("t_Name");
			pic = item.getString("t_GoodPic");
			shopName = s.getString("t_Name");
			shopPic = s.getString("t_LogoPic");
			shopGuid = s.getString("Guid");
			phone = s.getString("t_Mobile");
			o.put("t_GroupCounts", item.getString("t_GroupCounts"));
		} else {
			item = b.store.find(type.equals("2") ? "TogetherBuy" : type.equals("3") ? "SecondGood" : "IntegralGoods", associate);
			if (item == null) throw new Backend.Fail("商品不存在");
			seller = type.equals("4") ? null : UserService.user(b, item.getString("t_UserGuid"));
			name = item.getString(type.equals("4") ? "t_Name" : "t_Title");
			pic = item.getString("t_ConverPic");
			shopName = seller == null ? "积分商城" : seller.getString("t_NickName");
			shopPic = seller == null ? "" : seller.getString("t_UserPic");
			phone = seller == null ? "" : seller.getString("t_UserMobile");
		}
		double price = item.getDoubleValue(type.equals("1") ? "t_GroupPrice" : "t_Price");
		double freight = f.s("sendmethod").equals("快递") ? item.getDoubleValue("t_Freight") : 0;
		JSONObject g = new JSONObject();
		g.put("name", name);
		g.put("pic", pic);
		g.put("price", Store.money(price));
		g.put("counts", String.valueOf(count));
		g.put("standard", GoodsService.standard(b, standard));
		g.put("t_AssociateGuid", associate);
		o.put("OrderGoods", Backend.arr(List.of(g)));
		o.put("t_UserGuid", user);
		o.put("t_OrderType", type);
		o.put("t_State", "0");
		o.put("t_DelState", "0");
		o.put("t_OrderNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", b.store.table("UserOrder").size() % 10000));
		o.put("t_AddressGuid", a.getString("Guid"));
		o.put("t_LinkMan", a.getString("t_LinkMan"));
		o.put("t_LinkPhone", a.getString("t_LinkPhone"));
		o.put("t_Street", a.getString("t_Street"));
		String[] n = CityService.names(b, a.getString("t_ProvinceId"), a.getString("t_CityId"), a.getString("t_DistrictId"));
		o.put("ProvinceName", n[0]);
		o.put("CityName", n[1]);
		o.put("DistrictName", n[2]);
		o.put("t_OrderMoney", Store.money(price * count));
		o.put("t_Freight", Store.money(freight));
		o.put("t_PayMoney", Store.money(price * count + freight));
		o.put("t_SendMethod", f.s("sendmethod"));
		o.put("t_Remark", f.s("remark"));
		o.put("t_Integral", "0");
		o.put("t_IntegralToMoney", "0");
		o.put("t_Courier", "");
		o.put("t_CourierNO", "");
		o.put("shopname", shopName);
		o.put("shoppic", shopPic);
		o.put("shopguid", shopGuid);
		o.put("linkPhone", phone);
		o.put("t_AssociateGuid", associate);
		o.put("t_Counts", String.valueOf(count));
		o.put("t_SellerGuid", seller == null ? "" : seller.getString("Guid"));
		o.put("t_BuyNO", "");
		o.put("t_IsLeader", "0");
		o.put("orderstate", Backend.arr(List.of(step("1"))));
		o.put("Guid", Store.guid());
		o.put("t_AddDate", Store.now());
		return o;
	}

	// 下单应答：[orderGuid, orderNO, sumOrderMoney]
	private JSONArray placed(JSONObject o) {
		b.store.add("UserOrder", o);
		JSONObject r = new JSONObject();
		r.put("orderGuid", o.getString("Guid"));
		r.put("orderNO", o.getString("t_OrderNo"));
		r.put("sumOrderMoney", o.getString("t_PayMoney"));
		return Backend.arr(List.of(r));
	}

	// 余额支付订单（账单号为订单号）
	private void paid(String user, String orderNo, double money) throws Backend.Fail {
		UserGroupBuyService.expire(b);
		JSONObject o = b.store.first("UserOrder", r -> orderNo.equals(r.getString("t_OrderNo")));
		if (o == null) throw new Backend.Fail("订单不存在");
		if (!"0".equals(o.getString("t_State"))) throw new Backend.Fail("订单已支付或已取消");
		if (money + 0.000001 < o.getDoubleValue("t_PayMoney")) throw new Backend.Fail("支付金额有误");
		if (!o.getString("t_BuyNO").isEmpty()) {
			UserGroupBuyService.join(b, o);
			return;
		}
		if ("2".equals(o.getString("t_OrderType")) && o.getIntValue("t_Counts") > togetherLeft(o.getString("t_AssociateGuid")))
			throw new Backend.Fail("合买剩余份数不足");
		change(b, o, "1", "3", "订单支付成功，等待卖家发货", "您有新的订单，请及时发货");
		income(b, o);
	}

	private List<JSONObject> list(Predicate<JSONObject> p, Form f) {
		List<String> states = Arrays.asList(f.s("state").split(","));
		List<JSONObject> list = b.store.where("UserOrder", o -> p.test(o) && states.contains(o.getString("t_State")));
		list.sort((x, y) -> y.getString("t_AddDate").compareTo(x.getString("t_AddDate")));
		return Store.page(list, f.i("Page", 1), f.i("pageSize", 10));
	}

	// 详情：带下单人；拼团订单带开团时间和当前时间（倒计时）
	private JSONObject view(JSONObject o) {
		JSONObject v = Store.copy(o);
		JSONObject u = UserService.user(b, o.getString("t_UserGuid"));
		v.put("t_NickName", u == null ? "" : u.getString("t_NickName"));
		v.put("t_UserMobile", u == null ? "" : u.getString("t_UserMobile"));
		JSONObject leader = UserGroupBuyService.leader(b, o.getString("t_BuyNO"));
		v.put("orderdate", leader == null ? o.getString("t_AddDate") : leader.getString("t_AddDate"));
		v.put("baiscdate", Store.now());
		return v;
	}

	private JSONArray views(List<JSONObject> list) {
		JSONArray out = new JSONArray();
		for (JSONObject o : list) out.add(view(o));
		return out;
	}

	private JSONObject inState(String guid, String state) throws Backend.Fail {
		JSONObject o = order(b, guid);
		if (!state.equals(o.getString("t_State"))) throw new Backend.Fail("订单状态已变更");
		return o;
	}

	@Override
	public Object call(String method, Form f) throws Backend.Fail {
		UserGroupBuyService.expire(b);
		TogetherBuyService.expire(b);
		String user = f.s("userGuid");
		switch (method) {
		case "AddOrder": {
			String type = f.s("ordertype"), associate = f.s("associateguid");
			if (!Arrays.asList("0", "2", "3", "4").contains(type)) throw new Backend.Fail("订单类型有误");
			int count = f.i("goodcount", 1);
			JSONObject o = newOrder(f, type, associate, count, f.s("goodstandard"));
			if (type.equals("2")) TogetherBuyService.join(b, associate, user, count, o.getString("Guid"));
			if (type.equals("3")) SecondGoodService.sell(b, associate, user, o.getString("Guid"));
			if (type.equals("4")) {
				o.put("t_Integral", UserIntegralService.exchange(b, user, associate, count, o.getString("t_OrderNo"))
						.getJSONArray("OrderGoods").getJSONObject(0).getString("t_Integral"));
			}
			return placed(o);
		}
		case "OpenGroupBuy": {
			JSONObject o = newOrder(f, "1", f.s("associateguid"), f.i("goodcount", 1), f.s("goodstandard"));
			if (o.getIntValue("t_Counts") > o.getIntValue("t_GroupCounts")) throw new Backend.Fail("超过成团份数");
			o.put("t_BuyNO", "P" + o.getString("t_OrderNo"));
			o.put("t_IsLeader", "1");
			return placed(o);
		}
		case "JoinGroupBuy": {
			JSONObject leader = UserGroupBuyService.leader(b, f.s("buyNO"));
			if (leader == null) throw new Backend.Fail("拼单不存在");
			UserGroupBuyService.checkJoin(b, f.s("buyNO"), user, f.i("goodcount", 1));
			JSONObject o = newOrder(f, "1", leader.getString("t_GoodGuid"), f.i("goodcount", 1), "");
			o.put("t_GroupCounts", leader.getString("t_GroupCounts"));
			o.put("t_BuyNO", f.s("buyNO"));
			return placed(o);
		}
		case "ValidatePayUserOrder": {
			JSONObject o = inState(f.s("orderGuid"), "0");
			if (!o.getString("t_BuyNO").isEmpty() && !"1".equals(o.getString("t_IsLeader")))
				UserGroupBuyService.checkJoin(b, o.getString("t_BuyNO"), o.getString("t_UserGuid"), o.getIntValue("t_Counts"));
			if ("2".equals(o.getString("t_OrderType")) && o.getIntValue("t_Counts") > togetherLeft(o.getString("t_AssociateGuid")))
				throw new Backend.Fail("合买剩余份数不足");
			return "验证成功";
		}
		case "GetOrderList":
			return views(list(o -> user.equals(o.getString("t_UserGuid")) && "0".equals(o.getString("t_DelState")), f));
		case "GetRefundOrderList": {
			List<JSONObject> list = AppDiscoverService.newestFirst(b.store.where("Refund", r -> user.equals(r.getString("t_UserGuid"))));
			return Backend.arr(Store.page(list, f.i("Page", 1), f.i("pageSize", 10)));
		}
		case "GetShopOrderList": {
			String shop = f.s("shopGuid");
			return views(list(o -> shop.equals(o.getString("shopguid")), f));
		}
		case "GetOrderView":
			return Backend.arr(List.of(view(order(b, f.s("guid")))));
		case "EditState": {
			String guid = f.s("orderGuid");
			switch (f.s("state")) {
			case "5": {
				// 取消未付款订单：退回兑换的积分，二手商品重新上架，合买份数放回
				JSONObject o = inState(guid, "0");
				if ("4".equals(o.getString("t_OrderType"))) {
					UserIntegralService.move(b, o.getString("t_UserGuid"), o.getIntValue("t_Integral"), 0, o.getString("t_OrderNo"), "取消兑换退回");
					b.store.table("IntegralExchange").removeIf(r -> o.getString("t_OrderNo").equals(r.getString("t_OrderNo")));
				}
				JSONObject g = b.store.first("SecondGood", r -> guid.equals(r.getString("t_OrderGuid")));
				if (g != null) {
					g.put("t_Validate", "0");
					g.put("t_BuyerGuid", "");
					g.put("t_OrderGuid", "");
				}
				b.store.table("TogetherBuyUser").removeIf(r -> guid.equals(r.getString("t_OrderGuid")));
				change(b, o, "5", "4", null, null);
				return "取消成功";
			}
			case "2":
				change(b, inState(guid, "1"), "2", "5", "卖家已发货，请等待收货", null);
				return "发货成功";
			case "3":
				change(b, inState(guid, "2"), "3", "7", null, "买家已确认收货");
				return "确认收货成功";
			default:
				throw new Backend.Fail("订单状态有误");
			}
		}
		case "EditSendState": {
			JSONObject o = inState(f.s("orderGuid"), "1");
			o.put("t_Courier", f.s("Courier"));
			o.put("t_CourierNO", f.s("CourierNO"));
			change(b, o, "2", "5", "卖家已发货：" + f.s("Courier") + " " + f.s("CourierNO"), null);
			return "发货成功";
		}
		case "DelUserOrder":
			order(b, f.s("orderGuid")).put("t_DelState", "1");
			return "删除成功";
		case "GetShopStatistic": {
			String shop = f.s("shopGuid"), today = Store.now().substring(0, 10);
			List<JSONObject> paid = b.store.where("UserOrder", o -> shop.equals(o.getString("shopguid")) && SOLD.contains(o.getString("t_State")));
			double money = 0;
			int todayCount = 0;
			for (JSONObject o : paid) {
				money += o.getDoubleValue("t_PayMoney");
				if (o.getString("t_AddDate").startsWith(today)) todayCount++;
			}
			JSONObject s = new JSONObject();
			s.put("ordercount", String.valueOf(todayCount));
			s.put("sumordercount", String.valueOf(paid.size()));
			s.put("sumsalemoney", Store.money(money));
			s.put("userstarcount", String.valueOf(b.store.where("UserStar", r -> shop.equals(r.getString("t_ShopGuid"))).size()));
			s.put("groupbuycount", String.valueOf(UserGroupBuyService.groups(b, shop, "1").size()));
			return Backend.arr(List.of(s));
		}
		default:
			throw Backend.unknown(method);
		}
	}
}
