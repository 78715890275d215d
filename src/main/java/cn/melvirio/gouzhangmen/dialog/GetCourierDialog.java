/*
 * A bottom sheet for choosing between two delivery options, with the price shown in a read-only
 * field. showGetCourierDialog stores the price and listener and hides whichever option the given
 * type excludes. On confirm, the listener gets type 1 with that price or type 2 with zero; if
 * neither is checked, a prompt appears and the dialog stays open.
 */
package cn.melvirio.gouzhangmen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.listener.Edit2PointTextWatcher;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

public class GetCourierDialog extends BaseDialog {

	private RadioButton cb_courier_type1, cb_courier_type2;
	private EditText et_courier_price;
	private TextView tv_dialog_cancel, tv_dialog_confirm;

	/**
	 * Supplied by the caller and reported on confirm; it is never read back from the text field.
	 */
	private double price;
	private OnGetCourierListener listener;

	public GetCourierDialog(Context context) {
		super(context);
	}

	@Override
	public Dialog initDialog(Context context) {
		View view = View.inflate(context, R.layout.dialog_get_courier, null);
		cb_courier_type1 = (RadioButton) view.findViewById(R.id.cb_courier_type1);
		cb_courier_type2 = (RadioButton) view.findViewById(R.id.cb_courier_type2);
		et_courier_price = (EditText) view.findViewById(R.id.et_courier_price);
		et_courier_price.addTextChangedListener(new Edit2PointTextWatcher(et_courier_price));
		// Disabled and with no key listener, the field cannot be edited, so its text is only the
		// formatted price.
		et_courier_price.setEnabled(false);
		et_courier_price.setKeyListener(null);
		tv_dialog_cancel = (TextView) view.findViewById(R.id.tv_dialog_cancel);
		tv_dialog_cancel.setOnClickListener(this);
		tv_dialog_confirm = (TextView) view.findViewById(R.id.tv_dialog_confirm);
		tv_dialog_confirm.setOnClickListener(this);
		return initMatchDialog(view, context, Gravity.BOTTOM, android.R.style.Animation_InputMethod);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_dialog_cancel:
			dismissDialog();
			break;
		case R.id.tv_dialog_confirm:
			// With no listener, confirm does nothing and the dialog stays open.
			if (listener != null) {
				if (cb_courier_type1.isChecked()) {
					listener.getCourier(1, "快递", price);
					dismissDialog();
				} else if (cb_courier_type2.isChecked()) {
					listener.getCourier(2, "自提", 0);
					dismissDialog();
				} else {
					AtyUtils.showShort(context, "请选择配送方式", false);
				}
			}
			break;
		}
	}

	public void showGetCourierDialog(int type, double price, OnGetCourierListener listener) {
		this.price = price;
		this.listener = listener;
		et_courier_price.setText(AtyUtils.get2Point(price));
		// Both options are made visible first to undo any hiding from a previous call. Type 1 then
		// hides option 2, type 2 hides option 1, and any other type leaves both shown.
		cb_courier_type1.setVisibility(View.VISIBLE);
		cb_courier_type2.setVisibility(View.VISIBLE);
		switch (type) {
		case 1:// 快递
			cb_courier_type2.setVisibility(View.INVISIBLE);
			break;
		case 2:// 自提
			cb_courier_type1.setVisibility(View.INVISIBLE);
			break;
		}
		showDialog();
	}

	public interface OnGetCourierListener {
		void getCourier(int type, String name, double price);
	}
}
