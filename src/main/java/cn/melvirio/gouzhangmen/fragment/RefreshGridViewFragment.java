/*
 * Abstract base fragment that builds a pull-to-refresh grid and fills it page by page from a
 * Volley POST request. initFragment builds the views, and initView sets up the grid, adapter and
 * refresh mode, then sets isInit. Only after that do onRefresh and onLoadMore act. onRefresh
 * resets to page 1. onLoadMore advances pageindex only when the last response returned rows.
 * initData sends setUrl and setParams and parses the reply with filterResponse. It replaces
 * dataList on page 1 and appends on later pages. dataList is the same list the adapter shows.
 * Subclasses supply the URL, parameters, parsing, adapter, spacing and messages.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * T is the row type produced by filterResponse and shown by the ZmAdapter.
 */
public abstract class RefreshGridViewFragment<T> extends ZmFragment implements
		OnItemClickListener, OnRefreshListener<GridView>, OnRefreshListener2<GridView> {

	public RelativeLayout rootLayout;
	/**
	 * 已加载的数据
	 */
	public List<T> dataList = new ArrayList<T>();
	/**
	 * 数据是否初始化
	 */
	private boolean isInit = false;
	/**
	 * true同时启用下拉刷新，上拉加载；false只启用下拉刷新
	 */
	private boolean isBoth = false;
	/**
	 * 初始页码
	 */
	public int pageindex = 1;
	/**
	 * 是否还有更多
	 */
	private boolean isMore = false; 
	/**
	 * 网格布局
	 */
	public GridView mGridView;
	/**
	 * 下拉刷新布局
	 */
	public PullToRefreshGridView mPullToRefreshGridView;
	/**
	 * 空数据布局
	 */
	public View emptyView;
	/**
	 * 网格适配器
	 */
	public ZmAdapter<T> adapter;
	/**
	 * 顶部布局
	 */
	public FrameLayout topLayout;
	/**
	 * 底部布局
	 */
	public FrameLayout bottomLayout;
	/**
	 * 过滤后的响应数据（判断是否有数据）
	 * 
	 * @param response
	 * @return
	 */
	public abstract List<T> filterResponse(String response);
	/**
	 * @return 是否显示 Toast 提示,默认显示。
	 */
	public boolean isShowToast() {
		// Returning false hides both the empty or end-of-data toast and the request-failure toast.
		return true;
	}
	/**
	 * 初始化 mGridView 行的横向间距
	 * 
	 * @return
	 */
	public abstract int initHorizontalSpacing();
	/**
	 * 初始化 mGridView 列的纵向间距
	 * 
	 * @return
	 */
	public abstract int initVerticalSpacing();
	/**
	 * 初始化 mGridView 列的个数
	 * 
	 * @return 返回一个大于 0 的值设置，否则为默认系统值
	 */
	public abstract int initNumColumns();

	/**
	 * true同时启用下拉刷新，上拉加载；false只启用下拉刷新
	 * @return
	 */
	public abstract boolean setRefreshMode();
	/**
	 * 设置请求地址
	 * @return
	 */
	public abstract String setUrl();
	/**
	 * 设置请求参数
	 * 
	 * @return
	 */
	public abstract Map<String, String> setParams();
	/**
	 * 设置无数据信息
	 * @return
	 */
	public abstract CharSequence setNoDataMsg();
	/**
	 * 设置加载完毕信息
	 * @return
	 */
	public abstract CharSequence setAllDataMsg();
	/**
	 * 是否设置空数据布局
	 * 
	 * @return
	 */
	public abstract View setEmptyView();
	/**
	 * 设置适配器
	 * 
	 * @return
	 */
	public abstract ZmAdapter<T> setAdapter();

	/**
	 * 点击 position 下标列表项
	 * 
	 * @param position
	 *            点击项对应 所有列表项 中的下标
	 */
	public abstract void onItemClick(int position);

	@Override
	public View initFragment(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootLayout = new RelativeLayout(getActivity());
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		topLayout = new FrameLayout(getActivity());
		layout.addView(topLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mPullToRefreshGridView = new PullToRefreshGridView(getActivity());
		mGridView = mPullToRefreshGridView.getRefreshableView();
		// A height of 0 with weight 1 makes the grid take all space between the top and bottom
		// frames.
		layout.addView(mPullToRefreshGridView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		bottomLayout = new FrameLayout(getActivity());
		layout.addView(bottomLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		rootLayout.addView(layout, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// endLayout is added after the column layout, so it draws on top of it, anchored at the
		// bottom-right.
		endLayout = new FrameLayout(getActivity());
		int padding = dip2Px(16);
		endLayout.setPadding(padding, padding, padding, padding);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rootLayout.addView(endLayout, params);
		return rootLayout;
	}
	/**
	 * 右下角悬浮布局
	 */
	public FrameLayout endLayout;

	@Override
	public void initView(View view) {
		if (mGridView != null) {
			emptyView = setEmptyView();
			if (emptyView != null) {
				mGridView.setEmptyView(emptyView);
			}
			mGridView.setHorizontalSpacing(initHorizontalSpacing());
			mGridView.setVerticalSpacing(initVerticalSpacing());
			mGridView.setSelector(android.R.color.transparent);
			mGridView.setVerticalScrollBarEnabled(false);
			// Any touch on the grid hides the keyboard; returning false leaves scrolling and item
			// clicks to the grid.
			mGridView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard();
					return false;
				}
			});
			// Columns are set only for positive values; otherwise the grid keeps its default.
			if (initNumColumns() > 0) {
				mGridView.setNumColumns(initNumColumns());
			}
		}
		adapter = setAdapter();
		pageindex = 1;
		isMore = false;
		if (adapter != null) {
			// The adapter holds the same dataList reference, so later clear or addAll calls show
			// up after notifyDataSetChanged.
			adapter.setList(dataList);
			adapter.notifyDataSetChanged();
			mPullToRefreshGridView.setAdapter(adapter);
		}
		// Must come before initListener, which reads isBoth to choose the mode and listener type.
		isBoth = setRefreshMode();
		initListener();
		// Set last so that onRefresh and onLoadMore ignore calls made before the grid and adapter
		// are ready.
		isInit = true;
	}

	protected void initListener() {
		mPullToRefreshGridView.setOnItemClickListener(this);
		if(isBoth) {
			mPullToRefreshGridView.setMode(Mode.BOTH);
			// The class implements both listener interfaces, so the cast picks which
			// setOnRefreshListener overload to use; BOTH mode needs the two-way callbacks.
			mPullToRefreshGridView.setOnRefreshListener((OnRefreshListener2<GridView>)this);
		} else {
			mPullToRefreshGridView.setMode(Mode.PULL_FROM_START);
			mPullToRefreshGridView.setOnRefreshListener((OnRefreshListener<GridView>)this);
		}
	}

	@Override
	public void initData() {
		final String url = setUrl();
		// A null URL or null params means no request is sent; the refresh indicator is just
		// closed.
		if (url == null) {
			stopRefresh();
		} else {
			final Map<String, String> params = setParams();
			if (params == null) {
				stopRefresh();
			} else {
				// When offline, the user is offered the network settings, and the indicator is
				// closed without a request.
				boolean isNetworkConnect = isNetworkConnect(mActivity);
				if (isNetworkConnect) {
					showLoading("正在加载，请稍后");
					StringRequest request = new StringRequest(Request.Method.POST, url,
							new Listener<String>() {
								@Override
								public void onResponse(String response) {
									dismissLoading();
									// Completing the refresh on both the success and error paths
									// closes the pull indicator either way.
									mPullToRefreshGridView.onRefreshComplete();
									Log.i("onResponse-->", response);
									List<T> data = filterResponse(response);
									// An empty or null page sets isMore to false, so the next
									// pull-up only stops the indicator. The toast says there is no
									// data when nothing is loaded, or that everything is loaded
									// otherwise.
									if (data == null || data.size() <= 0) {
										isMore = false;
										if (isShowToast()) {
											CharSequence msg = null;
											if (dataList.size() == 0) {
												msg = setNoDataMsg();
												if (msg == null) {
													msg = "暂无任何信息！";
												}
											} else {
												msg = setAllDataMsg();
												if (msg == null) {
													msg = "已加载全部信息！";
												}
											}
											if (msg != null) {
												Toast.makeText(mActivity, msg,
														Toast.LENGTH_SHORT).show();
											}
										}
									} else {
										isMore = true;
										// Page 1 replaces existing rows; later pages append. For
										// example, page 1 with 10 rows gives 10, then page 2 with
										// 10 rows gives 20.
										if (pageindex == 1) {
											dataList.clear();
										}
										dataList.addAll(data);
										if (adapter != null) {
											adapter.setList(dataList);
											adapter.notifyDataSetChanged();
										}
									}
								}
							}, new ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									dismissLoading();
									mPullToRefreshGridView.onRefreshComplete();
									Log.i("onErrorResponse-->", error.toString());
									if (isShowToast()) {
										Toast.makeText(mActivity, "访问失败，请稍后再试！",
												Toast.LENGTH_SHORT).show();
									}
									// After a failure, pull-up only stops the indicator until a
									// refresh brings back rows.
									isMore = false;
								}
							}) {
						@Override
						protected Map<String, String> getParams() throws AuthFailureError {
							// Returns the map captured when the request was built; Volley sends it
							// as the POST form body.
							return params;
						}
					};
					ZmNetUtils.request(request);
				} else {
					setNetworkConnect(mActivity);
					stopRefresh();
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the position is forwarded to the subclass's onItemClick(int).
		onItemClick(position);
	}

	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		// Used in single-direction mode; the label is set on every loading layout.
		String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		mPullToRefreshGridView.getLoadingLayoutProxy()
				.setLastUpdatedLabel("上次刷新时间:" + label);
		onRefresh();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		// (true, false) targets only the header layout, and (false, true) below targets only the
		// footer.
		mPullToRefreshGridView.getLoadingLayoutProxy(true, false)
				.setLastUpdatedLabel("上次刷新时间:" + label);
		onRefresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		mPullToRefreshGridView.getLoadingLayoutProxy(false, true)
				.setLastUpdatedLabel("上次加载时间:" + label);
		onLoadMore();
	}

	public void onRefresh() {
		if (isInit) {
			// Resets to page 1 and clears the shown rows before reloading; the list is cleared
			// only when an adapter exists.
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

	public void onLoadMore() {
		if (isInit) {
			if (isMore) {
				// Cleared before the request, so a second pull-up while this page is loading just
				// stops instead of requesting again.
				isMore = false;
				pageindex++;
				initData();
			} else {
				stopRefresh();
			}
		}
	}

	public void startRefresh() {
		if (mPullToRefreshGridView != null) {
			// Switches the view into its refreshing state 500 ms after posting.
			mPullToRefreshGridView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullToRefreshGridView.setRefreshing();
				}
			}, 500);
		}
	}

	public void stopRefresh() {
		if (mPullToRefreshGridView != null) {
			// Closes the indicator 500 ms later; this is used on the paths where no request
			// completes it.
			mPullToRefreshGridView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullToRefreshGridView.onRefreshComplete();
				}
			}, 500);
		}
	}

	/**
	 * Returns false when there is no active network; otherwise it returns that network's
	 * isAvailable value.
	 */
	private boolean isNetworkConnect(Context mContext) {
		boolean bisConnFlag = false;
		ConnectivityManager conManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = conManager.getActiveNetworkInfo(); // 获取当前网络信息
		if (network != null) { // 判断是否有网络
			bisConnFlag = conManager.getActiveNetworkInfo().isAvailable();
		}
		return bisConnFlag;
	}

	private void setNetworkConnect(final Context mContext) {
		new AlertDialog.Builder(mContext)
				.setTitle("网络设置")
				.setMessage("网络连接不可用，是否进行设置?")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 跳转到系统的网络设置界面
						Intent intent = null;
						// SDK versions above 10 use the wireless settings action; older ones
						// target the settings component directly.
						if (Build.VERSION.SDK_INT > 10) {
							// 3.0以上版本
							intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						} else {
							// 3.0以下版本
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
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	
	/**
	 * dp 转 px
	 */
	public int dip2Px(float dip){
		// Adds 0.5 before truncating to round to the nearest pixel; for example, 16dp at density
		// 1.3 gives 20.8, which becomes 21.3 and then 21.
		float density = getContext().getResources().getDisplayMetrics().density;
		return (int) ((dip * density) + 0.5f);
	}
}
