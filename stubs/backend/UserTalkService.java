// Stand-in for the app's backend web services: UserTalk_WebService.asmx (comments on posts, second-hand goods,
// ask-to-buy and together-buy, and replies to comments). Table "UserTalk": t_Type 1 帖子 2 二手 3 求购 4 合买 are
// comments on the item t_AssociateGuid; t_Type 0 is a reply, whose t_AssociateGuid is the comment it belongs to
// (a reply to a reply joins the same comment, addressed to that reply's author). Comments, replies and praises
// leave a message (HistoryPush types 2 and 3) for whom they concern.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;

public class UserTalkService implements Service {
	private final Backend b;

	public UserTalkService(Backend b) {
		this.b = b;
	}

	private static List<JSONObject> comments(Backend b, String item) {
		return b.store.where("UserTalk", t -> item.equals(t.getString("t_AssociateGuid")) && !"0".equals(t.getString("t_Type")));
	}

	private static List<JSONObject> replies(Backend b, String comment) {
		return b.store.where("UserTalk", t -> comment.equals(t.getString("t_AssociateGuid")) && "0".equals(t.getString("t_Type")));
	}

	// 一件东西的评论数：评论及其回复
	public static int count(Backend b, String item) {
		int n = 0;
		for (JSONObject c : comments(b, item)) n += 1 + replies(b, c.getString("Guid")).size();
		return n;
	}

	// 评论所属的东西：按 t_Type 为 {表, HistoryPush 的 talktype}
	private static final String[][] ITEMS = {null, {"Post", "4"}, {"SecondGood", "3"}, {"AskBuy", "2"}, {"TogetherBuy", "1"}};

	// 评论、回复、点赞的消息（HistoryPush 类型 2 评论，3 点赞）：发给被回复的人、评论的作者或东西的发布人，自己的不发。
	// type 为评论/点赞的 t_Type，guid 为评论/点赞的对象
	static void push(Backend b, String actor, String type, String guid, String toUser, String pushType, String text) {
		String receiver = toUser;
		if ("0".equals(type)) {
			JSONObject t = b.store.find("UserTalk", guid);
			if (t == null) return;
			if (receiver.isEmpty()) receiver = t.getString("t_FromUserGuid");
			if ("0".equals(t.getString("t_Type"))) t = b.store.find("UserTalk", t.getString("t_AssociateGuid"));
			type = t.getString("t_Type");
			guid = t.getString("t_AssociateGuid");
		}
		if (!type.matches("[1-4]")) return;
		String[] k = ITEMS[Integer.parseInt(type)];
		JSONObject item = b.store.find(k[0], guid);
		if (item == null) return;
		if (receiver.isEmpty()) receiver = item.getString("t_UserGuid");
		if (receiver.equals(actor)) return;
		JSONObject r = new JSONObject();
		JSONObject a = UserService.user(b, actor);
		r.put("t_Title", item.getString("t_Title"));
		r.put("t_Alert", a.getString("t_NickName") + ("2".equals(pushType) ? " 评论了你" : " 赞了你"));
		r.put("name", text);
		r.put("pic", item.getString("t_ConverPic"));
		r.put("nickname", a.getString("t_NickName"));
		r.put("userpic", a.getString("t_UserPic"));
		r.put("talktype", k[1]);
		r.put("t_OrderGuid", guid);
		r.put("t_AssociateGuid", guid);
		HistoryPushService.push(b, receiver, pushType, r);
	}

	// 应答中的评论或回复（字段同 bean.Talk / Talk.Reply）
	private JSONObject view(JSONObject t, String viewer) {
		JSONObject v = Store.copy(t);
		CommunityService.person(b, v, t.getString("t_FromUserGuid"));
		JSONObject to = new JSONObject();
		CommunityService.person(b, to, t.getString("t_ToUserGuid"));
		v.put("toNickName", to.getString("t_NickName"));
		v.put("toUserPic", to.getString("t_UserPic"));
		v.put("toUsermobile", to.getString("t_UserMobile"));
		v.put("praisecount", String.valueOf(UserPraiseService.count(b, t.getString("Guid"))));
		v.put("ispraise", UserPraiseService.praised(b, viewer, t.getString("Guid")) ? "1" : "0");
		return v;
	}

	@Override
	public Object call(String method, Form f) throws Backend.Fail {
		String item = f.s("associateGuid"), viewer = f.s("userGuid");
		switch (method) {
		case "AddTalk": {
			String from = f.s("fromUserGuid");
			UserService.need(b, from);
			if (f.s("fromContent").trim().isEmpty()) throw new Backend.Fail("请输入评论内容");
			JSONObject t = new JSONObject();
			if ("0".equals(f.s("type"))) {
				JSONObject to = b.store.find("UserTalk", item);
				if (to == null) throw new Backend.Fail("评论不存在");
				if ("0".equals(to.getString("t_Type"))) item = to.getString("t_AssociateGuid");
			}
			t.put("t_FromUserGuid", from);
			t.put("t_ToUserGuid", f.s("toUserGuid"));
			t.put("t_Contents", f.s("fromContent"));
			t.put("t_AssociateGuid", item);
			t.put("t_Type", f.s("type"));
			t.put("t_DelState", "0");
			t.put("t_Date", Store.now());
			JSONArray pics = new JSONArray();
			for (Object p : CommunityService.pics(b, f.s("associatePic"))) pics.add(((JSONObject) p).getString("t_PicUrl"));
			t.put("pics", pics);
			b.store.add("UserTalk", t);
			push(b, from, f.s("type"), f.s("associateGuid"), f.s("toUserGuid"), "2", f.s("fromContent"));
			return "评论成功";
		}
		case "GetTalk": {
			// 评论新的在前；每条带回复数和最早的三条回复
			List<JSONObject> list = comments(b, item);
			Collections.reverse(list);
			JSONArray out = new JSONArray();
			for (JSONObject c : Store.page(list, f.i("page", 1), f.i("pagesize", 10))) {
				JSONObject v = view(c, viewer);
				List<JSONObject> rs = replies(b, c.getString("Guid"));
				v.put("replycount", String.valueOf(rs.size()));
				JSONArray reply = new JSONArray();
				for (JSONObject r : Store.page(rs, 1, 3)) reply.add(view(r, viewer));
				v.put("Reply", reply);
				out.add(v);
			}
			return CommunityPostService.pageOrFail(out, "暂无评论");
		}
		case "GetTalkReply": {
			JSONArray out = new JSONArray();
			for (JSONObject r : Store.page(replies(b, item), f.i("page", 1), f.i("pagesize", 10))) out.add(view(r, viewer));
			return CommunityPostService.pageOrFail(out, "暂无回复");
		}
		case "GetTalkCount": {
			JSONObject n = new JSONObject();
			n.put("counts", String.valueOf(count(b, item)));
			return Backend.arr(List.of(n));
		}
		default:
			throw Backend.unknown(method);
		}
	}
}
