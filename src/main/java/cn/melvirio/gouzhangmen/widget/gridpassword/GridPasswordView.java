/*
 * A row of password cells fed by one hidden EditText, placed first in the row at 1 pixel wide and
 * fully transparent. Typing goes into that field, whose length filter caps the text.
 * afterTextChanged redraws every cell from the text and then notifies the listener. The background
 * drawable draws the outer frame, thin divider views draw the lines between cells, and the cells
 * share the remaining width equally. Tapping the view focuses the field and asks for the soft
 * keyboard.
 */
package cn.melvirio.gouzhangmen.widget.gridpassword;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;

/**
 * 格子密码输入框（支付密码、验证码）：一排 gpvPasswordLength 个格子，格子间有分隔线。
 * 输入由一个透明的 EditText（id 为 inputView）接收，每个格子显示一位（密码类型时显示
 * gpvPasswordTransformation 字符）；输满时回调 onInputFinish。
 */
public class GridPasswordView extends LinearLayout implements TextWatcher {

	private int passwordLength;
	private String transformation;
	/**
	 * True only for the visible-password type; then the cells show the typed characters instead of
	 * the transformation string.
	 */
	private boolean visible;

	private EditText inputView;
	private TextView[] cells;
	private OnPasswordChangedListener listener;

	public GridPasswordView(Context context) {
		this(context, null);
	}

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.gridPasswordView);
		int textColor = a.getColor(R.styleable.gridPasswordView_gpvTextColor, 0xFF333333);
		int textSize = a.getDimensionPixelSize(R.styleable.gridPasswordView_gpvTextSize,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, context.getResources().getDisplayMetrics()));
		int lineColor = a.getColor(R.styleable.gridPasswordView_gpvLineColor, 0xFFAAAAAA);
		int gridColor = a.getColor(R.styleable.gridPasswordView_gpvGridColor, 0xFFFFFFFF);
		// The default line is one density unit, and at least 1 pixel.
		int lineWidth = a.getDimensionPixelSize(R.styleable.gridPasswordView_gpvLineWidth, Math.max(1, (int) density));
		passwordLength = a.getInt(R.styleable.gridPasswordView_gpvPasswordLength, 6);
		transformation = a.getString(R.styleable.gridPasswordView_gpvPasswordTransformation);
		if (transformation == null || transformation.length() == 0) {
			transformation = "●";
		}
		// 0-numberPassword 1-textPassword 2-textWebPassword 3-textVisiblePassword
		int passwordType = a.getInt(R.styleable.gridPasswordView_gpvPasswordType, 0);
		a.recycle();

		GradientDrawable background = new GradientDrawable();
		background.setColor(gridColor);
		background.setStroke(lineWidth, lineColor);
		setBackground(background);
		// Padding equal to the stroke keeps the cells inside the drawn frame.
		setPadding(lineWidth, lineWidth, lineWidth, lineWidth);

		visible = passwordType == 3;
		inputView = new EditText(context);
		inputView.setId(R.id.inputView);
		inputView.setBackground(null);
		inputView.setCursorVisible(false);
		inputView.setAlpha(0f);
		// Caps the text at passwordLength, so afterTextChanged never sees more characters than
		// there are cells.
		inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(passwordLength) });
		switch (passwordType) {
		case 1:
			inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			break;
		case 2:
			inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
			break;
		case 3:
			inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			break;
		// Type 0 and any unknown value use a numeric password keyboard.
		default:
			inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			break;
		}
		inputView.addTextChangedListener(this);
		// Sits at index 0 of the row; the cells and dividers follow it.
		addView(inputView, new LayoutParams(1, LayoutParams.MATCH_PARENT));

		cells = new TextView[passwordLength];
		for (int i = 0; i < passwordLength; i++) {
			// A divider goes before every cell except the first, so 6 cells get 5 dividers.
			if (i > 0) {
				View divider = new View(context);
				divider.setBackgroundColor(lineColor);
				addView(divider, new LayoutParams(lineWidth, LayoutParams.MATCH_PARENT));
			}
			TextView cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setTextColor(textColor);
			cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			// Zero width with weight 1 splits the space left by the input field and dividers
			// equally.
			addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			cells[i] = cell;
		}
		// 点格子弹出键盘
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				forceInputViewGetFocus();
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度没有给定时，格子为正方形
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
				&& MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
			// Uses the whole width and ignores the input field, dividers and padding, so cells are
			// only roughly square: width 600 with 6 cells gives height 100.
			int height = MeasureSpec.getSize(widthMeasureSpec) / passwordLength;
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** 让输入框获得焦点并弹出键盘 */
	public void forceInputViewGetFocus() {
		// The field is made focusable before the request, since requestFocus does nothing on a
		// view that cannot take focus.
		inputView.setFocusable(true);
		inputView.setFocusableInTouchMode(true);
		inputView.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT asks for the keyboard without forcing it.
		imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
	}

	/** 清空已输入的密码 */
	public void clearPassword() {
		// Goes through the watcher like typing, so the cells clear and the listener gets an empty
		// string.
		inputView.setText("");
	}

	public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String psw = s.toString();
		for (int i = 0; i < passwordLength; i++) {
			cells[i].setText(i < psw.length() ? (visible ? String.valueOf(psw.charAt(i)) : transformation) : "");
		}
		if (listener != null) {
			listener.onTextChanged(psw);
			// Fires on every change that leaves the text full, after onTextChanged for the same
			// text.
			if (psw.length() == passwordLength) {
				listener.onInputFinish(psw);
			}
		}
	}

	public interface OnPasswordChangedListener {
		/** 输入内容改变 */
		void onTextChanged(String psw);

		/** 输满 gpvPasswordLength 位 */
		void onInputFinish(String psw);
	}
}
