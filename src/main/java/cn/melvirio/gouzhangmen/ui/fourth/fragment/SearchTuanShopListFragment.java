/*
 * Shows shop search results for a keyword in a two-column refreshing grid, with a text header
 * above the grid reporting how many matching records the server counts. The base grid fragment
 * drives paging and loading through the overridden setUrl, setParams and filterResponse hooks, and
 * setAdapter also builds the header. The key field is read by both the list request and the count
 * request; refreshByKey replaces it, resets the header text and reloads the list. A count reply is
 * applied only if the key has not changed since it was sent, so a slow reply for an earlier search
 * cannot overwrite a newer search's count.
 */
package cn.melvirio.gouzhangmen.ui.fourth.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.adapter.TuanShopListAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.SearchCounts;
import cn.melvirio.gouzhangmen.bean.TuanShopList;
import cn.melvirio.gouzhangmen.fragment.RefreshGridViewFragment;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

public class SearchTuanShopListFragment extends RefreshGridViewFragment<TuanShopList> {

	private TextView headerView;

	public SearchTuanShopListFragment() {
	}

	/**
	 * A fragment built through the no-argument constructor keeps key as the empty string, so
	 * getSearchCounts sends no count request for it.
	 */
	@SuppressLint("ValidFragment")
	public SearchTuanShopListFragment(String key) {
		this.key = key;
	}

	/**
	 * Field initializers run before either constructor body, so the value assigned in the
	 * one-argument constructor is not overwritten even though this declaration comes later.
	 */
	private String key = "";

	public void refreshByKey(String key) {
		// The key must be replaced first because both the count request and the list parameters
		// read it.
		this.key = key;
		getSearchCounts();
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
	public ZmAdapter<TuanShopList> setAdapter() {
		// Each call rebuilds the count header, replacing any earlier header view.
		initHeaderView();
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
		Map<String, String> map = API.getParams("userGuid", API.getUserId());
		map.put("key", key);
		map.put("province", MyApplication.local_province_id);
		map.put("city", MyApplication.local_city_id);
		// The base class's pageindex selects the page, at 10 results per page.
		map.put("Page", pageindex + "");
		map.put("pageSize", "10");
		return map;
	}

	@Override
	public List<TuanShopList> filterResponse(String json) {
		// A reply rejected by filterJson yields null rather than an empty list, and the base class
		// decides how to treat it.
		return API.filterJson(json) ? API.parseJson(json, TuanShopList.class) : null;
	}

	@Override
	public void onItemClick(int position) {

	}

	private void initHeaderView() {
		// Removing the old header first keeps a second call from stacking two headers in
		// topLayout.
		if (headerView != null) {
			topLayout.removeView(headerView);
			headerView = null;
		}
		headerView = new TextView(new ContextThemeWrapper(getActivity(), R.style.SimpleTextView), null, 0);
		headerView.setTextColor(Color.parseColor("#666666"));
		headerView.setTextSize(14);
		int padding = AtyUtils.dip2px(getActivity(), 12);
		headerView.setGravity(Gravity.CENTER_VERTICAL);
		headerView.setPadding(padding, padding, padding, padding);
		// headerView is already assigned here, so the placeholder text and any later count reply
		// land on this new view.
		getSearchCounts();
		topLayout.addView(headerView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private void getSearchCounts() {
		// With an empty key no request is made and the new header stays blank.
		if (!TextUtils.isEmpty(key)) {
			if (headerView != null) {
				headerView.setText("与“" + key + "”相关的记录共0条");
			}
			if (ZmNetUtils.isNetworkConnect(mActivity)) {
				// Captures the key at send time, so the reply can be checked against the key
				// current when it arrives.
				final String requestKey = key;
				Map<String, String> params = API.getParams("key", key);
				ZmNetUtils.request(new ZmStringRequest(
						API.GetSearchCountsGoods, params,
						new Listener<String>() {
					@Override
					public void onResponse(String response) {
						AtyUtils.i("搜索数据条数", response);
						if (API.filterJson(response)) {
							SearchCounts SearchCounts = API.parseJson(response, SearchCounts.class).get(0);
							// Example: if "a" is searched and then "ab", a late reply for "a" has
							// requestKey "a" and is dropped.
							if (headerView != null && requestKey.equals(key)) {
								headerView.setText("与“" + key + "”相关的记录共" + SearchCounts.shopcount + "条");
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AtyUtils.i("搜索数据条数", error.toString());
					}
				}));
			}
		}
	}
}
