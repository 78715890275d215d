// Stand-in for the app's backend web services (API.URL + <Service>_WebService.asmx/<Method>): a small HTTP server
// on the JDK's com.sun.net.httpserver that answers form POSTs with {"state":"true"|"false","result":...}, keeps
// records in memory (Store), takes server-only data from seed.json, and serves uploaded images under /Attach/Images/.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Backend {

	// 业务失败：state 为 "false"，message 作为 result
	public static class Fail extends Exception {
		public Fail(String message) {
			super(message);
		}
	}

	// 整个应答：服务返回它时，其字段与 state 并列放在顶层（如 SendSMS 的 code）
	public static class Whole extends JSONObject {
	}

	// 余额支付成功后的结算：按 ReduceAccount 的 type（"5"订单，"7"红包）登记，accountNo 为订单号/红包单号
	public interface PayHook {
		void paid(String userGuid, String accountNo, double money) throws Fail;
	}

	public final Store store;
	final Map<String, PayHook> payHooks = new HashMap<>();
	private final HttpServer server;
	private final Map<String, Service> services = new HashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();

	private Backend(HttpServer server, JSONObject seed) {
		this.server = server;
		this.store = new Store(seed);
		// 服务登记：URL 中 <Service>_WebService.asmx 的名字
		register("Version", new VersionService(this));
		register("Message", new MessageService(this));
		register("City", new CityService(this));
		register("User", new UserService(this));
		register("SMS", new SmsService(this));
		register("UserAddress", new UserAddressService(this));
		register("UserAccount", new UserAccountService(this));
		register("Withdrawal", new WithdrawalService(this));
		register("UserWXPay", new PayAccountService(this, "UserWXPay"));
		register("UserAlipPay", new PayAccountService(this, "UserAlipPay"));
		register("UserIntegral", new UserIntegralService(this));
		register("IntegralGoods", new IntegralGoodsService(this));
		register("AppDiscover", new AppDiscoverService(this));
		register("SecondGood", new SecondGoodService(this));
		register("AskBuy", new AskBuyService(this));
		register("TogetherBuy", new TogetherBuyService(this));
		register("RedBag", new RedBagService(this));
		register("Community", new CommunityService(this));
		register("CommunityPost", new CommunityPostService(this));
		register("UserTalk", new UserTalkService(this));
		register("UserPraise", new UserPraiseService(this));
		register("Collection", new CollectionService(this));
		register("FeedBack", new FeedBackService(this));
		register("UserReport", new FeedBackService(this));
		register("Contral", new ContralService(this));
		register("Ad", new AdService(this));
		register("Style", new StyleService(this));
		register("Shop", new ShopService(this));
		register("Goods", new GoodsService(this));
		register("UserOrder", new UserOrderService(this));
		register("UserGroupBuy", new UserGroupBuyService(this));
		register("UserStar", new UserStarService(this));
		register("HistoryPush", new HistoryPushService(this));
	}

	// 未知方法：各服务 switch 的 default 抛出
	public static Fail unknown(String method) {
		return new Fail("未知方法：" + method);
	}

	// 记录列表作为 result
	public static JSONArray arr(List<?> list) {
		return new JSONArray(new ArrayList<Object>(list));
	}

	public void onPaid(String reduceType, PayHook hook) {
		payHooks.put(reduceType, hook);
	}

	public void register(String name, Service service) {
		services.put(name, service);
	}

	public static Backend start(int port, File seed) {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			Backend b = new Backend(server, loadSeed(seed));
			server.createContext("/WebService/", b::handleService);
			server.createContext("/Attach/Images/", b::handleImage);
			server.start();
			return b;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static JSONObject loadSeed(File seed) throws IOException {
		if (seed == null) {
			File f = new File("stubs/backend/seed.json");
			if (f.exists()) {
				seed = f;
			} else {
				try (InputStream in = Backend.class.getResourceAsStream("/backend/seed.json")) {
					return in == null ? new JSONObject() : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
			}
		}
		return JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	// 上传的图片：存下解码后的字节，返回记录里用的文件名
	public synchronized String saveImage(String base64) {
		byte[] bytes = Base64.getMimeDecoder().decode(base64);
		boolean png = bytes.length > 3 && bytes[0] == (byte) 0x89 && bytes[1] == 'P';
		String name = Store.guid().replace("-", "") + (png ? ".png" : ".jpg");
		images.put(name, bytes);
		return name;
	}

	// /WebService/<Service>_WebService.asmx/<Method>
	private void handleService(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/WebService/".length());
		Form f = new Form();
		f.parse(ex.getRequestURI().getRawQuery());
		f.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		int slash = path.indexOf("_WebService.asmx/");
		JSONObject answer = new JSONObject();
		synchronized (this) {
			Service service = slash < 0 ? null : services.get(path.substring(0, slash));
			String method = slash < 0 ? "" : path.substring(slash + "_WebService.asmx/".length());
			try {
				if (service == null) throw new Fail("未知服务");
				Object result = service.call(method, f);
				if (result instanceof Whole) answer.putAll((Whole) result);
				else answer.put("result", result);
				answer.put("state", "true");
			} catch (Fail e) {
				answer.put("state", "false");
				answer.put("result", e.getMessage());
			} catch (RuntimeException e) {
				e.printStackTrace();
				answer.put("state", "false");
				answer.put("result", String.valueOf(e));
			}
		}
		send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
	}

	private void handleImage(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/Attach/Images/".length());
		byte[] bytes;
		synchronized (this) {
			bytes = images.get(name);
		}
		if (bytes == null) send(ex, 404, "text/plain", new byte[0]);
		else send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) {
		Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? new File(args[1]) : null);
		System.out.println(b.baseUrl());
	}
}
