package cn.melvirio.gouzhangmen.widget.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滚动到顶部或底部时回调的 ScrollView（底部常用来加载下一页）。
 */
public class TopBottomScrollView extends ScrollView {

	private OnScrollToListener listener;

	public TopBottomScrollView(Context context) {
		super(context);
	}

	public TopBottomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopBottomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener == null || t == oldt || getChildCount() == 0) {
			return;
		}
		View child = getChildAt(0);
		if (t <= 0) {
			listener.onScrollToTop();
		} else if (t + getHeight() >= child.getHeight() + getPaddingTop() + getPaddingBottom()) {
			listener.onScrollToBottom();
		}
	}

	public void setOnScrollToListener(OnScrollToListener listener) {
		this.listener = listener;
	}

	public interface OnScrollToListener {
		void onScrollToTop();

		void onScrollToBottom();
	}
}
