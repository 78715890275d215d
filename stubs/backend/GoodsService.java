// Stand-in for the app's backend web services: Goods_WebService.asmx (a shop's group-buy goods: add and edit with
// standards, on and off shelf, delete, pin to top; lists by shop, category, keyword and area; detail; recommended
// goods; search counts). Table "Goods", fields of bean.TuanGoodsDetails plus t_ShopStyleId, the shop's own category,
// which a styleId filter also matches (t_Describe kept as Base64 of the text,
// pics/detailpic [t_PicUrl, t_Remark], t_OnOff "1" on shelf, t_ShopRecommend "1" pinned); standards in table
// "GoodStandard" (t_GoodGuid, t_Standard).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GoodsService implements Service {
	private final Backend b;

	public GoodsService(Backend b) {
		this.b = b;
	}

	public static JSONObject goods(Backend b, String guid) {
		return b.store.find("Goods", guid);
	}

	// 规格名称（找不到为 ""）
	public static String standard(Backend b, String guid) {
		JSONObject s = b.store.find("GoodStandard", guid);
		return s == null ? "" : s.getString("t_Standard");
	}

	// 商品带店铺信息、规格、销量、收藏
	static JSONObject view(Backend b, JSONObject g, String user) {
		JSONObject v = Store.copy(g);
		JSONObject s = ShopService.view(b, ShopService.shop(b, g.getString("t_ShopGuid")), "");
		for (String k : new String[]{"t_LinkMan", "t_LinkPhone", "t_LogoPic", "t_Street", "t_Mobile", "ProvinceName", "CityName", "DistrictName"})
			v.put(k, s.getString(k));
		v.put("shopName", s.getString("t_Name"));
		v.put("shopgoodcount", s.getString("goodcount"));
		v.put("shopsalecount", s.getString("salecount"));
		String guid = g.getString("Guid");
		v.put("t_StyleName", StyleService.name(b, g.getString("t_StyleId")));
		v.put("goodstandard", Backend.arr(b.store.where("GoodStandard", r -> guid.equals(r.getString("t_GoodGuid")))));
		v.put("salecount", String.valueOf(UserOrderService.sold(b, o -> guid.equals(o.getString("t_AssociateGuid")) && "01".contains(o.getString("t_OrderType")))));
		v.put("iscollection", ShopService.collected(b, user, guid));
		return v;
	}

	// 在售商品：店铺开通、上架，按店铺、分类、关键字、区域筛选；置顶的在前，新的在前
	private List<JSONObject> onSale(String shop, String style, String key, String provinceId, String cityId) {
		List<JSONObject> list = b.store.where("Goods", g -> "1".equals(g.getString("t_OnOff"))
				&& (shop.isEmpty() || shop.equals(g.getString("t_ShopGuid")))
				&& (StyleService.in(b, g.getString("t_StyleId"), style) || style.equals(g.getString("t_ShopStyleId")))
				&& g.getString("t_Name").contains(key)
				&& ShopService.open(ShopService.shop(b, g.getString("t_ShopGuid")))
				&& ShopService.inArea(ShopService.shop(b, g.getString("t_ShopGuid")), provinceId, cityId));
		Collections.reverse(list); // 同一秒添加的，后加的在前
		list.sort(Comparator.comparing((JSONObject g) -> g.getString("t_AddDate")).reversed());
		return list;
	}

	private static List<JSONObject> pinnedFirst(List<JSONObject> list) {
		list.sort(Comparator.comparing((JSONObject g) -> g.getString("t_ShopRecommend")).reversed());
		return list;
	}

	private JSONArray views(List<JSONObject> list, String user) {
		JSONArray out = new JSONArray();
		for (JSONObject g : list) out.add(view(b, g, user));
		return out;
	}

	// 逗号分隔的 Base64 图片存成 [t_PicUrl, t_Remark]
	private JSONArray pics(String base64s) {
		JSONArray a = new JSONArray();
		for (String p : base64s.split(",")) {
			if (p.trim().isEmpty()) continue;
			JSONObject o = new JSONObject();
			o.put("t_PicUrl", b.saveImage(p.trim()));
			o.put("t_Remark", "");
			a.add(o);
		}
		return a;
	}

	private JSONObject mine(String guid, String shop) throws Backend.Fail {
		JSONObject g = goods(b, guid);
		if (g == null || !g.getString("t_ShopGuid").equals(shop)) throw new Backend.Fail("商品不存在");
		return g;
	}

	@Override
	public Object call(String method, Form f) throws Backend.Fail {
		String user = f.s("userGuid");
		switch (method) {
		case "AddOrModifyGoods": {
			JSONObject s = ShopService.shop(b, f.s("shopGuid"));
			if (!ShopService.open(s)) throw new Backend.Fail("店铺未开通");
			JSONObject g;
			if (f.s("method").equals("modify")) {
				g = mine(f.s("guid"), s.getString("Guid"));
			} else {
				g = b.store.add("Goods", new JSONObject());
				g.put("t_ShopGuid", s.getString("Guid"));
				g.put("t_UserGuid", s.getString("t_UserGuid"));
				g.put("t_OnOff", "1");
				g.put("t_ShopRecommend", "0");
			}
			g.put("t_Name", f.s("name"));
			g.put("t_GoodPic", f.s("goodPic").isEmpty() ? "" : b.saveImage(f.s("goodPic")));
			g.put("pics", pics(f.s("pics")));
			g.put("detailpic", pics(f.s("detailpics")));
			g.put("t_StyleId", f.s("style"));
			g.put("t_ShopStyleId", f.s("shopStyle"));
			g.put("t_Describe", ShopService.base64(f.s("describe")));
			g.put("t_GroupCounts", String.valueOf(f.i("groupCounts", 1)));
			g.put("t_Price", Store.money(f.d("price", 0)));
			g.put("t_GroupPrice", Store.money(f.d("groupPrice", 0)));
			g.put("t_SendMethod", f.s("sendMehod"));
			g.put("t_Freight", Store.money(f.d("freight", 0)));
			// 规格：guid 为空的新增，否则改名
			JSONArray list = f.s("goodstandardJson").isEmpty() ? new JSONArray() : JSON.parseArray(f.s("goodstandardJson"));
			for (Object o : list) {
				JSONObject st = (JSONObject) o;
				JSONObject r = b.store.find("GoodStandard", st.getString("guid"));
				if (r == null) {
					r = new JSONObject();
					r.put("t_GoodGuid", g.getString("Guid"));
					b.store.add("GoodStandard", r);
				}
				r.put("t_Standard", st.getString("standard"));
			}
			return g.getString("Guid");
		}
		case "DelGoodStandard":
			for (String guid : f.s("guids").split(",")) b.store.remove("GoodStandard", guid.trim());
			return "删除成功";
		case "OnOffGoods":
			for (String guid : f.s("goodsGuid").split(",")) {
				JSONObject g = goods(b, guid.trim());
				if (g == null) throw new Backend.Fail("商品不存在");
				g.put("t_OnOff", "1".equals(g.getString("t_OnOff")) ? "0" : "1");
			}
			return "操作成功";
		case "DelGoods": {
			String guid = f.s("goodsGuid");
			if (!b.store.remove("Goods", guid)) throw new Backend.Fail("商品不存在");
			b.store.table("GoodStandard").removeIf(r -> guid.equals(r.getString("t_GoodGuid")));
			return "删除成功";
		}
		case "ShopRecommend": {
			JSONObject g = goods(b, f.s("goodsGuid"));
			if (g == null) throw new Backend.Fail("商品不存在");
			g.put("t_ShopRecommend", "1");
			return "置顶成功";
		}
		case "GetMyShopGoodsList": {
			String shop = f.s("shopGuid"), onOff = f.s("OnOff");
			List<JSONObject> list = b.store.where("Goods", g -> shop.equals(g.getString("t_ShopGuid")) && (onOff.isEmpty() || onOff.equals(g.getString("t_OnOff"))));
			list.sort(Comparator.comparing((JSONObject g) -> g.getString("t_AddDate")).reversed());
			return views(Store.page(pinnedFirst(list), f.i("Page", 1), f.i("pageSize", 10)), user);
		}
		case "GetGoodsList": {
			// type "3"：上新，只按时间；其余置顶的在前
			List<JSONObject> list = onSale(f.s("shopGuid"), f.s("styleId"), f.s("key"), f.s("provinceId"), f.s("cityId"));
			if (!f.s("type").equals("3")) pinnedFirst(list);
			return views(Store.page(list, f.i("Page", 1), f.i("pageSize", 10)), user);
		}
		case "GetRecommendGoods":
			return views(Store.page(pinnedFirst(onSale("", "", "", f.s("provinceId"), f.s("cityId"))), 1, f.i("top", 5)), user);
		case "GetGoodsView": {
			JSONObject g = goods(b, f.s("guid"));
			if (g == null) throw new Backend.Fail("商品不存在");
			return Backend.arr(List.of(view(b, g, user)));
		}
		case "GetSearchCounts": {
			String key = f.s("key");
			JSONObject c = new JSONObject();
			c.put("goodcount", String.valueOf(onSale("", "", key, "", "").size()));
			c.put("counts", c.getString("goodcount"));
			c.put("shopcount", String.valueOf(b.store.where("Shop", s -> ShopService.open(s) && s.getString("t_Name").contains(key)).size()));
			return Backend.arr(List.of(c));
		}
		default:
			throw Backend.unknown(method);
		}
	}
}
