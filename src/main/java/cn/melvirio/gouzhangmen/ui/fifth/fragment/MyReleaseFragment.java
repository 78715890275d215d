/*
 * Lists the user's posts from API.GetMyTogetherBuy, ten per page, and deletes one after a confirm
 * dialog. The public static isRefresh flag lets other code ask for a reload: onResume checks it,
 * clears it and refreshes. OnDeleteListItem only shows the dialog. Its confirm button runs
 * deleteMyRelease, which posts the Guid and reloads the list on success.
 */
package cn.melvirio.gouzhangmen.ui.fifth.fragment;

import android.view.View;

import cn.melvirio.gouzhangmen.adapter.MyReleaseAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.bean.NoteDetailList;
import cn.melvirio.gouzhangmen.dialog.DefaultHintDialog;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
import cn.melvirio.gouzhangmen.listener.HintDialogListener;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

// 我的发布，isRefresh 置位后在 onResume 时刷新列表
public class MyReleaseFragment extends RefreshListViewFragment<NoteDetailList>
		implements MyReleaseAdapter.OnDeleteItemListener {
	/**
	 * Because the flag is static, one value is shared by every instance and outlives any single
	 * fragment. It stays true until an instance resumes.
	 */
	public static boolean isRefresh = false;

	@Override
	public void onItemClick(int position) {
	}

	@Override
	public ZmAdapter<NoteDetailList> setAdapter() {
		MyReleaseAdapter myReleaseAdapter = new MyReleaseAdapter(getActivity(),
				dataList);
		myReleaseAdapter.setOnDeleteItemListener(this);
		return myReleaseAdapter;
	}

	@Override
	protected void initListener() {
		mListView.setDividerHeight(0);
		super.initListener();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (isRefresh) {
			// Cleared before refreshing, so each reload request is served once.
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
		// Both messages are null here, while the other list fragments supply text.
		return null;
	}

	@Override
	public CharSequence setAllDataMsg() {
		return null;
	}

	@Override
	public String setUrl() {
		return API.GetMyTogetherBuy;
	}

	@Override
	public Map<String, String> setParams() {
		Map<String, String> params = API.getParams("userGuid", API.getUserId());
		params.put("Page", pageindex + "");
		params.put("pageSize", "10");
		// Logs the full parameter map, including the user id, on every page load.
		AtyUtils.i("合买", params.toString());
		return params;
	}

	@Override
	public List<NoteDetailList> filterResponse(String response) {
		List<NoteDetailList> list = null;
		if (API.filterJson(response)) {
			AtyUtils.i("合买", response);
			list = API.parseJson(response, NoteDetailList.class);
		}
		return list;
	}

	@Override
	public void OnDeleteListItem(final NoteDetailList t) {
		new DefaultHintDialog(mActivity).showHintDialog("取消", "确定", "删除提示",
				"确认删除本条信息？", new HintDialogListener() {

					@Override
					public void clickConfirmButton() {
						// Cancel does nothing, so only a confirm leads to a request.
						deleteMyRelease(t);
					}

					@Override
					public void clickCancelButton() {

					}
				});

	}

	private void deleteMyRelease(NoteDetailList t) {
		// With no connection nothing happens, and no loading dialog is shown in either case.
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("guids", t.Guid);
			ZmNetUtils.request(new ZmStringRequest(API.DelTogetherBuy, params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					AtyUtils.i("删除我的发布", response);
					if (API.filterJson(response)) {
						// Reloads after success. Failure replies go to API.showErrorMsg and the
						// list is left unchanged.
						onRefresh();
					} else {
						API.showErrorMsg(mActivity, response);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					AtyUtils.i("删除我的发布", error.toString());
					AtyUtils.showShort(mActivity, "删除失败", false);
				}
			}));
		}
	}
}
