// Stand-in for the app's backend web services: Ad_WebService.asmx (banner ads by place and area). The ads are the
// server's own: seed.json "ads" into table "Ad" (t_Location 1 社区首页 0 团购首页, t_ProvinceId / t_CityId, "" for
// everywhere, t_Title, t_Contents, t_Type, t_Associate, t_Pic); a seed picture is given as Base64 and saved as an
// image served under /Attach/Images/ on start.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class AdService implements Service {
	private final Backend b;

	public AdService(Backend b) {
		this.b = b;
		b.store.load("Ad", "ads");
		for (JSONObject a : b.store.table("Ad")) a.put("t_Pic", b.saveImage(a.getString("t_Pic")));
	}

	@Override
	public Object call(String method, Form f) throws Backend.Fail {
		switch (method) {
		case "GetAdByArea": {
			String province = f.s("provinceId"), city = f.s("cityId");
			List<JSONObject> list = b.store.where("Ad", a -> f.s("location").equals(a.getString("t_Location"))
					&& (a.getString("t_ProvinceId").isEmpty() || a.getString("t_ProvinceId").equals(province))
					&& (a.getString("t_CityId").isEmpty() || a.getString("t_CityId").equals(city)));
			return Backend.arr(list);
		}
		default:
			throw Backend.unknown(method);
		}
	}
}
