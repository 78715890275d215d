/*
 * Shows the user's purchase requests, five per page, and lets the adapter delete one through
 * deleteQiuGou. Loading goes through setUrl, setParams and filterResponse. Deleting asks for
 * confirmation, checks the network, posts the row's Guid and reloads the list on success. Tapping
 * a row does nothing.
 */
package cn.melvirio.gouzhangmen.ui.fifth.fragment;

import android.view.View;

import cn.melvirio.gouzhangmen.adapter.MyQiuGouListAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.MyQiuGouList;
import cn.melvirio.gouzhangmen.dialog.DefaultHintDialog;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
import cn.melvirio.gouzhangmen.listener.DefaultHintDialogListener;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

// 我的求购
public class MyQiuGouListFragment extends RefreshListViewFragment<MyQiuGouList> implements MyQiuGouListAdapter.OnQiuGouListListener {

	@Override
	public void onItemClick(int index) {
	}

	@Override
	public ZmAdapter<MyQiuGouList> setAdapter() {
		MyQiuGouListAdapter adapter = new MyQiuGouListAdapter(getActivity(), dataList);
		// Links the adapter's delete action to deleteQiuGou.
		adapter.setOnQiuGouListListener(this);
		return adapter;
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
		return "暂无求购";
	}

	@Override
	public CharSequence setAllDataMsg() {
		return "已加载全部求购";
	}

	@Override
	public String setUrl() {
		return API.GetAskBuyList;
	}

	@Override
	public Map<String, String> setParams() {
		// Community and search key are sent empty. The user id, the location read from
		// MyApplication at call time and the page number shape the request. The page size is 5
		// here, against 10 in the other paged lists.
		Map<String, String> params = API.getParams("communityGuid", "");
		params.put("key", "");
		params.put("userGuid", API.getUserId());
		params.put("lng", MyApplication.longitude + "");
		params.put("lat", MyApplication.latitude + "");
		params.put("Page", pageindex + "");
		params.put("pageSize", "5");
		return params;
	}

	@Override
	public List<MyQiuGouList> filterResponse(String response) {
		// Returns null, not an empty list, when filterJson rejects the response.
		List<MyQiuGouList> list = null;
		if (API.filterJson(response)) {
			list = API.parseJson(response, MyQiuGouList.class);
		}
		return list;
	}

	@Override
	public void deleteQiuGou(final MyQiuGouList t) {
		new DefaultHintDialog(mActivity).showHintDialog("确定删除该求购吗？",
				new DefaultHintDialogListener() {

					@Override
					public void clickConfirmButton() {
						if (ZmNetUtils.isNetworkConnect(mActivity)) {
							showLoading("正在删除求购，请稍后...");
							// Only the row's Guid is sent under "guids". Unlike the address
							// deletion, no user id is added.
							Map<String, String> params = API.getParams("guids", t.Guid);
							ZmNetUtils.request(new ZmStringRequest(
									API.DelAskBuy, params,
									new Response.Listener<String>() {

										@Override
										public void onResponse(String response) {
											// Dismissed first in both callbacks, so the loading
											// dialog shown above never stays open.
											dismissLoading();
											AtyUtils.i("删除求购", response);
											if (API.filterJson(response)) {
												AtyUtils.showShort(mActivity,
														"删除求购成功", false);
												// On success the list is reloaded, so the deleted
												// row goes away.
												onRefresh();
											} else {
												API.showErrorMsg(mActivity,
														response);
											}
										}
									}, new Response.ErrorListener() {

										@Override
										public void onErrorResponse(
												VolleyError error) {
											dismissLoading();
											AtyUtils.i("删除求购",
													error.toString());
											AtyUtils.showShort(mActivity,
													"删除求购失败，请稍后再试！", false);
										}
									}));
						} else {
							// When offline, nothing is sent and setNetworkConnect is called
							// instead.
							ZmNetUtils.setNetworkConnect(mActivity);
						}

					}
				});
	}
}
