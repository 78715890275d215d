// Stand-in for the app's backend web services: FeedBack_WebService.asmx (a user's opinions, table "FeedBack") and
// UserReport_WebService.asmx (a user's report on a community or post, table "UserReport": t_AssociateGuid is the
// reported thing).
package backend;

import com.alibaba.fastjson.JSONObject;

public class FeedBackService implements Service {
	private final Backend b;

	public FeedBackService(Backend b) {
		this.b = b;
	}

	@Override
	public Object call(String method, Form f) throws Backend.Fail {
		String user = f.s("userGuid");
		switch (method) {
		case "AddFeedBack":
		case "AddUserReport": {
			UserService.need(b, user);
			if (f.s("contents").trim().isEmpty()) throw new Backend.Fail("请输入您的意见和建议");
			JSONObject r = new JSONObject();
			r.put("t_UserGuid", user);
			r.put("t_Contents", f.s("contents"));
			if (method.equals("AddUserReport")) r.put("t_AssociateGuid", f.s("communityGuid"));
			b.store.add(method.equals("AddFeedBack") ? "FeedBack" : "UserReport", r);
			return "提交成功";
		}
		default:
			throw Backend.unknown(method);
		}
	}
}
