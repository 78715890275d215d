// Stand-in for the app's backend web services: HistoryPush_WebService.asmx (message history per list type: 0 the
// buyer's order messages, 1 shop order messages, 4 seller's second-hand (talktype "3") and together-buy (talktype
// "1") order messages, 2 comments, 3 likes; unread counts). Table "HistoryPush", fields of bean.MessageShopList plus
// t_PushType (the list type); t_IfRead 1 未读 2 已读. Listing a type marks its messages read.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;

public class HistoryPushService implements Service {
	private final Backend b;

	public HistoryPushService(Backend b) {
		this.b = b;
	}

	// 记一条消息：fields 为 bean.MessageShopList 的字段（评论/点赞用 name、pic、nickname、userpic 等）
	public static JSONObject push(Backend b, String user, String type, JSONObject fields) {
		JSONObject r = Store.copy(fields);
		String now = Store.now();
		r.put("t_UserGuid", user);
		r.put("t_PushType", type);
		r.put("t_IfRead", "1");
		r.put("t_Date", now.replace('-', '/'));
		r.put("date", now);
		return b.store.add("HistoryPush", r);
	}

	// 订单状态变更的消息：给买家（类型 0）或卖家（店铺商品 1，二手、合买 4；积分兑换没有卖家）
	static void order(Backend b, JSONObject o, boolean buyer, String text) {
		String user = o.getString(buyer ? "t_UserGuid" : "t_SellerGuid"), type = o.getString("t_OrderType");
		if (user.isEmpty()) return;
		JSONObject g = o.getJSONArray("OrderGoods").getJSONObject(0);
		JSONObject r = new JSONObject();
		r.put("t_Title", g.getString("name"));
		r.put("t_Alert", text);
		r.put("pic", g.getString("pic"));
		r.put("t_OrderGuid", o.getString("Guid"));
		r.put("t_AssociateGuid", o.getString("t_AssociateGuid"));
		r.put("t_Type", type.equals("1") ? "2" : "1");
		r.put("talktype", type.equals("3") ? "3" : type.equals("2") ? "1" : "");
		JSONObject t = type.equals("2") ? b.store.find("TogetherBuy", o.getString("t_AssociateGuid")) : null;
		r.put("t_TogetherBuyState", t == null ? "" : TogetherBuyService.state(b, t));
		push(b, user, buyer ? "0" : "01".contains(type) ? "1" : "4", r);
	}

	private List<JSONObject> of(Form f) {
		String user = f.s("userGuid"), type = f.s("type");
		return b.store.where("HistoryPush", r -> user.equals(r.getString("t_UserGuid")) && type.equals(r.getString("t_PushType")));
	}

	@Override
	public Object call(String method, Form f) throws Backend.Fail {
		switch (method) {
		case "GetHistoryPush": {
			List<JSONObject> list = of(f);
			Collections.reverse(list);
			list.sort((x, y) -> y.getString("date").compareTo(x.getString("date")));
			JSONArray out = new JSONArray();
			for (JSONObject r : list) {
				out.add(Store.copy(r));
				r.put("t_IfRead", "2");
			}
			return out;
		}
		case "GeHistoryPushCount": {
			JSONObject c = new JSONObject();
			c.put("counts", String.valueOf(of(f).stream().filter(r -> "1".equals(r.getString("t_IfRead"))).count()));
			return Backend.arr(List.of(c));
		}
		default:
			throw Backend.unknown(method);
		}
	}
}
