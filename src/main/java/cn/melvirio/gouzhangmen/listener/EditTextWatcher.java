/*
 * Ties a clear icon to an EditText. The constructor makes the icon empty the field on click and
 * sets its initial visibility; afterTextChanged refreshes that visibility after each edit. The
 * constructor does not register the watcher, so the caller must pass it to addTextChangedListener
 * for the icon to follow edits.
 */
package cn.melvirio.gouzhangmen.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * The clear icon is visible only while the EditText has text; clicking it empties the EditText.
 */
public class EditTextWatcher implements TextWatcher {

	private EditText et;
	private ImageView iv;

	public EditTextWatcher(final EditText et, ImageView iv) {
		this.et = et;
		this.iv = iv;
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting null empties the field, which triggers afterTextChanged and hides the
				// icon once the watcher is registered.
				et.setText(null);
			}
		});
		setClearVisible(et.getText());
	}

	private void setClearVisible(CharSequence s) {
		// INVISIBLE keeps the icon's space in the layout, so neighbouring views do not shift when
		// it appears or disappears.
		iv.setVisibility(s != null && s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		setClearVisible(s);
	}
}
