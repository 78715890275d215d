/*
 * Builds a title bar entirely in code from the Builder's settings. The constructor reads colors
 * and sizes from resources, then adds three children: an optional back button on the left, a
 * centered single-line title, and an optional menu on the right. Each child has wrap-content width
 * and the titlebar height resource as its height. The Builder's fields are read once, when create
 * runs the constructor, so all setters that shape views must be called before create.
 */
package cn.melvirio.gouzhangmen.titlebar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;

/**
 * 默认标题栏：左侧返回图片，居中标题，右侧菜单文字或图片。由 Builder 在代码中创建。
 */
public class DefaultTitlebar extends BaseTitlebar {

	/**
	 * The click listeners capture the Builder, so its context stays referenced for the bar's
	 * lifetime. A setMenuListener call made after create still changes which listener a click
	 * reaches, because builder.listener is read at click time.
	 */
	private DefaultTitlebar(final Builder builder) {
		super(builder.context);
		Resources res = builder.context.getResources();
		setBackgroundColor(res.getColor(R.color.colorDefaultTitlebarBg));
		int height = res.getDimensionPixelSize(R.dimen.height_default_titlebar);
		int padding = res.getDimensionPixelSize(R.dimen.padding_normal);

		// 返回：没有设置返回图片时不显示
		if (builder.backImage != 0) {
			// A back image of 0 adds no back view. The title is still centered on the full width,
			// since it uses CENTER_IN_PARENT rather than positions relative to siblings.
			ImageView back = new ImageView(builder.context);
			back.setImageResource(builder.backImage);
			back.setScaleType(ImageView.ScaleType.CENTER);
			back.setPadding(padding, 0, padding, 0);
			back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Back only does something when the Builder was given an Activity context;
					// with any other context the click is ignored.
					if (builder.context instanceof Activity) {
						((Activity) builder.context).onBackPressed();
					}
				}
			});
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
			params.addRule(ALIGN_PARENT_LEFT);
			addView(back, params);
		}

		// 标题
		TextView title = new TextView(builder.context);
		title.setText(builder.title);
		title.setTextColor(res.getColor(R.color.colorDefaultTitlebarTextTitle));
		// COMPLEX_UNIT_PX is used because getDimension already returns pixels; any scaled unit
		// would convert them a second time.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.text_big));
		title.setGravity(Gravity.CENTER);
		title.setSingleLine(true);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		titleParams.addRule(CENTER_IN_PARENT);
		addView(title, titleParams);

		// 菜单：文字优先于图片
		View menu = null;
		// Text takes priority: when both menu text and image are set, the image is ignored. With
		// neither set, no menu view is added.
		if (builder.menuText != null) {
			TextView tv = new TextView(builder.context);
			tv.setText(builder.menuText);
			tv.setTextColor(res.getColor(R.color.colorDefaultTitlebarTextMenu));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.text_normal));
			tv.setGravity(Gravity.CENTER);
			menu = tv;
		} else if (builder.menuImage != 0) {
			ImageView iv = new ImageView(builder.context);
			iv.setImageResource(builder.menuImage);
			iv.setScaleType(ImageView.ScaleType.CENTER);
			menu = iv;
		}
		if (menu != null) {
			menu.setPadding(padding, 0, padding, 0);
			menu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The null check at click time lets a menu exist with no listener, in which
					// case clicks do nothing.
					if (builder.listener != null) {
						builder.listener.onClickMenu(v);
					}
				}
			});
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
			params.addRule(ALIGN_PARENT_RIGHT);
			addView(menu, params);
		}
	}

	public static class Builder {

		private Context context;
		private int backImage;
		private CharSequence title;
		private CharSequence menuText;
		private int menuImage;
		private OnClickMenuListener listener;

		public Builder(Context context) {
			this.context = context;
		}

		/** 返回图片，点击调用 Activity 的 onBackPressed */
		public Builder setBackImage(int backImage) {
			this.backImage = backImage;
			return this;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setMenuText(CharSequence menuText) {
			this.menuText = menuText;
			return this;
		}

		public Builder setMenuImage(int menuImage) {
			this.menuImage = menuImage;
			return this;
		}

		public Builder setMenuListener(OnClickMenuListener listener) {
			this.listener = listener;
			return this;
		}

		public DefaultTitlebar create() {
			return new DefaultTitlebar(this);
		}
	}
}
