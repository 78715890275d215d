// Stand-in for the app's backend web services: Style_WebService.asmx (goods categories, two levels, used by the
// group-buy goods and the second-hand market). The categories are the server's own: seed.json "styles" into table
// "Style", flat records (Id, t_fId "0" for a top category or the parent's Id, t_StyleName, t_SortIndex, t_StylePic).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;

public class StyleService implements Service {
	private final Backend b;

	public StyleService(Backend b) {
		this.b = b;
		b.store.load("Style", "styles");
	}

	static JSONObject style(Backend b, String id) {
		return b.store.first("Style", r -> r.getString("Id").equals(id));
	}

	// 分类名称（找不到为 ""）
	public static String name(Backend b, String id) {
		JSONObject s = style(b, id);
		return s == null ? "" : s.getString("t_StyleName");
	}

	// 商品分类 styleId 是否属于筛选的分类 filter（filter 为空不筛选；filter 可为顶级分类）
	public static boolean in(Backend b, String styleId, String filter) {
		if (filter.isEmpty() || filter.equals(styleId)) return true;
		JSONObject s = style(b, styleId);
		return s != null && filter.equals(s.getString("t_fId"));
	}

	private List<JSONObject> children(String fId) {
		List<JSONObject> list = b.store.where("Style", r -> fId.equals(r.getString("t_fId")));
		list.sort(Comparator.comparingInt(r -> r.getIntValue("t_SortIndex")));
		return list;
	}

	@Override
	public Object call(String method, Form f) throws Backend.Fail {
		switch (method) {
		case "GetTopParentStyle":
			return Backend.arr(children("0"));
		case "GetStyle": {
			// 顶级分类，各带 children
			JSONArray out = new JSONArray();
			for (JSONObject s : children("0")) {
				JSONObject v = Store.copy(s);
				v.put("children", Backend.arr(children(s.getString("Id"))));
				out.add(v);
			}
			if (out.isEmpty()) throw new Backend.Fail("暂无分类");
			return out;
		}
		default:
			throw Backend.unknown(method);
		}
	}
}
