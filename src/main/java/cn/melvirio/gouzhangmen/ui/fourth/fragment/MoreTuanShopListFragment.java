/*
 * Lists shops from API.GetShopList in a two-column grid with 8dp gaps, with paging handled by the
 * refreshable grid base class. Each request carries the user id, an empty key, the app-wide
 * province and city ids, and the current page of 10 items. The parameter names here are province
 * and city, not the provinceId and cityId that the goods lists use. Both the parameters and each
 * response are logged under one tag.
 */
package cn.melvirio.gouzhangmen.ui.fourth.fragment;

import android.view.View;

import cn.melvirio.gouzhangmen.adapter.TuanShopListAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.TuanShopList;
import cn.melvirio.gouzhangmen.fragment.RefreshGridViewFragment;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import java.util.List;
import java.util.Map;

public class MoreTuanShopListFragment extends RefreshGridViewFragment<TuanShopList> {
	
	public MoreTuanShopListFragment() {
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
	public ZmAdapter<TuanShopList> setAdapter() {
		// TuanShopListAdapter is given no item layout id, unlike the goods adapters.
		return new TuanShopListAdapter(getActivity(), dataList);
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
		return API.GetShopList;
	}

	@Override
	public Map<String, String> setParams() {
		Map<String, String> params = API.getParams("userGuid", API.getUserId());
		params.put("key", "");
		params.put("province", MyApplication.local_province_id);
		params.put("city", MyApplication.local_city_id);
		params.put("Page", pageindex+"");
		params.put("pageSize", "10");
		AtyUtils.i("更多店铺", params.toString());
		return params;
	}

	@Override
	public List<TuanShopList> filterResponse(String response) {
		List<TuanShopList> list = null;
		AtyUtils.i("更多店铺", response);
		if(API.filterJson(response)){
			AtyUtils.i("更多店铺", response);
			// Returns null when filterJson rejects the response; otherwise it returns the parsed
			// TuanShopList items.
			list = API.parseJson(response, TuanShopList.class);
		}
		return list;
	}

	@Override
	public void onItemClick(int position) {
		
	}

}
