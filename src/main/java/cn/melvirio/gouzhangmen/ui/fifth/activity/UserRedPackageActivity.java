/*
 * Shows the user's red-package total and links to its details and introduction screens. The amount
 * starts as a placeholder. It is replaced by the "result" field of a GetSumReceiveByUser response
 * only when the device is online and the response passes API.filterJson.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.ui.MyFragmentActivity;
import cn.melvirio.gouzhangmen.ui.MyWebViewActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRedPackageActivity extends ZmActivity implements View.OnClickListener {

	private TextView tv_red_package, tv_red_package_details, tv_red_package_intro;

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_user_red_package);
	}

	@Override
	public void initView() {
		tv_red_package = (TextView) findViewById(R.id.tv_red_package);
		tv_red_package_details = (TextView) findViewById(R.id.tv_red_package_details);
		tv_red_package_intro = (TextView) findViewById(R.id.tv_red_package_intro);
		
		// Only the details and intro labels take clicks; the amount label is display-only.
		tv_red_package_details.setOnClickListener(this);
		tv_red_package_intro.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_red_package_details:
			// The details screen and the web page screen each receive nothing but an integer
			// "type" extra, 11 and 5 respectively.
			startActivity(new Intent(mActivity, MyFragmentActivity.class).putExtra("type", 11));
			break;
		case R.id.tv_red_package_intro:
			startActivity(new Intent(mActivity, MyWebViewActivity.class).putExtra("type", 5));
			break;
		}
	}

	@Override
	public void initData() {
		// The placeholder stays if the device is offline, the request fails or the response is
		// rejected; a successful response overwrites it.
		tv_red_package.setText("0.00");
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("userGuid", API.getUserId());
			ZmNetUtils.request(new ZmStringRequest(API.GetSumReceiveByUser, params, new Response.Listener<String>() {

				@Override
				public void onResponse(String json) {
					AtyUtils.i("红包金额", json);
					if (API.filterJson(json)) {
						try {
							// The result string is shown exactly as returned, with no formatting.
							// A missing "result" key throws JSONException, which is printed and
							// leaves the placeholder in place.
							tv_red_package.setText(new JSONObject(json).getString("result"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					AtyUtils.e("红包金额", error);
				}
			}));
		}
	}
}
