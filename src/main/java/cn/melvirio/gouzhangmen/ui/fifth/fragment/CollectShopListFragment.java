/*
 * Lists the shops the user has collected (collection Type 1), one page at a time, and lets each
 * row remove its collection. The adapter gets this fragment as its OnDeleteCollectListener, so a
 * delete tap in a row lands in deleteCollect. deleteCollect posts DelCollection and reloads the
 * list through onRefresh on success. Other code can set the public static isRefresh flag to force
 * a reload on the next resume. Outgoing parameters and accepted responses are logged under the
 * same tag.
 */
package cn.melvirio.gouzhangmen.ui.fifth.fragment;

import android.view.View;

import cn.melvirio.gouzhangmen.adapter.CollectShopListAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.bean.CollectShopList;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
import cn.melvirio.gouzhangmen.listener.OnDeleteCollectListener;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

/**
 * 收藏的店铺列表
 */
public class CollectShopListFragment extends RefreshListViewFragment<CollectShopList> implements OnDeleteCollectListener {

	/**
	 * Shared by every instance because it is static. When true, onResume reloads the list and
	 * clears the flag.
	 */
	public static boolean isRefresh;

	@Override
	public ZmAdapter<CollectShopList> setAdapter() {
		CollectShopListAdapter adapter = new CollectShopListAdapter(getActivity(), dataList);
		adapter.setOnDeleteCollectListener(this);
		return adapter;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isRefresh) {
			// Cleared first so that a single request triggers only one onRefresh.
			isRefresh = false;
			onRefresh();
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
		// No no-data or all-data message is given, and isShowToast turns toasts off.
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
		return API.GetCollectionList;
	}

	@Override
	public Map<String, String> setParams() {
		Map<String, String> map = API.getParams("userGuid", API.getUserId());
		// Type 1 selects shops; Page tracks pageindex and pageSize stays at 10, e.g. the first
		// page sends Type "1", Page pageindex, pageSize "10".
		map.put("Type", 1 + "");
		map.put("Page", pageindex + "");
		map.put("pageSize", 10 + "");
		AtyUtils.i("收藏", map.toString());
		return map;
	}

	@Override
	public List<CollectShopList> filterResponse(String response) {
		// The response is logged only after filterJson accepts it; otherwise null is returned.
		if (API.filterJson(response)) {
			AtyUtils.i("收藏", response);
			return API.parseJson(response, CollectShopList.class);
		}
		return null;
	}

	@Override
	public void onItemClick(int position) {
	}

	@Override
	public void deleteCollect(int position, final String Guid) {
		// When offline, setNetworkConnect is called and nothing is sent.
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在删除收藏，请稍后...");
			Map<String, String> map = API.getParams("Guid", Guid);
			ZmStringRequest request = new ZmStringRequest(API.DelCollection, map, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					// Loading is dismissed in both the success and error listeners, so the dialog
					// shown above never stays open after the request ends.
					dismissLoading();
					AtyUtils.i("删除收藏", response);
					if (API.filterJson(response)) {
						AtyUtils.showShort(mActivity, "删除收藏成功", false);
						// A successful delete reloads the list; a rejected one shows the server's
						// error through showErrorMsg.
						onRefresh();
					} else {
						API.showErrorMsg(mActivity, response);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					dismissLoading();
					AtyUtils.i("删除收藏", error.toString());
					AtyUtils.showShort(mActivity, "删除收藏失败，请稍后再试！", false);
				}
			});
			ZmNetUtils.request(request);
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}
}
