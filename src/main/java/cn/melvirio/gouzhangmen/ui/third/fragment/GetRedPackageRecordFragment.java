/*
 * Pages through the user's red packet records from one of two endpoints chosen by type: 0 lists
 * the packets the user sent, 1 lists the packets the user received. refreshByType switches the
 * type and reloads. setUrl, setParams and filterResponse all read the current type, so one request
 * stays consistent. Received records arrive in a different shape and are mapped into
 * GetRedPackageRecord items.
 */
package cn.melvirio.gouzhangmen.ui.third.fragment;

import android.view.View;

import cn.melvirio.gouzhangmen.adapter.GetRedPackageRecordAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.bean.GetRedPackageRecord;
import cn.melvirio.gouzhangmen.bean.GetRedPackageRecords;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
import cn.melvirio.gouzhangmen.net.API;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetRedPackageRecordFragment extends
		RefreshListViewFragment<GetRedPackageRecord> {

	// 0 = 我发出的红包--GetMyRedBagList
	// 1 = 我领取的红包--GetReceiveMyRedBagList
	/**
	 * 我发出的红包； 我领取的红包；（某一个红包领取的人员，领取的金额）
	 */
	private int type;

	/**
	 * Leaves type at 0, which selects the sent list.
	 */
	public GetRedPackageRecordFragment() {
		super();
	}

	public GetRedPackageRecordFragment(int type) {
		super();
		this.type = type;
	}

	// 刷新
	public void refreshByType(int type) {
		// The type is set before onRefresh so the reload uses the new endpoint and parser.
		this.type = type;
		onRefresh();
	}

	@Override
	public ZmAdapter<GetRedPackageRecord> setAdapter() {
		return new GetRedPackageRecordAdapter(getActivity(),
				dataList);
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
		return "暂无记录";
	}

	@Override
	public CharSequence setAllDataMsg() {
		return "已加载全部记录";
	}

	@Override
	public String setUrl() {
		String url = null;
		// Any type other than 0 or 1 leaves the URL null.
		switch (type) {
		case 0:
			url = API.GetMyRedBagList;
			break;
		case 1:
			url = API.GetReceiveMyRedBagList;
			break;
		}
		return url;
	}

	@Override
	public Map<String, String> setParams() {
		Map<String, String> params = API.getParams("userGuid", API.getUserId());
		params.put("Page", pageindex + "");
		params.put("pageSize", "10");
		switch (type) {
		case 0:
			// Only the sent list adds style=0; type 1 sends paging and the user id alone.
			params.put("style", "0");
			break;
		}
		return params;
	}

	@Override
	public List<GetRedPackageRecord> filterResponse(String json) {
		if (API.filterJson(json)) {
			// Only type 1 responses are parsed as GetRedPackageRecords and converted; other types
			// parse straight into GetRedPackageRecord.
			if (type == 1) {
				List<GetRedPackageRecord> list = new ArrayList<GetRedPackageRecord>();
				List<GetRedPackageRecords> list2 = API.parseJson(json,
						GetRedPackageRecords.class);
				for (int i = 0; i < list2.size(); i++) {
					GetRedPackageRecords record = list2.get(i);
					// Fields are copied one by one, and the fifth argument is always "1".
					list.add(new GetRedPackageRecord(record.t_PieceMoney,
							record.t_AddDate, record.t_Title, record.t_UserPic,
							"1", record.t_UserNickName, record.t_UserMobile));
				}
				return list;
			} else {
				return API.parseJson(json, GetRedPackageRecord.class);
			}
		}
		// Null is returned when API.filterJson rejects the response.
		return null;
	}

	@Override
	public void onItemClick(int position) {
	}

}
