/*
 * Shows the user's point balance with three links to related screens. The balance is fetched in
 * onResume rather than initData, so it reloads on first display and on every return from a linked
 * screen. Two links open MyFragmentActivity with different type extras, and the third opens
 * MyWebViewActivity.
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

public class UserIntegralActivity extends ZmActivity implements View.OnClickListener {

	private TextView tv_integral;
	private TextView tv_integral_shop;
	private TextView tv_integral_details;
	private TextView tv_integral_intro;
	
	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_user_integral);
	}

	@Override
	public void initView() {
		tv_integral = (TextView) findViewById(R.id.tv_integral);
		tv_integral_shop = (TextView) findViewById(R.id.tv_integral_shop);
		tv_integral_details = (TextView) findViewById(R.id.tv_integral_details);
		tv_integral_intro = (TextView) findViewById(R.id.tv_integral_intro);
		
		tv_integral_shop.setOnClickListener(this);
		tv_integral_details.setOnClickListener(this);
		tv_integral_intro.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_integral_shop:
			// The type extra picks which screen the target activity shows.
			startActivity(new Intent(mActivity, MyFragmentActivity.class).putExtra("type", 9));
			break;
		case R.id.tv_integral_details:
			startActivity(new Intent(mActivity, MyFragmentActivity.class).putExtra("type", 8));
			break;
		case R.id.tv_integral_intro:
			startActivity(new Intent(mActivity, MyWebViewActivity.class).putExtra("type", 4));
			break;
		}
	}

	/**
	 * Left empty because loading happens in onResume.
	 */
	@Override
	public void initData() {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getUserIntegral();
	}

	private void getUserIntegral() {
		// Resets to "0" before each request, so being offline or a failed request shows 0 instead
		// of a stale value.
		tv_integral.setText("0");
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("userGuid", API.getUserId());
			ZmNetUtils.request(new ZmStringRequest(API.GetIntegral,
					params, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					AtyUtils.i("用户积分", response);
					if (API.filterJson(response)) {
						try {
							JSONObject jo = new JSONObject(response);
							// Reads the balance from the "result" key as a string. A JSON error
							// leaves the 0 in place.
							tv_integral.setText(jo.getString("result"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					AtyUtils.e("用户积分", error);
				}
			}));
		}
	}
}
