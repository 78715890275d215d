package cn.melvirio.gouzhangmen.widget.side;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 列表右侧的字母索引条：“↑”（回到顶部）、A-Z、#。手指按下或滑过某个字母时回调它，
 * 并在 dialog（居中的 TextView）里显示该字母，松开后隐藏。
 */
public class SideBar extends View {

	private static final String[] LETTERS = { "↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private int letterColor = 0xFF666666;
	private int letterPressedColor = 0xFFFFFFFF;
	private int bgColor = 0x00000000;
	private int bgPressedColor = 0x66000000;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int choose = -1;
	private boolean pressed;
	private TextView dialog;
	private OnPressDownLetterListener listener;

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** 按下时显示当前字母的 TextView */
	public void setDialogView(TextView dialog) {
		this.dialog = dialog;
	}

	/** 字母的颜色：平时 / 按下时 */
	public void setLetterColor(int color, int pressedColor) {
		letterColor = color;
		letterPressedColor = pressedColor;
		invalidate();
	}

	/** 背景颜色：平时 / 按下时 */
	public void setBackgroundColor(int color, int pressedColor) {
		bgColor = color;
		bgPressedColor = pressedColor;
		invalidate();
	}

	public void setOnPressDownLetterListener(OnPressDownLetterListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(pressed ? bgPressedColor : bgColor);
		float single = (float) getHeight() / LETTERS.length;
		float maxSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics());
		paint.setTextSize(Math.min(single * 0.8f, maxSize));
		paint.setColor(pressed ? letterPressedColor : letterColor);
		Paint.FontMetrics fm = paint.getFontMetrics();
		for (int i = 0; i < LETTERS.length; i++) {
			float centerY = single * i + single / 2;
			canvas.drawText(LETTERS[i], getWidth() / 2f, centerY - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			pressed = true;
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			index = Math.max(0, Math.min(index, LETTERS.length - 1));
			if (index != choose) {
				choose = index;
				if (dialog != null) {
					dialog.setText(LETTERS[index]);
					dialog.setVisibility(VISIBLE);
				}
				if (listener != null) {
					listener.onPressDownLetter(index, LETTERS[index]);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pressed = false;
			choose = -1;
			if (dialog != null) {
				dialog.setVisibility(INVISIBLE);
			}
			break;
		}
		invalidate();
		return true;
	}

	public interface OnPressDownLetterListener {
		/**
		 * @param index  字母的位置
		 * @param letter 字母（“↑”表示回到顶部）
		 */
		void onPressDownLetter(int index, String letter);
	}
}
