/*
 * Shows a second-tab screen: a header with search and a message icon, a grid of communities, and a
 * paged list of posts filtered by four tabs (category, screen, same city, favourites). Setup runs
 * in initViews and initHeaderView; initData then fetches the grid and the first page of the list.
 * The refresh paths (onRefresh, onResume, the event handler and refreshListData) all reset the
 * shared pageindex to 1 and clear the list before fetching again. The tab handlers store their
 * choices in the style and type fields and in tv3/tv4 view tags, which setListData reads when it
 * builds each request.
 */
package cn.melvirio.gouzhangmen.ui.second;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.adapter.SecondGridAdapter;
import cn.melvirio.gouzhangmen.adapter.SecondListAdapter;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.MyCreateCommunity;
import cn.melvirio.gouzhangmen.bean.SecondList;
import cn.melvirio.gouzhangmen.event.Subscribe;
import cn.melvirio.gouzhangmen.fragment.RefreshScrollViewFragment;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.popwin.SecondClassifyPop;
import cn.melvirio.gouzhangmen.popwin.SecondScreenPop;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserMessageActivity;
import cn.melvirio.gouzhangmen.ui.first.activity.MainSearchActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.widget.noscroll.NoScrollGridView;
import cn.melvirio.gouzhangmen.widget.noscroll.NoScrollListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SecondFragment extends RefreshScrollViewFragment implements View.OnClickListener {

	private View headerView;
	private TextView tv_search, tv_unread_count;
	private ImageView iv_user_message;// 用户消息的图标

	private TextView tv1, tv2, tv3, tv4;
	/**
	 * Public static flag, so other screens can ask for a reload; onResume reads it and then resets
	 * it, so a single request leads to a single reload.
	 */
	public static boolean isRefresh = false;
	private View line_main1, line_main2, line_main3, line_main4;
	// 九宫格
	private NoScrollGridView gv_second;
	private List<MyCreateCommunity> secondGridlist;
	private SecondGridAdapter adapter;
	private NoScrollListView mNoScrollListView;
	private SecondListAdapter adapter2;
	private List<SecondList> secondList;
	private SecondClassifyPop pop;// 社区分类
	private SecondScreenPop pop1;// 社区筛选
	/**
	 * Screen width in pixels, captured in initViews and later used to size both popups.
	 */
	private int width;

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.fragment_second);
	}

	@Override
	public boolean setRefreshMode() {
		return true;
	}

	/**
	 * The header may not be inflated yet when this is called from outside, so the count is dropped
	 * until tv_unread_count exists.
	 */
	public void setUnReadCount(int count) {
		if (tv_unread_count != null) {
			AtyUtils.setUnReadCount(count, tv_unread_count);
		}
	}

	@Override
	public void initViews(View view) {

		// The header goes into topLayout from the base class rather than into the passed-in view,
		// so it is built before the body views.
		initHeaderView();
	
		// 获取屏幕宽度
		DisplayMetrics metric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		gv_second = (NoScrollGridView) view.findViewById(R.id.gv_second);
		line_main1 = view.findViewById(R.id.line_main1);
		line_main1.setVisibility(View.VISIBLE);
		line_main2 = view.findViewById(R.id.line_main2);
		line_main3 = view.findViewById(R.id.line_main3);
		line_main4 = view.findViewById(R.id.line_main4);
		mNoScrollListView = (NoScrollListView) view
				.findViewById(R.id.mNoScrollListView);
		// Both popups are created once here and reused on every tab tap; each tap only resizes and
		// reshows them.
		pop = new SecondClassifyPop(getActivity());
		pop1 = new SecondScreenPop(getActivity());
		
		// The adapters get these list objects up front; later code clears them or replaces their
		// contents and calls setList instead of creating new adapters.
		secondGridlist = new ArrayList<MyCreateCommunity>();
		adapter = new SecondGridAdapter(mActivity, secondGridlist);
		gv_second.setAdapter(adapter);
		
		secondList = new ArrayList<SecondList>();
		adapter2 = new SecondListAdapter(getActivity(), secondList);
		mNoScrollListView.setAdapter(adapter2);
		tv1 = (TextView) view.findViewById(R.id.tv1);
		tv2 = (TextView) view.findViewById(R.id.tv2);
		tv3 = (TextView) view.findViewById(R.id.tv3);
		tv4 = (TextView) view.findViewById(R.id.tv4);
		// The first tab starts highlighted, matching line_main1 being shown above.
		tv1.setTextColor(getResources().getColor(R.color.colorTheme));
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
		tv4.setOnClickListener(this);

	}

	private void initHeaderView() {

		// If initViews runs again, the old header is removed first so topLayout never holds two
		// stacked headers.
		if (headerView != null) {
			topLayout.removeView(headerView);
			headerView = null;
		}
		headerView = View.inflate(mActivity, R.layout.fragment_second_top, null);

		tv_search = (TextView) headerView.findViewById(R.id.tv_search);
		tv_search.setOnClickListener(this);
		iv_user_message = (ImageView) headerView
				.findViewById(R.id.iv_user_message);
		iv_user_message.setOnClickListener(this);
		tv_unread_count = (TextView) headerView
				.findViewById(R.id.tv_unread_count);

		// The header is full width and a fixed 48dp tall, converted to pixels by AtyUtils.dip2px.
		topLayout.addView(headerView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, AtyUtils.dip2px(mActivity, 48)));
	}

	@Override
	public void initData() {
		setGridData();
		setListData();
	}

	// 登录成功调用
	public void loginSuccess() {
		onRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 判断是否需要刷新数据
		if (isRefresh) {
			// The flag is cleared before the fetch, so a second onResume does not start a
			// duplicate reload; only the list is reloaded here, not the community grid.
			isRefresh = false;
			secondList.clear();
			adapter2.setList(secondList);
			pageindex = 1;
			setListData();
		}
	}

	@Override
	public void onRefresh() {
		// A full refresh clears both lists, resets paging, and then refetches the grid and page 1
		// of the list through initData.
		secondGridlist.clear();
		adapter.setList(secondGridlist);
		secondList.clear();
		adapter2.setList(secondList);
		pageindex = 1;
		initData();
	}

	// 刷新动态的消息
	@Subscribe
	public void addMessageAll(SecondList mCreateShuoshuoList) {
		// Any non-null event causes a full reload; the event's own contents are not used.
		if (mCreateShuoshuoList != null) {
			onRefresh();
		}
	}

	// 加载更多时请求下一页数据
	@Override
	public void onLoadMore() {
		// Fetches using the current pageindex, which this class never advances itself.
		setListData();
	}

	// 从服务器请求动态列表
	private void setListData() {
		// A tag is null until its tab is tapped, and TextUtils.equals treats null as not "true",
		// so near and collect default to "0".
		String near = (String) tv3.getTag();// 同城
		String collect = (String) tv4.getTag();// 收藏

		// 查看收藏需要登录
		if (!TextUtils.equals(collect, "true") || API.isLogin()) {
			// isMore stays false while the request is in flight and after any failure, offline
			// case or response rejected by API.filterJson; only an accepted response sets it back
			// to true.
			isMore = false;
			if (ZmNetUtils.isNetworkConnect(mActivity)) {
				String url = API.GetDiscoverList;
				Map<String, String> params = API.getParams("communityGuid", "");
				params.put("key", "");
				params.put("provinceId", MyApplication.local_province_id);
				params.put("cityId", MyApplication.local_city_id);
				params.put("key", "");
				params.put("style", style);
				params.put("type", type + "");
				// Tags become 0/1 flags. For example, after tapping the same-city tab, tv3 is
				// "true" and tv4 is "false", so near=1 and collect=0; tapping favourites reverses
				// them.
				params.put("near", TextUtils.equals(near, "true") ? "1" : "0");
				params.put("collect", TextUtils.equals(collect, "true") ? "1" : "0");
				params.put("userGuid", API.getUserId());
				params.put("lng", MyApplication.longitude + "");
				params.put("lat", MyApplication.latitude + "");
				params.put("Page", pageindex + "");
				params.put("pageSize", "10");
				ZmStringRequest request = new ZmStringRequest(url, params,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								// 关闭刷新框框
								stopRefresh();
								AtyUtils.i("SecondFragment", response);
								if (API.filterJson(response)) {
									// New rows are appended to what is already in secondList, so
									// earlier pages stay on screen; the refresh paths clear the
									// list before page 1.
									isMore = true;
									secondList.addAll(API.parseJson(response,
											SecondList.class));
									adapter2.setList(secondList);
									scrollToFirst();

								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								stopRefresh();
								AtyUtils.e("SecondFragment", error);
							}
						});
				ZmNetUtils.request(request);
			} else {
				stopRefresh();
			}
		} else {
			stopRefresh();
			toLoginActivity();
		}

	}

	// 请求社区列表
	private void setGridData() {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			String url = API.GetCommunityList;
			Map<String, String> params = API.getParams("userGuid", "");
			params.put("key", "");
			params.put("provinceId", MyApplication.local_province_id);
			params.put("cityId", MyApplication.local_city_id);
			// The grid always asks for page 1 with nine entries; it has no paging of its own.
			params.put("Page", "1");
			params.put("pageSize", "9");
			ZmStringRequest request = new ZmStringRequest(url, params,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							AtyUtils.i("社区信息列表", response);
							if (API.filterJson(response)) {
								// The parsed result replaces the field with a new list, so later
								// clears in onRefresh act on that list rather than the one first
								// passed to the adapter.
								secondGridlist = API.parseJson(response,
										MyCreateCommunity.class);
								MyCreateCommunity mCreateHuati = new MyCreateCommunity();
								mCreateHuati.t_Name = "全部";
								mCreateHuati.t_ConverPic = "";
								// The "全部" entry is added after the parsed communities, so it
								// always appears last in the grid.
								secondGridlist.add(mCreateHuati);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_user_message:
			// Messages require a login; without one, the tap opens the login screen instead.
			if (API.isLogin()) {
				startActivity(new Intent(mActivity, UserMessageActivity.class));
			} else {
				toLoginActivity();
			}
			break;
		case R.id.tv_search:
			// The extra type 2 is passed to the search screen, which decides what it means.
			startActivity(new Intent(mActivity, MainSearchActivity.class)
					.putExtra("type", 2));
			break;
		// 分类
		case R.id.tv1:
			tv1.setTag("true");
			line_main1.setVisibility(View.VISIBLE);
			line_main2.setVisibility(View.INVISIBLE);
			line_main3.setVisibility(View.INVISIBLE);
			line_main4.setVisibility(View.INVISIBLE);
			tv2.setTextColor(getResources().getColor(
					R.color.colorTextDarkerGray));
			tv3.setTextColor(getResources().getColor(
					R.color.colorTextDarkerGray));
			tv4.setTextColor(getResources().getColor(
					R.color.colorTextDarkerGray));
			tv1.setTextColor(getResources().getColor(R.color.colorTheme));
			// Each popup is a quarter of the screen wide, for example 270px on a 1080px-wide
			// screen, and 160dp tall.
			pop.pop.setWidth(width / 4);
			pop.pop.setHeight(AtyUtils.dip2px(mActivity, 160));
			pop.showSearchClassifyStylePop(line_main1,
					new SecondClassifyPop.OnSearchClassifyStyleListener() {
						@Override
						public void onSearchClassifyStyle(String type, String name) {
							// The chosen category key becomes the style request parameter.
							// Choosing "全部" restores the tab label "分类" but still stores whatever
							// key the popup gave.
							style = type;
							if (TextUtils.equals(name, "全部")) {
								tv1.setText("分类");
							}else {
								tv1.setText(name);
							}
							refreshListData();
						}
					});

			break;
		// 筛选
		case R.id.tv2:
			tv2.setTag("true");
			line_main2.setVisibility(View.VISIBLE);
			line_main1.setVisibility(View.INVISIBLE);
			line_main3.setVisibility(View.INVISIBLE);
			line_main4.setVisibility(View.INVISIBLE);
			tv1.setTextColor(getResources().getColor(
					R.color.colorTextDarkerGray));
			tv3.setTextColor(getResources().getColor(
					R.color.colorTextDarkerGray));
			tv4.setTextColor(getResources().getColor(
					R.color.colorTextDarkerGray));
			tv2.setTextColor(getResources().getColor(R.color.colorTheme));
			pop1.pop.setWidth(width / 4);
			pop1.pop.setHeight(AtyUtils.dip2px(mActivity, 160));
			pop1.showSearchScreenStylePop(line_main2,
					new SecondScreenPop.OnSearchScreenStyleListener() {
						@Override
						public void onSearchScreenStyle(String type, String name) {
							// The callback parameter named type hides the field, so the field must
							// be qualified here; without that, the assignment would change only
							// the parameter.
							SecondFragment.this.type = type;
							if (TextUtils.equals(name, "全部")) {
								tv2.setText("筛选");
							}else {
								tv2.setText(name);
							}
							refreshListData();
						}
					});

			break;
		// 同城
		case R.id.tv3:
			// Same city and favourites exclude each other; setting the other tag to "false" keeps
			// only one of near or collect at 1.
			tv3.setTag("true");
			tv4.setTag("false");
			line_main3.setVisibility(View.VISIBLE);
			line_main1.setVisibility(View.INVISIBLE);
			line_main2.setVisibility(View.INVISIBLE);
			line_main4.setVisibility(View.INVISIBLE);
			tv1.setTextColor(getResources().getColor(
					R.color.colorTextDarkerGray));
			tv2.setTextColor(getResources().getColor(
					R.color.colorTextDarkerGray));
			tv4.setTextColor(getResources().getColor(
					R.color.colorTextDarkerGray));
			tv3.setTextColor(getResources().getColor(R.color.colorTheme));
			refreshListData();
			break;
		// 收藏
		case R.id.tv4:
			tv4.setTag("true");
			tv3.setTag("false");
			line_main4.setVisibility(View.VISIBLE);
			line_main1.setVisibility(View.INVISIBLE);
			line_main2.setVisibility(View.INVISIBLE);
			line_main3.setVisibility(View.INVISIBLE);
			tv1.setTextColor(getResources().getColor(
					R.color.colorTextDarkerGray));
			tv2.setTextColor(getResources().getColor(
					R.color.colorTextDarkerGray));
			tv3.setTextColor(getResources().getColor(
					R.color.colorTextDarkerGray));
			tv4.setTextColor(getResources().getColor(R.color.colorTheme));
			refreshListData();
			break;
		default:
			break;
		}
	}

	private String style = "";// 分类
	private String type = "";// 筛选
	/**
	 * Any change of filter restarts from page 1 with an empty list, so results from the old filter
	 * never mix with the new ones.
	 */
	private void refreshListData() {
		pageindex = 1;
		isMore = false;
		// Clearing the list and pushing it to the adapter empties the view right away, before the
		// new response arrives.
		secondList.clear();
		adapter2.setList(secondList);
		setListData();
	}
}
