/*
 * Shows evaluations for the user's own shop as a paged pull-to-refresh list built on
 * RefreshListViewFragment. The request is keyed by shopGuid from API.getUserShopId, not by the
 * user id. Unlike the sibling lists it supplies its own no-data and all-loaded texts and does not
 * override isShowToast. A static isRefresh flag forces one reload on the next onResume.
 */
package cn.melvirio.gouzhangmen.ui.fifth.fragment;

import android.view.View;

import cn.melvirio.gouzhangmen.adapter.ShopGoodsEvaluateAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.bean.ShopGoodsEvaluate;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
import cn.melvirio.gouzhangmen.net.API;

import java.util.List;
import java.util.Map;

public class ShopGoodsEvaluateFragment extends RefreshListViewFragment<ShopGoodsEvaluate> {

	public static boolean isRefresh;

	@Override
	public ZmAdapter<ShopGoodsEvaluate> setAdapter() {
		return new ShopGoodsEvaluateAdapter(getActivity(), dataList);
	}

	@Override
	protected void initListener() {
		// Dividers are removed before the base listener setup runs.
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
		// The text means "no evaluations yet".
		return "暂无评价";
	}

	@Override
	public CharSequence setAllDataMsg() {
		// The text means "all evaluations loaded".
		return "已加载全部评价";
	}

	@Override
	public String setUrl() {
		return API.GetShopStar;
	}

	@Override
	public Map<String, String> setParams() {
		Map<String, String> params = API.getParams("shopGuid", API.getUserShopId());
		// These keys are lowercase "page"/"pagesize", unlike the "Page"/"pageSize" used by the
		// other lists here.
		params.put("page", pageindex + "");
		params.put("pagesize", "10");
		return params;
	}

	@Override
	public List<ShopGoodsEvaluate> filterResponse(String json) {
		// JSON rejected by API.filterJson gives null.
		if (API.filterJson(json)) {
			return API.parseJson(json, ShopGoodsEvaluate.class);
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
			// Cleared before reloading so the reload fires once.
			isRefresh = false;
			onRefresh();
		}
	}
}
