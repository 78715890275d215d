/*
 * Sets up the generic list fragment to show the user's redeemed points items from
 * GetMyIntegralGoodsList, with pulling enabled. Each request posts the user guid, an empty key,
 * the page number and a page size of 10. Rows have no dividers, and tapping a row does nothing.
 */
package cn.melvirio.gouzhangmen.ui.fifth.fragment;

import android.view.View;

import cn.melvirio.gouzhangmen.adapter.IntegralGoodsRecordAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.bean.IntegralGoodsRecord;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
import cn.melvirio.gouzhangmen.net.API;

import java.util.List;
import java.util.Map;

public class IntegralGoodsRecordFragment extends RefreshListViewFragment<IntegralGoodsRecord> {

	@Override
	public ZmAdapter<IntegralGoodsRecord> setAdapter() {
		return new IntegralGoodsRecordAdapter(getActivity(), dataList);
	}

	@Override
	protected void initListener() {
		// The divider is removed before the base class attaches its listeners.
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
		return "暂无记录";
	}

	@Override
	public CharSequence setAllDataMsg() {
		return "已加载全部记录";
	}

	@Override
	public String setUrl() {
		return API.GetMyIntegralGoodsList;
	}

	@Override
	public Map<String, String> setParams() {
		Map<String, String> params = API.getParams("userGuid", API.getUserId());
		params.put("key", "");
		// The page number comes from the base class's pageindex and is sent as a string.
		params.put("Page", pageindex + "");
		params.put("pageSize", "10");
		return params;
	}

	@Override
	public List<IntegralGoodsRecord> filterResponse(String json) {
		// Returns null for a response that API.filterJson rejects, and the parsed
		// IntegralGoodsRecord rows otherwise.
		return API.filterJson(json) ? API.parseJson(json, IntegralGoodsRecord.class) : null;
	}

	@Override
	public void onItemClick(int position) {
	}
}
