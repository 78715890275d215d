/*
 * A Volley POST request that sends the given map as form fields and decodes the reply body into a
 * String.
 */
package cn.melvirio.gouzhangmen.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * POST表单参数，以文本返回（未声明编码时按UTF-8）
 */
public class ZmStringRequest extends StringRequest {

	private final Map<String, String> params;

	public ZmStringRequest(String url, Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, listener, errorListener);
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() {
		// The stored map object itself is returned when Volley builds the body, so changes the
		// caller makes before the request is sent are included.
		return params;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// parseCharset takes the charset from Content-Type and falls back to UTF-8 when none
			// is declared, instead of StringRequest's ISO-8859-1 default.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// If the declared charset is unsupported, the platform default charset is used.
			parsed = new String(response.data);
		}
		// Cache headers from the response decide whether Volley may cache this result.
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
}
