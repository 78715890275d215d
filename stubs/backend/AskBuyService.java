// Stand-in for the app's backend web services: AskBuy_WebService.asmx (publish an ask-to-buy, list, detail, delete).
// Table "AskBuy" holds the shared item fields (AppDiscoverService).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

public class AskBuyService implements Service {
	private final Backend b;

	public AskBuyService(Backend b) {
		this.b = b;
	}

	@Override
	public Object call(String method, Form f) throws Backend.Fail {
		switch (method) {
		case "AddAskBuy":
			b.store.add("AskBuy", AppDiscoverService.newItem(b, f));
			return "发布成功";
		case "GetAskBuyView":
			return AppDiscoverService.one(b, "AskBuy", f);
		case "GetAskBuyList": {
			// userGuid 给出时为其发布的求购；communityGuid、key 给出时按社区、关键字筛选
			String user = f.s("userGuid"), community = f.s("communityGuid"), key = f.s("key");
			List<JSONObject> list = AppDiscoverService.newestFirst(b.store.where("AskBuy", r -> (user.isEmpty() || user.equals(r.getString("t_UserGuid")))
					&& (community.isEmpty() || Arrays.asList(r.getString("t_CommunityGuids").split(",")).contains(community))
					&& (key.isEmpty() || r.getString("t_Title").contains(key) || r.getString("t_Describe").contains(key))));
			JSONArray out = new JSONArray();
			for (JSONObject r : Store.page(list, f.i("Page", 1), f.i("pageSize", 10))) out.add(AppDiscoverService.view(b, r, f));
			return out;
		}
		case "DelAskBuy":
			return AppDiscoverService.delete(b, "AskBuy", f);
		default:
			throw Backend.unknown(method);
		}
	}
}
