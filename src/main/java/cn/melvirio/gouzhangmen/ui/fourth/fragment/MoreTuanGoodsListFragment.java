/*
 * Lists group-buy goods from API.GetGoodsList, filtered by an optional category id and shop guid
 * given to the constructor. Whether categoryId is empty decides the whole presentation. If it is
 * empty, the result is a single-column list with 1dp row spacing and item layout list1; otherwise
 * it is a two-column grid with 8dp spacing and layout list3. The same categoryId is sent as
 * styleId, and both the request parameters and the raw responses are logged.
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

public class MoreTuanGoodsListFragment extends RefreshGridViewFragment<TuanGoodsList> {

	/**
	 * Both fields default to empty, so the no-argument constructor gives the single-column layout
	 * and empty filters.
	 */
	private String categoryId ="";
	private String shopGuid ="";
	
	public MoreTuanGoodsListFragment() {
	}
	public MoreTuanGoodsListFragment(String categoryId, String shopGuid) {
		this.categoryId = categoryId;
		this.shopGuid = shopGuid;
	}
	
	@Override
	public int initHorizontalSpacing() {
		return AtyUtils.dip2px(getActivity(), 8);
	}

	@Override
	public int initVerticalSpacing() {
		return TextUtils.isEmpty(categoryId) ? AtyUtils.dip2px(getActivity(), 1) : AtyUtils.dip2px(getActivity(), 8);
	}

	@Override
	public int initNumColumns() {
		// This branches on the same empty check as initVerticalSpacing and setAdapter, and the
		// three need to stay in step.
		return TextUtils.isEmpty(categoryId) ? 1 : 2;
	}

	@Override
	public ZmAdapter<TuanGoodsList> setAdapter() {
		if(TextUtils.isEmpty(categoryId)){
			return new TuanGoodsListAdapter(getActivity(), dataList, R.layout.item_tuan_goods_list1);
		}else{
			return new TuanGoodsListAdapter(getActivity(), dataList, R.layout.item_tuan_goods_list3);
		}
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
		params.put("shopGuid", shopGuid);
		// categoryId is sent under the styleId name, and an empty value is passed through
		// unchanged.
		params.put("styleId", categoryId);
		params.put("provinceId", MyApplication.local_province_id);
		params.put("cityId", MyApplication.local_city_id);
		params.put("key", "");
		params.put("type", "0");
		params.put("order", "0");
		// The page number comes from the inherited pageindex, with 10 items per page.
		params.put("Page", pageindex+"");
		params.put("pageSize", "10");
		AtyUtils.i("更多开团", params.toString());
		return params;
	}

	@Override
	public List<TuanGoodsList> filterResponse(String response) {
		List<TuanGoodsList> list=null ;
		AtyUtils.i("更多开团", response);
		if(API.filterJson(response)){
			AtyUtils.i("更多开团", response);
			// When filterJson rejects the response, the result stays null.
			list = API.parseJson(response, TuanGoodsList.class);
		}
		return list;
	}

	@Override
	public void onItemClick(int position) {
		
	}

}
