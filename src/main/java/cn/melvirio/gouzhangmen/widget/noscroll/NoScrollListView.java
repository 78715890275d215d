/*
 * A ListView measured with an effectively unbounded height, so it reports the height of all its
 * rows instead of scrolling inside an outer ScrollView.
 */
package cn.melvirio.gouzhangmen.widget.noscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 在 ScrollView 中按全部条目高度显示的 ListView，自身不滚动。
 */
public class NoScrollListView extends ListView {

	public NoScrollListView(Context context) {
		super(context);
	}

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不设上限，测出全部条目的高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// AT_MOST with a huge size lets the list measure every row and shrink to their total.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
