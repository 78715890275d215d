/*
 * Shows a paged, pull-to-refresh discover list built on RefreshListViewFragment, under a custom
 * title bar and a header that holds a grid of the user's communities and four filter tabs.
 * setAdapter builds the title bar and header before it wraps dataList, so tv3 and tv4 exist by the
 * time setParams reads their tags. Tab clicks and popup choices write the shared fields style and
 * type and the tv3/tv4 tags, then call onRefresh, which reloads the list with the parameters
 * setParams builds from that state. Subscribed events and a successful login either refresh the
 * list or reload the community grid.
 */
package cn.melvirio.gouzhangmen.ui.second;

import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.adapter.SecondGridAdapter;
import cn.melvirio.gouzhangmen.adapter.SecondListAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.Bean;
import cn.melvirio.gouzhangmen.bean.MyCreateCommunity;
import cn.melvirio.gouzhangmen.bean.SecondList;
import cn.melvirio.gouzhangmen.event.Subscribe;
import cn.melvirio.gouzhangmen.fragment.RefreshListViewFragment;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.popwin.SecondClassifyPop;
import cn.melvirio.gouzhangmen.popwin.SecondScreenPop;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserMessageActivity;
import cn.melvirio.gouzhangmen.ui.first.activity.MainSearchActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.widget.noscroll.NoScrollGridView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SecondFragment1 extends RefreshListViewFragment<SecondList> implements View.OnClickListener {
	private View headerView;
	private SecondListAdapter adapter2;
	private TextView tv_search;
	private TextView tv_unread_count;
	private ImageView iv_user_message;
	// 搜索页面的控件
	private NoScrollGridView gv_second;
	private SecondGridAdapter adapter;
	private View line_main1, line_main2, line_main3, line_main4;
	private SecondClassifyPop pop;
	private SecondScreenPop pop1;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	/**
	 * Backs the header grid; each load empties it, and a successful load fills it with at most
	 * nine communities plus a trailing "全部" entry.
	 */
	private List<MyCreateCommunity> secondGridlist;
	private View titleView;
	/**
	 * Screen width in pixels, set in addHeaderView; both popups are a quarter of it wide, so 1080
	 * px gives 270 px popups.
	 */
	private int width;
	/**
	 * Id picked in the screen popup, sent as "type"; it stays empty until a choice is made.
	 */
	private String type = "";
	/**
	 * Id picked in the classify popup, sent as "style"; it stays empty until a choice is made.
	 */
	private String style = "";

	@Override
	public ZmAdapter<SecondList> setAdapter() {
		addTitleView();
		addHeaderView();
		adapter2 = new SecondListAdapter(getActivity(), dataList);
		return adapter2;
	}

	private void addHeaderView() {
		// Removes any earlier header so that repeated calls do not stack headers on the list.
		if (headerView != null) {
			mListView.removeHeaderView(headerView);
			headerView = null;
		}
		headerView = View.inflate(mActivity, R.layout.fragment_second_header,
				null);
		DisplayMetrics metric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		width = metric.widthPixels; // 屏幕的宽度
		// 搜索页面的控件的初始化
		gv_second = (NoScrollGridView) headerView.findViewById(R.id.gv_second);
		line_main1 = headerView.findViewById(R.id.line_main1);
		// Tab 1 starts selected, with its underline shown and its text in the theme colour.
		line_main1.setVisibility(View.VISIBLE);
		line_main2 = headerView.findViewById(R.id.line_main2);
		line_main3 = headerView.findViewById(R.id.line_main3);
		line_main4 = headerView.findViewById(R.id.line_main4);
		pop = new SecondClassifyPop(getActivity());
		pop1 = new SecondScreenPop(getActivity());
		tv1 = (TextView) headerView.findViewById(R.id.tv1);
		tv2 = (TextView) headerView.findViewById(R.id.tv2);
		tv3 = (TextView) headerView.findViewById(R.id.tv3);
		tv4 = (TextView) headerView.findViewById(R.id.tv4);
		tv1.setTextColor(getResources().getColor(R.color.colorTheme));
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
		tv4.setOnClickListener(this);
		secondGridlist = new ArrayList<MyCreateCommunity>();
		adapter = new SecondGridAdapter(mActivity, secondGridlist);
		gv_second.setAdapter(adapter);
		// Starts the asynchronous grid load before the header is attached; the grid stays
		// invisible until a response arrives.
		setMainGridCommunity();
		mListView.addHeaderView(headerView);
	}

	/**
	 * Hides and empties the grid, then requests the user's communities with type "2" only when
	 * logged in and online. If the user is not logged in, the device is offline, the request fails
	 * or filterJson rejects the response, the grid stays invisible and empty.
	 */
	private void setMainGridCommunity() {
		AtyUtils.i("我的社区", "......");
		gv_second.setVisibility(View.INVISIBLE);
		secondGridlist.clear();
		adapter.setList(secondGridlist);
		if (API.isLogin()) {
			if (ZmNetUtils.isNetworkConnect(mActivity)) {
				Map<String, String> params = API.getParams("userGuid",
						API.getUserId());
				params.put("type", "2");
				AtyUtils.i("社区信息列表", params.toString());
				ZmStringRequest request = new ZmStringRequest(API.GetMyCommunityList, params, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						AtyUtils.i("社区信息列表", response);
						if (API.filterJson(response)) {
							secondGridlist.clear();
							List<MyCreateCommunity> dataBean = API.parseJson(
									response, MyCreateCommunity.class);
							AtyUtils.i("我的社区",dataBean.size()+"");
							// Keeps only the first nine results; 12 returned gives 9 cells plus
							// "全部" for 10, while 4 returned gives 5.
							if(dataBean.size()>9){
								for (int i = 0; i < 9; i++) {
									secondGridlist.add(dataBean.get(i));
								}
							}else{
								secondGridlist.addAll(dataBean);
							}
							// The "全部" entry has an empty cover picture and is appended after
							// every accepted response, so an empty result still shows one cell.
							MyCreateCommunity myCreateCommunity = new MyCreateCommunity();
							myCreateCommunity.t_Name = "全部";
							myCreateCommunity.t_ConverPic = "";
							secondGridlist.add(myCreateCommunity);
							adapter.setList(secondGridlist);
							gv_second.setVisibility(View.VISIBLE);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						AtyUtils.i("社区信息列表", error.toString());
					}
				});
				ZmNetUtils.request(request);
			}
		}
	}

	// 设置搜索页面GridView的数据
	private void setGridData() {
		secondGridlist.clear();
		adapter.setList(secondGridlist);
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("userGuid", "");
			params.put("key", "");
			params.put("provinceId", MyApplication.local_province_id);
			params.put("cityId", MyApplication.local_city_id);
			params.put("Page", "1");
			params.put("pageSize", "9");
			AtyUtils.i("社区信息列表", params.toString());
			ZmStringRequest request = new ZmStringRequest(API.GetCommunityList,
					params, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							AtyUtils.i("社区信息列表", response);
							if (API.filterJson(response)) {
								// Replaces the field with the parsed list instead of filling the
								// existing one, so the adapter receives the new list object.
								secondGridlist = API.parseJson(response,
										MyCreateCommunity.class);
								MyCreateCommunity myCreateCommunity = new MyCreateCommunity();
								myCreateCommunity.t_Name = "全部";
								myCreateCommunity.t_ConverPic = "";
								secondGridlist.add(myCreateCommunity);
								adapter.setList(secondGridlist);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							AtyUtils.i("社区信息列表", error.toString());
						}
					});
			ZmNetUtils.request(request);
		}
	}

	/**
	 * Does nothing until addTitleView has created tv_unread_count.
	 */
	public void setUnReadCount(int unReadCount) {
		if (tv_unread_count != null) {
			AtyUtils.setUnReadCount(unReadCount, tv_unread_count);
		}
	}

	private void addTitleView() {
		if (titleView != null) {
			rootLayout.removeView(titleView);
			titleView = null;
		}
		// The title bar is added to topLayout at a 48 dp height, converted to pixels.
		titleView = View.inflate(mActivity, R.layout.fragment_second_top, null);
		tv_search = (TextView) titleView.findViewById(R.id.tv_search);
		tv_search.setOnClickListener(this);
		iv_user_message = (ImageView) titleView
				.findViewById(R.id.iv_user_message);
		iv_user_message.setOnClickListener(this);
		tv_unread_count = (TextView) titleView
				.findViewById(R.id.tv_unread_count);
		topLayout.addView(titleView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, AtyUtils.dip2px(mActivity, 48)));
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
		return "暂无任何数据";
	}

	@Override
	public CharSequence setAllDataMsg() {
		return "已加载全部数据";
	}

	@Override
	public String setUrl() {
		return API.GetDiscoverList;
	}

	@Override
	public Map<String, String> setParams() {
		Map<String, String> params = null;
		// These tags are only set in onClick; before any click getTag gives null, which
		// TextUtils.equals treats as unequal to "true", so near and collect go out as "0".
		String near = (String) tv3.getTag();
		String collect = (String) tv4.getTag();

		if (TextUtils.equals(collect, "true") && !API.isLogin()) {

		} else {
			params = API.getParams("communityGuid", "");
			params.put("key", "");
			params.put("style", style);
			params.put("provinceId", MyApplication.local_province_id);
			params.put("cityId", MyApplication.local_city_id);
			params.put("addAddress", MyApplication.local_city);
			params.put("type",type+"");
			params.put("near", TextUtils.equals(near, "true") ? "1" : "0");
			params.put("collect", TextUtils.equals(collect, "true") ? "1" : "0");
			params.put("userGuid", API.getUserId());
			params.put("lng", MyApplication.longitude + "");
			params.put("lat", MyApplication.latitude + "");
			params.put("Page", pageindex + "");
			params.put("pageSize", "10");
			params.toString();
			AtyUtils.i("数据2", params.toString());
		}
		return params;
	}

	@Override
	public List<SecondList> filterResponse(String json) {
		// Returns null when filterJson rejects the response; otherwise it returns the parsed
		// SecondList items.
		if (API.filterJson(json)) {
			AtyUtils.i("数据2", json);
			return API.parseJson(json, SecondList.class);
		}
		return null;
	}

	@Override
	public void onItemClick(int position) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search:
			startActivity(new Intent(mActivity, MainSearchActivity.class)
					.putExtra("type", 2));
			break;
		case R.id.tv1:
			tv1.setTag("true");
			tv3.setTag("false");
			tv4.setTag("false");
			line_main1.setVisibility(View.VISIBLE);
			line_main2.setVisibility(View.INVISIBLE);
			line_main3.setVisibility(View.INVISIBLE);
			line_main4.setVisibility(View.INVISIBLE);
			tv2.setTextColor(getResources().getColor(R.color.colorTextDarkerGray));
			tv3.setTextColor(getResources().getColor(R.color.colorTextDarkerGray));
			tv4.setTextColor(getResources().getColor(R.color.colorTextDarkerGray));
			tv1.setTextColor(getResources().getColor(R.color.colorTheme));
			// The popup is sized to a quarter of the screen width and 160 dp high before it is
			// shown under the tab-1 underline.
			pop.pop.setWidth(width / 4);
			pop.pop.setHeight(AtyUtils.dip2px(mActivity, 160));
			pop.showSearchClassifyStylePop(
					line_main1,
					new SecondClassifyPop.OnSearchClassifyStyleListener() {

						@Override
						public void onSearchClassifyStyle(String searchStyleId,
								String searchStyleName) {
							// Stores the chosen id for setParams; choosing "全部" restores the
							// default label "分类" before the list reloads.
							style = searchStyleId;
							if (TextUtils.equals(searchStyleName, "全部")) {
								tv1.setText("分类");
							} else {
								tv1.setText(searchStyleName);
							}
							onRefresh();
						}
					});
			break;
		case R.id.tv2:
			tv2.setTag("true");
			tv3.setTag("false");
			tv4.setTag("false");
			line_main2.setVisibility(View.VISIBLE);
			line_main1.setVisibility(View.INVISIBLE);
			line_main3.setVisibility(View.INVISIBLE);
			line_main4.setVisibility(View.INVISIBLE);
			tv1.setTextColor(getResources().getColor(R.color.colorTextDarkerGray));
			tv3.setTextColor(getResources().getColor(R.color.colorTextDarkerGray));
			tv4.setTextColor(getResources().getColor(R.color.colorTextDarkerGray));
			tv2.setTextColor(getResources().getColor(R.color.colorTheme));
			pop1.pop.setWidth(width / 4);
			pop1.pop.setHeight(AtyUtils.dip2px(mActivity, 160));
			pop1.showSearchScreenStylePop(
					line_main2,
					new SecondScreenPop.OnSearchScreenStyleListener() {
						
						@Override
						public void onSearchScreenStyle(String searchStyleId,
								String searchStyleName) {
							// Stores the chosen id in the type field for setParams; choosing "全部"
							// restores the label "筛选".
							type = searchStyleId;
							if (TextUtils.equals(searchStyleName, "全部")) {
								tv2.setText("筛选");
							}else{
								tv2.setText(searchStyleName);
							}
							onRefresh();
						}
					});
			break;
		case R.id.tv3:
			tv3.setTag("true");
			tv4.setTag("false");
			line_main3.setVisibility(View.VISIBLE);
			line_main1.setVisibility(View.INVISIBLE);
			line_main2.setVisibility(View.INVISIBLE);
			line_main4.setVisibility(View.INVISIBLE);
			tv1.setTextColor(getResources().getColor(R.color.colorTextDarkerGray));
			tv2.setTextColor(getResources().getColor(R.color.colorTextDarkerGray));
			tv4.setTextColor(getResources().getColor(R.color.colorTextDarkerGray));
			tv3.setTextColor(getResources().getColor(R.color.colorTheme));
			// Reloads with near "1" and collect "0".
			onRefresh();
			break;
		case R.id.tv4:
			tv4.setTag("true");
			tv3.setTag("false");
			line_main4.setVisibility(View.VISIBLE);
			line_main1.setVisibility(View.INVISIBLE);
			line_main2.setVisibility(View.INVISIBLE);
			line_main3.setVisibility(View.INVISIBLE);
			tv1.setTextColor(getResources().getColor(R.color.colorTextDarkerGray));
			tv2.setTextColor(getResources().getColor(R.color.colorTextDarkerGray));
			tv3.setTextColor(getResources().getColor(R.color.colorTextDarkerGray));
			tv4.setTextColor(getResources().getColor(R.color.colorTheme));
			// Reloads with collect "1" and near "0"; if the user is not logged in, setParams
			// yields null params.
			onRefresh();
			break;
		case R.id.iv_user_message:
			if (API.isLogin()) {
				startActivity(new Intent(mActivity, UserMessageActivity.class));
			} else {
				// loginSuccess refreshes the list after login.
				toLoginActivity();
			}
			break;
		}
	}

	@Subscribe
	public void addMessageAll(SecondList list) {
		if (list != null) {
			onRefresh();
		}
	}

	@Subscribe
	public void getComment(String type) {
		if (TextUtils.equals(type, "1")) {
			setMainGridCommunity();
		}
	}

	@Override
	public void loginSuccess() {
		onRefresh();
	}
	
	@Subscribe
	public void changeCityName(Bean msg) {
		// Acts only on a Bean with code -999 whose message equals the stored local city. It then
		// reloads the grid and the list, and one second later scrolls the list back to the top.
		if (msg != null && msg.code == -999) {
			if (TextUtils.equals(msg.message, MyApplication.local_city)) {
				setMainGridCommunity();
				onRefresh();
				if (mListView != null) {
					mListView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mListView.setSelection(0);
						}
					}, 1000);
				}
			}
		}

	}
}
