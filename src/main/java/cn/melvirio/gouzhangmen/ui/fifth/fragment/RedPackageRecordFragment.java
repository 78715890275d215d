/*
 * Shows the current user's entries from GetMyRedBagList, ten per page with an empty style filter,
 * and supplies its own no-data and all-loaded messages, which the order lists in this package
 * leave null.
 */
package cn.melvirio.gouzhangmen.ui.fifth.fragment;

import android.view.View;

import cn.melvirio.gouzhangmen.adapter.RedPackageRecordAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.bean.RedPackageRecord;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import java.util.List;
import java.util.Map;

public class RedPackageRecordFragment extends RefreshListViewFragment<RedPackageRecord> {

	@Override
	public ZmAdapter<RedPackageRecord> setAdapter() {
		return new RedPackageRecordAdapter(getActivity(), dataList);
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
		return "暂无红包明细";
	}

	@Override
	public CharSequence setAllDataMsg() {
		return "已加载全部红包明细";
	}

	@Override
	public String setUrl() {
		return API.GetMyRedBagList;
	}

	@Override
	public Map<String, String> setParams() {
		// pageindex is inherited, so successive pages differ only in the Page value, while the
		// user id and the other parameters stay the same.
		Map<String, String> params = API.getParams("userGuid", API.getUserId());
		params.put("style", "");
		params.put("Page", pageindex + "");
		params.put("pageSize", "10");
		AtyUtils.i("红包明细", params.toString());
		return params;
	}

	@Override
	public List<RedPackageRecord> filterResponse(String json) {
		List<RedPackageRecord> data = null;
		if (API.filterJson(json)) {
			// The raw JSON is logged only when API.filterJson accepts it; otherwise null is
			// returned without logging.
			AtyUtils.i("红包明细", json);
			data = API.parseJson(json, RedPackageRecord.class);
		}
		return data;
	}

	@Override
	public void onItemClick(int position) {

	}

}
