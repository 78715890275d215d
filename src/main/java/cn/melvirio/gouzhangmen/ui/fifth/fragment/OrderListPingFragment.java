/*
 * Pages through entries from GetGroupBuyListByUser for a user (type 1) or from GetGroupBuyList for
 * a shop (type 2), ten per page, filtered by status. type selects both the endpoint and whether
 * the request carries userGuid or shopGuid, and status sets the state parameter. type and status
 * survive recreation through the saved instance state, and the static isRefresh flag asks for a
 * reload on the next resume.
 */
package cn.melvirio.gouzhangmen.ui.fifth.fragment;

import android.os.Bundle;
import android.view.View;

import cn.melvirio.gouzhangmen.adapter.OrderListPingAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.bean.OrderListPing;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
import cn.melvirio.gouzhangmen.net.API;

import java.util.List;
import java.util.Map;

public class OrderListPingFragment extends RefreshListViewFragment<OrderListPing> {

	/**
	 * Static, so shared across instances; onResume resets it before reloading.
	 */
	public static boolean isRefresh = false;

	private int type, status;

	public OrderListPingFragment() {
		super();
	}

	public OrderListPingFragment(int type, int status) {
		super();
		this.type = type;
		this.status = status;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The current field value is the fallback, so a missing key keeps what the constructor
		// set.
		if (savedInstanceState != null) {
			type = savedInstanceState.getInt("type", type);
			status = savedInstanceState.getInt("status", status);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
		outState.putInt("status", status);
	}

	@Override
	public ZmAdapter<OrderListPing> setAdapter() {
		return new OrderListPingAdapter(getActivity(), dataList, type);
	}

	@Override
	protected void initListener() {
		mListView.setDividerHeight(0);
		super.initListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isRefresh) {
			isRefresh = false;
			onRefresh();
		}
	}

	@Override
	public View setEmptyView() {
		return null;
	}

	@Override
	public boolean setRefreshMode() {
		return true;
	}

	@Override
	public CharSequence setNoDataMsg() {
		return null;
	}

	@Override
	public CharSequence setAllDataMsg() {
		return null;
	}

	@Override
	public boolean isShowToast() {
		return false;
	}

	@Override
	public String setUrl() {
		String url = null;
		// Types other than 1 and 2 leave the URL null.
		switch (type) {
		case 1: // 用户
			url = API.GetGroupBuyListByUser;
			break;
		case 2: // 商家
			url = API.GetGroupBuyList;
			break;
		}
		return url;
	}

	@Override
	public Map<String, String> setParams() {
		Map<String, String> params = null;
		switch (type) {
		case 1: // 用户
			params = API.getParams("userGuid", API.getUserId());
			break;
		case 2: // 商家
			// The shop branch sends only shopGuid, with no userGuid, unlike the shop branch in
			// OrderListFragment.
			params = API.getParams("shopGuid", API.getUserShopId());
			break;
		}
		// Status 0 sends an empty state, and other values pass through unchanged, so status 1
		// sends "1".
		if (status == 0) {
			params.put("state", "");
		} else {
			params.put("state", status + "");
		}
		params.put("Page", pageindex + "");
		params.put("pageSize", "10");
		return params;
	}

	@Override
	public List<OrderListPing> filterResponse(String json) {
		List<OrderListPing> data = null;
		if (API.filterJson(json)) {
			data = API.parseJson(json, OrderListPing.class);
		}
		return data;
	}

	@Override
	public void onItemClick(int position) {

	}

}
