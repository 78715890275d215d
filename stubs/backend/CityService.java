// Stand-in for the app's backend web services: City_WebService.asmx (provinces, cities, districts, hot cities).
// All of it is the server's own data from seed.json: "provinces" (ProvinceID, ProvinceName, city: [CityID,
// CityName, ZipCode, ProvinceID, district: [DistrictID, DistrictName, CityID]]) and "hotCity" (CityIDs).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class CityService implements Service {
	private final Backend b;

	public CityService(Backend b) {
		this.b = b;
	}

	static JSONArray provinces(Backend b) {
		Object p = b.store.seed("provinces");
		return p == null ? new JSONArray() : (JSONArray) p;
	}

	public static JSONObject city(Backend b, String cityId) {
		for (Object p : provinces(b))
			for (Object c : ((JSONObject) p).getJSONArray("city"))
				if (((JSONObject) c).getString("CityID").equals(cityId)) return (JSONObject) c;
		return null;
	}

	// 省、市、区的名称（找不到为 ""）
	public static String[] names(Backend b, String provinceId, String cityId, String districtId) {
		String[] n = {"", "", ""};
		for (Object o : provinces(b)) {
			JSONObject p = (JSONObject) o;
			if (p.getString("ProvinceID").equals(provinceId)) n[0] = p.getString("ProvinceName");
		}
		JSONObject c = city(b, cityId);
		if (c != null) {
			n[1] = c.getString("CityName");
			for (Object d : c.getJSONArray("district"))
				if (((JSONObject) d).getString("DistrictID").equals(districtId)) n[2] = ((JSONObject) d).getString("DistrictName");
		}
		return n;
	}

	@Override
	public Object call(String method, Form f) throws Backend.Fail {
		switch (method) {
		case "getCitys":
			return provinces(b);
		case "GetDistrict": {
			JSONObject c = city(b, f.s("CityId"));
			if (c == null) throw new Backend.Fail("城市不存在");
			return c.getJSONArray("district");
		}
		case "GetHotCity": {
			JSONArray out = new JSONArray();
			Object hot = b.store.seed("hotCity");
			for (Object id : hot == null ? new JSONArray() : (JSONArray) hot) {
				JSONObject c = city(b, (String) id);
				JSONObject h = new JSONObject();
				h.put("Guid", id);
				h.put("ProvinceID", c.getString("ProvinceID"));
				h.put("CityID", id);
				h.put("CityName", c.getString("CityName"));
				out.add(h);
			}
			return out;
		}
		default:
			throw Backend.unknown(method);
		}
	}
}
