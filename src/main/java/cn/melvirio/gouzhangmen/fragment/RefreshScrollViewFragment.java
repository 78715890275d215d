/*
 * A fragment with a pull-to-refresh scroll area, built in code. The root RelativeLayout holds a
 * vertical stack of topLayout, the refresh view and bottomLayout, and the scroll content goes into
 * the content frame. ZmFragment calls initFragment and then initView, so initContent runs before
 * the refresh mode is set and before initViews. pageindex, isMore and isFirst are shared between
 * the pull callbacks and the subclass's request code.
 */
package cn.melvirio.gouzhangmen.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * 可下拉刷新的滚动页面基类：子类在 initContent 中用 setContent 放入内容，自己请求数据，
 * 请求结束时调用 stopRefresh。分页由基类维护：下拉时 pageindex 回到 1（isFirst 为 true），
 * 上拉时只有 isMore 为 true 才加一页并调用 onLoadMore。
 */
public abstract class RefreshScrollViewFragment extends ZmFragment
		implements OnRefreshListener<ScrollView>, OnRefreshListener2<ScrollView> {

	public RelativeLayout rootLayout; // 根布局

	public FrameLayout topLayout; // 顶部布局
	public PullToRefreshScrollView mPullToRefreshScrollView;// 刷新控件布局
	public ScrollView mScrollView;// 滚动控件
	public FrameLayout content; // 滚动内容容器

	public FrameLayout bottomLayout; // 底部布局

	public int pageindex = 1; // 页码
	public boolean isMore = false; // true：可以加载更多数据，false：不能加载更多数据
	public boolean isFirst = true; // true：下一次 scrollToFirst 滚动到顶部

	@Override
	public View initFragment(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 根布局
		rootLayout = new RelativeLayout(getActivity());

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);

		// 头部布局
		topLayout = new FrameLayout(getActivity());
		layout.addView(topLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// 中间布局
		mPullToRefreshScrollView = new PullToRefreshScrollView(getActivity());
		// This is the ScrollView inside the refresh control; content is added to it as its only
		// child.
		mScrollView = mPullToRefreshScrollView.getRefreshableView();
		mScrollView.setVerticalScrollBarEnabled(false);
		content = new FrameLayout(getActivity());
		mScrollView.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 gives the refresh view all the height left between the top and
		// bottom bars.
		layout.addView(mPullToRefreshScrollView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		// 底部布局
		bottomLayout = new FrameLayout(getActivity());
		layout.addView(bottomLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		rootLayout.addView(layout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// 初始化滚动内容
		initContent(savedInstanceState);
		return rootLayout;
	}

	// 初始化页面控件：先按 setRefreshMode 设置刷新模式，子类在 initViews 中可再改
	@Override
	public void initView(View view) {
		if (setRefreshMode()) {
			// 设置支持上下拉刷新
			mPullToRefreshScrollView.setMode(Mode.BOTH);
			// The cast selects the setOnRefreshListener overload; in BOTH mode the two-direction
			// callbacks are used.
			mPullToRefreshScrollView.setOnRefreshListener((OnRefreshListener2<ScrollView>) this);
		} else {
			// 设置只支持下拉刷新
			mPullToRefreshScrollView.setMode(Mode.PULL_FROM_START);
			// In PULL_FROM_START mode only the single onRefresh callback fires.
			mPullToRefreshScrollView.setOnRefreshListener((OnRefreshListener<ScrollView>) this);
		}
		initViews(view);
	}

	/**
	 * 设置滚动内容的布局
	 */
	public void setContent(int layoutId) {
		// Inflating with a null parent drops the layout's root layout params; setContent(View)
		// supplies match-width, wrap-height instead.
		setContent(LayoutInflater.from(getActivity()).inflate(layoutId, null));
	}

	/**
	 * 设置滚动内容的视图，宽度铺满、高度包裹内容
	 */
	public void setContent(View view) {
		if (view != null && content != null) {
			// Each call adds another child to the FrameLayout, so several views placed here
			// overlap rather than stack.
			content.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	// 下拉刷新事件（只下拉刷新时）
	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		String label = DateUtils.formatDateTime(mActivity,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		mPullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间:" + label);
		// A pull-down resets paging: page 1, no more pages until the subclass's request sets
		// isMore, and scroll to the top on the next scrollToFirst.
		pageindex = 1;
		isMore = false;
		isFirst = true;
		onRefresh();
	}

	// 下拉刷新事件
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		String label = DateUtils.formatDateTime(mActivity,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		mPullToRefreshScrollView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("上次刷新时间:" + label);
		pageindex = 1;
		isMore = false;
		isFirst = true;
		onRefresh();
	}

	// 上拉加载事件
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		String label = DateUtils.formatDateTime(mActivity,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		mPullToRefreshScrollView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上次加载时间:" + label);
		// For example, page 1 loads and the subclass sets isMore to true; a pull-up clears it,
		// moves to page 2 and calls onLoadMore. A second pull-up before that response finds isMore
		// false and only stops the animation.
		if (isMore) {
			// 请求前清掉，连续上拉不会把页码加两次；请求成功后子类再设为 true
			isMore = false;
			pageindex++;
			onLoadMore();
		} else {
			stopRefresh();
		}
	}

	// 下拉刷新网络请求，pageindex 已是 1，子类重写；默认只结束刷新
	public void onRefresh() {
		stopRefresh();
	}

	// 上拉加载更多网络请求，pageindex 已加一，子类重写；默认只结束刷新
	public void onLoadMore() {
		stopRefresh();
	}

	// 停止刷新，延迟 500 毫秒，刚开始的刷新动画也能关闭
	public void stopRefresh() {
		if (mPullToRefreshScrollView != null) {
			mPullToRefreshScrollView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// onRefreshComplete is posted to the view, so stopRefresh can be called from
					// any callback without a view reference.
					mPullToRefreshScrollView.onRefreshComplete();
				}
			}, 500);
		}
	}

	// 重新加载后第一次显示数据时滚动到顶部，之后加载更多的页不滚动
	public void scrollToFirst() {
		// isFirst is set again only by a pull-down, so pages added by load-more do not jump the
		// view back to the top.
		if (isFirst && mScrollView != null) {
			isFirst = false;
			// 延迟到内容重新布局之后
			mScrollView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScrollView.scrollTo(0, 0);
				}
			}, 100);
		}
	}

	/**
	 * 初始化滚动内容，需要调用 setContent(int layoutId) 或 setContent(View view)
	 */
	public abstract void initContent(Bundle savedInstanceState);

	/**
	 * 初始化控件，view 为根布局
	 */
	public abstract void initViews(View view);

	/**
	 * 是否包括上下拉刷新（true：包括，false：只下拉刷新）
	 */
	public abstract boolean setRefreshMode();
}
