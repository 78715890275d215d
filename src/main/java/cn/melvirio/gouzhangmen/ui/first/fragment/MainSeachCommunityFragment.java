/*
 * Lists posts matching a search key in a refreshable list, with a header that shows how many
 * results exist. The superclass drives paging and loading through setUrl, setParams and
 * filterResponse, and NoteListAdapter renders the notes. setAdapter also inflates the header and
 * requests the result count for the current key. refreshByKey changes the key, fetches a new count
 * and reloads the list. The shared key field feeds both the count request and the page request.
 */
package cn.melvirio.gouzhangmen.ui.first.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.adapter.NoteListAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.Note;
import cn.melvirio.gouzhangmen.bean.SearchCounts;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

public class MainSeachCommunityFragment extends RefreshListViewFragment<Note> {
	private TextView tv_search_number;
	/**
	 * Empty by default; an empty key skips the count request, though setParams still sends it.
	 */
	private String key = "";
	public MainSeachCommunityFragment(){
	}

	public MainSeachCommunityFragment(String key){
		this.key = key;
	}

	private View topView;

	/**
	 * Updates the header count and then reloads the list, so both requests use the new key.
	 */
	public void refreshByKey(String key) {
		this.key = key;
		getSearchCounts();
		onRefresh();
	}

	@Override
	public ZmAdapter<Note> setAdapter() {
		// Builds the header as a side effect, since the superclass calls this when it sets up the
		// list.
		initTop();
		return new NoteListAdapter(mActivity, dataList);
	}
	

	private void initTop() {
		// Removes any earlier header first, so a repeated setAdapter call does not stack two
		// headers in topLayout.
		if (topView != null) {
			topLayout.removeView(topView);
			topView = null;
		}
		topView = View.inflate(getActivity(), R.layout.fragment_search_community_top, null);
		tv_search_number = (TextView) topView.findViewById(R.id.tv_search_number);
		// topView is already assigned here, so getSearchCounts can write the zero placeholder into
		// the new label.
		getSearchCounts();
		topLayout.addView(topView);
	}

	private void getSearchCounts() {
		// With no key the header keeps its current text and no count is fetched.
		if (TextUtils.isEmpty(key)) {
			return;
		}

		if (topView != null) {
			// Resets the label to zero before the request, so a count for an earlier key does not
			// stay on screen while the new one loads.
			tv_search_number.setText("与“"+key+"”相关的搜索结果共有0个");
		}
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("communityGuid", "");
			params.put("provinceId", MyApplication.local_province_id);
			params.put("cityId", MyApplication.local_city_id);
			params.put("addAddress", MyApplication.local_city);
			params.put("key", key);
			ZmStringRequest request = new ZmStringRequest(API.GetSearchPostCounts, params,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							AtyUtils.i("搜索数据条数", response);
							if (API.filterJson(response)) {
								List<SearchCounts> datas = API.parseJson(response, SearchCounts.class);
								SearchCounts searchCounts = datas.get(0);
								if (topView != null) {
									// Reads key when the reply arrives, so if refreshByKey ran in
									// between, the label pairs the newer key with this count.
									tv_search_number.setText("与“"+key+"”相关的搜索结果共有"+ searchCounts .counts+"个");
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							AtyUtils.i("搜索数据条数", error.toString());
						}
					});
			ZmNetUtils.request(request);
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
		return "已加载全部相关搜索信息";
	}

	@Override
	public String setUrl() {
		return API.GetPostList;
	}

	@Override
	public Map<String, String> setParams() {
		Map<String, String> params = API.getParams("communityGuid", "");
		params.put("key", key);
		params.put("type","1");
		params.put("userGuid", API.getUserId());
		// pageindex comes from the superclass, which advances it as pages load.
		params.put("Page",pageindex+"");
		params.put("pageSize", "10");
		params.put("addAddress", "");
		params.put("provinceId", MyApplication.local_province_id);
		params.put("cityId", MyApplication.local_city_id);
		// This later put replaces the empty addAddress value set above, so the city is what is
		// sent.
		params.put("addAddress", MyApplication.local_city);
		AtyUtils.i("搜索", params.toString());
		return params;
	}

	@Override
	public List<Note> filterResponse(String response) {
		// Returns null when the filter rejects the reply, leaving the superclass to handle a page
		// with no parsed notes.
		if (API.filterJson(response)) {
			return API.parseJson(response, Note.class);
		}
		return null;
	}

	@Override
	public void onItemClick(int position) {
	}

}
