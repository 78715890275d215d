// Stand-in for the app's backend web services: CommunityPost_WebService.asmx (publish a post to communities,
// lists by community / city / keyword / author, view, delete, search count). Posts are table "Post"; the
// communities a post went to are kept in t_CommunityGuids (comma separated).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommunityPostService implements Service {
	private final Backend b;

	public CommunityPostService(Backend b) {
		this.b = b;
	}

	// 没有数据的页：state 为 false（应用据此停止加载更多）
	static JSONArray pageOrFail(JSONArray page, String msg) throws Backend.Fail {
		if (page.isEmpty()) throw new Backend.Fail(msg);
		return page;
	}

	// 应答中的帖子（字段同 bean.Note）：正文 Base64，作者，评论数、点赞数，看的人是否收藏、点赞
	private JSONObject view(JSONObject p, String viewer) {
		JSONObject v = Store.copy(p);
		String guid = p.getString("Guid");
		v.put("t_Contents", CommunityService.b64(p.getString("t_Contents")));
		CommunityService.person(b, v, p.getString("t_UserGuid"));
		v.put("talkcount", String.valueOf(UserTalkService.count(b, guid)));
		v.put("parisecount", String.valueOf(UserPraiseService.count(b, guid)));
		v.put("ispraise", UserPraiseService.praised(b, viewer, guid) ? "1" : "0");
		v.put("iscollection", CollectionService.collected(b, viewer, guid) ? "1" : "0");
		return v;
	}

	private JSONArray views(List<JSONObject> list, Form f) {
		JSONArray out = new JSONArray();
		for (JSONObject p : Store.page(list, f.i("Page", 1), f.i("pageSize", 10))) out.add(view(p, f.s("userGuid")));
		return out;
	}

	// 按社区、发布城市（addAddress）、关键字筛选，新的在前
	private List<JSONObject> search(Form f) {
		String community = f.s("communityGuid"), city = f.s("addAddress"), key = f.s("key");
		List<JSONObject> list = b.store.where("Post", p -> (community.isEmpty() || CommunityService.guids(p.getString("t_CommunityGuids")).contains(community))
				&& (city.isEmpty() || city.equals(p.getString("t_AddAddress")))
				&& (p.getString("t_Title").contains(key) || p.getString("t_Contents").contains(key)));
		Collections.reverse(list);
		return list;
	}

	private int heat(JSONObject p) {
		return UserPraiseService.count(b, p.getString("Guid")) + UserTalkService.count(b, p.getString("Guid"));
	}

	@Override
	public Object call(String method, Form f) throws Backend.Fail {
		String user = f.s("userGuid");
		switch (method) {
		case "AddPost": {
			UserService.need(b, user);
			if (CommunityService.guids(f.s("communityGuids")).isEmpty()) throw new Backend.Fail("请选择要发布的社区");
			JSONObject p = new JSONObject();
			p.put("t_UserGuid", user);
			p.put("t_Title", f.s("title"));
			p.put("t_Contents", f.s("contents"));
			p.put("t_Address", f.s("address"));
			p.put("t_AddAddress", f.s("addAddress"));
			p.put("t_Longitude", f.s("lng"));
			p.put("t_Latitude", f.s("lat"));
			p.put("t_CommunityGuids", f.s("communityGuids"));
			JSONArray pic = CommunityService.pics(b, f.s("pics"));
			p.put("pic", pic);
			// 封面即第一张图
			p.put("t_ConverPic", pic.isEmpty() ? "" : pic.getJSONObject(0).getString("t_PicUrl"));
			p.put("t_IsRecommend", "0");
			b.store.add("Post", p);
			return "发布成功";
		}
		case "GetPostList": {
			// type 1 最新，0 最热（点赞与评论多的在前），2 看的人收藏的
			List<JSONObject> list = search(f);
			String type = f.s("type");
			if ("0".equals(type)) list.sort(Comparator.comparingInt(this::heat).reversed());
			if ("2".equals(type)) list.removeIf(p -> !CollectionService.collected(b, user, p.getString("Guid")));
			return pageOrFail(views(list, f), "暂无帖子");
		}
		case "GetMyPostList": {
			List<JSONObject> list = b.store.where("Post", p -> user.equals(p.getString("t_UserGuid")));
			Collections.reverse(list);
			return pageOrFail(views(list, f), "暂无帖子");
		}
		case "GetPostView": {
			JSONObject p = b.store.find("Post", f.s("guid"));
			if (p == null) throw new Backend.Fail("帖子不存在");
			return Backend.arr(List.of(view(p, user)));
		}
		case "DelPost": {
			for (String g : CommunityService.guids(f.s("guids")))
				if (!b.store.remove("Post", g)) throw new Backend.Fail("帖子不存在");
			return "删除成功";
		}
		case "GetSearchPostCounts": {
			JSONObject n = new JSONObject();
			n.put("counts", String.valueOf(search(f).size()));
			return Backend.arr(List.of(n));
		}
		default:
			throw Backend.unknown(method);
		}
	}
}
