/*
 * Shows the current user's created, joined and viewed communities in three lists, each filled by
 * its own network request sent from initData. The created and joined lists come from the same
 * endpoint and differ only in the "type" parameter ("0" or "1"); the viewed list comes from a
 * separate endpoint. Tapping a row hands the community to SecondCategoryActivity when the
 * launching intent's "type" extra is "2", and otherwise opens MyCommunityDetailActivity for a
 * result. A returned RESULT_OK with non-null data from the detail or search screen reloads all
 * three lists and passes that result on to this activity's own caller.
 */
package cn.melvirio.gouzhangmen.ui.first.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.adapter.LookCommunityAdapter;
import cn.melvirio.gouzhangmen.adapter.MyCreateCommunityListAdapter;
import cn.melvirio.gouzhangmen.bean.LookCommunity;
import cn.melvirio.gouzhangmen.bean.MyCreateCommunity;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondCategoryActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.widget.noscroll.NoScrollListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的社区
 * 
 * 
 */
public class MyCommunityActivity extends ZmActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private LinearLayout ll_my_community_search;// 我的社区--搜索
	private NoScrollListView lv_creat_community;// 我创建的社区
	private NoScrollListView lv_add_community;// 我加入的社区
	private NoScrollListView lv_over_look_community;// 看过的社区
	/**
	 * Backs the created-communities list. Each successful response replaces it and passes the new
	 * list to adapter, so the row positions in onItemClick index the same list that is on screen.
	 */
	private List<MyCreateCommunity> datas;
	private MyCreateCommunityListAdapter adapter;
	/**
	 * Backs the viewed list. It holds LookCommunity beans, which onItemClick converts before
	 * passing them on.
	 */
	private List<LookCommunity> datas1;
	private LookCommunityAdapter adapter1;
	/**
	 * Backs the joined list, which uses the same bean and adapter types as the created list.
	 */
	private List<MyCreateCommunity> datas2;
	private MyCreateCommunityListAdapter adapter2;
	
	/**
	 * Comes from the launching intent. Only the value "2" sends row taps to
	 * SecondCategoryActivity; null or any other value opens the detail screen.
	 */
	private String type;

	@Override
	public void initIntent(Intent it) {
		type = it.getStringExtra("type");
	}

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(mActivity)
		.setTitle("我的社区")
		.setBackImage(R.drawable.back_white)
		.create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_my_community);
	}

	@Override
	public void initView() {
		ll_my_community_search = (LinearLayout) findViewById(R.id.ll_my_community_search);
		ll_my_community_search.setOnClickListener(this);

		lv_creat_community = (NoScrollListView) findViewById(R.id.lv_creat_community);
		lv_add_community = (NoScrollListView) findViewById(R.id.lv_add_community);
		lv_over_look_community = (NoScrollListView) findViewById(R.id.lv_over_look_community);
		// The lists start empty so the adapters can be attached before any response arrives.
		datas = new ArrayList<MyCreateCommunity>();
		adapter = new MyCreateCommunityListAdapter(mActivity, datas);
		datas1 = new ArrayList<LookCommunity>();
		adapter1 = new LookCommunityAdapter(mActivity, datas1);
		datas2 = new ArrayList<MyCreateCommunity>();
		adapter2 = new MyCreateCommunityListAdapter(mActivity, datas2);
		lv_creat_community.setAdapter(adapter);
		lv_creat_community.setOnItemClickListener(this);
		lv_add_community.setAdapter(adapter2);
		lv_add_community.setOnItemClickListener(this);
		lv_over_look_community.setAdapter(adapter1);
		lv_over_look_community.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		// The three requests are sent without waiting on each other, so their responses can arrive
		// in any order. onActivityResult calls this again to reload everything.
		getMyCreateCommunity();
		getMyAddCommunity();
		GetLookCommunity();
	}

	/**
	 * 获取看过的社区的列表信息
	 */
	private void GetLookCommunity() {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在获取看过的社区列表信息");
			Map<String, String> params = API.getParams("userGuid", API.getUserId());
			// The viewed-list request sends "top" instead of the "type" flag used by the other two
			// requests.
			params.put("top", "50");
			ZmStringRequest request = new ZmStringRequest(
					API.GetLookCommunity,
					params, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dismissLoading();
							AtyUtils.i("看过的社区列表信息", response);
							// When filterJson rejects the response, nothing is parsed and the list
							// keeps its previous contents.
							if (API.filterJson(response)) {
								// The field is reassigned, not refilled, and the same reference
								// goes to the adapter, keeping onItemClick's positions aligned
								// with the rows.
								datas1 = API.parseJson(response, LookCommunity.class);
								adapter1.setList(datas1);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							AtyUtils.i("看过的社区列表信息", error.toString());
						}
					});
			ZmNetUtils.request(request);
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	/**
	 * 获取我加入的社区列表信息
	 */
	private void getMyAddCommunity() {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在获取我加入的社区列表信息");
			Map<String, String> params = API.getParams("userGuid", API.getUserId());
			// "1" selects joined communities from GetMyCommunityList, and getMyCreateCommunity
			// sends "0" to the same endpoint for created ones.
			params.put("type", "1");
			ZmStringRequest request = new ZmStringRequest(
					API.GetMyCommunityList,
					params, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							AtyUtils.i("我加入的社区列表信息", response);
							if (API.filterJson(response)) {
								datas2 = API.parseJson(response,
										MyCreateCommunity.class);
								adapter2.setList(datas2);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							AtyUtils.i("我加入的社区列表信息", error.toString());
						}
					});
			ZmNetUtils.request(request);
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	/**
	 * 获取我创建的社区列表信息
	 */
	private void getMyCreateCommunity() {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在获取我创建的社区列表信息");
			Map<String, String> params = API.getParams("userGuid", API.getUserId());
			// "0" selects created communities from the shared GetMyCommunityList endpoint.
			params.put("type", "0");
			ZmStringRequest request = new ZmStringRequest(
					API.GetMyCommunityList,
					params, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dismissLoading();
							AtyUtils.i("创建的社区列表信息", response);
							if (API.filterJson(response)) {
								datas = API.parseJson(response,
										MyCreateCommunity.class);
								adapter.setList(datas);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							AtyUtils.i("创建的社区列表信息", error.toString());
						}
					});
			ZmNetUtils.request(request);
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_my_community_search:// 我的社区--搜索
			// Request code 200 is matched in onActivityResult to reload the lists after a search.
			startActivityForResult(new Intent(mActivity, MySeachCommunityActivity.class), 200);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.lv_creat_community:// 我创建的社区
			// In mode "2" the whole bean goes to SecondCategoryActivity under the extra "t" and no
			// result is awaited.
			if (TextUtils.equals(type, "2")) {
				startActivity(new Intent(mActivity, SecondCategoryActivity.class).putExtra("t", datas.get(position)));
			} else {
				// Request code 100 awaits the detail screen, which returns RESULT_OK after a join,
				// quit or delete succeeds.
				startActivityForResult(new Intent(mActivity, MyCommunityDetailActivity.class).putExtra("guid", datas.get(position).Guid), 100);
			}
			break;

		case R.id.lv_add_community:// 我加入的社区
			if (TextUtils.equals(type, "2")) {
				startActivity(new Intent(mActivity, SecondCategoryActivity.class).putExtra("t", datas2.get(position)));
			} else {
				startActivityForResult(new Intent(mActivity, MyCommunityDetailActivity.class).putExtra("guid", datas2.get(position).Guid), 100);
			}
			break;

		case R.id.lv_over_look_community:// 看过的社区
			if (TextUtils.equals(type, "2")) {
				// Viewed entries are LookCommunity beans. A MyCreateCommunity is built with only
				// the name and guid copied, so SecondCategoryActivity gets the same "t" extra type
				// as from the other two lists. Its remaining fields keep their defaults.
				LookCommunity data = datas1.get(position);
				MyCreateCommunity t = new MyCreateCommunity();
				t.t_Name = data.t_Name;
				t.Guid = data.t_CommunityGuid;
				startActivity(new Intent(mActivity, SecondCategoryActivity.class).putExtra("t", t));
			} else {
				// A viewed entry identifies its community through t_CommunityGuid, not a Guid
				// field.
				startActivityForResult(new Intent(mActivity, MyCommunityDetailActivity.class).putExtra("guid", datas1.get(position).t_CommunityGuid), 100);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes are handled the same way. A null data intent skips both the reload
		// and the forwarded result.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			if (data != null) {
				// Passes the result up so that the screen which opened this one also learns that
				// membership changed.
				setResult(RESULT_OK, data);
				initData();
			}
		}
		if (requestCode == 200 && resultCode == RESULT_OK) {
			if (data != null) {
				setResult(RESULT_OK, data);
				initData();
			}
		}
	}
	
}
