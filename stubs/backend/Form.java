// Stand-in for the app's backend web services: the decoded form fields of one request.
package backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Form {
	public final Map<String, String> map = new HashMap<>();

	void parse(String query) {
		if (query == null || query.isEmpty()) return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	public String s(String name) {
		String v = map.get(name);
		return v == null ? "" : v;
	}

	public int i(String name, int dflt) {
		try {
			return Integer.parseInt(s(name).trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	public double d(String name, double dflt) {
		try {
			return Double.parseDouble(s(name).trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}
}
