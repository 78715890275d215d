/*
 * Shows the user's account records as a paged list. It gives RefreshListViewFragment an adapter
 * over the shared dataList with a title header, the AccountList endpoint, per-page request
 * parameters and a parser that turns a response into AccountRecord items. Tapping a row does
 * nothing.
 */
package cn.melvirio.gouzhangmen.ui.fifth.fragment;

import android.view.View;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.adapter.AccountRecordAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.bean.AccountRecord;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import java.util.List;
import java.util.Map;

/**
 * 交易记录(账单记录)
 */
public class AccountRecordFragment extends RefreshListViewFragment<AccountRecord> {

	/**
	 * The header currently attached to mListView. It is kept so that the next initHeaderView call
	 * can detach it.
	 */
	private View headerView;

	@Override
	public ZmAdapter<AccountRecord> setAdapter() {
		// The header is built before the adapter is returned, so every new adapter comes with a
		// freshly inflated header.
		initHeaderView();
		return new AccountRecordAdapter(getActivity(), dataList);
	}

	private void initHeaderView() {
		// If setAdapter runs again, the old header is detached first; without this, each call
		// would stack one more header on the list.
		if (headerView != null) {
			mListView.removeHeaderView(headerView);
			headerView = null;
		}
		headerView = View.inflate(getActivity(), R.layout.fragment_record_top, null);
		((TextView) headerView.findViewById(R.id.tv_record_top_title)).setHint("收支明细");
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
		return "暂无账单记录";
	}

	@Override
	public CharSequence setAllDataMsg() {
		return "已加载全部账单记录";
	}

	@Override
	public String setUrl() {
		return API.AccountList;
	}

	@Override
	public Map<String, String> setParams() {
		// day and type go out empty. Page follows pageindex and pageSize is fixed at 10, so
		// pageindex 3 sends Page "3", pageSize "10".
		Map<String, String> map = API.getParams("userGuid", API.getUserId());
		map.put("day", "");
		map.put("type", "");
		map.put("Page", pageindex + "");
		map.put("pageSize", 10 + "");
		AtyUtils.i("账单明细", map.toString());
		return map;
	}

	@Override
	public List<AccountRecord> filterResponse(String response) {
		// When API.filterJson rejects the response, no list is parsed and null is returned.
		if (API.filterJson(response)) {
			return API.parseJson(response, AccountRecord.class);
		}
		return null;
	}

	@Override
	public void onItemClick(int position) {
	}

}
