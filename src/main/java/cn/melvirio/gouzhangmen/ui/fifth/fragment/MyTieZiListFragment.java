/*
 * Shows the user's own posts, ten per page, and lets the adapter delete one through deleteTieZi.
 * setParams builds the request and filterResponse parses MyTieZiList rows. After a confirmed,
 * successful delete the list is reloaded. Tapping a row does nothing.
 */
package cn.melvirio.gouzhangmen.ui.fifth.fragment;

import android.view.View;

import cn.melvirio.gouzhangmen.adapter.MyTieZiListAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.MyTieZiList;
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

// 我的帖子
public class MyTieZiListFragment extends
		RefreshListViewFragment<MyTieZiList> implements MyTieZiListAdapter.OnTieZiListListener {

	@Override
	public void onItemClick(int index) {
	}

	@Override
	public ZmAdapter<MyTieZiList> setAdapter() {
		MyTieZiListAdapter adapter = new MyTieZiListAdapter(getActivity(), dataList);
		// Links the adapter's delete action to deleteTieZi.
		adapter.setOnTieZiListListener(this);
		return adapter;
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
		return "暂无帖子";
	}

	@Override
	public CharSequence setAllDataMsg() {
		return "已加载全部帖子";
	}

	@Override
	public String setUrl() {
		return API.GetMyPostList;
	}

	@Override
	public Map<String, String> setParams() {
		// Community, key and addAddress are sent empty, and type is fixed at "0". The province and
		// city ids are read from MyApplication at call time and sent with the user id and current
		// page.
		Map<String, String> params = API.getParams("communityGuid", "");
		params.put("key", "");
		params.put("type", "0");
		params.put("userGuid", API.getUserId());
		params.put("Page", pageindex + "");
		params.put("pageSize", "10");
		params.put("addAddress", "");
		params.put("provinceId", MyApplication.local_province_id);
		params.put("cityId", MyApplication.local_city_id);
		return params;
	}

	@Override
	public List<MyTieZiList> filterResponse(String response) {
		// Returns null when API.filterJson rejects the response.
		List<MyTieZiList> list = null;
		if (API.filterJson(response)) {
			list = API.parseJson(response, MyTieZiList.class);
		}
		return list;
	}

	@Override
	public void deleteTieZi(final MyTieZiList t) {
		new DefaultHintDialog(mActivity).showHintDialog("确定删除该帖子吗？",
				new DefaultHintDialogListener() {

					@Override
					public void clickConfirmButton() {
						// The network check comes before showLoading, so no dialog appears when
						// offline and setNetworkConnect is called instead.
						if (ZmNetUtils.isNetworkConnect(mActivity)) {
							showLoading("正在删除帖子，请稍后...");
							// The row's Guid goes under "guids" without a user id, as in the
							// purchase-request delete.
							Map<String, String> params = API.getParams("guids", t.Guid);
							ZmNetUtils.request(new ZmStringRequest(
									API.DelPost, params,
									new Response.Listener<String>() {

										@Override
										public void onResponse(String response) {
											// Dismissed first in both callbacks, so the loading
											// dialog closes whatever the result.
											dismissLoading();
											AtyUtils.i("删除帖子", response);
											if (API.filterJson(response)) {
												AtyUtils.showShort(mActivity,
														"删除帖子成功", false);
												onRefresh();
											} else {
												// A reply the server marks as failed goes to
												// API.showErrorMsg, and the list is left as it is.
												API.showErrorMsg(mActivity,
														response);
											}
										}
									}, new Response.ErrorListener() {

										@Override
										public void onErrorResponse(
												VolleyError error) {
											dismissLoading();
											AtyUtils.i("删除帖子",
													error.toString());
											AtyUtils.showShort(mActivity,
													"删除帖子失败，请稍后再试！", false);
										}
									}));
						} else {
							ZmNetUtils.setNetworkConnect(mActivity);
						}

					}
				});
	}

}
