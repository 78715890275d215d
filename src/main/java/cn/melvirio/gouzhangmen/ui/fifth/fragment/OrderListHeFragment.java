/*
 * Lists the current user's records from GetTogetherBuyByUser, ten per page, and sends type and a
 * status filter as request parameters. Its overrides give RefreshListViewFragment the adapter,
 * URL, parameters and JSON parser. type and status come from the constructor and survive
 * recreation through the saved instance state, and the static isRefresh flag lets another screen
 * ask for a reload on the next resume.
 */
package cn.melvirio.gouzhangmen.ui.fifth.fragment;

import android.os.Bundle;
import android.view.View;

import cn.melvirio.gouzhangmen.adapter.OrderListHeAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.bean.OrderListHe;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
import cn.melvirio.gouzhangmen.net.API;

import java.util.List;
import java.util.Map;

public class OrderListHeFragment extends RefreshListViewFragment<OrderListHe> {

	/**
	 * Shared by all instances and cleared before onRefresh, so one request gives one reload.
	 */
	public static boolean isRefresh = false;

	private int type,status;

	public OrderListHeFragment() {
		super();
	}

	public OrderListHeFragment(int type, int status) {
		super();
		this.type = type;
		this.status = status;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restores before super.onCreate. A missing key keeps the constructor value because that
		// value is the getInt default.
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
	public ZmAdapter<OrderListHe> setAdapter() {
		return new OrderListHeAdapter(getActivity(), dataList, type);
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
		return API.GetTogetherBuyByUser;
	}

	@Override
	public Map<String, String> setParams() {
		Map<String, String> params = API.getParams("userGuid", API.getUserId());
		params.put("type", type + "");
		// Status 0 sends an empty state, and any other status is sent unchanged, so status 2 sends
		// "2". OrderListFragment instead subtracts one.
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
	public List<OrderListHe> filterResponse(String json) {
		List<OrderListHe> data = null;
		// A response that API.filterJson rejects yields null rather than an empty list.
		if (API.filterJson(json)) {
			data = API.parseJson(json, OrderListHe.class);
		}
		return data;
	}

	@Override
	public void onItemClick(int position) {

	}

}
