/*
 * Manages one tab of the user's shop goods, either on-shelf or off-shelf as chosen by type, as a
 * paged pull-to-refresh list with per-item checkboxes. A footer added to bottomLayout holds a
 * select-all toggle and a batch button that sends the Guids of the checked items to
 * API.OnOffGoods. The adapter calls back through OnShopGoodsListListener for check changes and for
 * the top, edit, delete and single on/off actions. Each server action checks the network, shows a
 * loading view, and reloads the list with onRefresh on success. isSelectedAll, the items'
 * isSelected flags and the footer icon must be kept in step.
 */
package cn.melvirio.gouzhangmen.ui.fifth.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.adapter.ShopGoodsListAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.bean.ShopGoodsList;
import cn.melvirio.gouzhangmen.dialog.DefaultHintDialog;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
import cn.melvirio.gouzhangmen.listener.DefaultHintDialogListener;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.ui.fifth.activity.AddShopGoodsActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

public class ShopGoodsListFragment extends RefreshListViewFragment<ShopGoodsList> implements
		ShopGoodsListAdapter.OnShopGoodsListListener {

	/**
	 * Static and shared by all instances; the next resumed instance clears it and reloads.
	 */
	public static boolean isRefresh;
	/**
	 * 0 lists goods sent with OnOff "1", and 1 lists goods sent with OnOff "0". It is saved in the
	 * instance state so it survives recreation through the no-arg constructor.
	 */
	private int type;
	private View footerView;
	private TextView tv_selected_all;
	private TextView tv_goods_list;
	/**
	 * Mirrors the footer icon; it is changed only through setSelectedAll.
	 */
	private boolean isSelectedAll;

	public ShopGoodsListFragment() {

	}

	public ShopGoodsListFragment(int type) {
		this.type = type;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restored before super.onCreate so anything the superclass does there sees the saved
			// type, not the default 0.
			type = savedInstanceState.getInt("type", type);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
	}

	@Override
	public ZmAdapter<ShopGoodsList> setAdapter() {
		// The footer is rebuilt each time an adapter is created.
		initFooterView();
		ShopGoodsListAdapter adapter = new ShopGoodsListAdapter(getActivity(), dataList, type + "");
		adapter.setOnShopGoodsListListener(this);
		return adapter;
	}

	private void initFooterView() {
		// Drops the old footer first, so repeated setAdapter calls do not stack footers in
		// bottomLayout.
		if (footerView != null) {
			bottomLayout.removeView(footerView);
			footerView = null;
		}
		footerView = View.inflate(getActivity(), R.layout.fragment_shop_goods_list_bottom, null);
		tv_selected_all = (TextView) footerView.findViewById(R.id.tv_selected_all);
		tv_selected_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the flag, pushes the new value onto every loaded item, then redraws
				// through setList.
				setSelectedAll(!isSelectedAll);
				for (int i = 0; i < dataList.size(); i++) {
					dataList.get(i).isSelected = isSelectedAll;
				}
				adapter.setList(dataList);
			}
		});
		tv_goods_list = (TextView) footerView.findViewById(R.id.tv_goods_list);
		// A type other than 0 or 1 leaves the button text as inflated.
		switch (type) {
		case 0:
			tv_goods_list.setText("批量下架");
			break;
		case 1:
			tv_goods_list.setText("批量上架");
			break;
		}
		tv_goods_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShopGoodsListAdapter mAdapter = (ShopGoodsListAdapter) adapter;
				// With nothing returned as selected, it shows a toast and sends no request.
				if (mAdapter.getSelectedData() == null || mAdapter.getSelectedData().size() == 0) {
					AtyUtils.showShort(getActivity(), "请选择商品", false);
					return;
				}
				String ids = "";
				// Joins the Guids of items still marked isSelected, e.g. "a,b,".
				for (int i = 0; i < mAdapter.getSelectedData().size(); i++) {
					if (mAdapter.getSelectedData().get(i).isSelected) {
						ids += mAdapter.getSelectedData().get(i).Guid + ",";
					}
				}
				if (!TextUtils.isEmpty(ids) && ids.endsWith(",")) {
					// Strips the trailing comma, so "a,b," becomes "a,b".
					ids = ids.substring(0, ids.length() - 1);
				}
				// Type 1 lists off-shelf goods, so its batch action puts goods on the shelf
				// (isUpload true); type 0 takes them off.
				uploadShopGoods(ids, type == 1);
			}
		});
		// Adds the footer with width -1 (MATCH_PARENT) and height -2 (WRAP_CONTENT).
		bottomLayout.addView(footerView, new ViewGroup.LayoutParams(-1, -2));
	}

	@Override
	protected void initListener() {
		mListView.setDividerHeight(0);
		super.initListener();
	}

	@Override
	public void initData() {
		// Clears the select-all state and every item's check before the base class loads data, so
		// stale selections are not kept.
		setSelectedAll(false);
		for (int i = 0; i < dataList.size(); i++) {
			dataList.get(i).isSelected = false;
		}
		adapter.setList(dataList);
		super.initData();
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
		return API.GetMyShopGoodsList;
	}

	@Override
	public Map<String, String> setParams() {
		Map<String, String> params = API.getParams("userGuid", API.getUserId());
		params.put("shopGuid", API.getUserShopId());
		// Each tab fetches one OnOff state, and its batch button moves goods to the other state.
		switch (type) {
		case 0:
			params.put("OnOff", "1");
			break;
		case 1:
			params.put("OnOff", "0");
			break;
		}
		params.put("Page", pageindex + "");
		params.put("pageSize", "10");
		return params;
	}

	@Override
	public List<ShopGoodsList> filterResponse(String json) {
		if (API.filterJson(json)) {
			return API.parseJson(json, ShopGoodsList.class);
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
			isRefresh = false;
			onRefresh();
		}
	}

	/**
	 * Updates only the flag and the icon, not the items. It needs tv_selected_all, so
	 * initFooterView must have run first.
	 */
	private void setSelectedAll(boolean isSelectedAll) {
		this.isSelectedAll = isSelectedAll;
		if (isSelectedAll) {
			tv_selected_all.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_address_default_selected, 0, 0, 0);
		} else {
			tv_selected_all.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_address_default_normal, 0, 0, 0);
		}
	}

	@Override
	public void onCheckedChanged() {
		// Skipped until the footer exists.
		if (tv_selected_all != null) {
			int count = 0;
			for (int i = 0; i < dataList.size(); i++) {
				if (dataList.get(i).isSelected) {
					count++;
				}
			}
			// Select-all turns on only when every item is checked, e.g. 3 of 3, but not 2 of 3. An
			// empty list gives 0 == 0, which also turns it on.
			if (count == dataList.size()) {
				setSelectedAll(true);
			} else {
				setSelectedAll(false);
			}
		}
	}

	@Override
	public void uploadShopGoods(String ids, final boolean isUpload) {
		// When offline, ZmNetUtils.setNetworkConnect is called and no request is made.
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			if (isUpload) {
				showLoading("正在上架商品，请稍后...");
			} else {
				showLoading("正在下架商品，请稍后...");
			}
			Map<String, String> params = API.getParams("goodsGuid", ids);
			ZmNetUtils.request(new ZmStringRequest(API.OnOffGoods, params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					dismissLoading();
					AtyUtils.i("上架下架商品", response);
					if (API.filterJson(response)) {
						if (isUpload) {
							AtyUtils.showShort(mActivity, "上架商品成功", false);
						} else {
							AtyUtils.showShort(mActivity, "下架商品成功", false);
						}
						// Reloads only after the server accepts the change; a response that
						// API.filterJson rejects shows the server's error instead.
						onRefresh();
					} else {
						API.showErrorMsg(mActivity, response);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// A transport error only hides the loading view and shows a toast; the list is
					// not reloaded.
					dismissLoading();
					AtyUtils.e("上架下架商品", error);
					if (isUpload) {
						AtyUtils.showShort(mActivity, "上架商品失败，请稍后再试！", false);
					} else {
						AtyUtils.showShort(mActivity, "下架商品失败，请稍后再试！", false);
					}
				}
			}));
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	@Override
	public void topShopGoods(final ShopGoodsList t) {
		// The request is sent only after the user confirms the dialog.
		new DefaultHintDialog(mActivity).showHintDialog("确定置顶该商品？", new DefaultHintDialogListener() {

			@Override
			public void clickConfirmButton() {
				if (ZmNetUtils.isNetworkConnect(mActivity)) {
					showLoading("正在置顶商品，请稍后...");
					Map<String, String> params = API.getParams("goodsGuid", t.Guid);
					ZmNetUtils.request(new ZmStringRequest(API.ShopRecommend, params, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							dismissLoading();
							AtyUtils.i("置顶商品", response);
							if (API.filterJson(response)) {
								AtyUtils.showShort(mActivity, "置顶商品成功", false);
								onRefresh();
							} else {
								API.showErrorMsg(mActivity, response);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							AtyUtils.e("置顶商品", error);
							AtyUtils.showShort(mActivity, "置顶商品失败，请稍后再试！", false);
						}
					}));
				} else {
					ZmNetUtils.setNetworkConnect(mActivity);
				}
			}
		});
	}

	@Override
	public void editShopGoods(ShopGoodsList t) {
		// Request code 1 matches the check in onActivityResult.
		startActivityForResult(new Intent(mActivity, AddShopGoodsActivity.class).putExtra("goods", t), 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the editor returns RESULT_OK with data; a cancelled edit leaves the
		// list untouched.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
			onRefresh();
		}
	}

	@Override
	public void deleteShopGoods(final ShopGoodsList t) {
		// Same pattern as topShopGoods: confirm, check the network, call API.DelGoods, and reload
		// on success.
		new DefaultHintDialog(mActivity).showHintDialog("确定删除该商品？", new DefaultHintDialogListener() {

			@Override
			public void clickConfirmButton() {
				if (ZmNetUtils.isNetworkConnect(mActivity)) {
					showLoading("正在删除商品，请稍后...");
					Map<String, String> params = API.getParams("goodsGuid", t.Guid);
					ZmNetUtils.request(new ZmStringRequest(API.DelGoods, params, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							dismissLoading();
							AtyUtils.i("删除商品", response);
							if (API.filterJson(response)) {
								AtyUtils.showShort(mActivity, "删除商品成功", false);
								onRefresh();
							} else {
								API.showErrorMsg(mActivity, response);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							AtyUtils.e("删除商品", error);
							AtyUtils.showShort(mActivity, "删除商品失败，请稍后再试！", false);
						}
					}));
				} else {
					ZmNetUtils.setNetworkConnect(mActivity);
				}
			}
		});
	}
}
