/*
 * Lists group-buy goods for one chosen category in a two-column grid with 8dp gaps, built on the
 * refreshable grid base class that fetches pages from API.GetGoodsList. Category ids come from the
 * constructor or from refreshByCategory, and initData derives styleId from them. setParams then
 * sends styleId together with the user id, the app-wide province and city ids, and the current
 * page. The search key and shop filter are always sent empty here.
 */
package cn.melvirio.gouzhangmen.ui.fourth.fragment;

import android.text.TextUtils;
import android.view.View;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.adapter.TuanGoodsListAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.TuanGoodsList;
import cn.melvirio.gouzhangmen.fragment.RefreshGridViewFragment;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import java.util.List;
import java.util.Map;

public class CategoryTuanGoodsListFragment extends RefreshGridViewFragment<TuanGoodsList> {

	private String styleId = "";
	private String category_id1 = "", category_id2 = "";

	public CategoryTuanGoodsListFragment() {
	}
	
	public CategoryTuanGoodsListFragment(String category_id1, String category_id2) {
		this.category_id1 = category_id1;
		this.category_id2 = category_id2;
	}
	
	/**
	 * Both ids are replaced before onRefresh is called, but styleId itself is recomputed only in
	 * initData.
	 */
	public void refreshByCategory(String category_id1, String category_id2) {
		this.category_id1 = category_id1;
		this.category_id2 = category_id2;
		onRefresh();
	}

	@Override
	public void initData() {
		// load only once a category is chosen; a subcategory takes precedence
		if (!TextUtils.isEmpty(category_id1)) {
			// Example: ids "12" and "" give styleId "12", while "12" and "34" give "34". If the
			// first id is empty, styleId keeps its previous value and super.initData is not
			// called, so no load starts.
			styleId = category_id1;
			if (!TextUtils.isEmpty(category_id2)) {
				styleId = category_id2;
			}
			super.initData();
		}
	}

	@Override
	public int initHorizontalSpacing() {
		return AtyUtils.dip2px(getActivity(), 8);
	}

	@Override
	public int initVerticalSpacing() {
		return AtyUtils.dip2px(getActivity(), 8);
	}

	@Override
	public int initNumColumns() {
		return 2;
	}

	@Override
	public ZmAdapter<TuanGoodsList> setAdapter() {
		return new TuanGoodsListAdapter(getActivity(), dataList, R.layout.item_tuan_goods_list2);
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
		return API.GetGoodsList;
	}

	@Override
	public Map<String, String> setParams() {
		Map<String, String> params = API.getParams("userGuid", API.getUserId());
		params.put("shopGuid", "");
		params.put("styleId", styleId);
		params.put("provinceId", MyApplication.local_province_id);
		params.put("cityId", MyApplication.local_city_id);
		params.put("key", "");
		params.put("type", "0");
		params.put("order", "0");
		// The page number comes from the inherited pageindex, and each page asks for 10 items.
		params.put("Page", pageindex + "");
		params.put("pageSize", "10");
		return params;
	}

	@Override
	public List<TuanGoodsList> filterResponse(String response) {
		List<TuanGoodsList> list = null;
		if (API.filterJson(response)) {
			list = API.parseJson(response, TuanGoodsList.class);
		}
		return list;
	}

	@Override
	public void onItemClick(int position) {
	}
}
