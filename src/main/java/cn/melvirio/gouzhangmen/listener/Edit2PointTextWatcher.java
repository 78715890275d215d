package cn.melvirio.gouzhangmen.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Money input: at most two decimals, a leading "." becomes "0." and a leading zero before another
 * digit is dropped.
 */
public class Edit2PointTextWatcher implements TextWatcher {

	private EditText et;

	public Edit2PointTextWatcher(EditText et) {
		this.et = et;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// 每次修改会再次回调本方法，直到文本符合要求
		String text = s.toString();
		int point = text.indexOf(".");
		if (point == 0) {
			s.insert(0, "0");
		} else if (point > 0 && text.length() - point - 1 > 2) {
			s.delete(point + 3, s.length());
		} else if (text.length() > 1 && text.charAt(0) == '0' && Character.isDigit(text.charAt(1))) {
			s.delete(0, 1);
		}
	}
}
