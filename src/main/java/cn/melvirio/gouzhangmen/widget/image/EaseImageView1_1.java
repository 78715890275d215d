/*
 * An image view that lets its parent measure the width, then sets the height to the same value, so
 * it lays out square whatever height was requested.
 */
package cn.melvirio.gouzhangmen.widget.image;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 宽高 1:1 的图片，高度等于宽度。
 */
public class EaseImageView1_1 extends SuperImageView {

	public EaseImageView1_1(Context context) {
		super(context);
	}

	public EaseImageView1_1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EaseImageView1_1(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		setMeasuredDimension(width, width);
	}
}
