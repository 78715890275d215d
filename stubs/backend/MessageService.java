// Stand-in for the app's backend web services: Message_WebService.asmx (system notices, unread counts). The notices
// are the server's own (seed.json "messages" into table "Message": t_Title, t_Pic, t_Contents as plain text); which
// a user has read is kept in table "MessageRead".
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public class MessageService implements Service {
	private final Backend b;

	public MessageService(Backend b) {
		this.b = b;
		b.store.load("Message", "messages");
	}

	private static boolean read(Backend b, String user, String message) {
		return b.store.first("MessageRead", r -> user.equals(r.getString("t_UserGuid")) && message.equals(r.getString("t_MessageGuid"))) != null;
	}

	// 用户未读的系统消息数
	public static int unread(Backend b, String user) {
		int n = 0;
		for (JSONObject r : b.store.table("Message")) if (!read(b, user, r.getString("Guid"))) n++;
		return n;
	}

	@Override
	public Object call(String method, Form f) throws Backend.Fail {
		String user = f.s("userGuid");
		switch (method) {
		case "GetMessage": {
			List<JSONObject> list = b.store.where("Message", r -> true);
			Collections.reverse(list);
			JSONArray out = new JSONArray();
			for (JSONObject m : Store.page(list, f.i("Page", 1), f.i("pageSize", 10))) {
				JSONObject v = Store.copy(m);
				// 正文以 Base64（UTF-8）给出，应用用 AtyUtils.base64ToText 解开
				v.put("t_Contents", Base64.getEncoder().encodeToString(m.getString("t_Contents").getBytes(StandardCharsets.UTF_8)));
				v.put("ifRead", read(b, user, m.getString("Guid")) ? "1" : "0");
				v.put("t_AddDate", m.getString("t_AddDate").replace('-', '/'));
				out.add(v);
			}
			return out;
		}
		case "ReadingSingle": {
			String guid = f.s("messageGuid");
			if (b.store.find("Message", guid) == null) throw new Backend.Fail("消息不存在");
			if (!read(b, user, guid)) {
				JSONObject r = new JSONObject();
				r.put("t_UserGuid", user);
				r.put("t_MessageGuid", guid);
				b.store.add("MessageRead", r);
			}
			return String.valueOf(unread(b, user));
		}
		case "UserMessgeNoReadCount": {
			UserService.need(b, user);
			JSONObject n = new JSONObject();
			n.put("counts", String.valueOf(unread(b, user)));
			return Backend.arr(List.of(n));
		}
		case "NoReadCount": {
			// 最新的未读：count 为类型（1 系统通知，2 订单消息，3 评论点赞，4 几类都有），mess 为最新一条未读；都没有时为空数组
			JSONObject notice = null;
			for (JSONObject m : b.store.table("Message")) if (!read(b, user, m.getString("Guid"))) notice = m;
			List<JSONObject> pushes = b.store.where("HistoryPush", r -> user.equals(r.getString("t_UserGuid")) && "1".equals(r.getString("t_IfRead")));
			pushes.sort((x, y) -> x.getString("date").compareTo(y.getString("date")));
			boolean order = pushes.stream().anyMatch(r -> "014".contains(r.getString("t_PushType")));
			boolean friend = pushes.stream().anyMatch(r -> "23".contains(r.getString("t_PushType")));
			int kinds = (notice == null ? 0 : 1) + (order ? 1 : 0) + (friend ? 1 : 0);
			if (kinds == 0) return new JSONArray();
			JSONObject push = pushes.isEmpty() ? null : pushes.get(pushes.size() - 1);
			JSONObject n = new JSONObject();
			n.put("count", kinds > 1 ? "4" : notice != null ? "1" : order ? "2" : "3");
			n.put("mess", push != null && (notice == null || push.getString("date").compareTo(notice.getString("t_AddDate")) >= 0)
					? push.getString("t_Alert") : notice.getString("t_Title"));
			return Backend.arr(List.of(n));
		}
		default:
			throw Backend.unknown(method);
		}
	}
}
