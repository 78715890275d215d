package cn.melvirio.gouzhangmen.ui.fifth.fragment;

import android.view.View;

import cn.melvirio.gouzhangmen.adapter.RefundOrderListAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.bean.RefundOrderList;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
import cn.melvirio.gouzhangmen.net.API;

import java.util.List;
import java.util.Map;

/**
 * Paged list of refund orders. The adapter is seeded with four fixed rows before any load.
 */
public class RefundOrderListFragment extends RefreshListViewFragment<RefundOrderList> {

	/**
	 * One-shot flag shared by every instance. The first instance to resume clears it and
	 * refreshes; the others do not.
	 */
	public static boolean isRefresh;

	@Override
	public ZmAdapter<RefundOrderList> setAdapter() {
		for (int i = 0; i < 4; i++) {
			RefundOrderList data = new RefundOrderList();
			data.Guid = "" + (i + 1);
			data.t_GoodsGuid = "" + (i + 1);
			data.t_GoodsStandard = "8G内存，256G存储";
			data.t_AddDate = "2017-09-21 15:00:00";
			// i % 2 gives states "0","1","0","1" across the four rows.
			data.t_State = i % 2 + "";
			data.t_Type = "" + (i + 1);
			data.t_Pic = "https://img14.360buyimg.com/n0/jfs/t8542/275/1220743588/489755/2a163ace/59b684a7N7f2a5ae4.jpg";
			data.t_Name = "小米 MIX2 手机 黑色 全网通（8G+256G）";
			data.t_Price = "4999.00";
			data.t_Count = "1";
			data.t_LinkPhone = "13800000000";
			data.t_ShopPhone = "13800000000";
			data.t_PayMoney = "4999.00";
			data.t_OrderNo = "20171010101010000";
			dataList.add(data);
		}
		return new RefundOrderListAdapter(getActivity(), dataList);
	}

	@Override
	protected void initListener() {
		// Divider height is set before the base listener setup runs.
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
		return null;
	}

	@Override
	public Map<String, String> setParams() {
		return null;
	}

	@Override
	public List<RefundOrderList> filterResponse(String json) {
		// When API.filterJson rejects the response, null is returned and no list is parsed.
		if (API.filterJson(json)) {
			return API.parseJson(json, RefundOrderList.class);
		}
		return null;
	}

	@Override
	public void onItemClick(int position) {

	}

	@Override
	public void onResume() {
		super.onResume();
		if (isRefresh) {
			// Cleared before refreshing so a single request triggers only one reload.
			isRefresh = false;
			onRefresh();
		}
	}
}
