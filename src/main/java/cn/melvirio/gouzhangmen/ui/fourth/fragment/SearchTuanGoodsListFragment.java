/*
 * Searches all group-buy goods by keyword and shows them as a one-column list under a text header
 * that reports how many matching records exist. The goods come through the refreshable grid base
 * class from API.GetGoodsList. The count comes from a separate request to
 * API.GetSearchCountsGoods, and that request only updates headerView. setAdapter builds the header
 * into the inherited topLayout, and refreshByKey changes key, re-requests the count and reloads
 * the list. Both requests read the shared key field.
 */
package cn.melvirio.gouzhangmen.ui.fourth.fragment;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.adapter.TuanGoodsListAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.SearchCounts;
import cn.melvirio.gouzhangmen.bean.TuanGoodsList;
import cn.melvirio.gouzhangmen.fragment.RefreshGridViewFragment;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

public class SearchTuanGoodsListFragment extends RefreshGridViewFragment<TuanGoodsList> {

	/**
	 * Created in initHeaderView and replaced on each call to it; it stays null until setAdapter
	 * has run, which is why getSearchCounts checks it.
	 */
	private TextView headerView;
	private String key = "";

	public SearchTuanGoodsListFragment() {
	}

	public SearchTuanGoodsListFragment(String key) {
		this.key = key;
	}

	public void refreshByKey(String key) {
		this.key = key;
		// The count is requested before the list reload, and the header shows zero until the count
		// reply arrives.
		getSearchCounts();
		onRefresh();
	}

	@Override
	public int initHorizontalSpacing() {
		return AtyUtils.dip2px(getActivity(), 8);
	}

	@Override
	public int initVerticalSpacing() {
		return AtyUtils.dip2px(getActivity(), 1);
	}

	@Override
	public int initNumColumns() {
		return 1;
	}

	@Override
	public ZmAdapter<TuanGoodsList> setAdapter() {
		initHeaderView();
		return new TuanGoodsListAdapter(getActivity(), dataList, R.layout.item_tuan_goods_list1);
	}

	private void initHeaderView() {
		if (headerView != null) {
			// Removing the old header first stops repeated adapter creation from stacking several
			// headers in topLayout.
			topLayout.removeView(headerView);
			headerView = null;
		}
		// The ContextThemeWrapper builds the TextView under the SimpleTextView style as its theme.
		// Text color, size, gravity and padding are then set in code on top of that style.
		headerView = new TextView(new ContextThemeWrapper(getActivity(), R.style.SimpleTextView), null, 0);
		headerView.setTextColor(Color.parseColor("#666666"));
		headerView.setTextSize(14);
		int padding = AtyUtils.dip2px(getActivity(), 12);
		headerView.setGravity(Gravity.CENTER_VERTICAL);
		headerView.setPadding(padding, padding, padding, padding);
		getSearchCounts();
		topLayout.addView(headerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	private void getSearchCounts() {
		// With an empty key nothing is requested and the header text is left as it was.
		if (!TextUtils.isEmpty(key)) {
			if (headerView != null) {
				// Example: for the key "shoes" the header first reads a zero count and is updated
				// once the count reply arrives.
				headerView.setText("与“" + key + "”相关的记录共0条");
			}
			if (ZmNetUtils.isNetworkConnect(mActivity)) {
				// requestKey freezes the key that was sent. If refreshByKey changes key before the
				// reply arrives, the equals check below drops the older count.
				final String requestKey = key;
				Map<String, String> params = API.getParams("key", key);
				ZmNetUtils.request(new ZmStringRequest(API.GetSearchCountsGoods,
						params, new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								AtyUtils.i("搜索数据条数", response);
								if (API.filterJson(response)) {
									SearchCounts searchCounts = API.parseJson(
											response, SearchCounts.class).get(0);
									if (headerView != null && requestKey.equals(key)) {
										// Only a reply for the current keyword updates the text.
										headerView.setText("与“" + requestKey
												+ "”相关的记录共"
												+ searchCounts.goodcount + "条");
									}
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// Errors are only logged, so the header keeps its zero-count text.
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
		params.put("styleId", "");
		params.put("key", key);
		params.put("provinceId", MyApplication.local_province_id);
		params.put("cityId", MyApplication.local_city_id);
		params.put("type", "0");
		params.put("order", "0");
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
