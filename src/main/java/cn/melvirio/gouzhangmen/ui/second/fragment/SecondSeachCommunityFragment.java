/*
 * Shows posts matching a search keyword within the current province and city, with a header
 * counting the matches. The key given to the constructor drives the first load. refreshByKey swaps
 * the key, requests a new count from API.GetSearchCountsAppDiscover and reloads the list, whose
 * query in setParams reads the same key. As in the single-community list, the header is rebuilt
 * and recounted whenever setAdapter runs.
 */
package cn.melvirio.gouzhangmen.ui.second.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.adapter.SecondListAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.SearchCounts;
import cn.melvirio.gouzhangmen.bean.SecondList;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

/**
 * 
 * 搜索具体内容
 */
public class SecondSeachCommunityFragment extends
		RefreshListViewFragment<SecondList> {
	
	private String key="";
	private View topView;
	private TextView tv_search_number;
	public SecondSeachCommunityFragment(String key) {
		super();
		this.key = key;
	}

	/**
	 * The field is updated before both calls because the count request and setParams read key; in
	 * the reverse order both would query the old keyword.
	 */
	public void refreshByKey(String key){
		this.key=key;
		getSearchCounts();
		onRefresh();
	}
	@Override
	public ZmAdapter<SecondList> setAdapter() {
		initTop();
		return new SecondListAdapter(mActivity, dataList);
	}

	@Override
	protected void initListener() {
		// The divider height is set before the base listener setup runs, removing the gaps between
		// rows.
		mListView.setDividerHeight(0);
		super.initListener();
	}
	
	private void initTop(){
		if (topView != null) {
			topLayout.removeView(topView);
			topView = null;
		}
		topView = View.inflate(getActivity(),
				R.layout.fragment_search_community_top, null);
		tv_search_number=(TextView) topView.findViewById(R.id.tv_search_number);
		getSearchCounts();
		topLayout.addView(topView);
	}
	
	private void getSearchCounts() {
		// An empty or null key skips the request and leaves the label as inflated, so opening the
		// screen without a keyword sends no count query.
		if (!TextUtils.isEmpty(key)) {

			if (topView != null) {
				tv_search_number.setText("相关信息(0条)");
			}
			if (ZmNetUtils.isNetworkConnect(mActivity)) {
				// The count query filters by keyword and current city name only. The list query in
				// setParams also sends the province and city ids and the coordinates.
				Map<String, String> params=API.getParams("key", key);
				params.put("communityGuid", "");
				params.put("addAddress", MyApplication.local_city);
				AtyUtils.i("搜索数据条数", params.toString());
				
				ZmNetUtils
						.request(new ZmStringRequest(API.GetSearchCountsAppDiscover, params,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String json) {
										AtyUtils.i("搜索数据条数", json);
										if (API.filterJson(json)) {
											// The first element carries the total; e.g. counts 12
											// shows 相关信息(12条).
											SearchCounts SearchCounts = API.parseJson(
													json, SearchCounts.class).get(0);
											if (topView != null) {
												tv_search_number
														.setText("相关信息("+SearchCounts.counts+"条)");
											}
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										AtyUtils.i("搜索数据条数", error.toString());
									}
								}));

			}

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

		return "暂无任何相关搜索信息";
	}

	@Override
	public CharSequence setAllDataMsg() {
		return "已加载全部相关搜索消息";
	}

	@Override
	public String setUrl() {

		return API.GetDiscoverList;
	}

	@Override
	public Map<String, String> setParams() {
		// key is read at each call, so after refreshByKey every page request uses the new term.
		// Page follows pageindex, with 10 per page.
		Map<String, String> m=null;
				m=API.getParams("communityGuid", "");
				m.put("key", key);
				m.put("style", "");
				m.put("provinceId", MyApplication.local_province_id);
				m.put("cityId", MyApplication.local_city_id);
				m.put("type", "");
				m.put("near", "");
				m.put("collect", "");
				m.put("userGuid", API.getUserId());
				m.put("addAddress", MyApplication.local_city);
				m.put("lng", MyApplication.longitude + "");
				m.put("lat", MyApplication.latitude + "");
				m.put("Page", pageindex+"");
				m.put("pageSize", "10");
				AtyUtils.i("搜索消息", m.toString());
				return m;
	}

	@Override
	public List<SecondList> filterResponse(String json) {
		// null marks a reply rejected by API.filterJson.
		if (API.filterJson(json)) {
			AtyUtils.i("搜索消息", json);
			return API.parseJson(json, SecondList.class);
		}
		return null;
	}

	@Override
	public void onItemClick(int position) {
	}

}
