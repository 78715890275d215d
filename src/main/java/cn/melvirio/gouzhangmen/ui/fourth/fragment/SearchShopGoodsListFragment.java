/*
 * Searches goods within one shop. The key and shop guid from the constructor are sent to
 * API.GetGoodsList with an empty category, and the results appear in a two-column grid with 8dp
 * gaps and layout list3. refreshByKey swaps the key and calls onRefresh, while the shop guid stays
 * fixed. Unlike the all-goods keyword search, no result-count header is shown.
 */
package cn.melvirio.gouzhangmen.ui.fourth.fragment;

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

public class SearchShopGoodsListFragment extends RefreshGridViewFragment<TuanGoodsList> {

	private String key ="";
	/**
	 * This is never reassigned after construction, so every search stays within the same shop.
	 */
	private String shopGuid = "";

	public SearchShopGoodsListFragment() {
	}
	
	public SearchShopGoodsListFragment(String key,String shopGuid) {
		this.key = key;
		this.shopGuid = shopGuid;
		
	}
	
	/**
	 * The key is stored before onRefresh, so the next request built by setParams carries the new
	 * key.
	 */
	public void refreshByKey(String key){
		this.key = key;
		onRefresh();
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
				return new TuanGoodsListAdapter(getActivity(), dataList, R.layout.item_tuan_goods_list3);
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
		params.put("shopGuid",shopGuid);
		params.put("styleId", "");
		params.put("key", key);
		params.put("provinceId", MyApplication.local_province_id);
		params.put("cityId", MyApplication.local_city_id);
		params.put("type", "0");
		params.put("order", "0");
		// The page number comes from the inherited pageindex, with 10 items per page.
		params.put("Page", pageindex+"");
		params.put("pageSize", "10");
		return params;
	}

	@Override
	public List<TuanGoodsList> filterResponse(String response) {
		List<TuanGoodsList> list = null;
		if(API.filterJson(response)){
			list = API.parseJson(response, TuanGoodsList.class);
		}
		return list;
	}

	@Override
	public void onItemClick(int position) {
		
	}

}
