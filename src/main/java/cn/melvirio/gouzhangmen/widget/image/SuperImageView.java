/*
 * Draws the image clipped to a circle or a rounded rectangle. onDraw renders the normal ImageView
 * output into an offscreen bitmap the size of the view. It then paints the shape with that bitmap
 * as a shader, followed by an optional border and, while pressed, a tinted overlay in the same
 * shape. drawableStateChanged triggers a redraw so the overlay follows the pressed state, and the
 * shape setters redraw too.
 */
package cn.melvirio.gouzhangmen.widget.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.melvirio.gouzhangmen.R;

/**
 * 圆形或圆角图片：shape_type 1 为圆形，2 为圆角矩形（圆角为 radius），0 按普通 ImageView 显示。
 * 可带描边（border_width、border_color），按下时盖一层 press_color（透明度 press_alpha）。
 */
public class SuperImageView extends ImageView {

	private int borderColor;
	private int borderWidth;
	private int pressAlpha;
	private int pressColor;
	private int radius;
	/**
	 * 0 draws as a plain ImageView, 1 as a circle, and any other value as a rounded rectangle.
	 */
	private int shapeType;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap bitmap;
	private RectF rect = new RectF();

	public SuperImageView(Context context) {
		this(context, null);
	}

	public SuperImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SuperImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuperImageView);
		borderColor = a.getColor(R.styleable.SuperImageView_super_image_view_border_color, 0x00000000);
		borderWidth = a.getDimensionPixelSize(R.styleable.SuperImageView_super_image_view_border_width, 0);
		pressAlpha = a.getInteger(R.styleable.SuperImageView_super_image_view_press_alpha, 0x42);
		pressColor = a.getColor(R.styleable.SuperImageView_super_image_view_press_color, 0x1f000000);
		radius = a.getDimensionPixelSize(R.styleable.SuperImageView_super_image_view_radius, (int) (6 * density));
		shapeType = a.getInteger(R.styleable.SuperImageView_super_image_view_shape_type, 0);
		a.recycle();
	}

	/** 1-圆形 2-圆角矩形 0-不裁剪 */
	public void setShapeType(int shapeType) {
		this.shapeType = shapeType;
		invalidate();
	}

	/** 圆角半径（像素） */
	public void setRadius(int radius) {
		this.radius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// Without a drawable or a size there is nothing to clip, so drawing is left to ImageView.
		if (shapeType == 0 || getDrawable() == null || w == 0 || h == 0) {
			super.onDraw(canvas);
			return;
		}
		// The bitmap is reused across frames and reallocated only when the view size changes.
		if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
		// 先按 ImageView 原有的缩放方式画到位图上，再用位图着色画出形状
		bitmap.eraseColor(0);
		// Cleared first so areas the scale type leaves empty do not keep the previous frame.
		super.onDraw(new Canvas(bitmap));
		// Reset clears the stroke style and color left by the previous frame's border and overlay.
		paint.reset();
		paint.setAntiAlias(true);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		drawShape(canvas, paint, 0);
		paint.setShader(null);
		if (borderWidth > 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderWidth);
			paint.setColor(borderColor);
			// The stroke is centred on the path, so an inset of half its width keeps it inside the
			// view.
			drawShape(canvas, paint, borderWidth / 2f);
		}
		if (isPressed()) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(pressColor);
			// setAlpha replaces the alpha inside pressColor, so the default draws black at alpha
			// 0x42.
			paint.setAlpha(pressAlpha);
			drawShape(canvas, paint, 0);
		}
	}

	private void drawShape(Canvas canvas, Paint paint, float inset) {
		int w = getWidth();
		int h = getHeight();
		if (shapeType == 1) {
			canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f - inset, paint);
		} else {
			rect.set(inset, inset, w - inset, h - inset);
			canvas.drawRoundRect(rect, radius, radius, paint);
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}
}
