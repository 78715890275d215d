/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library.PullToRefreshListView): pull-to-refresh
 * around a ListView; see PullToRefreshBase. As in the library, the ListView's first row is an empty, unselectable
 * header (where the library keeps its loading frame), so the app's items start at position 1; an empty view set
 * on the ListView takes the list's place in this layout.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs) {
			@Override
			public void setEmptyView(View emptyView) {
				placeEmptyView(emptyView);
				super.setEmptyView(emptyView);
			}
		};
		lv.setId(android.R.id.list);
		lv.addHeaderView(new FrameLayout(context), null, false);
		return lv;
	}
}
