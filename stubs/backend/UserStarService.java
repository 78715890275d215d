// Stand-in for the app's backend web services: UserStar_WebService.asmx (evaluate a received order with stars, text
// and pictures; evaluations of a goods and of a shop; the shop's reply). Table "UserStar": t_UserGuid,
// t_AssociateGuid (the goods), t_OrderGuid, t_ShopGuid, t_Star, t_Contents, t_Date, t_ShopReply, pics [t_PicUrl].
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;

public class UserStarService implements Service {
	private final Backend b;

	public UserStarService(Backend b) {
		this.b = b;
	}

	// 评价带评价人；店铺的评价列表还带商品和订单号
	private JSONArray views(List<JSONObject> list, Form f) throws Backend.Fail {
		Collections.reverse(list);
		JSONArray out = new JSONArray();
		for (JSONObject r : Store.page(list, f.i("page", 1), f.i("pagesize", 10))) {
			JSONObject v = Store.copy(r);
			JSONObject u = UserService.user(b, r.getString("t_UserGuid"));
			for (String k : new String[]{"t_NickName", "t_UserPic", "t_UserMobile"}) v.put(k, u == null ? "" : u.getString(k));
			JSONObject o = UserOrderService.order(b, r.getString("t_OrderGuid"));
			JSONObject g = o.getJSONArray("OrderGoods").getJSONObject(0);
			v.put("goodname", g.getString("name"));
			v.put("goodpic", g.getString("pic"));
			v.put("goodprice", g.getString("price"));
			v.put("orderno", o.getString("t_OrderNo"));
			out.add(v);
		}
		return out;
	}

	@Override
	public Object call(String method, Form f) throws Backend.Fail {
		switch (method) {
		case "AddUserStar": {
			// 已收货（待评价）的订单由下单人评价，订单随即完成
			String user = f.s("userGuid");
			JSONObject o = UserOrderService.order(b, f.s("orderGuid"));
			if (!user.equals(o.getString("t_UserGuid")) || !"3".equals(o.getString("t_State"))) throw new Backend.Fail("该订单不能评价");
			JSONObject r = new JSONObject();
			r.put("t_UserGuid", user);
			r.put("t_AssociateGuid", o.getString("t_AssociateGuid"));
			r.put("t_OrderGuid", o.getString("Guid"));
			r.put("t_ShopGuid", o.getString("shopguid"));
			r.put("t_Star", f.s("stars"));
			r.put("t_Contents", f.s("content"));
			r.put("t_Date", Store.now());
			r.put("t_ShopReply", "");
			JSONArray pics = new JSONArray();
			for (String p : f.s("pics").split(",")) {
				if (p.trim().isEmpty()) continue;
				JSONObject pic = new JSONObject();
				pic.put("t_PicUrl", b.saveImage(p.trim()));
				pic.put("t_Remark", "");
				pics.add(pic);
			}
			r.put("pics", pics);
			b.store.add("UserStar", r);
			UserOrderService.change(b, o, "4", null, null, "买家已评价");
			return "评价成功";
		}
		case "GetUserStar": {
			String goods = f.s("associateGuid");
			return views(b.store.where("UserStar", r -> goods.equals(r.getString("t_AssociateGuid"))), f);
		}
		case "GetShopStar": {
			String shop = f.s("shopGuid");
			return views(b.store.where("UserStar", r -> shop.equals(r.getString("t_ShopGuid"))), f);
		}
		case "AddUserStarReply": {
			JSONObject r = b.store.find("UserStar", f.s("userstarGuid"));
			if (r == null) throw new Backend.Fail("评价不存在");
			r.put("t_ShopReply", f.s("contents"));
			return "回复成功";
		}
		default:
			throw Backend.unknown(method);
		}
	}
}
