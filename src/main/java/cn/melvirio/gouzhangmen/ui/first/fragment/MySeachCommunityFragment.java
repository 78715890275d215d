/*
 * Lists recommended communities for the user's current location in pages, with the base
 * RefreshListViewFragment sending the request built from setUrl and setParams and parsing it
 * through filterResponse. A header view is inflated into topLayout whenever the adapter is
 * created. Tapping a row opens the detail screen, and an OK result is forwarded to the host and
 * triggers a refresh; a matching city-change event also refreshes.
 */
package cn.melvirio.gouzhangmen.ui.first.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.adapter.MyCommunityListSeachAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.Bean;
import cn.melvirio.gouzhangmen.bean.MyCreateCommunity;
import cn.melvirio.gouzhangmen.event.Subscribe;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.ui.first.activity.MyCommunityDetailActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import java.util.List;
import java.util.Map;

public class MySeachCommunityFragment extends RefreshListViewFragment<MyCreateCommunity> {

	private MyCommunityListSeachAdapter adapter;
	private View topView;
	private TextView tv_recommend_community;

	@Override
	public ZmAdapter<MyCreateCommunity> setAdapter() {
		initTop();
		adapter = new MyCommunityListSeachAdapter(getActivity(), dataList);
		return adapter;
	}

	private void initTop() {
		// Removes any earlier header first, so repeated setAdapter calls do not stack headers in
		// topLayout.
		if (topView != null) {
			topLayout.removeView(topView);
			topView = null;
		}
		topView = View.inflate(getActivity(), R.layout.fragment_top, null);
		tv_recommend_community = (TextView) topView.findViewById(R.id.tv_recommend_community);
		topLayout.addView(topView);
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
		return "暂无任何推荐社区信息";
	}
	
	@Override
	public CharSequence setAllDataMsg() {
		return "已加载全部推荐社区消息";
	}

	@Override
	public String setUrl() {
		return API.GetRecommendCommunityList;
	}

	@Override
	public Map<String, String> setParams() {
		// Location values come from MyApplication's globals, and Page uses the base pageindex.
		Map<String, String> params = API.getParams("userGuid", API.getUserId());
		params.put("city", MyApplication.local_city);
		params.put("provinceId", MyApplication.local_province_id);
		params.put("cityId", MyApplication.local_city_id);
		params.put("Page", pageindex + "");
		params.put("pageSize", "10");
		AtyUtils.i("推荐社区信息", params.toString());
		return params;
	}

	@Subscribe
	public void changeCityName(Bean bean) {
		if (bean != null) {
			// Refreshes only for code -999 events whose message equals the current local_city.
			if (bean.code == -999 && TextUtils.equals(bean.message, MyApplication.local_city)) {
				onRefresh();
			}
		}
	}
	
	@Override
	public List<MyCreateCommunity> filterResponse(String response) {
		if (API.filterJson(response)) {
			AtyUtils.i("推荐社区信息", response);
			return API.parseJson(response, MyCreateCommunity.class);
		}
		// A response rejected by filterJson yields null.
		return null;
	}
	
	@Override
	public void onItemClick(int position) {
		// Subtracts one from position, so position 1 opens dataList.get(0).
		startActivityForResult(
				new Intent(mActivity, MyCommunityDetailActivity.class).putExtra("guid",
						dataList.get(position - 1).Guid),
				100);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
			// The returned Intent is forwarded unchanged as the host's own result before the list
			// reloads.
			mActivity.setResult(Activity.RESULT_OK, data);
			onRefresh();
		}
	}
}
