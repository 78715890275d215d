package cn.melvirio.gouzhangmen.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import cn.melvirio.gouzhangmen.widget.wheel.adapter.WheelAdapter;
import cn.melvirio.gouzhangmen.widget.wheel.listener.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖向显示适配器的若干项，中间一行为当前项（后面跟 label），
 * 可拖动、甩动，停下时对齐到最近的一项；当前项改变时通知 OnWheelChangedListener。
 */
public class WheelView extends View {

	private static final int TEXT_COLOR = 0xFF999999;
	private static final int VALUE_COLOR = 0xFF333333;
	private static final int LINE_COLOR = 0xFFDDDDDD;

	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private String label;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint itemPaint;
	private Paint valuePaint;
	private Paint linePaint;
	private int itemHeight;

	/** 拖动中当前项偏离中间的像素，向下为正 */
	private int scrollOffset;
	private int lastScrollY;
	private GestureDetector detector;
	private Scroller scroller;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				context.getResources().getDisplayMetrics());
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(TEXT_COLOR);
		valuePaint = new Paint(itemPaint);
		valuePaint.setColor(VALUE_COLOR);
		linePaint = new Paint();
		linePaint.setColor(LINE_COLOR);
		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		itemHeight = Math.max(1, (int) ((fm.descent - fm.ascent) * 2));
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scroller.forceFinished(true);
		scrollOffset = 0;
		// 新数据比原来少时，当前项落到最后一项
		currentItem = Math.max(0, Math.min(currentItem, getItemsCount() - 1));
		requestLayout();
		invalidate();
	}

	/** 设置可见的行数 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	/** 当前项后面显示的文字，如“天” */
	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 选中第 index 项并通知监听；与当前项相同、没有数据或越界时不变 */
	public void setCurrentItem(int index) {
		if (index == currentItem || index < 0 || index >= getItemsCount()) {
			return;
		}
		scroller.forceFinished(true);
		scrollOffset = 0;
		changeItem(index);
		invalidate();
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void changeItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	/** 内容移动 delta 像素（向下为正），每移过一行换一次当前项 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		scrollOffset += delta;
		int target = currentItem - scrollOffset / itemHeight;
		int clamped = Math.max(0, Math.min(target, count - 1));
		int offset = scrollOffset - (currentItem - clamped) * itemHeight;
		changeItem(clamped);
		scrollOffset = offset;
		// 两端不能再往外拖
		if ((clamped == 0 && scrollOffset > 0) || (clamped == count - 1 && scrollOffset < 0)) {
			scrollOffset = 0;
			scroller.forceFinished(true);
		}
		invalidate();
	}

	/** 对齐到最近的一项 */
	private void justify() {
		if (scrollOffset == 0) {
			return;
		}
		int distance = -scrollOffset;
		if (Math.abs(scrollOffset) > itemHeight / 2) {
			distance = scrollOffset > 0 ? itemHeight - scrollOffset : -itemHeight - scrollOffset;
		}
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			if (scroller.isFinished()) {
				justify();
			}
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() == 0) {
			return true;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (!detector.onTouchEvent(event) && event.getActionMasked() == MotionEvent.ACTION_UP
				&& scroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float textWidth = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			textWidth = Math.max(textWidth, valuePaint.measureText(adapter.getItem(i)));
		}
		if (label != null) {
			textWidth += valuePaint.measureText(" " + label);
		}
		int width = (int) textWidth + itemHeight + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		float centerY = getHeight() / 2f;
		canvas.drawRect(0, centerY - itemHeight / 2f, width, centerY - itemHeight / 2f + 1, linePaint);
		canvas.drawRect(0, centerY + itemHeight / 2f - 1, width, centerY + itemHeight / 2f, linePaint);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			Paint paint = itemPaint;
			if (i == 0) {
				paint = valuePaint;
				if (label != null && label.length() > 0) {
					text = text + " " + label;
				}
			}
			float y = centerY + i * itemHeight + scrollOffset;
			canvas.drawText(text, width / 2f, y - (fm.ascent + fm.descent) / 2, paint);
		}
	}
}
