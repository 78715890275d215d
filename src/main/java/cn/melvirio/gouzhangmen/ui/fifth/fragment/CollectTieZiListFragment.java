/*
 * Lists the posts the user has collected (collection Type 2), one page at a time, and lets each
 * row remove its collection. While parsing, it drops entries whose name and pic are both empty and
 * sends their Guids to DelCollection in the background, so they leave the server-side collection
 * as well. Row deletes come back from the adapter into deleteCollect, which shows a loading dialog
 * and refreshes on success. A public static isRefresh flag forces a reload on the next resume.
 */
package cn.melvirio.gouzhangmen.ui.fifth.fragment;

import android.text.TextUtils;
import android.view.View;

import cn.melvirio.gouzhangmen.adapter.CollectTieZiListAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.bean.CollectTieZiList;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
import cn.melvirio.gouzhangmen.listener.OnDeleteCollectListener;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 收藏的帖子列表
 */
public class CollectTieZiListFragment extends RefreshListViewFragment<CollectTieZiList> implements OnDeleteCollectListener {

	/**
	 * Static and shared across instances. onResume clears it, then reloads.
	 */
	public static boolean isRefresh;

	@Override
	public ZmAdapter<CollectTieZiList> setAdapter() {
		CollectTieZiListAdapter adapter = new CollectTieZiListAdapter(getActivity(), dataList);
		adapter.setOnDeleteCollectListener(this);
		return adapter;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isRefresh) {
			// Clearing before onRefresh keeps later resumes from reloading again.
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
		// Type 2 selects posts from GetCollectionList.
		map.put("Type", 2 + "");
		map.put("Page", pageindex + "");
		map.put("pageSize", 10 + "");
		return map;
	}

	@Override
	public List<CollectTieZiList> filterResponse(String response) {
		if (API.filterJson(response)) {
			// Items are split into two lists. A post with both name and pic empty goes to
			// tziNodata and the rest are kept. For example, three parsed items where only the
			// second has empty name and pic return two rows, and one Guid is queued for deletion.
			List<CollectTieZiList> list1 = API.parseJson(response, CollectTieZiList.class);
			List<CollectTieZiList> list2 = new ArrayList<CollectTieZiList>();
			List<CollectTieZiList> tziNodata = new ArrayList<CollectTieZiList>();
			for (int i = 0; i < list1.size(); i++) {
				CollectTieZiList item = list1.get(i);
				if (TextUtils.isEmpty(item.name) && TextUtils.isEmpty(item.pic)) {
					tziNodata.add(item);
				} else {
					list2.add(item);
				}
			}
			// The cleanup runs before the filtered list is returned. It does not delay the result,
			// because its request is only queued.
			clearTieZiNoData(tziNodata);
			return list2;
		}
		return null;
	}

	/**
	 * Joins the Guids into one comma-separated value and posts it to DelCollection without a
	 * loading dialog, toast or refresh. It does nothing for a null or empty list, or when there is
	 * no network.
	 */
	private void clearTieZiNoData(List<CollectTieZiList> tziNodata) {
		if (tziNodata != null && tziNodata.size() > 0) {
			String id = "";
			for (int i = 0; i < tziNodata.size(); i++) {
				String guid = tziNodata.get(i).Guid;
				id = id + guid + ",";
			}
			// Strips the trailing comma, e.g. "a,b," becomes "a,b".
			if (!TextUtils.isEmpty(id) && id.endsWith(",")) {
				id = id.substring(0, id.length() - 1);
			}
			if (ZmNetUtils.isNetworkConnect(mActivity)) {
				Map<String, String> map = API.getParams("Guid", id);
				ZmStringRequest request = new ZmStringRequest(API.DelCollection, map, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						AtyUtils.i("删除收藏", response);
						// The result is only logged and passed through filterJson. A failed
						// cleanup is not retried here, so the same entries are filtered again on
						// the next load.
						API.filterJson(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AtyUtils.i("删除收藏", error.toString());
					}
				});
				ZmNetUtils.request(request);
			}
		}
	}

	@Override
	public void onItemClick(int position) {
	}

	@Override
	public void deleteCollect(int position, final String Guid) {
		// The user-initiated delete: offline it calls setNetworkConnect; online it sends the row's
		// single Guid.
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在删除收藏，请稍后...");
			Map<String, String> map = API.getParams("Guid", Guid);
			ZmStringRequest request = new ZmStringRequest(API.DelCollection, map, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					// Both listeners dismiss the loading, so the dialog closes on success and on
					// failure.
					dismissLoading();
					AtyUtils.i("删除收藏", response);
					if (API.filterJson(response)) {
						AtyUtils.showShort(mActivity, "删除收藏成功", false);
						// On success the list reloads, which also reruns the empty-post filtering
						// above.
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
