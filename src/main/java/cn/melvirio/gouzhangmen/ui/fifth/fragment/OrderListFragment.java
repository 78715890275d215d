/*
 * Shows paged order lists for a user (type 1) or a shop (type 2), filtered by a status tab, and
 * carries out the order actions the adapter reports: pay, ship, confirm receipt, review, delete
 * and cancel. type picks both the endpoint in setUrl and the identity parameters in setParams, and
 * status picks the state filter. Confirm, delete and cancel each show a confirm dialog, check the
 * network, post through ZmNetUtils and call onRefresh on success, so the list is reloaded from the
 * server rather than edited locally. type and status survive recreation through the saved instance
 * state.
 */
package cn.melvirio.gouzhangmen.ui.fifth.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.melvirio.gouzhangmen.adapter.OrderListAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.bean.OrderList;
import cn.melvirio.gouzhangmen.dialog.DefaultHintDialog;
import cn.melvirio.gouzhangmen.dialog.SendCourierDialog;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewPayFragment;
import cn.melvirio.gouzhangmen.listener.DefaultHintDialogListener;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.ui.fifth.activity.AddOrderEvaluateActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

public class OrderListFragment extends RefreshListViewPayFragment<OrderList> implements OrderListAdapter.OnOrderListListener {

	/**
	 * Static and shared by every instance; onResume clears it before reloading, so one request
	 * from another screen yields one refresh.
	 */
	public static boolean isRefresh = false;

	private int type;
	private int status;

	public OrderListFragment() {
		super();
	}

	public OrderListFragment(int type, int status) {
		super();
		this.type = type;
		this.status = status;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getInt falls back to the current field value, so a missing key keeps the constructor
		// argument. Restoring before super.onCreate puts the values in place for anything that
		// super call triggers.
		if (savedInstanceState != null) {
			type = savedInstanceState.getInt("type", type);
			status = savedInstanceState.getInt("status", status);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
		outState.putInt("status", status);
	}

	@Override
	public ZmAdapter<OrderList> setAdapter() {
		OrderListAdapter adapter = new OrderListAdapter(getActivity(), dataList, type);
		adapter.setOnOrderListListener(this);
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
		String url = null;
		// Any type other than 1 or 2 leaves the URL null.
		switch (type) {
		case 1: // 用户
			url = API.GetOrderList;
			break;
		case 2: // 商家
			url = API.GetShopOrderList;
			break;
		}
		return url;
	}

	@Override
	public Map<String, String> setParams() {
		Map<String, String> params = null;
		// Only types 1 and 2 build the parameter map; any other type leaves params null here.
		switch (type) {
		case 1: // 用户
			params = API.getParams("userGuid", API.getUserId());
			break;
		case 2: // 商家
			params = API.getParams("shopGuid", API.getUserShopId());
			params.put("userGuid", API.getUserId());
			break;
		}
		// Status 0 asks for every state from 0 to 4. Any other tab sends status minus one, so tab
		// 3 requests state 2.
		if (status == 0) {
			params.put("state", "0,1,2,3,4");
		} else {
			params.put("state", (status - 1) + "");
		}
		params.put("Page", pageindex + "");
		// Five orders per page, where the other lists in this package use ten.
		params.put("pageSize", "5");
		return params;
	}

	@Override
	public List<OrderList> filterResponse(String json) {
		List<OrderList> data = null;
		if (API.filterJson(json)) {
			data = API.parseJson(json, OrderList.class);
		}
		return data;
	}

	@Override
	public void onItemClick(int position) {

	}

	@Override
	public void payOrder(OrderList t) {
		boolean isValidate = false;
		// Only order types "1" and "2" set the validation flag passed to the pay dialog.
		if (TextUtils.equals(t.t_OrderType, "1") || TextUtils.equals(t.t_OrderType, "2")) {
			isValidate = true;
		}
		// An empty t_PayMoney becomes 0. Non-empty text goes through Double.parseDouble, which
		// throws NumberFormatException if it is not a number. dialogPay is inherited from
		// RefreshListViewPayFragment.
		dialogPay.showPayTypeDialog(TextUtils.isEmpty(t.t_PayMoney) ? 0 : Double.parseDouble(t.t_PayMoney), t.t_OrderNo, "5", isValidate, t.Guid, "");
	}

	@Override
	public void sendOrder(OrderList t) {
		// The list reloads only when the dialog reports success through sendCourierSuccess; the
		// courier name and number it passes are ignored here.
		new SendCourierDialog(mActivity).showSendCourierDialog(t.t_SendMethod, t.Guid, new SendCourierDialog.OnSendCourierListener() {
			@Override
			public void sendCourierSuccess(String Courier, String CourierNO) {
				onRefresh();
			}
		});
	}

	@Override
	public void confirmOrder(final OrderList t) {
		new DefaultHintDialog(getActivity()).showHintDialog("确认收货", "确认收货该订单吗？", new DefaultHintDialogListener() {
			@Override
			public void clickConfirmButton() {
				if (ZmNetUtils.isNetworkConnect(mActivity)) {
					showLoading("正在确认收货，请稍后...");
					Map<String, String> params = API.getParams("orderGuid", t.Guid);
					// Posts state 3 for this order to EditState; cancelOrder uses the same
					// endpoint with state 5.
					params.put("state", "3");
					ZmNetUtils.request(new ZmStringRequest(API.EditState, params, new Response.Listener<String>() {
						@Override
						public void onResponse(String json) {
							// The loading indicator is dismissed on both the success and the error
							// paths before any message is shown.
							dismissLoading();
							AtyUtils.i("确认收货", json);
							if (API.filterJson(json)) {
								AtyUtils.showShort(mActivity, "确认收货成功", false);
								onRefresh();
							} else {
								API.showErrorMsg(mActivity, json);
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError e) {
							dismissLoading();
							AtyUtils.i("确认收货", e.toString());
							AtyUtils.showShort(mActivity, "确认收货失败，请稍后再试！", false);
						}
					}));
				} else {
					// When offline, no request is sent and ZmNetUtils.setNetworkConnect is called
					// instead.
					ZmNetUtils.setNetworkConnect(mActivity);
				}
			}
		});
	}

	@Override
	public void commentsOrder(OrderList t) {
		// Reads the first entry of OrderGoods for the goods id and picture, so the order needs at
		// least one item. Request code 1 is matched in onActivityResult.
		startActivityForResult(new Intent(mActivity, AddOrderEvaluateActivity.class).putExtra("orderGuid", t.Guid).putExtra("goodGuid", t.OrderGoods.get(0).t_AssociateGuid)
				.putExtra("goods_logo", t.OrderGoods.get(0).pic), 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when request code 1 returns RESULT_OK with a non-null Intent; cancelled or
		// data-less returns leave the list as it is.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
			onRefresh();
		}
	}

	@Override
	public void delOrder(final OrderList t) {
		new DefaultHintDialog(getActivity()).showHintDialog("删除订单", "确定删除该订单吗？", new DefaultHintDialogListener() {
			@Override
			public void clickConfirmButton() {
				if (ZmNetUtils.isNetworkConnect(mActivity)) {
					showLoading("正在删除订单，请稍后...");
					Map<String, String> params = API.getParams("orderGuid", t.Guid);
					// Deletion sends only the order Guid to DelUserOrder, whether the fragment is
					// in user or shop mode.
					ZmNetUtils.request(new ZmStringRequest(API.DelUserOrder, params, new Response.Listener<String>() {
						@Override
						public void onResponse(String json) {
							dismissLoading();
							AtyUtils.i("删除订单", json);
							if (API.filterJson(json)) {
								AtyUtils.showShort(mActivity, "删除订单成功", false);
								onRefresh();
							} else {
								API.showErrorMsg(mActivity, json);
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError e) {
							dismissLoading();
							AtyUtils.i("删除订单", e.toString());
							AtyUtils.showShort(mActivity, "删除订单失败，请稍后再试！", false);
						}
					}));
				} else {
					ZmNetUtils.setNetworkConnect(mActivity);
				}
			}
		});
	}

	@Override
	public void cancelOrder(final OrderList t) {
		new DefaultHintDialog(getActivity()).showHintDialog("取消订单", "确定取消该订单吗？", new DefaultHintDialogListener() {
			@Override
			public void clickConfirmButton() {
				if (ZmNetUtils.isNetworkConnect(mActivity)) {
					showLoading("正在取消订单，请稍后...");
					Map<String, String> params = API.getParams("orderGuid", t.Guid);
					// Same flow as confirmOrder, but with state 5.
					params.put("state", "5");
					ZmNetUtils.request(new ZmStringRequest(API.EditState, params, new Response.Listener<String>() {
						@Override
						public void onResponse(String json) {
							dismissLoading();
							AtyUtils.i("取消订单", json);
							if (API.filterJson(json)) {
								AtyUtils.showShort(mActivity, "取消订单成功", false);
								onRefresh();
							} else {
								API.showErrorMsg(mActivity, json);
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError e) {
							dismissLoading();
							AtyUtils.i("取消订单", e.toString());
							AtyUtils.showShort(mActivity, "取消订单失败，请稍后再试！", false);
						}
					}));
				} else {
					ZmNetUtils.setNetworkConnect(mActivity);
				}
			}
		});
	}
}
