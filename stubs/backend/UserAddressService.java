// Stand-in for the app's backend web services: UserAddress_WebService.asmx (delivery addresses, table
// "UserAddress", fields of bean.MyAddressList; the area names are looked up from the City seed).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

public class UserAddressService implements Service {
	private final Backend b;

	public UserAddressService(Backend b) {
		this.b = b;
	}

	private JSONObject mine(String guid, String user) throws Backend.Fail {
		JSONObject a = b.store.find("UserAddress", guid);
		if (a == null || !user.equals(a.getString("t_UserGuid"))) throw new Backend.Fail("地址不存在");
		return a;
	}

	private void setDefault(String user, JSONObject a) {
		for (JSONObject r : b.store.where("UserAddress", r -> user.equals(r.getString("t_UserGuid")))) r.put("t_Default", "0");
		a.put("t_Default", "1");
	}

	@Override
	public Object call(String method, Form f) throws Backend.Fail {
		String user = f.s("userGuid");
		switch (method) {
		case "GetUserAddressList": {
			// 默认地址在前
			List<JSONObject> list = b.store.where("UserAddress", r -> user.equals(r.getString("t_UserGuid")));
			if (list.isEmpty()) throw new Backend.Fail("暂无地址");
			list.sort((x, y) -> y.getString("t_Default").compareTo(x.getString("t_Default")));
			JSONArray out = new JSONArray();
			for (JSONObject a : list) {
				JSONObject v = Store.copy(a);
				String[] n = CityService.names(b, a.getString("t_ProvinceId"), a.getString("t_CityId"), a.getString("t_DistrictId"));
				v.put("ProvinceName", n[0]);
				v.put("CityName", n[1]);
				v.put("DistrictName", n[2]);
				out.add(v);
			}
			return out;
		}
		case "AddOrModify": {
			UserService.need(b, user);
			JSONObject a;
			if (f.s("method").equals("modify")) {
				a = mine(f.s("guid"), user);
			} else {
				a = b.store.add("UserAddress", new JSONObject());
				a.put("t_UserGuid", user);
				a.put("t_Default", "0");
			}
			a.put("t_LinkMan", f.s("linkman"));
			a.put("t_LinkPhone", f.s("linkphone"));
			a.put("t_ProvinceId", f.s("province"));
			a.put("t_CityId", f.s("city"));
			a.put("t_DistrictId", f.s("district"));
			a.put("t_Street", f.s("street"));
			if (f.s("isDefault").equals("1")) setDefault(user, a);
			else a.put("t_Default", "0");
			return a.getString("Guid");
		}
		case "EditDefault":
			setDefault(user, mine(f.s("guid"), user));
			return "设置成功";
		case "DelUserAddress":
			for (String g : Arrays.asList(f.s("guids").split(","))) {
				mine(g, user);
				b.store.remove("UserAddress", g);
			}
			return "删除成功";
		default:
			throw Backend.unknown(method);
		}
	}

	// 地址记录（供下单使用）
	public static JSONObject address(Backend b, String guid) {
		return b.store.find("UserAddress", guid);
	}
}
