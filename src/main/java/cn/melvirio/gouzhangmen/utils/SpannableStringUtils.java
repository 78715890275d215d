/*
 * Builds styled text one segment at a time. The builder keeps one pending segment with its pending
 * color and size. Both append and create flush that segment into a single SpannableStringBuilder,
 * with spans covering only its characters, and then reset the style. So setters called after
 * getBuilder or append style the text passed in that same call, and create returns the shared
 * builder rather than a copy.
 */
package cn.melvirio.gouzhangmen.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

/**
 * 分段设置样式的文本：getBuilder(第一段)，setXxx作用于当前段，append开始新的一段，create得到结果
 */
public class SpannableStringUtils {

	public static Builder getBuilder(CharSequence text) {
		return new Builder(text);
	}

	public static class Builder {

		private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();
		private CharSequence text;
		private int foregroundColor;
		private boolean hasForegroundColor;
		/**
		 * -1 means no size span, so a proportion of exactly -1 adds nothing.
		 */
		private float proportion = -1;

		private Builder(CharSequence text) {
			this.text = text;
		}

		/** 当前段的文字颜色 */
		public Builder setForegroundColor(int color) {
			this.foregroundColor = color;
			this.hasForegroundColor = true;
			return this;
		}

		/** 当前段的字体相对大小 */
		public Builder setProportion(float proportion) {
			this.proportion = proportion;
			return this;
		}

		public Builder append(CharSequence text) {
			setSpan();
			this.text = text;
			return this;
		}

		public SpannableStringBuilder create() {
			setSpan();
			return mBuilder;
		}

		// 把当前段及其样式加入，并清除样式
		private void setSpan() {
			int start = mBuilder.length();
			mBuilder.append(text == null ? "" : text);
			int end = mBuilder.length();
			if (hasForegroundColor) {
				mBuilder.setSpan(new ForegroundColorSpan(foregroundColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (proportion != -1) {
				mBuilder.setSpan(new RelativeSizeSpan(proportion), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			text = null;
			hasForegroundColor = false;
			proportion = -1;
		}
	}
}
