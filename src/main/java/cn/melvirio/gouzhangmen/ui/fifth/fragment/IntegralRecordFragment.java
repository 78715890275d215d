/*
 * Sets up the generic list fragment to show the user's points history from IntegralList, with a
 * header row hinted "积分明细" above the entries. Each request posts the user guid, an empty type, the
 * page number and a page size of 10. The header is rebuilt each time setAdapter runs, and tapping
 * a row does nothing.
 */
package cn.melvirio.gouzhangmen.ui.fifth.fragment;

import android.view.View;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.adapter.IntegralRecordAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.bean.IntegralRecord;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
import cn.melvirio.gouzhangmen.net.API;

import java.util.List;
import java.util.Map;

public class IntegralRecordFragment extends RefreshListViewFragment<IntegralRecord> {

	@Override
	public ZmAdapter<IntegralRecord> setAdapter() {
		// The header is added here, before the adapter is returned.
		initHeaderView();
		return new IntegralRecordAdapter(getActivity(), dataList);
	}

	@Override
	public void initListener() {
		mListView.setDividerHeight(0);
		super.initListener();
	}

	/**
	 * The header currently attached to mListView, kept so that a later setAdapter call can remove
	 * it first.
	 */
	private View headerView;

	private void initHeaderView() {
		// Removing the old header first means repeated setAdapter calls leave exactly one header
		// instead of stacking them.
		if (headerView != null) {
			mListView.removeHeaderView(headerView);
			headerView = null;
		}
		headerView = View.inflate(getActivity(), R.layout.fragment_record_top, null);
		TextView tv_record_top_title = (TextView) headerView.findViewById(R.id.tv_record_top_title);
		// A hint rather than text, so the label shows only while the view holds no text.
		tv_record_top_title.setHint("积分明细");
		mListView.addHeaderView(headerView);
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
		return "暂无积分记录";
	}

	@Override
	public CharSequence setAllDataMsg() {
		return "已加载全部积分记录";
	}

	@Override
	public String setUrl() {
		return API.IntegralList;
	}

	@Override
	public Map<String, String> setParams() {
		Map<String, String> params = API.getParams("userGuid", API.getUserId());
		// An empty type is sent; the page comes from pageindex, 10 rows per page.
		params.put("type", "");
		params.put("Page", pageindex + "");
		params.put("pageSize", "10");
		return params;
	}

	@Override
	public List<IntegralRecord> filterResponse(String json) {
		return API.filterJson(json) ? API.parseJson(json, IntegralRecord.class) : null;
	}

	@Override
	public void onItemClick(int position) {
	}
}
