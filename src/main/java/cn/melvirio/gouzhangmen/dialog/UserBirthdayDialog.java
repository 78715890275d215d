/*
 * Bottom sheet with a DateWheelView for choosing a date. Confirm reports age, year, month and day
 * from the wheel to OnUserBirthdayListener and then closes; cancel just closes.
 * showDateWheelDialog configures the wheel's range and shows it. setOnUserBirthdayListener only
 * changes the wheel's today setting and the listener, without showing anything.
 */
package cn.melvirio.gouzhangmen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.widget.wheel.DateWheelView;

import java.util.Calendar;

/**
 * 设置生日
 * 
 */
public class UserBirthdayDialog extends BaseDialog {

	private DateWheelView mDateWheelView;
	private TextView tv_dialog_cancel;
	private TextView tv_dialog_confirm;

	public UserBirthdayDialog(Context context) {
		super(context);
	}

	@Override
	public Dialog initDialog(Context context) {
		View view = View.inflate(context, R.layout.dialog_user_birthday, null);

		tv_dialog_cancel = (TextView) view.findViewById(R.id.tv_dialog_cancel);
		tv_dialog_cancel.setOnClickListener(this);
		tv_dialog_confirm = (TextView) view.findViewById(R.id.tv_dialog_confirm);
		tv_dialog_confirm.setOnClickListener(this);

		mDateWheelView = (DateWheelView) view.findViewById(R.id.mDateWheelView);
		mDateWheelView.setVisibleItems(3);// 设置显示三行数据

		return initMatchDialog(view, context, Gravity.BOTTOM, android.R.style.Animation_InputMethod);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// There is no break here: confirm falls through to the cancel case so the sheet closes
		// after the callback.
		case R.id.tv_dialog_confirm:
			if (listener != null) {
				listener.getUserBirthday(mDateWheelView.getAge(), mDateWheelView.getYear(), mDateWheelView.getMonth(),
						mDateWheelView.getDay());
			}
		case R.id.tv_dialog_cancel:
			dismissDialog();
			break;
		}
	}

	/** 设置年月日时间 */
	public void showDateWheelDialog(OnUserBirthdayListener listener) {
		mDateWheelView.setToday(false, 1949);// 是否显示“今天”
		mDateWheelView.setAfterNow(true);
		Calendar calendar = Calendar.getInstance();
		// Calendar is lenient by default, so adding one to the last day of a month rolls into the
		// first of the next month, and the last day of a year rolls into the next year.
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
		// Calendar.MONTH is zero-based, hence the +1.
		mDateWheelView.setYear(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR),
				calendar.get(Calendar.YEAR) + 50,
				calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
		// 结束时间设置当日的50年后对应的年份
		this.listener = listener;
		showDialog();
	}

	private OnUserBirthdayListener listener;

	public void setOnUserBirthdayListener(OnUserBirthdayListener listener) {
		mDateWheelView.setToday(true, 1949);// 是否显示“今天”
		this.listener = listener;
	}

	public interface OnUserBirthdayListener {
		void getUserBirthday(int age, int year, int month, int day);
	}
}
