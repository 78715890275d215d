// Stand-in for the app's backend web services: Shop_WebService.asmx (apply for a shop, my shop, edit it, shop lists
// and detail, the shop's own goods categories). Table "Shop", fields of bean.MyShopDetails (t_Content kept as Base64
// of the text, as the app decodes it); table "ShopCategory": t_ShopGuid, t_Name. The application is decided at once:
// a user with real-name certification passed (t_IsApprove "2") gets the shop opened (t_Audit "1", user t_IsOpenShop
// "2", user shopGuid), otherwise it is refused (t_Audit "-1", t_IsOpenShop "3").
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShopService implements Service {
	private final Backend b;

	public ShopService(Backend b) {
		this.b = b;
	}

	public static JSONObject shop(Backend b, String guid) {
		return b.store.find("Shop", guid);
	}

	static boolean open(JSONObject s) {
		return s != null && "1".equals(s.getString("t_Audit"));
	}

	// 区域筛选：id 为空或 "0" 不筛选
	static boolean inArea(JSONObject s, String provinceId, String cityId) {
		return (provinceId.isEmpty() || provinceId.equals("0") || provinceId.equals(s.getString("t_ProvinceId")))
				&& (cityId.isEmpty() || cityId.equals("0") || cityId.equals(s.getString("t_CityId")));
	}

	static String base64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	// 用户是否收藏了某店铺/商品
	static String collected(Backend b, String user, String guid) {
		return CollectionService.collected(b, user, guid) ? "1" : "0";
	}

	// 店铺带省市区名称、在售商品数、销量
	static JSONObject view(Backend b, JSONObject s, String user) {
		JSONObject v = Store.copy(s);
		String[] n = CityService.names(b, s.getString("t_ProvinceId"), s.getString("t_CityId"), s.getString("t_DistrictId"));
		v.put("ProvinceName", n[0]);
		v.put("CityName", n[1]);
		v.put("DistrictName", n[2]);
		String guid = s.getString("Guid");
		v.put("goodcount", String.valueOf(b.store.where("Goods", g -> guid.equals(g.getString("t_ShopGuid")) && "1".equals(g.getString("t_OnOff"))).size()));
		v.put("salecount", String.valueOf(UserOrderService.sold(b, o -> guid.equals(o.getString("shopguid")))));
		v.put("iscollection", collected(b, user, guid));
		return v;
	}

	private List<JSONObject> openShops(String provinceId, String cityId, String key) {
		List<JSONObject> list = b.store.where("Shop", s -> open(s) && inArea(s, provinceId, cityId) && s.getString("t_Name").contains(key));
		Collections.reverse(list); // 同一秒添加的，后加的在前
		list.sort(Comparator.comparing((JSONObject s) -> s.getString("t_AddDate")).reversed());
		return list;
	}

	private JSONObject mine(String user) {
		return b.store.first("Shop", s -> user.equals(s.getString("t_UserGuid")));
	}

	private String pic(Form f, String name, String old) {
		return f.s(name).isEmpty() ? old : b.saveImage(f.s(name));
	}

	@Override
	public Object call(String method, Form f) throws Backend.Fail {
		String user = f.s("userGuid");
		switch (method) {
		case "ApproveShop": {
			JSONObject u = UserService.need(b, user);
			if ("2".equals(u.getString("t_IsOpenShop"))) throw new Backend.Fail("店铺已开通");
			JSONObject s = mine(user);
			if (s == null) {
				s = new JSONObject();
				s.put("t_UserGuid", user);
				s.put("t_LogoPic", "");
				s.put("t_ConverPic", "");
				s.put("t_BackgroundPic", "");
				b.store.add("Shop", s);
			}
			s.put("t_Name", f.s("name"));
			s.put("t_LinkMan", f.s("linkMan"));
			s.put("t_LinkPhone", f.s("linkPhone"));
			s.put("t_Mobile", f.s("mobile"));
			s.put("t_ProvinceId", f.s("ProvinceID"));
			s.put("t_CityId", f.s("CityID"));
			s.put("t_DistrictId", f.s("DistrictID"));
			s.put("t_Street", f.s("Street"));
			s.put("t_Content", base64(f.s("content")));
			s.put("t_BusinessScope", f.s("businessScope"));
			s.put("t_LicensePic", b.saveImage(f.s("licensePic")));
			s.put("t_OfficePic", b.saveImage(f.s("officePic")));
			s.put("t_DoorPic", b.saveImage(f.s("doorPic")));
			s.put("t_PlacePic", b.saveImage(f.s("placePic")));
			// 审核：实名认证已通过即开通
			boolean ok = "2".equals(u.getString("t_IsApprove"));
			s.put("t_Audit", ok ? "1" : "-1");
			u.put("t_IsOpenShop", ok ? "2" : "3");
			u.put("shopGuid", ok ? s.getString("Guid") : "");
			return "提交成功";
		}
		case "GetMyShop": {
			JSONObject s = mine(user);
			if (s == null) throw new Backend.Fail("暂无店铺");
			return Backend.arr(List.of(view(b, s, user)));
		}
		case "ModifyShop": {
			JSONObject s = shop(b, f.s("guid"));
			if (s == null || !user.equals(s.getString("t_UserGuid"))) throw new Backend.Fail("店铺不存在");
			s.put("t_ProvinceId", f.s("province"));
			s.put("t_CityId", f.s("city"));
			s.put("t_DistrictId", f.s("district"));
			s.put("t_Street", f.s("street"));
			s.put("t_Content", base64(f.s("content")));
			s.put("t_LogoPic", pic(f, "logoPic", s.getString("t_LogoPic")));
			s.put("t_ConverPic", pic(f, "converPic", s.getString("t_ConverPic")));
			s.put("t_BackgroundPic", pic(f, "backgroundPic", s.getString("t_BackgroundPic")));
			return "修改成功";
		}
		case "GetShopList": {
			JSONArray out = new JSONArray();
			for (JSONObject s : Store.page(openShops(f.s("province"), f.s("city"), f.s("key")), f.i("Page", 1), f.i("pageSize", 10)))
				out.add(view(b, s, user));
			return out;
		}
		case "GetRecommendShop": {
			// 推荐：区域内开通的店铺，销量高的在前
			List<JSONObject> list = openShops(f.s("provinceId"), f.s("cityId"), "");
			JSONArray out = new JSONArray();
			for (JSONObject s : list) out.add(view(b, s, user));
			out.sort(Comparator.comparingInt(v -> -((JSONObject) v).getIntValue("salecount")));
			return Backend.arr(Store.page(out, 1, f.i("top", 4)));
		}
		case "AddShopCategory": {
			// 店铺自己的商品分类，同一店铺内名称不重复
			String shop = f.s("shopGuid"), name = f.s("name").trim();
			if (shop(b, shop) == null) throw new Backend.Fail("店铺不存在");
			if (b.store.first("ShopCategory", c -> shop.equals(c.getString("t_ShopGuid")) && name.equals(c.getString("t_Name"))) != null)
				throw new Backend.Fail("分类已存在");
			JSONObject c = new JSONObject();
			c.put("t_ShopGuid", shop);
			c.put("t_Name", name);
			return b.store.add("ShopCategory", c).getString("Guid");
		}
		case "GetShopCategory": {
			String shop = f.s("shopGuid");
			return Backend.arr(b.store.where("ShopCategory", c -> shop.equals(c.getString("t_ShopGuid"))));
		}
		case "GetShopView": {
			JSONObject s = shop(b, f.s("guid"));
			if (!open(s)) throw new Backend.Fail("店铺不存在");
			return Backend.arr(List.of(view(b, s, user)));
		}
		default:
			throw Backend.unknown(method);
		}
	}
}
