/*
 * Shows the address_wheel layout as a bottom dialog with the input-method animation; it registers
 * no click listeners itself and its onClick does nothing.
 */
package cn.melvirio.gouzhangmen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import cn.melvirio.gouzhangmen.R;

public class AddressWheelDialog extends BaseDialog {

	public AddressWheelDialog(Context context) {
		super(context);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public Dialog initDialog(Context context) {
		View view = View.inflate(context, R.layout.address_wheel, null);
		return initMatchDialog(view, context, Gravity.BOTTOM,
				android.R.style.Animation_InputMethod);
	}

}
