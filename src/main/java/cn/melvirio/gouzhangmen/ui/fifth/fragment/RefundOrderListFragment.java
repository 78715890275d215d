/*
 * Shows the current user's refund orders as a pull-to-refresh list by overriding the hooks of
 * RefreshListViewFragment. setUrl and setParams describe the request, with the page number taken
 * from pageindex and a fixed page size of 10. filterResponse turns the JSON into RefundOrderList
 * items, and RefundOrderListAdapter draws them. The static isRefresh flag lets other code ask for
 * a reload that runs on the next onResume.
 */
package cn.melvirio.gouzhangmen.ui.fifth.fragment;

import android.view.View;

import cn.melvirio.gouzhangmen.adapter.RefundOrderListAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.bean.RefundOrderList;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
import cn.melvirio.gouzhangmen.net.API;

import java.util.List;
import java.util.Map;

/**
 * Paged list of the user's refund orders.
 */
public class RefundOrderListFragment extends RefreshListViewFragment<RefundOrderList> {

	/**
	 * Static, so it is shared by every instance; setting it true makes the next resumed instance
	 * reload once.
	 */
	public static boolean isRefresh;

	@Override
	public ZmAdapter<RefundOrderList> setAdapter() {
		return new RefundOrderListAdapter(getActivity(), dataList);
	}

	@Override
	protected void initListener() {
		mListView.setDividerHeight(0);
		super.initListener();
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
		return API.GetRefundOrderList;
	}

	@Override
	public Map<String, String> setParams() {
		Map<String, String> params = API.getParams("userGuid", API.getUserId());
		// The page number is sent as a string, e.g. pageindex 3 becomes "3"; the "Page"/"pageSize"
		// keys differ in case from the evaluate list's keys.
		params.put("Page", pageindex + "");
		params.put("pageSize", "10");
		return params;
	}

	@Override
	public List<RefundOrderList> filterResponse(String json) {
		// A response rejected by API.filterJson yields null instead of a list.
		if (API.filterJson(json)) {
			return API.parseJson(json, RefundOrderList.class);
		}
		return null;
	}

	@Override
	public void onItemClick(int position) {

	}

	@Override
	public void onResume() {
		super.onResume();
		if (isRefresh) {
			// Cleared before onRefresh so one request to reload gives exactly one reload.
			isRefresh = false;
			onRefresh();
		}
	}
}
