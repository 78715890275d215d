// Stand-in for the app's backend web services: the records kept in memory, one list per table, and the seed data.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class Store {
	private final Map<String, List<JSONObject>> tables = new HashMap<>();
	private final JSONObject seed;

	Store(JSONObject seed) {
		this.seed = seed == null ? new JSONObject() : seed;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String guid() {
		return UUID.randomUUID().toString();
	}

	public synchronized List<JSONObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	// 新记录：没有 Guid 时生成，没有 t_AddDate 时记下添加时间
	public JSONObject add(String table, JSONObject rec) {
		if (rec.getString("Guid") == null) rec.put("Guid", guid());
		if (rec.getString("t_AddDate") == null) rec.put("t_AddDate", now());
		table(table).add(rec);
		return rec;
	}

	// 按 Guid 查找
	public JSONObject find(String table, String guid) {
		return first(table, r -> guid != null && guid.equals(r.getString("Guid")));
	}

	public JSONObject first(String table, Predicate<JSONObject> p) {
		for (JSONObject r : table(table)) if (p.test(r)) return r;
		return null;
	}

	public List<JSONObject> where(String table, Predicate<JSONObject> p) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject r : table(table)) if (p.test(r)) out.add(r);
		return out;
	}

	public boolean remove(String table, String guid) {
		return table(table).removeIf(r -> guid != null && guid.equals(r.getString("Guid")));
	}

	// 表为空时装入 seed 中的数组（服务器自有的数据）
	public void load(String table, String seedKey) {
		if (!table(table).isEmpty() || !(seed.get(seedKey) instanceof JSONArray)) return;
		for (Object o : seed.getJSONArray(seedKey)) add(table, copy((JSONObject) o));
	}

	// 记录的副本，用于在应答中附加字段
	public static JSONObject copy(JSONObject r) {
		return new JSONObject(new LinkedHashMap<>(r));
	}

	public static String money(double v) {
		return String.format("%.2f", v);
	}

	// 分页，pageIndex 从 1 开始
	public static <T> List<T> page(List<T> list, int pageIndex, int pageSize) {
		if (pageSize <= 0) return list;
		int from = Math.max(0, (Math.max(pageIndex, 1) - 1) * pageSize);
		if (from >= list.size()) return new ArrayList<>();
		return new ArrayList<>(list.subList(from, Math.min(list.size(), from + pageSize)));
	}

	// seed.json 中的数据（JSONArray / JSONObject / String）
	public Object seed(String key) {
		return seed.get(key);
	}
}
