/*
 * Sets up the generic grid fragment to list points-redeemable items in two columns with 4dp
 * spacing, with pulling enabled. Each request posts the user guid, an empty search key, the page
 * number and a page size of 10 to GetIntegralGoodsList. Tapping an item does nothing.
 */
package cn.melvirio.gouzhangmen.ui.fifth.fragment;

import android.view.View;

import cn.melvirio.gouzhangmen.adapter.IntegralGoodsListAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.bean.IntegralGoodsList;
import cn.melvirio.gouzhangmen.fragment.RefreshGridViewFragment;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import java.util.List;
import java.util.Map;

public class IntegralGoodsListFragment extends RefreshGridViewFragment<IntegralGoodsList> {

	@Override
	public int initHorizontalSpacing() {
		// Converts 4dp to pixels for the current screen density; the vertical spacing uses the
		// same value.
		return AtyUtils.dip2px(getActivity(), 4);
	}

	@Override
	public int initVerticalSpacing() {
		return AtyUtils.dip2px(getActivity(), 4);
	}

	@Override
	public int initNumColumns() {
		return 2;
	}

	@Override
	public ZmAdapter<IntegralGoodsList> setAdapter() {
		// The adapter is built around the base class's dataList, so rows parsed into that list
		// show in the grid.
		return new IntegralGoodsListAdapter(getActivity(), dataList);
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
		return "暂无商品";
	}

	@Override
	public CharSequence setAllDataMsg() {
		return "已加载全部商品";
	}

	@Override
	public String setUrl() {
		return API.GetIntegralGoodsList;
	}

	@Override
	public Map<String, String> setParams() {
		Map<String, String> params = API.getParams("userGuid", API.getUserId());
		params.put("key", "");
		// The page number comes from the base class's pageindex; "Page" and "pageSize" are
		// capitalised as written here.
		params.put("Page", pageindex + "");
		params.put("pageSize", "10");
		return params;
	}

	@Override
	public List<IntegralGoodsList> filterResponse(String json) {
		// Returns null, not an empty list, when API.filterJson rejects the response.
		return API.filterJson(json) ? API.parseJson(json, IntegralGoodsList.class) : null;
	}

	@Override
	public void onItemClick(int position) {
	}
}
