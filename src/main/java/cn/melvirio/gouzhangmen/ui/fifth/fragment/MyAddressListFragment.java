/*
 * Lists the user's saved addresses and handles adding, editing, setting a default and deleting
 * them. The list loads in one request keyed by user id, and the adapter calls back into
 * editMyAddress, setDefaultMyAddress and deleteMyAddress. Add and edit both open
 * AddMyAddressActivity with request code 1, and onActivityResult reloads the list when that screen
 * returns RESULT_OK with data. When isReturn is true, tapping a row sends that address back to the
 * host activity and closes it.
 */
package cn.melvirio.gouzhangmen.ui.fifth.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.adapter.MyAddressListAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.bean.MyAddressList;
import cn.melvirio.gouzhangmen.dialog.DefaultHintDialog;
import cn.melvirio.gouzhangmen.event.BusProvider;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
import cn.melvirio.gouzhangmen.listener.DefaultHintDialogListener;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.ui.fifth.activity.AddMyAddressActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

public class MyAddressListFragment extends
		RefreshListViewFragment<MyAddressList> implements
		MyAddressListAdapter.OnMyAddressEditListener {
	/**
	 * When true, a row tap returns the chosen address to the host activity instead of doing
	 * nothing. It is set only through the one-argument constructor and is carried across
	 * recreation by the saved state.
	 */
	private boolean isReturn = false;

	public MyAddressListFragment() {
		super();
	}

	public MyAddressListFragment(boolean isReturn) {
		super();
		this.isReturn = isReturn;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The current value is the fallback, so a bundle without the key keeps whatever the
			// constructor set.
			isReturn = savedInstanceState.getBoolean("isReturn", isReturn);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The flag is saved here because a recreated fragment is built through the no-argument
		// constructor, which leaves isReturn false.
		outState.putBoolean("isReturn", isReturn);
	}

	@Override
	public ZmAdapter<MyAddressList> setAdapter() {
		MyAddressListAdapter adapter = new MyAddressListAdapter(getActivity(),
				dataList);
		// Registers this fragment so the adapter's edit, default and delete actions reach the
		// methods below.
		adapter.setOnMyAddressEditListener(this);
		return adapter;
	}

	@Override
	public View setEmptyView() {
		View view = View.inflate(getActivity(), R.layout.empty_address, null);
		// The empty view's add link uses request code 1, the same code that onActivityResult
		// checks, so a newly added address triggers a reload.
		view.findViewById(R.id.tv_address_add).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(mActivity,
								AddMyAddressActivity.class), 1);
					}
				});
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes only for request code 1 with RESULT_OK and a non-null Intent. A cancelled add
		// or edit leaves the list as it is.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				onRefresh();
			}
		}
	}

	@Override
	protected void initListener() {
		mListView.setDividerHeight(0);
		super.initListener();
	}

	@Override
	public boolean setRefreshMode() {
		// Returns false, while the other list fragments here return true. setParams sends no page
		// fields, so the whole list comes in one request.
		return false;
	}

	@Override
	public CharSequence setNoDataMsg() {
		return "暂无地址";
	}

	@Override
	public CharSequence setAllDataMsg() {
		return "已加载全部地址";
	}

	@Override
	public String setUrl() {
		return API.GetUserAddressList;
	}

	@Override
	public Map<String, String> setParams() {
		return API.getParams("userGuid", API.getUserId());
	}

	@Override
	public List<MyAddressList> filterResponse(String response) {
		List<MyAddressList> list = null;
		if (API.filterJson(response)) {
			list = API.parseJson(response, MyAddressList.class);
		}
		return list;
	}

	@Override
	public void onItemClick(int index) {
		// Index 0 is ignored and the rest is shifted by one: index 1 returns dataList.get(0), and
		// index 2 returns dataList.get(1).
		if (isReturn && index > 0) {
			Intent intent = new Intent();
			intent.putExtra("address", dataList.get(index - 1));
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
	}

	@Override
	public void editMyAddress(MyAddressList t) {
		// Passing the row under "address" opens the add screen for that entry. Its result comes
		// back through onActivityResult like an add.
		startActivityForResult(new Intent(mActivity, AddMyAddressActivity.class)
				.putExtra("address", t), 1);
	}

	@Override
	public void setDefaultMyAddress(final MyAddressList t) {
		new DefaultHintDialog(mActivity).showHintDialog("确定设置该地址为默认地址吗？",
				new DefaultHintDialogListener() {

					@Override
					public void clickConfirmButton() {
						// Without a connection, no request is sent and setNetworkConnect is called
						// instead.
						if (ZmNetUtils.isNetworkConnect(mActivity)) {
							showLoading("正在设置默认地址，请稍后...");
							// The default is chosen by the row's Guid under "guid", with the user
							// id added.
							Map<String, String> params = API.getParams("guid", t.Guid);
							params.put("userGuid", API.getUserId());
							ZmNetUtils.request(new ZmStringRequest(
									API.EditDefault, params,
									new Response.Listener<String>() {

										@Override
										public void onResponse(String response) {
											// The loading dialog is dismissed first in both
											// callbacks, so it closes whatever the outcome.
											dismissLoading();
											AtyUtils.i("设置默认地址", response);
											if (API.filterJson(response)) {
												AtyUtils.showShort(mActivity,
														"设置默认地址成功", false);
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
											AtyUtils.i("设置默认地址",
													error.toString());
											AtyUtils.showShort(mActivity,
													"设置默认地址失败，请稍后再试！",
													false);
										}
									}));
						} else {
							ZmNetUtils.setNetworkConnect(mActivity);
						}
					}
				});
	}

	@Override
	public void deleteMyAddress(final MyAddressList t) {
		new DefaultHintDialog(mActivity).showHintDialog("确定删除该地址吗？",
				new DefaultHintDialogListener() {

					@Override
					public void clickConfirmButton() {
						if (ZmNetUtils.isNetworkConnect(mActivity)) {
							showLoading("正在删除地址，请稍后...");
							// The delete call uses the key "guids", unlike the "guid" used when
							// setting a default.
							Map<String, String> params = API.getParams("guids", t.Guid);
							params.put("userGuid", API.getUserId());
							ZmNetUtils.request(new ZmStringRequest(
									API.DelUserAddress, params,
									new Response.Listener<String>() {

										@Override
										public void onResponse(String response) {
											dismissLoading();
											AtyUtils.i("删除地址", response);
											if (API.filterJson(response)) {
												AtyUtils.showShort(mActivity,
														"删除地址成功", false);
												// Marks the object as deleted before posting it on
												// the event bus, so subscribers that receive this
												// MyAddressList can tell the change is a deletion.
												// The list is then reloaded.
												t.edit_type = 1;// 1：删除
												BusProvider.getInstance().post(t);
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
											AtyUtils.i("删除地址",
													error.toString());
											AtyUtils.showShort(mActivity,
													"删除地址失败，请稍后再试！", false);
										}
									}));
						} else {
							ZmNetUtils.setNetworkConnect(mActivity);
						}
					}
				});
	}
}
