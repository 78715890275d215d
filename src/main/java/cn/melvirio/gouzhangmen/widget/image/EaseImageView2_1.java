/*
 * An image view whose height is half its measured width, replacing whatever height was requested.
 */
package cn.melvirio.gouzhangmen.widget.image;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 宽高 2:1 的图片，高度由宽度算出。
 */
public class EaseImageView2_1 extends SuperImageView {

	public EaseImageView2_1(Context context) {
		super(context);
	}

	public EaseImageView2_1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EaseImageView2_1(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		// Integer division drops the remainder: width 301 gives height 150.
		setMeasuredDimension(width, width / 2);
	}
}
