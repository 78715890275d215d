/*
 * Builds a screen with a top strip, a pull-to-refresh list and a bottom strip, plus a container
 * laid over the lower-right corner, and loads list items page by page through POST requests.
 * initFragment creates the views. initView attaches the adapter, the empty view and the listeners,
 * then marks the fragment ready. initData fetches the page held in pageindex. Pull gestures go to
 * onRefresh, which resets to page 1 and clears the list, or to onLoadMore, which advances
 * pageindex only while isMore is true. Subclasses supply the URL, parameters, adapter, parsing and
 * messages through the abstract hooks.
 */
package cn.melvirio.gouzhangmen.fragment;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class RefreshListViewFragment<T> extends ZmFragment
		implements OnItemClickListener, OnLastItemVisibleListener,
		OnRefreshListener<ListView>, OnRefreshListener2<ListView> {

	/**
	 * Set at the end of initView. Until then onRefresh and onLoadMore do nothing, so an early
	 * gesture never reaches dataList or adapter before they exist.
	 */
	private boolean isInit = false;// 判断是否初始化
	/**
	 * Read only by initListener, which runs from initView, so changing it afterwards does not
	 * change the list mode.
	 */
	private boolean isBoth = false; // 是否包括上下拉刷新（true：包括，false：只下拉刷新）

	public RelativeLayout rootLayout; // 根布局

	public FrameLayout topLayout; // 顶部布局
	public PullToRefreshListView mPullToRefreshListView;// 刷新控件布局
	public ListView mListView;// 列表控件
	public View emptyView;// 列表无数据时展现视图

	public FrameLayout bottomLayout; // 底部布局

	public FrameLayout endLayout; // 置于底部布局

	public ZmAdapter<T> adapter; // 数据适配器
	public List<T> dataList; // 数据列表
	
	/**
	 * Page numbers start at 1. The response handler replaces the list when this is 1 and appends
	 * otherwise. initData does not add it to the request itself; it is public so subclasses can
	 * read it, for example in setParams.
	 */
	public int pageindex = 1; // 页码
	/**
	 * Gate for onLoadMore. It is true only after a response with at least one item. It is cleared
	 * on an empty, null or failed response, on refresh, and when a load-more starts, so two quick
	 * pull-ups cannot both advance the page.
	 */
	private boolean isMore = false; // true：可以加载更多数据，false：不能加载更多数据

	@Override
	public View initFragment(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 根布局
		rootLayout = new RelativeLayout(getActivity());

		// Vertical column for top, list and bottom. The list gets zero height with weight 1, so it
		// fills whatever the two wrap-content strips leave.
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		
		// 头部布局
		topLayout = new FrameLayout(getActivity());
		layout.addView(topLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// 中间布局
		mPullToRefreshListView = new PullToRefreshListView(getActivity());
		// The inner ListView of the pull-to-refresh wrapper. Display settings go to it, while the
		// adapter and listeners are set on the wrapper.
		mListView = mPullToRefreshListView.getRefreshableView();
		layout.addView(mPullToRefreshListView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		// 底部布局
		bottomLayout = new FrameLayout(getActivity());
		layout.addView(bottomLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		rootLayout.addView(layout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// 置于底部布局
		endLayout = new FrameLayout(getActivity());
		// endLayout is added after the column, so it is drawn above it, pinned to the bottom-right
		// corner with 16dp padding on every side.
		int padding = dip2Px(16);
		endLayout.setPadding(padding, padding, padding, padding);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rootLayout.addView(endLayout, layoutParams);
		
		return rootLayout;
	}

	// 初始化页面控件
	@Override
	public void initView(View view) {
		if (mListView != null) {
			// 设置空数据视图
			emptyView = setEmptyView();
			if (emptyView != null) {
				mListView.setEmptyView(emptyView);
			}
			mListView.setHeaderDividersEnabled(false);
			mListView.setFooterDividersEnabled(false);
			mListView.setSelector(android.R.color.transparent);
			mListView.setVerticalScrollBarEnabled(false);
			// Hides the soft keyboard on any touch and returns false, so scrolling and item clicks
			// still receive the event.
			mListView.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard();
					return false;
				}
			});
		}

		// A fresh list is made each time initView runs, and pageindex and isMore are reset to
		// match it. With a null adapter nothing is shown, although responses still fill dataList.
		dataList = new ArrayList<T>();
		adapter = setAdapter();
		pageindex = 1;
		isMore = false;
		if (adapter != null) {
			adapter.setList(dataList);
			adapter.notifyDataSetChanged();
			mPullToRefreshListView.setAdapter(adapter);
		}
		// 判断是否包括上下拉刷新（true：包括，false：只下拉刷新）
		isBoth = setRefreshMode();
		initListener();
		
		isInit = true;
	}
	
	// 初始化事件
	protected void initListener() {
		mPullToRefreshListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		// 设置列表的刷新和加载模式
		if (isBoth) {
			// 设置列表支持上下拉刷新
			mPullToRefreshListView.setMode(Mode.BOTH);
			// The casts select the setOnRefreshListener overload. In BOTH mode, OnRefreshListener2
			// splits the pull-down and pull-up callbacks; otherwise only the single onRefresh
			// callback fires.
			mPullToRefreshListView.setOnRefreshListener((OnRefreshListener2<ListView>) this);
		} else {
			// 设置列表支持下拉刷新
			mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
			mPullToRefreshListView.setOnRefreshListener((OnRefreshListener<ListView>) this);
		}
	}
	
	// 获取数据
	@Override
	public void initData() {
		// A null URL, or null params, only stops the refresh animation, so a subclass can return
		// null to skip loading.
		final String url = setUrl();
		if(url == null){
			stopRefresh();
		}else{
			final Map<String, String> params = setParams();
			if (params == null) {
				stopRefresh();
			} else {
				if (isNetworkConnect(mActivity)) {
					showLoading("正在加载，请稍后");
					ZmNetUtils.request(
							new StringRequest(Method.POST, url, new Listener<String>() {

								@Override
								public void onResponse(String response) {
									dismissLoading();
									mPullToRefreshListView.onRefreshComplete();
									Log.i("onResponse-->", response);
									// A non-empty result adds a page; a null or empty result ends
									// paging and may show a message.
									List<T> data = filterResponse(response);
									if (data != null && data.size() > 0) {
										isMore = true;
										// Page 1 replaces the items and later pages append.
										// Example: pageindex 2, with 10 items held and 10
										// returned, leaves 20.
										if(pageindex == 1){
											dataList.clear();
										}
										dataList.addAll(data);
										if (adapter != null) {
											adapter.setList(dataList);
											adapter.notifyDataSetChanged();
										}
									} else {
										// With isMore false, the next pull-up only stops the
										// spinner.
										isMore = false;
										// 判断是否弹出提示
										if(isShowToast()){
											CharSequence msg = null;
											// An empty dataList means nothing was loaded, so the
											// no-data text is chosen; otherwise the all-loaded
											// text is used. A null hook result falls back to the
											// built-in text.
											if (dataList.size() == 0) {
												msg = setNoDataMsg() == null ? "暂无任何信息！"
														: setNoDataMsg();
											} else {
												msg = setAllDataMsg() == null ? "已加载全部信息！"
														: setAllDataMsg();
											}
											if (msg != null) {
												Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
											}
										}
									}
								}
							}, new ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									dismissLoading();
									mPullToRefreshListView.onRefreshComplete();
									Log.i("onErrorResponse-->", error.toString());
									if(isShowToast()){
										Toast.makeText(mActivity, "访问失败，请稍后再试！", Toast.LENGTH_SHORT).show();
									}
									// After an error, pageindex stays where it was and isMore is
									// false, so a pull-up does not retry; a pull-down restarts
									// from page 1.
									isMore = false;
								}
							}) {
						// Volley takes the POST body from getParams; the map returned by setParams
						// is sent unchanged.
						@Override
						protected Map<String, String> getParams()
								throws AuthFailureError {
							return params;
						}
					});
				} else {
					setNetworkConnect(mActivity);
					stopRefresh();
				}
			}
		}
	}
	
	// 判断是否弹出提示
	public boolean isShowToast(){
		return false;
	}

	// 列表项被点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Forwards the position exactly as the wrapper reports it.
		onItemClick(position);
	}
	
	// 列表滑动到底部事件
	@Override
	public void onLastItemVisible() {
		
	}

	// 列表刷新事件
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Used only in pull-down-only mode. It stamps the default loading layouts with the current
		// time, then reloads from page 1.
		String label = DateUtils.formatDateTime(mActivity, 
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间:" + label);
		onRefresh();
	}

	// 列表下拉刷新事件
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(mActivity, 
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		// (true, false) targets only the header loading layout; the pull-up handler uses (false,
		// true) for the footer, so each keeps its own label.
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("上次刷新时间:" + label);
		onRefresh();
	}

	// 列表上拉加载事件
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(mActivity, 
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上次加载时间:" + label);
		onLoadMore();
	}
	
	// 下拉刷新网络请求，子类可以重写
	public void onRefresh() {
		// Items are cleared before the request, so the list is empty while page 1 loads. The clear
		// happens only when an adapter exists.
		if(isInit){
			pageindex = 1;
			isMore = false;
			if (adapter != null) {
				dataList.clear();
				adapter.setList(dataList);
				adapter.notifyDataSetChanged();
			}
			initData();
		}
	}

	// 上拉加载更多网络请求，子类可以重写
	public void onLoadMore() {
		if(isInit){
			// isMore is cleared before the request, so a second pull-up during loading only stops
			// the spinner. Example: page 1 returned items, so pageindex becomes 2 and initData
			// asks for page 2.
			if (isMore) {
				isMore = false;
				pageindex++;
				initData();
			} else {
				stopRefresh();
			}
		}
	}

	// 开始刷新
	public void startRefresh() {
		if (mPullToRefreshListView != null) {
			// Runs through the view's message queue 500 ms later, so it is skipped only if the
			// list view was never created.
			mPullToRefreshListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullToRefreshListView.setRefreshing();
				}
			}, 500);
		}
	}

	// 停止刷新
	public void stopRefresh() {
		if (mPullToRefreshListView != null) {
			// Also delayed 500 ms, so the spinner stays visible briefly even when no request is
			// made.
			mPullToRefreshListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullToRefreshListView.onRefreshComplete();
				}
			}, 500);
		}
	}

	// 判断是否有可用网络
	private boolean isNetworkConnect(Context mContext) {
		boolean bisConnFlag = false;
		ConnectivityManager conManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = conManager.getActiveNetworkInfo();
		// No active network counts as not connected; otherwise the active network's isAvailable
		// flag decides.
		if (network != null) {
			bisConnFlag = conManager.getActiveNetworkInfo().isAvailable();
		}
		return bisConnFlag;
	}

	// 设置网络
	private void setNetworkConnect(final Context mContext) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("网络设置");
		builder.setMessage("网络连接不可用，是否进行设置?");
		builder.setPositiveButton("设置",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = null;
						// 判断手机系统的版本 即API大于10 就是3.0或以上版本
						if (Build.VERSION.SDK_INT > 10) {
							intent = new Intent(
									Settings.ACTION_WIRELESS_SETTINGS);
						} else {
							intent = new Intent();
							ComponentName component = new ComponentName(
									"com.android.settings",
									"com.android.settings.WirelessSettings");
							intent.setComponent(component);
							intent.setAction("android.intent.action.VIEW");
						}
						mContext.startActivity(intent);
						dialog.dismiss();
					}
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	
	// dp转换为px
	public int dip2Px(float dip) {// 根据不同手机的分辨率，将dip单位转换为px
		final float dens = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 1.75 is
		// 17.5, plus 0.5 gives 18.
		return (int) (dip * dens + 0.5f);
	}

	// 设置Request请求网址
	public abstract String setUrl();
	// 设置Request请求参数
	public abstract Map<String, String> setParams();
	// 设置数据适配器
	public abstract ZmAdapter<T> setAdapter();
	// 设置空数据视图
	public abstract View setEmptyView();
	// 设置无数据时提示，为null时显示默认信息
	public abstract CharSequence setNoDataMsg();
	// 设置已加载全部数据时提示，为null时显示默认信息
	public abstract CharSequence setAllDataMsg();
	// 设置是否包括上下拉刷新（true：包括，false：只下拉刷新）
	public abstract boolean setRefreshMode();
	// 过滤Json数据并返回，返回为null时提示setNoDataMsg或setAllDataMsg。
	public abstract List<T> filterResponse(String response);
	// 列表项被点击事件
	public abstract void onItemClick(int position);
}
