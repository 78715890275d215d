/*
 * Loads two community lists for the current user: one request with type "0" ("我创建的社区") and one
 * with type "1" ("我加入的社区"). Each list is shown in its own ListView. The isSelected flags on the
 * ChooseBBSList items are shared by the adapters, the select-all handler and onCheckedChanged.
 * Tapping the menu item "完成" returns the selected items from both lists as a JSON string in the
 * extra "bbsStr".
 */
package cn.melvirio.gouzhangmen.ui.third.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.adapter.ChooseBBSListAdapter;
import cn.melvirio.gouzhangmen.bean.ChooseBBSList;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChooseBBSListActivity extends ZmActivity implements ChooseBBSListAdapter.OnChooseBBSListListener {

	private TextView tv_selected_all;
	private ListView lv_bbs1, lv_bbs2;

	/**
	 * Both lists start empty in initView and are replaced as a whole when their responses arrive;
	 * each adapter receives its new list through setList.
	 */
	private List<ChooseBBSList> bbsList1, bbsList2;
	private ChooseBBSListAdapter adapter1, adapter2;

	/**
	 * Kept in step with the select-all icon by setSelectedAll. It is recomputed from the item
	 * flags whenever an adapter reports a change.
	 */
	private boolean isSelectedAll; // 是否全选

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white).setTitle("选择社区")
				.setMenuText("完成").setMenuListener(new BaseTitlebar.OnClickMenuListener() {

					@Override
					public void onClickMenu(View view) {
						chooseBBSList();
					}
				}).create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_choose_bbs_list);
	}

	@Override
	public void initView() {
		tv_selected_all = (TextView) findViewById(R.id.tv_selected_all);
		tv_selected_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is flipped first and the new value is then written into every item. For
				// example, with three items, one of them ticked, and the flag false, all three
				// become ticked.
				setSelectedAll(!isSelectedAll);
				for (int i = 0; i < bbsList1.size(); i++) {
					bbsList1.get(i).isSelected = isSelectedAll;
				}
				adapter1.setList(bbsList1);
				for (int i = 0; i < bbsList2.size(); i++) {
					bbsList2.get(i).isSelected = isSelectedAll;
				}
				adapter2.setList(bbsList2);
			}
		});

		lv_bbs1 = (ListView) findViewById(R.id.lv_bbs1);
		lv_bbs2 = (ListView) findViewById(R.id.lv_bbs2);

		bbsList1 = new ArrayList<ChooseBBSList>();
		bbsList2 = new ArrayList<ChooseBBSList>();

		adapter1 = new ChooseBBSListAdapter(mActivity, bbsList1);
		adapter2 = new ChooseBBSListAdapter(mActivity, bbsList2);
		adapter1.setOnChooseBBSListListener(this);
		adapter2.setOnChooseBBSListListener(this);
		lv_bbs1.setAdapter(adapter1);
		lv_bbs2.setAdapter(adapter2);
	}

	@Override
	public void initData() {
		// The two requests are independent and each callback touches only its own list and
		// adapter, so their order of arrival does not matter. A failure is only logged, which
		// leaves that list empty. When there is no connection, nothing is requested and no message
		// is shown.
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("userGuid", API.getUserId());
			params.put("type", "0");
			ZmStringRequest request = new ZmStringRequest(
					API.GetMyCommunityList, params,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							AtyUtils.i("我创建的社区", response);
							if (API.filterJson(response)) {
								// The field is reassigned so that later select-all and counting
								// loops work on the list the adapter now shows.
								bbsList1 = API.parseJson(response, ChooseBBSList.class);
								adapter1.setList(bbsList1);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							AtyUtils.e("我创建的社区", error);
						}
					});
			ZmNetUtils.request(request);
		}
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("userGuid", API.getUserId());
			params.put("type", "1");
			ZmStringRequest request = new ZmStringRequest(
					API.GetMyCommunityList, params,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							AtyUtils.i("我加入的社区", response);
							if (API.filterJson(response)) {
								bbsList2 = API.parseJson(response, ChooseBBSList.class);
								adapter2.setList(bbsList2);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							AtyUtils.e("我加入的社区", error);
						}
					});
			ZmNetUtils.request(request);
		}
	}

	/**
	 * Changes only the flag and the right-hand icon of the select-all text. The item flags are
	 * changed by the caller.
	 */
	private void setSelectedAll(boolean selected) {
		isSelectedAll = selected;
		if (isSelectedAll) {
			tv_selected_all.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_address_default_selected, 0);
		} else {
			tv_selected_all.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_address_default_normal, 0);
		}
	}

	@Override
	public void onCheckedChanged() {
		if (tv_selected_all != null) {
			int count = 0;
			for (int i = 0; i < bbsList1.size(); i++) {
				if (bbsList1.get(i).isSelected) {
					count++;
				}
			}
			for (int i = 0; i < bbsList2.size(); i++) {
				if (bbsList2.get(i).isSelected) {
					count++;
				}
			}
			if (count == bbsList1.size() + bbsList2.size()) {
				setSelectedAll(true);
			} else {
				setSelectedAll(false);
			}
		}
	}

	private void chooseBBSList() {
		// The selection comes from the adapters' getSelectedData rather than from the item lists.
		// If neither adapter has a selected item, a toast is shown and the activity stays open.
		if (adapter1.getSelectedData().size() + adapter2.getSelectedData().size() == 0) {
			AtyUtils.showShort(mActivity, "请选择社区", false);
		} else {
			List<ChooseBBSList> selectedList = new ArrayList<ChooseBBSList>();
			// The items from the first list come first in the JSON array, followed by those from
			// the second, and fastjson serializes them.
			selectedList.addAll(adapter1.getSelectedData());
			selectedList.addAll(adapter2.getSelectedData());
			Intent intent = new Intent();
			intent.putExtra("bbsStr", JSON.toJSONString(selectedList));
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
