/*
 * Lists the posts belonging to one community, given as a MyCreateCommunity, in a paged refreshable
 * list. A header above the list shows how many related posts exist. Each call to setAdapter
 * rebuilds that header and sends a count request to API.GetCounts, while setParams supplies the
 * paged query to API.GetDiscoverList; both use the community's Guid. The count arrives
 * asynchronously and is written into whichever label tv_search_number holds at that time.
 */
package cn.melvirio.gouzhangmen.ui.second.fragment;

import android.view.View;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.adapter.SecondListAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.MyCreateCommunity;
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
 * 社区相关信息列表
 */
public class SecondCategoryFragment extends
		RefreshListViewFragment<SecondList> {
	
	private MyCreateCommunity t;
	private View topView;
	private TextView tv_search_number;
	/**
	 * The community must not be null: setParams and getCounts both read its Guid.
	 */
	public SecondCategoryFragment(MyCreateCommunity t) {
		super();
		this.t = t;
	}

	@Override
	public ZmAdapter<SecondList> setAdapter() {
		// Building the header here ties it to adapter creation, so each new adapter gets a fresh
		// header and a fresh count request.
		initTop();
		return new SecondListAdapter(mActivity, dataList);
	}

	
	private void initTop(){
		// Removing the old header first keeps topLayout from holding two copies when setAdapter
		// runs more than once.
		if (topView != null) {
			topLayout.removeView(topView);
			topView = null;
		}
		topView = View.inflate(getActivity(),
				R.layout.fragment_search_community_top, null);
		tv_search_number=(TextView) topView.findViewById(R.id.tv_search_number);
		// The request is asynchronous, so the label is only filled in after the header has been
		// added below.
		getCounts();
		topLayout.addView(topView);
	}
	
	private void getCounts() {
		if (topView != null) {
			// Reset to zero before each request so an earlier count is not shown; without a
			// network connection it stays at zero.
			tv_search_number.setText("相关信息(0条)");
		}
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			final Map<String, String> params=API.getParams("communityGuid", t.Guid);
			AtyUtils.i("数据数量", params.toString());
			ZmNetUtils
					.request(new ZmStringRequest(API.GetCounts, params,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String json) {
									AtyUtils.i("相关信息条数", json);
									if (API.filterJson(json)) {
										AtyUtils.i("wxy", json);
										// Only the first element of the parsed list is used; e.g.
										// counts 7 shows 相关信息(7条).
										SearchCounts SearchCounts = API
												.parseJson(json,
														SearchCounts.class).get(
														0);
										if (topView != null) {
											tv_search_number
													.setText("相关信息("+SearchCounts.counts+"条)");
										}
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									AtyUtils.i("相关信息", error.toString());
								}
							}));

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

		return "暂无任何相关信息";
	}

	@Override
	public CharSequence setAllDataMsg() {
		return "已加载全部相关信息";
	}

	@Override
	public String setUrl() {

		return API.GetDiscoverList;
	}

	@Override
	public Map<String, String> setParams() {
			
				// Only the community, the user and the device coordinates narrow this query;
				// keyword, region and the other filters are sent empty. Page follows pageindex,
				// with 10 rows per page.
				Map<String, String> params=API.getParams("communityGuid", t.Guid);
				params.put("key", "");
				params.put("style", "");
				params.put("provinceId", "");
				params.put("cityId", "");
				params.put("addAddress", "");
				params.put("type", "");
				params.put("near", "");
				params.put("collect", "");
				params.put("userGuid", API.getUserId());
				params.put("lng", MyApplication.longitude + "");
				params.put("lat", MyApplication.latitude + "");
				params.put("Page", pageindex+"");
				params.put("pageSize", "10");
				AtyUtils.i("社区合买", params.toString());
				
				return params;
	}

	@Override
	public List<SecondList> filterResponse(String json) {
		// null signals a reply rejected by API.filterJson.
		if (API.filterJson(json)) {
			AtyUtils.i("社区合买", json);
			return API.parseJson(json, SecondList.class);
		}
		return null;
	}

	@Override
	public void onItemClick(int position) {
	}

}
