// Stand-in for the app's backend web services: RedBag_WebService.asmx (send a red bag, bags of an area, receive one,
// records). Table "RedBag" (fields of bean.GetRedPackage plus t_ProvinceId, t_CityId, t_DistrictId, t_BillNumber,
// t_State "0" unpaid / "1" paid, t_PayDate): a bag is paid from the wallet by ReduceAccount type "7" with the bill
// number AddRedBag answers, and only then shows. Table "RedBagReceive" (fields of bean.GetRedPackageRecords): each
// share taken, at most one per user and bag; the shares split t_Money evenly (t_Type "1") or at random ("0").
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class RedBagService implements Service {
	private final Backend b;

	public RedBagService(Backend b) {
		this.b = b;
		// 余额支付红包：按单号找到红包，金额相符时生效
		b.onPaid("7", (userGuid, accountNo, money) -> {
			JSONObject bag = b.store.first("RedBag", r -> accountNo.equals(r.getString("t_BillNumber")));
			if (bag == null) throw new Backend.Fail("红包不存在");
			if ("1".equals(bag.getString("t_State"))) throw new Backend.Fail("红包已支付");
			if (Math.abs(bag.getDoubleValue("t_Money") - money) > 0.001) throw new Backend.Fail("支付金额与红包金额不符");
			bag.put("t_State", "1");
			bag.put("t_PayDate", Store.now());
		});
	}

	private List<JSONObject> received(String bagGuid) {
		return b.store.where("RedBagReceive", r -> bagGuid.equals(r.getString("t_RedBagGuid")));
	}

	private boolean expired(JSONObject bag) {
		return Store.now().substring(0, 10).compareTo(bag.getString("t_EndDate")) > 0;
	}

	// 区域内可领的红包：已支付、未过期、未领完
	private List<JSONObject> area(Form f) {
		String province = f.s("province"), city = f.s("city"), district = f.s("district");
		return AppDiscoverService.newestFirst(b.store.where("RedBag", r -> "1".equals(r.getString("t_State")) && !expired(r)
				&& received(r.getString("Guid")).size() < r.getIntValue("t_Counts")
				&& (province.isEmpty() || province.equals(r.getString("t_ProvinceId")))
				&& (city.isEmpty() || city.equals(r.getString("t_CityId")))
				&& (district.isEmpty() || district.equals(r.getString("t_DistrictId")))));
	}

	private static String nick(JSONObject u, String key) {
		return u == null ? "" : u.getString(key);
	}

	// 本次领取的金额（分）：最后一份取余下的全部；平均分配取均值，随机分配在 1 分到均值两倍之间
	private static long piece(JSONObject bag, long left, int leftCount) {
		if (leftCount == 1) return left;
		long avg = left / leftCount;
		if ("1".equals(bag.getString("t_Type"))) return avg;
		return ThreadLocalRandom.current().nextLong(1, Math.max(2, 2 * avg));
	}

	@Override
	public Object call(String method, Form f) throws Backend.Fail {
		String user = f.s("userGuid");
		switch (method) {
		case "AddRedBag": {
			JSONObject u = UserService.need(b, user);
			long cents = Math.round(f.d("money", 0) * 100);
			int counts = f.i("counts", 0);
			if (counts <= 0 || cents < counts) throw new Backend.Fail("每个红包至少0.01元");
			JSONObject r = new JSONObject();
			r.put("t_UserGuid", u.getString("Guid"));
			r.put("t_Title", f.s("title"));
			r.put("t_Money", Store.money(cents / 100.0));
			r.put("t_Counts", String.valueOf(counts));
			r.put("t_Type", f.s("type"));
			r.put("t_ProvinceId", f.s("province"));
			r.put("t_CityId", f.s("city"));
			r.put("t_DistrictId", f.s("district"));
			r.put("t_EndDate", f.s("enddate") + " 00:00:00"); // 日期时间列（列表按 yyyy-MM-dd HH:mm:ss 读），当日仍可领
			r.put("t_Command", f.s("command"));
			r.put("t_GetMethod", f.s("getmethod"));
			r.put("t_BillNumber", Store.guid().replace("-", ""));
			r.put("t_State", "0");
			b.store.add("RedBag", r);
			return r.getString("t_BillNumber");
		}
		case "GetRedBagCount":
			return String.valueOf(area(f).size());
		case "GetRedBagList": {
			// 口令不随列表给出
			JSONArray out = new JSONArray();
			for (JSONObject r : Store.page(area(f), f.i("Page", 1), f.i("pageSize", 10))) {
				JSONObject u = UserService.user(b, r.getString("t_UserGuid"));
				JSONObject v = new JSONObject();
				for (String k : new String[]{"Guid", "t_UserGuid", "t_Type", "t_GetMethod", "t_Money", "t_Counts", "t_Title", "t_EndDate"}) v.put(k, r.getString(k));
				v.put("t_NickName", nick(u, "t_NickName"));
				v.put("t_UserPic", nick(u, "t_UserPic"));
				v.put("t_UserMobile", nick(u, "t_UserMobile"));
				out.add(v);
			}
			return out;
		}
		case "ReceiveRedBag": {
			UserService.need(b, user);
			JSONObject bag = b.store.find("RedBag", f.s("redbagGuid"));
			if (bag == null || !"1".equals(bag.getString("t_State"))) throw new Backend.Fail("红包不存在");
			if (!bag.getString("t_Command").equals(f.s("command"))) throw new Backend.Fail("口令错误");
			List<JSONObject> got = received(bag.getString("Guid"));
			for (JSONObject r : got) if (user.equals(r.getString("t_UserGuid"))) throw new Backend.Fail("您已领取过该红包");
			int leftCount = bag.getIntValue("t_Counts") - got.size();
			if (leftCount <= 0) throw new Backend.Fail("红包已领完");
			if (expired(bag)) throw new Backend.Fail("红包已过期");
			long left = Math.round(bag.getDoubleValue("t_Money") * 100);
			for (JSONObject r : got) left -= Math.round(r.getDoubleValue("t_PieceMoney") * 100);
			String money = Store.money(piece(bag, left, leftCount) / 100.0);
			JSONObject r = new JSONObject();
			r.put("t_RedBagGuid", bag.getString("Guid"));
			r.put("t_UserGuid", user);
			r.put("t_PieceMoney", money);
			b.store.add("RedBagReceive", r);
			UserAccountService.move(b, user, Double.parseDouble(money), 0, 4, "", "领取红包：" + bag.getString("t_Title"));
			return money;
		}
		case "GetSumReceiveByUser": {
			double sum = 0;
			for (JSONObject r : b.store.where("RedBagReceive", r -> user.equals(r.getString("t_UserGuid")))) sum += r.getDoubleValue("t_PieceMoney");
			return Store.money(sum);
		}
		case "GetMyRedBagList": {
			// style：0 我领取的（+），1 我发出的（-），"" 两者
			String style = f.s("style");
			List<JSONObject> rows = new ArrayList<>();
			if (!"1".equals(style))
				for (JSONObject r : b.store.where("RedBagReceive", r -> user.equals(r.getString("t_UserGuid")))) {
					JSONObject bag = b.store.find("RedBag", r.getString("t_RedBagGuid"));
					JSONObject u = UserService.user(b, bag == null ? "" : bag.getString("t_UserGuid"));
					JSONObject v = new JSONObject();
					v.put("t_Money", r.getString("t_PieceMoney"));
					v.put("t_Title", bag == null ? "" : bag.getString("t_Title"));
					v.put("t_NickName", nick(u, "t_NickName"));
					v.put("t_UserPic", nick(u, "t_UserPic"));
					v.put("t_UserMobile", nick(u, "t_UserMobile"));
					v.put("t_AddDate", r.getString("t_AddDate"));
					v.put("style", "0");
					rows.add(v);
				}
			if (!"0".equals(style))
				for (JSONObject bag : b.store.where("RedBag", r -> user.equals(r.getString("t_UserGuid")) && "1".equals(r.getString("t_State")))) {
					JSONObject u = UserService.user(b, user);
					JSONObject v = new JSONObject();
					v.put("t_Money", bag.getString("t_Money"));
					v.put("t_Title", bag.getString("t_Title"));
					v.put("t_NickName", nick(u, "t_NickName"));
					v.put("t_UserPic", nick(u, "t_UserPic"));
					v.put("t_UserMobile", nick(u, "t_UserMobile"));
					v.put("t_AddDate", bag.getString("t_PayDate"));
					v.put("style", "1");
					rows.add(v);
				}
			return Backend.arr(Store.page(AppDiscoverService.newestFirst(rows), f.i("Page", 1), f.i("pageSize", 10)));
		}
		case "GetReceiveMyRedBagList": {
			// 领取过我红包的：领取人、金额、红包标题
			List<JSONObject> list = AppDiscoverService.newestFirst(b.store.where("RedBagReceive", r -> {
				JSONObject bag = b.store.find("RedBag", r.getString("t_RedBagGuid"));
				return bag != null && user.equals(bag.getString("t_UserGuid"));
			}));
			JSONObject me = UserService.user(b, user);
			JSONArray out = new JSONArray();
			for (JSONObject r : Store.page(list, f.i("Page", 1), f.i("pageSize", 10))) {
				JSONObject u = UserService.user(b, r.getString("t_UserGuid"));
				JSONObject v = Store.copy(r);
				v.put("t_Title", b.store.find("RedBag", r.getString("t_RedBagGuid")).getString("t_Title"));
				v.put("t_NickName", nick(me, "t_NickName"));
				v.put("t_UserNickName", nick(u, "t_NickName"));
				v.put("t_UserMobile", nick(u, "t_UserMobile"));
				v.put("t_UserPic", nick(u, "t_UserPic"));
				out.add(v);
			}
			return out;
		}
		default:
			throw Backend.unknown(method);
		}
	}
}
