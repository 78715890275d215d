// Stand-in for the app's backend web services: Collection_WebService.asmx (collect or take back, my collections by
// kind, delete). Table "Collection": t_UserGuid, t_AssociateGuid, t_Type (0 团购商品 1 店铺 2 帖子 3 求购 4 二手
// 5 合买), t_Remark. Name, picture and price of a collected thing are read from the table that keeps it.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;

public class CollectionService implements Service {
	// 按收藏类型：{表, 名称字段, 图片字段, 价格字段, 列表中的类型名, 列表中的 t_Type（商品列表的 2 二手 3 合买 4 拼团）}
	private static final String[][] KINDS = {
			{"Goods", "t_Name", "t_GoodPic", "t_Price", "拼团", "4"},
			{"Shop", "t_Name", "t_LogoPic", "", "店铺", "1"},
			{"Post", "t_Title", "t_ConverPic", "", "帖子", "2"},
			{"AskBuy", "t_Title", "t_ConverPic", "t_Price", "求购", "3"},
			{"SecondGood", "t_Title", "t_ConverPic", "t_Price", "二手", "2"},
			{"TogetherBuy", "t_Title", "t_ConverPic", "t_Price", "合买", "3"}};

	private final Backend b;

	public CollectionService(Backend b) {
		this.b = b;
	}

	private static JSONObject find(Backend b, String user, String item) {
		return b.store.first("Collection", r -> user.equals(r.getString("t_UserGuid")) && item.equals(r.getString("t_AssociateGuid")));
	}

	public static boolean collected(Backend b, String user, String item) {
		return !user.isEmpty() && find(b, user, item) != null;
	}

	private static String field(JSONObject r, String name) {
		return r == null || name.isEmpty() || r.getString(name) == null ? "" : r.getString(name);
	}

	// 列表中的一条（字段同 bean.CollectGoodsList / CollectTieZiList）；收藏的东西已删除时 name、pic 为 ""
	private JSONObject view(JSONObject c) {
		String[] k = KINDS[Integer.parseInt(c.getString("t_Type"))];
		String item = c.getString("t_AssociateGuid");
		JSONObject r = b.store.find(k[0], item);
		JSONObject v = new JSONObject();
		v.put("Guid", c.getString("Guid"));
		v.put("type", k[4]);
		v.put("t_Type", k[5]);
		v.put("date", c.getString("t_AddDate"));
		v.put("name", field(r, k[1]));
		v.put("pic", field(r, k[2]));
		v.put("price", field(r, k[3]));
		v.put("t_AssociateGuid", item);
		v.put("t_UserGuid", field(r, "t_UserGuid"));
		v.put("t_Remark", c.getString("t_Remark"));
		CommunityService.person(b, v, field(r, "t_UserGuid"));
		if ("2".equals(c.getString("t_Type"))) {
			v.put("talkcount", String.valueOf(UserTalkService.count(b, item)));
			v.put("parisecount", String.valueOf(UserPraiseService.count(b, item)));
		}
		return v;
	}

	@Override
	public Object call(String method, Form f) throws Backend.Fail {
		String user = f.s("userGuid");
		switch (method) {
		case "AddOrCancelCollection": {
			UserService.need(b, user);
			String item = f.s("associateGuid"), type = f.s("type");
			if (!type.matches("[0-5]")) throw new Backend.Fail("收藏类型错误");
			JSONObject c = find(b, user, item);
			if (c != null) {
				b.store.remove("Collection", c.getString("Guid"));
				return "取消收藏成功";
			}
			c = new JSONObject();
			c.put("t_UserGuid", user);
			c.put("t_AssociateGuid", item);
			c.put("t_Type", type);
			c.put("t_Remark", f.s("remark"));
			b.store.add("Collection", c);
			return "收藏成功";
		}
		case "GetCollectionList": {
			// Type 0 商品（团购商品、二手、合买），1 店铺，2 帖子；新的在前
			String type = f.s("Type");
			List<JSONObject> list = b.store.where("Collection", c -> user.equals(c.getString("t_UserGuid"))
					&& ("0".equals(type) ? c.getString("t_Type").matches("[045]") : type.equals(c.getString("t_Type"))));
			Collections.reverse(list);
			JSONArray out = new JSONArray();
			for (JSONObject c : Store.page(list, f.i("Page", 1), f.i("pageSize", 10))) out.add(view(c));
			return CommunityPostService.pageOrFail(out, "暂无收藏");
		}
		case "DelCollection": {
			for (String g : CommunityService.guids(f.s("Guid")))
				if (!b.store.remove("Collection", g)) throw new Backend.Fail("收藏不存在");
			return "删除成功";
		}
		default:
			throw Backend.unknown(method);
		}
	}
}
