/*
 * Paged list of all communities in the current province and city, built on
 * RefreshListViewFragment. It supplies that class's hooks: the request URL and parameters, the
 * parsing of each reply into MyCreateCommunity items, and an AllCategoryAdapter over the shared
 * dataList.
 */
package cn.melvirio.gouzhangmen.ui.second.fragment;

import android.view.View;

import cn.melvirio.gouzhangmen.adapter.AllCategoryAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.MyCreateCommunity;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
import cn.melvirio.gouzhangmen.net.API;

import java.util.List;
import java.util.Map;

public class AllCategoryFragment extends RefreshListViewFragment<MyCreateCommunity> {

	@Override
	public ZmAdapter<MyCreateCommunity> setAdapter() {
		return new AllCategoryAdapter(mActivity, dataList);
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

		return "暂无任何相关数据";
	}

	@Override
	public CharSequence setAllDataMsg() {
		return "已加载全部数据";
	}

	@Override
	public String setUrl() {

		return API.GetCommunityList;
	}

	@Override
	public Map<String, String> setParams() {
		// No user and no keyword are sent, so only the region narrows the list. Page follows
		// pageindex, e.g. pageindex 3 sends Page=3 with 10 items per page.
		Map<String, String> params = API.getParams("userGuid", "");
		params.put("key", "");
		params.put("provinceId", MyApplication.local_province_id);
		params.put("cityId", MyApplication.local_city_id);
		params.put("Page", pageindex+"");
		params.put("pageSize", "10");

		return params;
	}

	@Override
	public List<MyCreateCommunity> filterResponse(String json) {

		// null stands for a reply rejected by API.filterJson, as distinct from a parsed list.
		return API.filterJson(json)?API.parseJson(json, MyCreateCommunity.class):null;
	}

	@Override
	public void onItemClick(int position) {
	}

}
