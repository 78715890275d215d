/*
 * Lists the user's shop account records for one day as a paged pull-to-refresh list on top of
 * RefreshListViewFragment. The constructor fixes a day string and a type selector. setParams turns
 * these, with the page index and a page size of 10, into the request for API.AccountList. Parsed
 * ShopAccountRecord items go to ShopAccountRecordAdapter. A static isRefresh flag triggers one
 * reload on the next onResume.
 */
package cn.melvirio.gouzhangmen.ui.fifth.fragment;

import android.view.View;

import cn.melvirio.gouzhangmen.adapter.ShopAccountRecordAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.bean.ShopAccountRecord;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
import cn.melvirio.gouzhangmen.net.API;

import java.util.List;
import java.util.Map;

public class ShopAccountRecordFragment extends RefreshListViewFragment<ShopAccountRecord> {

	public static boolean isRefresh;
	/**
	 * Sent unchanged as the "day" parameter; it stays empty when the no-arg constructor is used.
	 */
	private String day = "";
	/**
	 * Selector from 0 to 2 that setParams maps to the server's "type" value; it defaults to 0.
	 */
	private int type;

	/**
	 * Leaves type 0 and day empty, so the request carries an empty type and an empty day.
	 */
	public ShopAccountRecordFragment() {

	}

	public ShopAccountRecordFragment(int type, String day) {
		this.type = type;
		this.day = day;
	}

	@Override
	public ZmAdapter<ShopAccountRecord> setAdapter() {
		return new ShopAccountRecordAdapter(getActivity(), dataList);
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
		return API.AccountList;
	}

	@Override
	public Map<String, String> setParams() {
		Map<String, String> params = API.getParams("userGuid", API.getUserId());
		params.put("day", day);
		// The mapping is not the identity: 0 sends an empty type, 1 sends "1", and 2 sends "0".
		// Any other value adds no "type" key at all.
		switch (type) {
		case 0:
			params.put("type", "");
			break;
		case 1:
			params.put("type", "1");
			break;
		case 2:
			params.put("type", "0");
			break;
		}
		params.put("Page", pageindex + "");
		params.put("pageSize", "10");
		return params;
	}

	@Override
	public List<ShopAccountRecord> filterResponse(String json) {
		// Returns null when API.filterJson rejects the JSON.
		if (API.filterJson(json)) {
			return API.parseJson(json, ShopAccountRecord.class);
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
			// Reset first so the reload runs only once per request.
			isRefresh = false;
			onRefresh();
		}
	}
}
