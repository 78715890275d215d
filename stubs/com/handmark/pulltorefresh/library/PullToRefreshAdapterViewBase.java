/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase),
 * in the form this app calls (with OnRefreshableViewScrollYListener), which no registry serves:
 * a pull-to-refresh around a list or grid. It watches the list's scrolling to tell when the last
 * item shows (OnLastItemVisibleListener, once scrolling stops) and how far the list has scrolled
 * (OnRefreshableViewScrollYListener).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
		implements AbsListView.OnScrollListener {

	public interface OnRefreshableViewScrollYListener {

		/**
		 * @param firstVisible 第一个可见项的位置
		 * @param y 列表滚动的距离（按第一个可见项的高度估算）
		 */
		void getScrollY(int firstVisible, int y);
	}

	private boolean mLastItemVisible;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private OnRefreshableViewScrollYListener mOnRefreshableViewScrollYListener;

	public PullToRefreshAdapterViewBase(Context context) {
		this(context, null);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The list's scroll listener is kept for this class alone, and there is no
		// setOnScrollListener that forwards events as the library has, so setting a listener on
		// the list directly ends the last-item and scroll-Y reports.
		mRefreshableView.setOnScrollListener(this);
	}

	// 列表的空数据视图放在本布局中列表所在的位置（列表为空时列表隐藏、它显示）
	void placeEmptyView(View emptyView) {
		if (emptyView != null && emptyView.getParent() == null) {
			addView(emptyView, indexOfChild(mRefreshableView) + 1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		}
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	public final void setOnRefreshableViewScrollYListener(OnRefreshableViewScrollYListener listener) {
		mOnRefreshableViewScrollYListener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
		if (mOnRefreshableViewScrollYListener != null) {
			View first = view.getChildAt(0);
			// All rows are taken to be as tall as the first visible one: position 3 with height
			// 100 and top -40 gives y = 340.
			int y = first == null ? 0 : firstVisibleItem * first.getHeight() - first.getTop();
			mOnRefreshableViewScrollYListener.getScrollY(firstVisibleItem, y);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null) {
			mOnLastItemVisibleListener.onLastItemVisible();
		}
	}

	@Override
	protected boolean isReadyForPullStart() {
		if (mRefreshableView.getCount() == 0) {
			return true;
		}
		View first = mRefreshableView.getChildAt(0);
		return mRefreshableView.getFirstVisiblePosition() == 0
				&& (first == null || first.getTop() >= mRefreshableView.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		int count = mRefreshableView.getCount();
		if (count == 0) {
			return true;
		}
		int lastVisible = mRefreshableView.getLastVisiblePosition();
		if (lastVisible < count - 1) {
			return false;
		}
		View last = mRefreshableView.getChildAt(lastVisible - mRefreshableView.getFirstVisiblePosition());
		return last == null
				|| last.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
	}
}
