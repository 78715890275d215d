// Stand-in for the app's backend web services: AppDiscover_WebService.asmx (the second-hand market feed: together-buys
// type "0", second-hand goods "1", ask-to-buys "2", filtered, searched and counted), and what the three publishing
// services share: a published item (t_UserGuid, t_Title, t_Describe, t_Price, t_Address, t_Longitude, t_Latitude,
// t_CommunityGuids, t_ConverPic, pic [t_PicUrl, t_Remark]), its view with the publisher, distance, talks, praises
// and collections (tables "UserTalk", "UserPraise", "Collection": t_AssociateGuid, t_UserGuid), and order states
// (table "UserOrder").
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppDiscoverService implements Service {
	// 信息类型与表：0 合买，1 二手，2 求购
	static final String[] TABLES = {"TogetherBuy", "SecondGood", "AskBuy"};

	private final Backend b;

	public AppDiscoverService(Backend b) {
		this.b = b;
	}

	// 发布的共同字段；pics 为逗号分隔的 Base64 图片，首张作主图
	static JSONObject newItem(Backend b, Form f) throws Backend.Fail {
		UserService.need(b, f.s("userGuid"));
		JSONObject r = new JSONObject();
		r.put("t_UserGuid", f.s("userGuid"));
		r.put("t_Title", f.s("title"));
		r.put("t_Describe", f.s("describe"));
		r.put("t_Price", Store.money(f.d("price", 0)));
		r.put("t_Address", f.s("address"));
		r.put("t_Longitude", f.s("lng"));
		r.put("t_Latitude", f.s("lat"));
		r.put("t_CommunityGuids", f.s("communityGuids"));
		JSONArray pic = new JSONArray();
		for (String p : f.s("pics").split(",")) {
			if (p.trim().isEmpty()) continue;
			JSONObject o = new JSONObject();
			o.put("t_PicUrl", b.saveImage(p.trim()));
			o.put("t_Remark", "");
			pic.add(o);
		}
		r.put("pic", pic);
		r.put("t_ConverPic", pic.isEmpty() ? "" : pic.getJSONObject(0).getString("t_PicUrl"));
		r.put("t_IsRecommend", "0");
		r.put("t_DelState", "0");
		return r;
	}

	static int count(Backend b, String table, String item, String user) {
		return b.store.where(table, r -> item.equals(r.getString("t_AssociateGuid"))
				&& (user == null || user.equals(r.getString("t_UserGuid")))).size();
	}

	// 距离（公里），任一方没有坐标时为 ""
	static String distance(JSONObject r, String lng, String lat) {
		try {
			double la1 = Math.toRadians(Double.parseDouble(lat)), lo1 = Math.toRadians(Double.parseDouble(lng));
			double la2 = Math.toRadians(Double.parseDouble(r.getString("t_Latitude"))), lo2 = Math.toRadians(Double.parseDouble(r.getString("t_Longitude")));
			double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin((lo2 - lo1) / 2), 2);
			return String.format("%.2fkm", 12742 * Math.asin(Math.sqrt(h)));
		} catch (RuntimeException e) {
			return "";
		}
	}

	// 详情/列表中的一条：发布人、距离、评论/点赞/收藏数；描述以 Base64（UTF-8）给出，应用用 AtyUtils.base64ToText 解开
	static JSONObject view(Backend b, JSONObject r, Form f) {
		JSONObject v = Store.copy(r);
		String guid = r.getString("Guid"), user = f.s("userGuid");
		JSONObject u = UserService.user(b, r.getString("t_UserGuid"));
		v.put("t_NickName", u == null ? "" : u.getString("t_NickName"));
		v.put("t_UserPic", u == null ? "" : u.getString("t_UserPic"));
		v.put("t_UserMobile", u == null ? "" : u.getString("t_UserMobile"));
		v.put("t_Describe", Base64.getEncoder().encodeToString(r.getString("t_Describe").getBytes(StandardCharsets.UTF_8)));
		v.put("distance", distance(r, f.s("lng"), f.s("lat")));
		v.put("talkcount", String.valueOf(UserTalkService.count(b, guid)));// 评论及其回复，同 GetTalkCount
		v.put("parisecount", String.valueOf(count(b, "UserPraise", guid, null)));
		v.put("ispraise", count(b, "UserPraise", guid, user) > 0 ? "1" : "0");
		v.put("iscollection", count(b, "Collection", guid, user) > 0 ? "1" : "0");
		return v;
	}

	// 详情：找不到时失败（应用读 get(0)）
	static JSONArray one(Backend b, String table, Form f) throws Backend.Fail {
		JSONObject r = b.store.find(table, f.s("guid"));
		if (r == null) throw new Backend.Fail("信息不存在或已删除");
		JSONArray a = new JSONArray();
		a.add(view(b, r, f));
		return a;
	}

	// 按 guids（逗号分隔）删除
	static String delete(Backend b, String table, Form f) throws Backend.Fail {
		int n = 0;
		for (String g : f.s("guids").split(",")) if (b.store.remove(table, g.trim())) n++;
		if (n == 0) throw new Backend.Fail("信息不存在或已删除");
		return "删除成功";
	}

	static List<JSONObject> newestFirst(List<JSONObject> list) {
		Collections.reverse(list);
		list.sort(Comparator.comparing((JSONObject r) -> r.getString("t_AddDate")).reversed());
		return list;
	}

	// 列表中的订单状态：已付款的订单为其 t_State（1待发货 2已发货 3待评价 4已完成，OrderListErAdapter 等同此编号），未付款、已取消或没有订单为 "0"
	static String orderState(Backend b, String orderGuid) {
		JSONObject o = b.store.find("UserOrder", orderGuid);
		return o != null && UserOrderService.SOLD.contains(o.getString("t_State")) ? o.getString("t_State") : "0";
	}

	// 区域：发到的社区中有在该城市的（给了城市 id 时按 id，否则按城市名 addAddress）
	private boolean inCity(JSONObject r, String cityId, String cityName) {
		for (String g : r.getString("t_CommunityGuids").split(",")) {
			JSONObject c = b.store.find("Community", g);
			if (c != null && (cityId.isEmpty() ? cityName.equals(CityService.names(b, "", c.getString("t_CityId"), "")[1]) : cityId.equals(c.getString("t_CityId")))) return true;
		}
		return false;
	}

	// 筛选：社区、关键字、区域、分类（二手）、类型、收藏
	private List<JSONObject> find(Form f) {
		String community = f.s("communityGuid"), key = f.s("key"), style = f.s("style"), type = f.s("type"), user = f.s("userGuid");
		String cityId = CityService.city(b, f.s("cityId")) == null ? "" : f.s("cityId"), city = f.s("addAddress");
		List<JSONObject> out = new ArrayList<>();
		for (int t = 0; t < TABLES.length; t++) {
			if (!type.isEmpty() && !type.equals(String.valueOf(t))) continue;
			if (!style.isEmpty() && t != 1) continue;
			for (JSONObject r : b.store.table(TABLES[t])) {
				if (!community.isEmpty() && !Arrays.asList(r.getString("t_CommunityGuids").split(",")).contains(community)) continue;
				if (!key.isEmpty() && !r.getString("t_Title").contains(key) && !r.getString("t_Describe").contains(key)) continue;
				if ((!cityId.isEmpty() || !city.isEmpty()) && !inCity(r, cityId, city)) continue;
				if (!StyleService.in(b, r.getString("t_StyleId"), style)) continue;
				if ("1".equals(f.s("collect")) && count(b, "Collection", r.getString("Guid"), user) == 0) continue;
				JSONObject c = Store.copy(r);
				c.put("type", String.valueOf(t));
				out.add(c);
			}
		}
		return out;
	}

	@Override
	public Object call(String method, Form f) throws Backend.Fail {
		switch (method) {
		case "GetDiscoverList": {
			List<JSONObject> list = newestFirst(find(f));
			if ("1".equals(f.s("near")))
				list.sort(Comparator.comparingDouble(r -> {
					String d = distance(r, f.s("lng"), f.s("lat"));
					return d.isEmpty() ? Double.MAX_VALUE : Double.parseDouble(d.replace("km", ""));
				}));
			JSONArray out = new JSONArray();
			for (JSONObject r : Store.page(list, f.i("Page", 1), f.i("pageSize", 10))) {
				JSONObject v = view(b, r, f);
				JSONObject s = new JSONObject();
				s.put("Guid", r.getString("Guid"));
				s.put("type", r.getString("type"));
				s.put("talkcount", v.getString("talkcount"));
				s.put("pic", v.getString("t_UserPic"));
				s.put("nickname", v.getString("t_NickName"));
				s.put("price", r.getString("t_Price"));
				s.put("address", r.getString("t_Address"));
				s.put("date", r.getString("t_AddDate"));
				s.put("lat", r.getString("t_Latitude"));
				s.put("lng", r.getString("t_Longitude"));
				s.put("name", r.getString("t_Title"));
				List<String> names = new ArrayList<>();
				for (String g : r.getString("t_CommunityGuids").split(",")) {
					JSONObject c = b.store.find("Community", g);
					if (c != null) names.add(c.getString("t_Name"));
				}
				s.put("community", String.join(",", names));
				s.put("distance", v.getString("distance"));
				s.put("style", r.getString("t_StyleName") == null ? "" : r.getString("t_StyleName"));
				s.put("pics", r.getJSONArray("pic"));
				out.add(s);
			}
			return out;
		}
		case "GetCounts":
		case "GetSearchCounts": {
			JSONObject c = new JSONObject();
			c.put("counts", String.valueOf(find(f).size()));
			JSONArray a = new JSONArray();
			a.add(c);
			return a;
		}
		default:
			throw Backend.unknown(method);
		}
	}
}
