// Stand-in for the app's backend web services: Version_WebService.asmx (the app's newest version, from
// seed.json "version": version code, content, downsrc).
package backend;

import com.alibaba.fastjson.JSONArray;

public class VersionService implements Service {
	private final Backend b;

	public VersionService(Backend b) {
		this.b = b;
	}

	@Override
	public Object call(String method, Form f) throws Backend.Fail {
		switch (method) {
		case "GetVersion": {
			JSONArray a = new JSONArray();
			a.add(b.store.seed("version"));
			return a;
		}
		default:
			throw Backend.unknown(method);
		}
	}
}
