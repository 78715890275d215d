/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library.PullToRefreshBase), in
 * the form this app calls, which no registry serves: a small working replacement. A vertical
 * LinearLayout holds a header, the refreshable view and a footer. Dragging down at the top (or up
 * at the bottom) past a threshold and letting go starts a refresh and calls the listener, as
 * setRefreshing() does for a pull down; onRefreshComplete() ends it. The mode comes from
 * setMode or from the ptrMode attribute (the app's R.styleable.PullToRefresh) in XML.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED(0x0), PULL_FROM_START(0x1), PULL_FROM_END(0x2), BOTH(0x3);

		private final int intValue;

		Mode(int intValue) {
			this.intValue = intValue;
		}

		static Mode mapIntToValue(int value) {
			for (Mode mode : values()) {
				if (mode.intValue == value) {
					return mode;
				}
			}
			// The library's Mode also has MANUAL_REFRESH_ONLY (4); here 4, like any unknown value,
			// falls back to PULL_FROM_START.
			return PULL_FROM_START;
		}

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {

		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {

		void onLastItemVisible();
	}

	// 拉动距离与手指移动距离之比的倒数
	private static final float FRICTION = 2.0f;

	T mRefreshableView;
	private Mode mMode = Mode.PULL_FROM_START;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	private final int mTouchSlop;
	private final int mThreshold;
	private boolean mRefreshing;
	private boolean mIsBeingDragged;
	private boolean mFromStart;
	private float mInitialY;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
			if (a.hasValue(R.styleable.PullToRefresh_ptrMode)) {
				mMode = Mode.mapIntToValue(a.getInteger(R.styleable.PullToRefresh_ptrMode, 0));
			}
			a.recycle();
		}
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The library counts a pull as ready to release once it passes the header's own height;
		// here a fixed 64 dp threshold is used.
		mThreshold = (int) (64 * getResources().getDisplayMetrics().density);
		// These labels are fixed strings here, while the library takes them from its string
		// resources and shows an arrow or spinner beside them.
		mHeaderLayout = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
		mFooterLayout = new LoadingLayout(context, "上拉加载更多", "松开加载更多", "正在加载...");
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeaderLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooterLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新视图是否已在顶部，可以下拉 */
	protected abstract boolean isReadyForPullStart();

	/** 可刷新视图是否已在底部，可以上拉 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		// This proxy sets only the last-updated label; the library's proxy also sets the other
		// labels and images.
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				if (includeStart) {
					mHeaderLayout.setSubText(label);
				}
				if (includeEnd) {
					mFooterLayout.setSubText(label);
				}
			}
		};
	}

	/** 开始刷新，与下拉松开相同（模式只许上拉时为上拉） */
	public final void setRefreshing() {
		if (!mRefreshing) {
			startRefreshing(mMode != Mode.PULL_FROM_END);
		}
	}

	/** 结束刷新，收起头部和底部 */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeaderLayout.reset();
		mFooterLayout.reset();
	}

	private void startRefreshing(boolean fromStart) {
		mRefreshing = true;
		(fromStart ? mHeaderLayout : mFooterLayout).refreshing();
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (fromStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	/** 手指移动超过触摸阈值，且方向为模式允许、视图已到顶（底）时开始拉动 */
	private void checkDrag(float y) {
		float dy = y - mInitialY;
		// Only vertical distance is checked, while the library by default also requires the move
		// to be more vertical than horizontal before a pull starts.
		if (Math.abs(dy) > mTouchSlop) {
			if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
				mIsBeingDragged = true;
				mFromStart = true;
			} else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
				mIsBeingDragged = true;
				mFromStart = false;
			}
		}
	}

	private int pullDistance(float y) {
		float dy = mFromStart ? y - mInitialY : mInitialY - y;
		return (int) Math.max(0, dy / FRICTION);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				checkDrag(ev.getY());
			}
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mIsBeingDragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				checkDrag(ev.getY());
			}
			if (mIsBeingDragged) {
				int distance = pullDistance(ev.getY());
				(mFromStart ? mHeaderLayout : mFooterLayout).pull(distance, distance >= mThreshold);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && pullDistance(ev.getY()) >= mThreshold) {
					startRefreshing(mFromStart);
				} else {
					(mFromStart ? mHeaderLayout : mFooterLayout).reset();
				}
				return true;
			}
			break;
		}
		return false;
	}

	/** 头部/底部：拉动时高度随拉动距离，刷新时显示全部 */
	private static class LoadingLayout extends LinearLayout {

		private final TextView mText;
		private final TextView mSubText;
		private final String mPullLabel, mReleaseLabel, mRefreshingLabel;

		LoadingLayout(Context context, String pullLabel, String releaseLabel, String refreshingLabel) {
			super(context);
			mPullLabel = pullLabel;
			mReleaseLabel = releaseLabel;
			mRefreshingLabel = refreshingLabel;
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER);
			int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
			setPadding(0, padding, 0, padding);
			mText = new TextView(context);
			mText.setId(R.id.pull_to_refresh_text);
			mText.setText(pullLabel);
			addView(mText);
			mSubText = new TextView(context);
			mSubText.setId(R.id.pull_to_refresh_sub_text);
			mSubText.setVisibility(GONE);
			addView(mSubText);
			setVisibility(GONE);
		}

		void setSubText(CharSequence label) {
			mSubText.setText(label);
			mSubText.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
		}

		void pull(int height, boolean release) {
			mText.setText(release ? mReleaseLabel : mPullLabel);
			setHeight(height);
		}

		void refreshing() {
			mText.setText(mRefreshingLabel);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		void reset() {
			mText.setText(mPullLabel);
			setHeight(0);
		}

		/**
		 * The library reveals header and footer by scrolling the whole layout, with animation;
		 * here the height changes at once and the list shifts.
		 */
		private void setHeight(int height) {
			setVisibility(height == 0 ? GONE : VISIBLE);
			ViewGroup.LayoutParams lp = getLayoutParams();
			lp.height = height;
			setLayoutParams(lp);
		}
	}
}
