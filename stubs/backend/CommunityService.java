// Stand-in for the app's backend web services: Community_WebService.asmx (create, my / joined / seen communities,
// lists by area and keyword, join, leave, detail, members, delete). Communities are table "Community" (the
// server's own from seed.json "communities", plus those users create), members table "CommunityUser" (the
// creator joins on creation), seen communities table "CommunityLook".
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommunityService implements Service {
	private final Backend b;

	public CommunityService(Backend b) {
		this.b = b;
		b.store.load("Community", "communities");
	}

	// 应用用 AtyUtils.base64ToText 解开的正文
	static String b64(String text) {
		return Base64.getEncoder().encodeToString((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
	}

	// 逗号分隔的 Base64 图片存为文件，给出 [{t_PicUrl, t_Remark}]
	static JSONArray pics(Backend b, String base64s) {
		JSONArray a = new JSONArray();
		for (String p : base64s.split(",")) {
			if (p.trim().isEmpty()) continue;
			JSONObject pic = new JSONObject();
			pic.put("t_PicUrl", b.saveImage(p.trim()));
			pic.put("t_Remark", "");
			a.add(pic);
		}
		return a;
	}

	// 用户的昵称、头像、手机号（用户不存在时为 ""）
	static void person(Backend b, JSONObject v, String userGuid) {
		JSONObject u = UserService.user(b, userGuid);
		v.put("t_NickName", u == null ? "" : u.getString("t_NickName"));
		v.put("t_UserPic", u == null ? "" : u.getString("t_UserPic"));
		v.put("t_UserMobile", u == null ? "" : u.getString("t_UserMobile"));
	}

	static List<String> guids(String s) {
		List<String> out = new ArrayList<>();
		for (String g : s.split(",")) if (!g.trim().isEmpty()) out.add(g.trim());
		return out;
	}

	public static boolean member(Backend b, String community, String user) {
		return b.store.first("CommunityUser", r -> community.equals(r.getString("t_CommunityGuid")) && user.equals(r.getString("t_UserGuid"))) != null;
	}

	private List<JSONObject> members(String community) {
		return b.store.where("CommunityUser", r -> community.equals(r.getString("t_CommunityGuid")));
	}

	private void join(String community, String user) {
		JSONObject m = new JSONObject();
		m.put("t_CommunityGuid", community);
		m.put("t_UserGuid", user);
		b.store.add("CommunityUser", m);
	}

	private JSONObject need(String guid) throws Backend.Fail {
		JSONObject c = b.store.find("Community", guid);
		if (c == null) throw new Backend.Fail("社区不存在");
		return c;
	}

	// 省市区：给了市（区）按市（区）比，只给省时按省比
	private static boolean inArea(JSONObject c, String provinceId, String cityId, String districtId) {
		if (!cityId.isEmpty()) return cityId.equals(c.getString("t_CityId")) && (districtId.isEmpty() || districtId.equals(c.getString("t_DistrictId")));
		return provinceId.isEmpty() || provinceId.equals(c.getString("t_ProvinceId"));
	}

	private List<JSONObject> search(Form f) {
		String key = f.s("key");
		List<JSONObject> list = b.store.where("Community", c -> c.getString("t_Name").contains(key)
				&& inArea(c, f.s("provinceId"), f.s("cityId"), f.s("districtId")));
		Collections.reverse(list);
		return list;
	}

	// 应答中的社区（字段同 bean.MyCreateCommunity）：isJoin 1 已加入 2 未加入
	private JSONObject view(JSONObject c, String viewer) {
		JSONObject v = Store.copy(c);
		String guid = c.getString("Guid");
		v.put("t_Contents", b64(c.getString("t_Contents")));
		String[] n = CityService.names(b, c.getString("t_ProvinceId"), c.getString("t_CityId"), c.getString("t_DistrictId"));
		v.put("ProvinceName", n[0]);
		v.put("CityName", n[1]);
		v.put("DistrictName", n[2]);
		person(b, v, c.getString("t_UserGuid"));
		v.put("isJoin", member(b, guid, viewer) ? "1" : "2");
		List<JSONObject> ms = members(guid);
		v.put("userCount", String.valueOf(ms.size()));
		JSONArray users = new JSONArray();
		for (JSONObject m : Store.page(ms, 1, 5)) {
			JSONObject p = new JSONObject();
			person(b, p, m.getString("t_UserGuid"));
			users.add(p);
		}
		v.put("communityuser", users);
		return v;
	}

	private JSONArray views(List<JSONObject> list, String viewer) {
		JSONArray out = new JSONArray();
		for (JSONObject c : list) out.add(view(c, viewer));
		return out;
	}

	@Override
	public Object call(String method, Form f) throws Backend.Fail {
		String user = f.s("userGuid");
		switch (method) {
		case "AddCommunity": {
			UserService.need(b, user);
			if (f.s("name").trim().isEmpty()) throw new Backend.Fail("请输入社区名称");
			JSONObject c = new JSONObject();
			c.put("t_UserGuid", user);
			c.put("t_Name", f.s("name"));
			c.put("t_Contents", f.s("contents"));
			c.put("t_ProvinceId", f.s("provinceId"));
			c.put("t_CityId", f.s("cityId"));
			c.put("t_DistrictId", f.s("districtId"));
			c.put("t_Street", f.s("street"));
			c.put("t_Type", f.s("type"));
			c.put("t_CreateStatus", f.s("createStatus"));
			c.put("t_ConverPic", f.s("converPic").isEmpty() ? "" : b.saveImage(f.s("converPic")));
			c.put("pic", pics(b, f.s("pics")));
			// 没有审核人：新社区停在审核中（0），创建者仍可删除
			c.put("t_Audit", "0");
			b.store.add("Community", c);
			join(c.getString("Guid"), user);
			return "创建成功";
		}
		case "GetCommunityView":
			return Backend.arr(List.of(view(need(f.s("guid")), user)));
		case "GetCommunityUser": {
			JSONArray out = new JSONArray();
			for (JSONObject m : Store.page(members(f.s("communityGuid")), f.i("Page", 1), f.i("pageSize", 20))) {
				JSONObject p = new JSONObject();
				person(b, p, m.getString("t_UserGuid"));
				out.add(p);
			}
			return out;
		}
		case "InCommunity": {
			String guid = need(f.s("communityGuid")).getString("Guid");
			UserService.need(b, user);
			if (member(b, guid, user)) throw new Backend.Fail("已加入该社区");
			join(guid, user);
			return "加入成功";
		}
		case "OutCommunity": {
			JSONObject c = need(f.s("communityGuid"));
			if (user.equals(c.getString("t_UserGuid"))) throw new Backend.Fail("创建者不能退出社区");
			if (!b.store.table("CommunityUser").removeIf(r -> c.getString("Guid").equals(r.getString("t_CommunityGuid")) && user.equals(r.getString("t_UserGuid"))))
				throw new Backend.Fail("尚未加入该社区");
			return "退出成功";
		}
		case "DelCommunity": {
			for (String g : guids(f.s("guids"))) {
				need(g);
				b.store.remove("Community", g);
				b.store.table("CommunityUser").removeIf(r -> g.equals(r.getString("t_CommunityGuid")));
				b.store.table("CommunityLook").removeIf(r -> g.equals(r.getString("t_CommunityGuid")));
			}
			return "删除成功";
		}
		case "LookCommunity": {
			String guid = need(f.s("communityGuid")).getString("Guid");
			if (user.isEmpty()) return "";
			// 最近看过的排在最前：先去掉旧的记录
			b.store.table("CommunityLook").removeIf(r -> guid.equals(r.getString("t_CommunityGuid")) && user.equals(r.getString("t_UserGuid")));
			JSONObject l = new JSONObject();
			l.put("t_CommunityGuid", guid);
			l.put("t_UserGuid", user);
			b.store.add("CommunityLook", l);
			return "";
		}
		case "GetLookCommunity": {
			List<JSONObject> looks = b.store.where("CommunityLook", r -> user.equals(r.getString("t_UserGuid")));
			Collections.reverse(looks);
			JSONArray out = new JSONArray();
			for (JSONObject l : Store.page(looks, 1, f.i("top", 0))) {
				JSONObject c = b.store.find("Community", l.getString("t_CommunityGuid"));
				JSONObject v = new JSONObject();
				v.put("Guid", l.getString("Guid"));
				v.put("t_CommunityGuid", c.getString("Guid"));
				v.put("t_Name", c.getString("t_Name"));
				v.put("t_Type", c.getString("t_Type"));
				v.put("t_CreateStatus", c.getString("t_CreateStatus"));
				v.put("t_ConverPic", c.getString("t_ConverPic"));
				out.add(v);
			}
			return out;
		}
		case "GetMyCommunityList": {
			// type 0 我创建的，1 我加入的（非自己创建），2 两者
			String type = f.s("type");
			List<JSONObject> list = b.store.where("Community", c -> {
				boolean mine = user.equals(c.getString("t_UserGuid"));
				return "0".equals(type) ? mine : "1".equals(type) ? !mine && member(b, c.getString("Guid"), user)
						: mine || member(b, c.getString("Guid"), user);
			});
			Collections.reverse(list);
			return views(list, user);
		}
		case "GetCommunityList":
		case "GetCommunityListByArea":
			return views(Store.page(search(f), f.i("Page", 1), f.i("pageSize", 10)), user);
		case "GetRecommendCommunityList": {
			// 本地区中用户还没加入的社区，成员多的在前
			List<JSONObject> list = search(f);
			list.removeIf(c -> member(b, c.getString("Guid"), user));
			list.sort(Comparator.comparingInt((JSONObject c) -> members(c.getString("Guid")).size()).reversed());
			return views(Store.page(list, f.i("Page", 1), f.i("pageSize", 10)), user);
		}
		case "GetSearchCommunityCounts": {
			JSONObject n = new JSONObject();
			n.put("counts", String.valueOf(search(f).size()));
			return Backend.arr(List.of(n));
		}
		default:
			throw Backend.unknown(method);
		}
	}
}
