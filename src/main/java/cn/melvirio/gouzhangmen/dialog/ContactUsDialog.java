/*
 * A bottom sheet that shows a contact value passed to showContactUsDialog. On the copy button, it
 * puts that value on the system clipboard as plain text, shows a short toast and dismisses.
 */
package cn.melvirio.gouzhangmen.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvirio.gouzhangmen.R;

public class ContactUsDialog extends BaseDialog {

	private TextView tv_dialog_qq;
	private TextView tv_dialog_copy;
	private ClipboardManager clipboard;
	/**
	 * Set by showContactUsDialog and read by the copy click, so the dialog must be shown before
	 * copying works.
	 */
	private String qq;

	public ContactUsDialog(Context context) {
		super(context);
	}

	@Override
	public Dialog initDialog(Context context) {
		View view = View.inflate(context, R.layout.dialog_contact_us, null);
		tv_dialog_qq = (TextView) view.findViewById(R.id.tv_dialog_qq);
		tv_dialog_copy = (TextView) view.findViewById(R.id.tv_dialog_copy);
		tv_dialog_copy.setOnClickListener(this);
		return initMatchDialog(view, context, Gravity.BOTTOM, android.R.style.Animation_InputMethod);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_dialog_copy:
			// The clipboard service is looked up on the first copy and reused afterwards.
			if (clipboard == null) {
				clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			}
			clipboard.setPrimaryClip(ClipData.newPlainText(null, qq));
			Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
			dismissDialog();
			break;
		}
	}

	public void showContactUsDialog(String qq) {
		this.qq = qq;
		// The label adds a fixed caption in front, but only the raw value is copied.
		tv_dialog_qq.setText("邮箱：" + qq);
		showDialog();
	}
}
