/*
 * Shows the current user's system notifications as a paged, refreshable list. setUrl and setParams
 * describe the request, filterResponse turns the reply into MessageSystemList rows, and
 * MessageSystemListAdapter renders dataList. Tapping a row does nothing.
 */
package cn.melvirio.gouzhangmen.ui.fifth.fragment;

import android.view.View;

import cn.melvirio.gouzhangmen.adapter.MessageSystemListAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.bean.MessageSystemList;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
import cn.melvirio.gouzhangmen.net.API;

import java.util.List;
import java.util.Map;

// 消息系统通知
public class MessageSystemListFragment extends RefreshListViewFragment<MessageSystemList> {

	@Override
	public void onItemClick(int index) {
	}

	@Override
	public ZmAdapter<MessageSystemList> setAdapter() {
		return new MessageSystemListAdapter(getActivity(), dataList);
	}

	@Override
	protected void initListener() {
		mListView.setDividerHeight(0);
		super.initListener();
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
		return "暂无系统通知";
	}

	@Override
	public CharSequence setAllDataMsg() {
		return "已加载全部系统通知";
	}

	@Override
	public String setUrl() {
		return API.GetMessage;
	}

	@Override
	public Map<String, String> setParams() {
		// Each request carries the user id, the current pageindex as "Page" and a fixed page size
		// of 10.
		Map<String, String> params = API.getParams("userGuid", API.getUserId());
		params.put("Page", pageindex + "");
		params.put("pageSize", "10");
		return params;
	}

	@Override
	public List<MessageSystemList> filterResponse(String response) {
		// The list stays null when API.filterJson rejects the reply, so a failed response yields
		// null rather than an empty list.
		List<MessageSystemList> list = null;
		if (API.filterJson(response)) {
			list = API.parseJson(response, MessageSystemList.class);
		}
		return list;
	}

}
