/* Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library.PullToRefreshGridView): pull-to-refresh around a GridView; see PullToRefreshBase. An empty view set on the GridView takes its place in this layout. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import cn.melvirio.gouzhangmen.R;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gv = new GridView(context, attrs) {
			@Override
			public void setEmptyView(View emptyView) {
				placeEmptyView(emptyView);
				super.setEmptyView(emptyView);
			}
		};
		gv.setId(R.id.gridview);
		return gv;
	}
}
