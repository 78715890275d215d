/*
 * A full-height image grid that decides on each touch-down whether the finger is on an item or on
 * empty space. For a blank touch, every event of that gesture goes to the listener, whose return
 * value decides whether the grid consumes it. Touches on items follow normal grid handling.
 */
package cn.melvirio.gouzhangmen.widget.noscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放在列表条目里的图片九宫格：按全部条目高度显示，点在格子以外的空白处时交给
 * OnTouchInvalidPositionListener 决定是否消费，返回 false 时由父布局处理（如条目点击）。
 */
public class NoScrollImageGridView extends NoScrollGridView {

	private OnTouchInvalidPositionListener listener;
	/**
	 * Held from the down to the end of the gesture, so later events follow the down's decision.
	 */
	private boolean blankTouch;

	public NoScrollImageGridView(Context context) {
		super(context);
	}

	public NoScrollImageGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollImageGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 按下时决定这一次触摸是否落在空白处
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			blankTouch = listener != null && isEnabled()
					&& pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION;
		}
		if (blankTouch) {
			// Returning false on the down lets the parent take the gesture.
			return listener.onTouchInvalidPosition(ev.getActionMasked());
		}
		return super.onTouchEvent(ev);
	}

	public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
		this.listener = listener;
	}

	public interface OnTouchInvalidPositionListener {
		/**
		 * @param motionEvent 触摸动作（MotionEvent 的 action）
		 * @return 是否消费这次触摸
		 */
		boolean onTouchInvalidPosition(int motionEvent);
	}
}
