// Stand-in for the app's backend web services: UserPraise_WebService.asmx (praise or take back a praise, and who
// praised something). Table "UserPraise": t_UserGuid, t_AssociateGuid, t_Type (0 评论 1 帖子 2 二手 3 求购 4 合买).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;

public class UserPraiseService implements Service {
	private final Backend b;

	public UserPraiseService(Backend b) {
		this.b = b;
	}

	private static JSONObject find(Backend b, String user, String item) {
		return b.store.first("UserPraise", r -> user.equals(r.getString("t_UserGuid")) && item.equals(r.getString("t_AssociateGuid")));
	}

	// 点赞数
	public static int count(Backend b, String item) {
		return b.store.where("UserPraise", r -> item.equals(r.getString("t_AssociateGuid"))).size();
	}

	public static boolean praised(Backend b, String user, String item) {
		return !user.isEmpty() && find(b, user, item) != null;
	}

	@Override
	public Object call(String method, Form f) throws Backend.Fail {
		String item = f.s("associateGuid");
		switch (method) {
		case "AddOrCancelPraise": {
			String user = f.s("userGuid");
			UserService.need(b, user);
			JSONObject p = find(b, user, item);
			if (p != null) {
				b.store.remove("UserPraise", p.getString("Guid"));
				return "取消点赞成功";
			}
			p = new JSONObject();
			p.put("t_UserGuid", user);
			p.put("t_AssociateGuid", item);
			p.put("t_Type", f.s("type"));
			b.store.add("UserPraise", p);
			UserTalkService.push(b, user, f.s("type"), item, "", "3", "");
			return "点赞成功";
		}
		case "GetUserParise": {
			// 新的在前，top 大于 0 时只给前 top 个
			List<JSONObject> list = b.store.where("UserPraise", r -> item.equals(r.getString("t_AssociateGuid")));
			Collections.reverse(list);
			JSONArray out = new JSONArray();
			for (JSONObject p : Store.page(list, 1, f.i("top", 0))) {
				JSONObject v = new JSONObject();
				v.put("Guid", p.getString("Guid"));
				v.put("t_AssociateGuid", item);
				v.put("t_AddDate", p.getString("t_AddDate"));
				v.put("t_Remark", "");
				CommunityService.person(b, v, p.getString("t_UserGuid"));
				out.add(v);
			}
			return out;
		}
		default:
			throw Backend.unknown(method);
		}
	}
}
