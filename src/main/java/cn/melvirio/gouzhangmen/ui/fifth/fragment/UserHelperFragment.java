/*
 * Shows a fixed list of twenty "用户须知" entries that are built locally, not fetched. Tapping any row
 * opens MyWebViewActivity with type 7. The URL, params and messages are left null, and isShowToast
 * turns toasts off.
 */
package cn.melvirio.gouzhangmen.ui.fifth.fragment;

import android.content.Intent;
import android.view.View;

import cn.melvirio.gouzhangmen.adapter.UserHelperAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.bean.UserHelper;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.ui.MyWebViewActivity;

import java.util.List;
import java.util.Map;

// 用户须知
public class UserHelperFragment extends RefreshListViewFragment<UserHelper> {

	@Override
	public ZmAdapter<UserHelper> setAdapter() {
		// Fills dataList before the adapter is built, so the adapter starts with twenty rows. Guid
		// and title both count from 1, so i = 0 becomes Guid "1" and title "用户须知1".
		for (int i = 0; i < 20; i++) {
			UserHelper item = new UserHelper();
			item.Guid = (i + 1) + "";
			item.t_Title = "用户须知" + (i + 1);
			dataList.add(item);
		}
		return new UserHelperAdapter(getActivity(), dataList);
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
	public List<UserHelper> filterResponse(String json) {
		return API.filterJson(json) ? API.parseJson(json, UserHelper.class) : null;
	}

	@Override
	public void onItemClick(int position) {
		// Position 0 is skipped. Every other row opens the same page with type 7, whichever item
		// was tapped.
		if (position > 0) {
			UserHelper item = dataList.get(position - 1);
			startActivity(new Intent(mActivity, MyWebViewActivity.class).putExtra("type", 7));
		}
	}

}
