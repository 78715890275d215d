/*
 * Lists the current user's second-hand goods from GetMySecondGoodList, ten per page, with a
 * numeric type sent as a request parameter, and deletes a row after a confirm dialog. Its
 * overrides give RefreshListViewFragment the adapter, URL, parameters and JSON parser, and it
 * receives the adapter's delete callback. refreshByType updates both this fragment and the adapter
 * before reloading, and the static isRefresh flag lets other screens ask for a reload on the next
 * resume.
 */
package cn.melvirio.gouzhangmen.ui.fifth.fragment;

import android.text.TextUtils;
import android.view.View;

import cn.melvirio.gouzhangmen.adapter.OrderListErAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.bean.OrderListEr;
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

public class OrderListErFragment extends RefreshListViewFragment<OrderListEr> implements OrderListErAdapter.OnDeleteItemListener {

	/**
	 * Static, so one flag covers every instance of this class; onResume clears it before
	 * reloading, so one request gives one refresh.
	 */
	public static boolean isRefresh = false;

	/**
	 * Stays 0 when the no-argument constructor is used.
	 */
	private int type;

	public OrderListErFragment() {
		super();
	}

	public OrderListErFragment(int type) {
		super();
		this.type = type;
	}

	public void refreshByType(int type) {
		this.type = type;
		((OrderListErAdapter) adapter).setType(type);
		onRefresh();
	}

	@Override
	public ZmAdapter<OrderListEr> setAdapter() {
		OrderListErAdapter adapter = new OrderListErAdapter(getActivity(), dataList, type);
		adapter.setOnDeleteItemListener(this);
		return adapter;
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
		return API.GetMySecondGoodList;
	}

	@Override
	public Map<String, String> setParams() {
		Map<String, String> params = API.getParams("userGuid", API.getUserId());
		// Compares the decimal text of type, which matches exactly when type equals 19.
		if (TextUtils.equals(type + "", "19")) {
			// type 19 is sent to the server as type 2
			params.put("type", "2");
		} else {
			params.put("type", type + "");
		}
		params.put("Page", pageindex + "");
		params.put("pageSize", "10");
		AtyUtils.i("我的二手", params.toString());
		return params;
	}

	@Override
	public List<OrderListEr> filterResponse(String json) {
		List<OrderListEr> data = null;
		// Returns null, not an empty list, when API.filterJson rejects the response.
		if (API.filterJson(json)) {
			data = API.parseJson(json, OrderListEr.class);
		}
		return data;
	}

	@Override
	public void onItemClick(int position) {

	}

	@Override
	public void OnDeleteListItem(final OrderListEr t) {
		new DefaultHintDialog(mActivity).showHintDialog("取消", "确定", "删除提示", "确认删除本条信息？", new HintDialogListener() {
			@Override
			public void clickConfirmButton() {
				deleteMyRelease(t);
			}

			@Override
			public void clickCancelButton() {

			}
		});
	}

	private void deleteMyRelease(OrderListEr t) {
		// With no network, nothing happens and no message is shown.
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("guids", t.Guid);
			ZmNetUtils.request(new ZmStringRequest(API.DelSecondGood, params, new Response.Listener<String>() {
				@Override
				public void onResponse(String json) {
					AtyUtils.i("删除我的发布", json);
					if (API.filterJson(json)) {
						// Reloads the list from the server instead of removing the row locally.
						onRefresh();
					} else {
						API.showErrorMsg(mActivity, json);
					}
				}

			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError e) {
					AtyUtils.i("删除我的发布", e.toString());
					AtyUtils.showShort(mActivity, "删除失败", false);
				}
			}));
		}
	}
}
