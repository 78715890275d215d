/*
 * Toggles an EditText between hidden and visible password input as a checkbox changes. The field
 * starts hidden when the listener is constructed, and after each switch the cursor is moved back
 * to the end of the text.
 */
package cn.melvirio.gouzhangmen.listener;

import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;

public class EditOnCheckedChangeListener implements OnCheckedChangeListener {

	private EditText et;

	public EditOnCheckedChangeListener(EditText et) {
		this.et = et;

		// 默认不可见密码
		et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked means show the text; both branches keep TYPE_CLASS_TEXT, so only the password
		// variation flag differs between them.
		if (isChecked) {
			// 输入可见密码
			et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
		} else {
			// 输入不可见密码
			et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
		}

		// 修改输入类型后，光标回到输入文本的开头，加入下面两句使光标在最后
		Editable etable = et.getText();
		Selection.setSelection(etable, etable.length());
	}
}
