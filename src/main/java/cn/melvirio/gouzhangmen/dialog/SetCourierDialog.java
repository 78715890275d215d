/*
 * Bottom sheet where a seller picks delivery methods (courier, self-pickup or both) and enters a
 * freight price for courier delivery. setCourier preloads the checkboxes and price from existing
 * values. The confirm button turns the checkbox pair into an index, a method label and a freight
 * amount, which it passes to OnSetCourierListener.
 */
package cn.melvirio.gouzhangmen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.listener.Edit2PointTextWatcher;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

/**
 * 发货 配送方式
 * 
 */
public class SetCourierDialog extends BaseDialog {

	private CheckBox cb_courier_type1;
	private CheckBox cb_courier_type2;
	private EditText et_courier_price;
	private TextView tv_dialog_cancel;
	private TextView tv_dialog_confirm;

	public SetCourierDialog(Context context) {
		super(context);
	}

	@Override
	public Dialog initDialog(Context context) {
		View view = View.inflate(context, R.layout.dialog_set_courier, null);

		cb_courier_type1 = (CheckBox) view.findViewById(R.id.cb_courier_type1);
		cb_courier_type2 = (CheckBox) view.findViewById(R.id.cb_courier_type2);
		et_courier_price = (EditText) view.findViewById(R.id.et_courier_price);
		et_courier_price.addTextChangedListener(new Edit2PointTextWatcher(et_courier_price));
		tv_dialog_cancel = (TextView) view.findViewById(R.id.tv_dialog_cancel);
		tv_dialog_cancel.setOnClickListener(this);
		tv_dialog_confirm = (TextView) view.findViewById(R.id.tv_dialog_confirm);
		tv_dialog_confirm.setOnClickListener(this);

		return initMatchDialog(view, context, Gravity.BOTTOM, android.R.style.Animation_InputMethod);
	}

	public void setCourier(String t_SendMethod, String t_Freight) {
		// A null or empty method leaves the controls as they were. A value that is neither "快递"
		// nor "自提" is treated as both methods.
		if (!TextUtils.isEmpty(t_SendMethod)) {
			if (TextUtils.equals(t_SendMethod, "快递")) {
				cb_courier_type1.setChecked(true);
				cb_courier_type2.setChecked(false);
				et_courier_price.setText(t_Freight);
				// Places the cursor after the preloaded freight so typing appends to it.
				et_courier_price.setSelection(et_courier_price.getText().length());
			} else if (TextUtils.equals(t_SendMethod, "自提")) {
				cb_courier_type1.setChecked(false);
				cb_courier_type2.setChecked(true);
				et_courier_price.setText(null);
			} else {
				cb_courier_type1.setChecked(true);
				cb_courier_type2.setChecked(true);
				et_courier_price.setText(t_Freight);
				et_courier_price.setSelection(et_courier_price.getText().length());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_dialog_confirm:
			// Without a listener the confirm button does nothing and the sheet stays open.
			if (listener != null) {
				if (cb_courier_type1.isChecked()) {// 选中快递
					if (AtyUtils.isTextEmpty(et_courier_price)) {
						AtyUtils.showShort(context, "请输入运费", false);
						// Breaking without dismissDialog keeps the sheet open so the freight can
						// be entered.
						break;
					}
					double price = Double.parseDouble(AtyUtils.getText(et_courier_price));
					// Both boxes checked give index 0, courier only gives 1, and pickup only gives
					// 2 with freight 0. For example, courier checked with "12.5" entered yields
					// setCourier(1, "快递", 12.5).
					if (cb_courier_type2.isChecked()) {
						listener.setCourier(0, "快递+自提", price);
					} else {
						listener.setCourier(1, "快递", price);
					}
					dismissDialog();
				} else {
					if (cb_courier_type2.isChecked()) {
						listener.setCourier(2, "自提", 0);
						dismissDialog();
					} else {
						// A state with neither box checked is rejected and the sheet stays open.
						AtyUtils.showShort(context, "请选择配送方式", false);
					}
				}
			}
			break;
		case R.id.tv_dialog_cancel:
			dismissDialog();
			break;
		}
	}

	private OnSetCourierListener listener;

	public void setOnSetCourierListener(OnSetCourierListener listener) {
		this.listener = listener;
	}

	public interface OnSetCourierListener {
		void setCourier(int index, String SendMethod, double freight);
	}
}
