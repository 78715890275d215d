/*
 * Lists, with paging and pull-to-refresh, the red packets on offer in the user's local province
 * and city, optionally narrowed to a district. setAdapter also builds a header above the list that
 * holds an area picker and a count label. Picking a district stores its id, re-requests the count
 * and refreshes the list. setUrl, setParams and filterResponse drive the base fragment's page
 * requests. The adapter's claim callback opens a dialog; on success the list is refreshed and a
 * result dialog is shown.
 */
package cn.melvirio.gouzhangmen.ui.third.fragment;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.adapter.GetRedPackageAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.GetRedPackage;
import cn.melvirio.gouzhangmen.dialog.GetRedPackageDialog;
import cn.melvirio.gouzhangmen.dialog.GetRedPackageSuccessDialog;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.popwin.RadioGroupAreaPop;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRedPackageFragment extends
		RefreshListViewFragment<GetRedPackage> implements GetRedPackageAdapter.GetRedPackageListener {

	// 本地的省、市id
	private String province = MyApplication.local_province_id;
	/**
	 * Field initializers copy the local ids once per instance, so later changes in MyApplication
	 * do not reach this fragment.
	 */
	private String city = MyApplication.local_city_id;
	// 区域id是自主选择的
	private String district = "";
	private View headerView, line_red_package;
	private CheckBox cb_red_package_area;
	private TextView tv_red_package_count;
	// 选择区域窗口
	private RadioGroupAreaPop popArea;

	@Override
	public ZmAdapter<GetRedPackage> setAdapter() {
		// The header is rebuilt before the adapter is returned, so each call to setAdapter
		// replaces the header.
		initHeaderView();// 和列表一块滚动的布局
		GetRedPackageAdapter adapter = new GetRedPackageAdapter(getActivity(),
				dataList);
		adapter.setGetRedPackageListener(this);
		return adapter;
	}

	private void initHeaderView() {
		// Removing the previous header keeps repeated calls from stacking headers in topLayout.
		if (headerView != null) {
			topLayout.removeView(headerView);
			headerView = null;
		}
		headerView = View.inflate(getActivity(),
				R.layout.fragment_get_red_package_top, null);
		cb_red_package_area = (CheckBox) headerView
				.findViewById(R.id.cb_red_package_area);
		cb_red_package_area.setText(MyApplication.local_city);
		cb_red_package_area
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only checking the box opens the popup; unchecking does nothing here.
						if (isChecked) {
							// popArea is assigned later in this method, but this runs only on user
							// interaction after the method has finished. The popup is anchored
							// below line_red_package.
							popArea.showAsDown(line_red_package);
						}
					}
				});
		tv_red_package_count = (TextView) headerView
				.findViewById(R.id.tv_red_package_count);
		line_red_package = headerView.findViewById(R.id.line_red_package);
		// 初始化popwindow
		popArea = new RadioGroupAreaPop(mActivity, cb_red_package_area);
		popArea.setOnAreaCheckedChangeListener(new RadioGroupAreaPop.OnAreaCheckedChangeListener() {

			@Override
			public void onAreaCheckedChanged(String cityId,
					String cityName, String districtId, String districtName) {
				// Only the district id is kept; the city id and names are ignored, so province and
				// city stay at the local values.
				district = districtId;
				getRedBagCount();
				onRefresh();// 刷新数据
			}
		});

		topLayout.addView(headerView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// The count is requested only after tv_red_package_count is bound, because getRedBagCount
		// writes to it.
		getRedBagCount();
	}

	@Override
	protected void initListener() {
		// 设置listview的属性
		mListView.setDivider(new ColorDrawable(getActivity().getResources()
				.getColor(R.color.colorBgLighterGray)));// 值必须是Drawable，所以要使用ColorDrawable
		// Converts a gap of 10 dp to pixels for the current screen.
		mListView.setDividerHeight(AtyUtils.dip2px(getActivity(), 10));
		super.initListener();
	}

	@Override
	public void initData() {
		// The first load is skipped while the local province or city is empty, so the list stays
		// empty.
		if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
			super.initData();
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
		return API.GetRedBagList;
	}

	@Override
	public Map<String, String> setParams() {
		Map<String, String> params = API.getParams("userGuid", API.getUserId());
		params.put("province", province);
		params.put("city", city);
		params.put("district", district);
		// pageindex comes from the base fragment; the page size is fixed at 10.
		params.put("Page", pageindex + "");
		params.put("pageSize", "10");
		return params;
	}

	@Override
	public List<GetRedPackage> filterResponse(String json) {
		// Returns null when API.filterJson rejects the response.
		if (API.filterJson(json)) {
			return API.parseJson(json, GetRedPackage.class);
		}
		return null;
	}

	@Override
	public void onItemClick(int position) {
	}

	@Override
	public void getRedPackage(GetRedPackage t) {
		new GetRedPackageDialog(mActivity)
				.showGetRedPackageDialog(
						t,
						new GetRedPackageDialog.GetRedPackageResultListener() {
							@Override
							public void getRedPackageSuccess(
									String pieceTitle, double money) {
								// The list reloads before the success dialog opens, so the claimed
								// packet's new state is fetched.
								onRefresh();
								new GetRedPackageSuccessDialog(mActivity)
										.showGetRedPackageSuccessDialog(
												pieceTitle, money);
							}
						});
	}

	// 获取区域红包个数
	private void getRedBagCount() {
		// The label is reset to zero first, so a skipped or failed request shows 0 rather than the
		// previous district's count.
		tv_red_package_count.setText("相关区域的红包共有0个");
		if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)
				&& ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("province", province);
			params.put("city", city);
			params.put("district", district);
			ZmStringRequest request = new ZmStringRequest(
					API.GetRedBagCount,
					params, new Response.Listener<String>() {
						@Override
						public void onResponse(String json) {
							AtyUtils.i("区域红包个数", json);
							if (API.filterJson(json)) {
								try {
									JSONObject jsonObject = new JSONObject(json);
									// A missing "result" key throws JSONException, which is caught
									// here, and the label keeps 0.
									String count = jsonObject
											.getString("result");
									tv_red_package_count
											.setText("相关区域的红包共有" + count + "个");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Network errors are only logged; the label keeps 0.
							AtyUtils.i("区域红包个数", error.toString());
						}
					});
			ZmNetUtils.request(request);
		}
	}

}
