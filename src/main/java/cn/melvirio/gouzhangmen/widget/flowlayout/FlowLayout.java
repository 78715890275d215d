/*
 * Lays out children in rows that wrap when the next child, margins included, would pass the inner
 * width. onMeasure and onLayout apply the same wrapping rule separately. The first sums row widths
 * and tallest heights to size the view; the second regroups the children into rows and hands each
 * row to layoutLine, which shifts it by the gravity read from the TagFlowLayout attributes. Both
 * cast child params to MarginLayoutParams, which the layout-params overrides guarantee.
 */
package cn.melvirio.gouzhangmen.widget.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.melvirio.gouzhangmen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式布局：子 View 从左到右排列，一行放不下就换行。每行按 gravity 靠左（-1）、居中（0）或靠右（1）。
 */
public class FlowLayout extends ViewGroup {

	/**
	 * Gravity values read from the gravity attribute; layoutLine right-aligns for any other value.
	 */
	private static final int LEFT = -1;
	private static final int CENTER = 0;

	private int gravity;

	public FlowLayout(Context context) {
		this(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
		gravity = a.getInt(R.styleable.TagFlowLayout_gravity, LEFT);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// With no width limit every child stays on one row.
		boolean unlimited = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int lineWidth = 0, lineHeight = 0, width = 0, height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// A row is closed only if it already holds something, so a child wider than the row
			// still gets a row to itself.
			if (!unlimited && lineWidth > 0 && lineWidth + cw > maxWidth) {
				width = Math.max(width, lineWidth);
				height += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += cw;
			lineHeight = Math.max(lineHeight, ch);
		}
		// The widest row, not the last, sets the width; the last row is added here because the
		// loop only closes rows on overflow.
		width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		List<View> line = new ArrayList<View>();
		int lineWidth = 0, lineHeight = 0;
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			if (lineWidth > 0 && lineWidth + cw > maxWidth) {
				layoutLine(line, lineWidth, top, maxWidth);
				top += lineHeight;
				line.clear();
				lineWidth = 0;
				lineHeight = 0;
			}
			line.add(child);
			lineWidth += cw;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
		}
		// Lays out the last row, which the loop never closes; with no visible children the list is
		// empty and nothing is placed.
		layoutLine(line, lineWidth, top, maxWidth);
	}

	private void layoutLine(List<View> line, int lineWidth, int top, int maxWidth) {
		int left = getPaddingLeft();
		if (gravity == CENTER) {
			// Example: inner width 300 and row width 200 shift the row by 50 when centred, or by
			// 100 when right-aligned.
			left += (maxWidth - lineWidth) / 2;
		} else if (gravity != LEFT) {
			left += maxWidth - lineWidth;
		}
		for (View child : line) {
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cl = left + lp.leftMargin;
			int ct = top + lp.topMargin;
			child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
			left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	/**
	 * Rejecting other params makes addView convert them through generateLayoutParams(p), so the
	 * casts in measure and layout hold.
	 */
	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}
}
