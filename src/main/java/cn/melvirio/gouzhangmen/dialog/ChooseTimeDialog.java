/*
 * A bottom sheet with a three-row wheel picker, by default offering 1 to 30 days, that reports the
 * chosen value to a listener on confirm. Confirm and cancel both dismiss. showMessageTypeDialog
 * reuses the same wheel for a two-choice list, retitling the dialog before showing it.
 */
package cn.melvirio.gouzhangmen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.widget.wheel.WheelView;
import cn.melvirio.gouzhangmen.widget.wheel.adapter.ArrayWheelAdapter;
import cn.melvirio.gouzhangmen.widget.wheel.adapter.NumericWheelAdapter;

public class ChooseTimeDialog extends BaseDialog {

	private TextView tv_dialog_title;
	private WheelView mWheelView;
	private TextView tv_dialog_cancel;
	private TextView tv_dialog_confirm;
	private OnChooseTimeListener listener;

	public ChooseTimeDialog(Context context) {
		super(context);
	}

	@Override
	public Dialog initDialog(Context context) {
		View view = View.inflate(context, R.layout.dialog_choose_time, null);
		tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
		mWheelView = (WheelView) view.findViewById(R.id.mWheelView);
		mWheelView.setVisibleItems(3);
		mWheelView.setLabel("天");
		// Items run 1..30, so wheel index 0 means 1 and index 29 means 30.
		mWheelView.setAdapter(new NumericWheelAdapter(1, 30));
		tv_dialog_cancel = (TextView) view.findViewById(R.id.tv_dialog_cancel);
		tv_dialog_cancel.setOnClickListener(this);
		tv_dialog_confirm = (TextView) view.findViewById(R.id.tv_dialog_confirm);
		tv_dialog_confirm.setOnClickListener(this);
		return initMatchDialog(view, context, Gravity.BOTTOM, android.R.style.Animation_InputMethod);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_dialog_confirm:
			if (listener != null) {
				// Adding 1 turns the zero-based index back into the shown number, e.g. index 4
				// gives 5 days. After showMessageTypeDialog, the same call yields 1 or 2 for the
				// two options.
				listener.getTime(mWheelView.getCurrentItem() + 1);
			}
			// falls through to dismiss
		case R.id.tv_dialog_cancel:
			dismissDialog();
			break;
		}
	}

	/**
	 * Relies on initDialog having built the views; nothing here restores the day adapter or label
	 * afterwards.
	 */
	public void showMessageTypeDialog() {
		tv_dialog_title.setText("分配类型");
		mWheelView.setLabel("");
		mWheelView.setAdapter(new ArrayWheelAdapter<String>(context, new String[] { "随机分配", "平均分配" }));
		showDialog();
	}

	public void setOnChooseTimeListener(OnChooseTimeListener listener) {
		this.listener = listener;
	}

	public interface OnChooseTimeListener {
		void getTime(int day);
	}
}
