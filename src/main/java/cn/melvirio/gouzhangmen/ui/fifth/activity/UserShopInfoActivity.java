/*
 * Shop dashboard that shows turnover, order total and badge counts, and opens the management
 * screens for orders, reviews, goods, favourites, account and shop profile. Nothing loads in
 * initData; getShopInfo runs on each onResume, so the figures refresh whenever the user returns
 * from one of those screens. It resets every value to zero and then requests GetShopStatistic with
 * both the shop id and the user id. The views are filled from the first parsed ShopStatistic.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.bean.ShopStatistic;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.ui.MyFragmentActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

public class UserShopInfoActivity extends ZmActivity implements View.OnClickListener {

	/**
	 * tv_shop_account and tv_shop_order hold text totals; the six count views are badges set
	 * through AtyUtils.setUnReadCount.
	 */
	private TextView tv_shop_account, tv_shop_order, tv_shop_count1, tv_shop_count2,
			tv_shop_count3, tv_shop_count4, tv_shop_count5, tv_shop_count6;

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_user_shop_info);
	}

	@Override
	public void initView() {
		tv_shop_account = (TextView) findViewById(R.id.tv_shop_account);
		tv_shop_order = (TextView) findViewById(R.id.tv_shop_order);
		tv_shop_count1 = (TextView) findViewById(R.id.tv_shop_count1);
		tv_shop_count2 = (TextView) findViewById(R.id.tv_shop_count2);
		tv_shop_count3 = (TextView) findViewById(R.id.tv_shop_count3);
		tv_shop_count4 = (TextView) findViewById(R.id.tv_shop_count4);
		tv_shop_count5 = (TextView) findViewById(R.id.tv_shop_count5);
		tv_shop_count6 = (TextView) findViewById(R.id.tv_shop_count6);
		
		findViewById(R.id.rl_shop_info1).setOnClickListener(this);
		findViewById(R.id.rl_shop_info2).setOnClickListener(this);
		findViewById(R.id.rl_shop_info3).setOnClickListener(this);
		findViewById(R.id.rl_shop_info4).setOnClickListener(this);
		findViewById(R.id.rl_shop_info5).setOnClickListener(this);
		findViewById(R.id.rl_shop_info6).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_shop_info1:// 订单管理
			// The order list gets type 2 and status 0; the review list below also gets type 2.
			startActivity(new Intent(mActivity, OrderListActivity.class).putExtra("type", 2).putExtra("status", 0));
			break;
		case R.id.rl_shop_info2:// 评论管理
			startActivity(new Intent(mActivity, OrderListPingActivity.class).putExtra("type", 2));
			break;
		case R.id.rl_shop_info3:// 商品管理
			startActivity(new Intent(mActivity, ShopGoodsManageActivity.class));
			break;
		case R.id.rl_shop_info4:// 店铺收藏
			startActivity(new Intent(mActivity, MyFragmentActivity.class).putExtra("type", 17));
			break;
		case R.id.rl_shop_info5:// 店铺账户
			startActivity(new Intent(mActivity, UserShopAccountActivity.class));
			break;
		case R.id.rl_shop_info6: // 店铺资料
			startActivity(new Intent(mActivity, UserShopInfoEditActivity.class));
			break;
		}
	}
	
	@Override
	public void initData() {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		getShopInfo();
	}
	
	private void getShopInfo() {
		// Resetting first stops values from an earlier resume lingering when the device is
		// offline, the request fails or filterJson rejects the reply.
		tv_shop_account.setText("0.00");
		tv_shop_order.setText("0");
		AtyUtils.setUnReadCount(0, tv_shop_count1);
		AtyUtils.setUnReadCount(0, tv_shop_count2);
		AtyUtils.setUnReadCount(0, tv_shop_count3);
		AtyUtils.setUnReadCount(0, tv_shop_count4);
		AtyUtils.setUnReadCount(0, tv_shop_count5);
		AtyUtils.setUnReadCount(0, tv_shop_count6);
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			// API.getParams seeds the map with shopGuid, and userGuid is added to the same map, so
			// the request carries both ids.
			Map<String, String> params = API.getParams("shopGuid", API.getUserShopId());
			params.put("userGuid", API.getUserId());
			ZmNetUtils.request(new ZmStringRequest(API.GetShopStatistic, params, new Response.Listener<String>() {
				
				@Override
				public void onResponse(String json) {
					AtyUtils.i("营业额和订单数", json);
					if (API.filterJson(json)) {
						// The parsed list must hold at least one element; only the first is used.
						ShopStatistic info = API.parseJson(json, ShopStatistic.class).get(0);
						// Empty totals fall back to the same "0.00" and "0" placeholders set
						// before the request.
						tv_shop_account.setText(TextUtils.isEmpty(info.sumsalemoney) ? "0.00" : info.sumsalemoney);
						tv_shop_order.setText(TextUtils.isEmpty(info.sumordercount) ? "0" : info.sumordercount);
						// Counts arrive as strings and must be integer text, with empty treated as
						// zero: "5" passes 5 to the badge and "" passes 0. Badges 1, 2 and 4 take
						// ordercount, groupbuycount and userstarcount.
						AtyUtils.setUnReadCount(TextUtils.isEmpty(info.ordercount) ? 0 : Integer.parseInt(info.ordercount), tv_shop_count1);
						AtyUtils.setUnReadCount(TextUtils.isEmpty(info.groupbuycount) ? 0 : Integer.parseInt(info.groupbuycount), tv_shop_count2);
						AtyUtils.setUnReadCount(TextUtils.isEmpty(info.userstarcount) ? 0 : Integer.parseInt(info.userstarcount), tv_shop_count4);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					AtyUtils.e("营业额和订单数", error);
				}
			}));
		}
	}
}
