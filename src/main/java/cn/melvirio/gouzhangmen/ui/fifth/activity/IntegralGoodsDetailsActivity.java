/*
 * Shows an integral-goods detail screen by handing the goods id from the launching intent to an
 * embedded fragment that renders it. The order button first fetches the user's current points from
 * the server, then asks that fragment to place the order. The fragment is built in initData from
 * the id read in initIntent, so the intent must be read first. The click handler reads the
 * fragment's loaded dataBean, so taps before its data arrives do nothing.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.IntegralGoodsDetailsFragment;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralGoodsDetailsActivity extends ZmActivity {

	private String id;
	private IntegralGoodsDetailsFragment fragment;

	@Override
	public void initIntent(Intent intent) {
		id = intent.getStringExtra("guid");
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_integral_goods_details);
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_add_order).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored until the fragment exists and holds its goods data, and while
				// there is no network connection.
				if (fragment != null && fragment.dataBean != null && ZmNetUtils.isNetworkConnect(mActivity)) {
					Map<String, String> params = API.getParams("userGuid", API.getUserId());
					ZmNetUtils.request(new ZmStringRequest(API.GetIntegral, params, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							AtyUtils.i("用户积分", response);
							boolean isSuccess = API.filterJson(response);
							try {
								if (isSuccess) {
									JSONObject json = new JSONObject(response);
									String result = json.getString("result");
									// An empty result counts as zero points, so "" passes 0 to
									// addOrder while "120" passes 120; when filterJson reports
									// failure, addOrder is not called at all.
									fragment.addOrder(TextUtils.isEmpty(result) ? 0 : Integer.parseInt(result));
								}
							} catch (JSONException e) {
								e.printStackTrace();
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
		});
	}

	@Override
	public void initData() {
		fragment = new IntegralGoodsDetailsFragment(id);
		mFragmentManager.beginTransaction().replace(R.id.fl_fragment, fragment).commit();
	}
}
