/*
 * A list row whose first child is the content and whose later children are menu views placed just
 * outside one edge. Opening scrolls the whole layout so the menu slides in. dispatchTouchEvent
 * runs the gesture: it records the down point, and a mostly horizontal move past the touch slop
 * becomes a drag that scrolls with the finger. On release the row animates fully open or closed.
 * The static openLayout is shared by all instances, so a new touch can close the open row.
 * onInterceptTouchEvent takes events from the children while dragging or when a tap only closes
 * the row.
 */
package cn.melvirio.gouzhangmen.widget.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import cn.melvirio.gouzhangmen.R;

/**
 * 侧滑删除的列表条目：第一个子 View 是内容，其后的子 View 是菜单（如删除按钮）。
 * leftSwipe 为 true 时菜单在右边、向左滑出，否则在左边、向右滑出；swipeEnable 为 false 时不能滑动。
 * 同一时间只有一个条目展开，按下别的条目时先关闭它；ios 为 true 时这一次按下只用来关闭。
 */
public class SwipeMenuDelLayout extends ViewGroup {

	/** 当前展开的条目 */
	private static SwipeMenuDelLayout openLayout;

	private boolean swipeEnable;
	private boolean ios;
	private boolean leftSwipe;

	private int touchSlop;
	private int menuWidth;
	/**
	 * Raw screen coordinates, so they stay valid while the layout scrolls under the finger; lastX
	 * is the previous move position, used for incremental scrolling.
	 */
	private float downX, downY, lastX;
	private boolean dragging;
	/**
	 * Set for a gesture that closed another row while ios is on; that whole gesture is then
	 * swallowed.
	 */
	private boolean blocked;
	/**
	 * Set on release when an open row is tapped on its content, so the release is intercepted and
	 * the content's click does not fire.
	 */
	private boolean closeTap;
	private ValueAnimator animator;

	public SwipeMenuDelLayout(Context context) {
		this(context, null);
	}

	public SwipeMenuDelLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeMenuDelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeMenuDelLayout);
		swipeEnable = a.getBoolean(R.styleable.SwipeMenuDelLayout_swipeEnable, true);
		ios = a.getBoolean(R.styleable.SwipeMenuDelLayout_ios, true);
		leftSwipe = a.getBoolean(R.styleable.SwipeMenuDelLayout_leftSwipe, true);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (getChildCount() == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		View content = getChildAt(0);
		measureChild(content, widthMeasureSpec, heightMeasureSpec);
		int width = resolveSize(content.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = content.getMeasuredHeight();
		// 内容占满整行，菜单与内容同高
		content.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		// Menus are measured unconstrained in width at the content's height; their visible widths
		// add up to the full open distance.
		menuWidth = 0;
		for (int i = 1; i < getChildCount(); i++) {
			View menu = getChildAt(i);
			if (menu.getVisibility() != GONE) {
				menu.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
				menuWidth += menu.getMeasuredWidth();
			}
		}
		setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() == 0) {
			return;
		}
		int top = getPaddingTop();
		View content = getChildAt(0);
		int left = getPaddingLeft();
		content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
		int right = left + content.getMeasuredWidth();
		for (int i = 1; i < getChildCount(); i++) {
			View menu = getChildAt(i);
			if (menu.getVisibility() == GONE) {
				continue;
			}
			// A left swipe stacks menus beyond the right edge, revealed by positive scrollX;
			// otherwise they stack leftwards past the left edge, revealed by negative scrollX.
			if (leftSwipe) {
				menu.layout(right, top, right + menu.getMeasuredWidth(), top + menu.getMeasuredHeight());
				right += menu.getMeasuredWidth();
			} else {
				menu.layout(left - menu.getMeasuredWidth(), top, left, top + menu.getMeasuredHeight());
				left -= menu.getMeasuredWidth();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!swipeEnable) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragging = false;
			blocked = false;
			downX = lastX = ev.getRawX();
			downY = ev.getRawY();
			if (animator != null) {
				animator.cancel();
			}
			if (openLayout != null && openLayout != this) {
				openLayout.smoothScrollTo(0);
				openLayout = null;
				blocked = ios;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (blocked) {
				break;
			}
			float dx = ev.getRawX() - downX;
			// A drag starts only when the horizontal distance exceeds both the slop and the
			// vertical distance. The parent is then told not to intercept, so vertical scrolls
			// still reach a surrounding list.
			if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getRawY() - downY)) {
				dragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (dragging) {
				// Moving the finger left raises scrollX. With a left swipe and menuWidth 200,
				// scrollX 150 plus an 80-pixel move left gives 230, clamped to 200.
				scrollTo(clamp(getScrollX() + (int) (lastX - ev.getRawX())), 0);
			}
			lastX = ev.getRawX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			closeTap = false;
			if (blocked || getScrollX() == 0) {
				break;
			}
			boolean open;
			if (dragging) {
				// 滑出超过菜单宽度的三成就展开，否则收回
				open = Math.abs(getScrollX()) > menuWidth * 0.3f;
			} else {
				// 展开时点在内容上：收起，这次点击不传给内容
				closeTap = isOnContent(ev.getX());
				open = !closeTap;
			}
			// With menuWidth 200 the threshold is 60: a release at 61 animates to 200, and one at
			// 60 animates back to 0.
			smoothScrollTo(open ? (leftSwipe ? menuWidth : -menuWidth) : 0);
			// Only a row left open is recorded, so the next down on another row closes it.
			openLayout = open ? this : null;
			break;
		}
		if (blocked) {
			return true;
		}
		// closeTap must already be set here, because onInterceptTouchEvent reads it during this
		// call. Claiming every down keeps the later events of the gesture coming here even when no
		// child takes the touch.
		boolean handled = super.dispatchTouchEvent(ev);
		return handled || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (swipeEnable) {
			if (dragging) {
				return true;
			}
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && closeTap) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While dragging or open, the row consumes touches itself, so intercepted events keep
		// scrolling it.
		return (swipeEnable && (dragging || getScrollX() != 0)) || super.onTouchEvent(ev);
	}

	private boolean isOnContent(float x) {
		// x is in view coordinates and is not shifted by scrolling: width 400 and scrollX 200
		// leave the content where x is below 200.
		return leftSwipe ? x < getWidth() - getScrollX() : x > -getScrollX();
	}

	private int clamp(int scrollX) {
		return leftSwipe ? Math.max(0, Math.min(scrollX, menuWidth)) : Math.max(-menuWidth, Math.min(scrollX, 0));
	}

	private void smoothScrollTo(int x) {
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofInt(getScrollX(), x);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo((Integer) animation.getAnimatedValue(), 0);
			}
		});
		animator.start();
	}

	/** 立即收起菜单（无动画），如点击删除后 */
	public void quickClose() {
		if (animator != null) {
			animator.cancel();
		}
		scrollTo(0, 0);
		if (openLayout == this) {
			openLayout = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// A detached row leaves closed and is no longer held by openLayout.
		quickClose();
		super.onDetachedFromWindow();
	}
}
