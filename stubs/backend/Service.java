// Stand-in for the app's backend web services: one ASP.NET web service (<Name>_WebService.asmx) of the backend.
package backend;

public interface Service {
	// 返回值作为 result（JSONArray / JSONObject / String / Number）；失败抛 Backend.Fail
	Object call(String method, Form f) throws Backend.Fail;
}
