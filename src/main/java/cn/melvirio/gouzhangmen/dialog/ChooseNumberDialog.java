/*
 * A bottom sheet for picking a quantity from 1 up to the bound passed as share. The minus and plus
 * buttons step the count and update its label. Confirm hands the chosen count and the bound to the
 * registered listener, then dismisses.
 */
package cn.melvirio.gouzhangmen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;

public class ChooseNumberDialog extends BaseDialog {

	private ImageView iv_goods_style_jian;
	private TextView tv_goods_style_count;
	private ImageView iv_goods_style_jia;
	private TextView tv_goods_style_confirm;
	/**
	 * Starts at 1 and stays within 1..share. With share 0 or 1, the plus button never raises it.
	 */
	private int count = 1;
	private int share;
	private OnStartGoodOrderListener listener;

	public ChooseNumberDialog(Context context) {
		super(context);
	}

	/**
	 * share caps the count; the single-argument constructor leaves it at 0.
	 */
	public ChooseNumberDialog(Context context, int share) {
		super(context);
		this.share = share;
	}

	@Override
	public Dialog initDialog(Context context) {
		View view = View.inflate(context, R.layout.dialog_choose_number, null);
		iv_goods_style_jian = (ImageView) view.findViewById(R.id.iv_goods_style_jian);
		iv_goods_style_jian.setOnClickListener(this);
		tv_goods_style_count = (TextView) view.findViewById(R.id.tv_goods_style_count);
		iv_goods_style_jia = (ImageView) view.findViewById(R.id.iv_goods_style_jia);
		iv_goods_style_jia.setOnClickListener(this);
		tv_goods_style_confirm = (TextView) view.findViewById(R.id.tv_goods_style_confirm);
		tv_goods_style_confirm.setOnClickListener(this);
		return initMatchDialog(view, context, Gravity.BOTTOM, android.R.style.Animation_InputMethod);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_goods_style_jian:
			// The lower bound is 1: at count 1, a minus click changes nothing.
			if (count > 1) {
				count--;
				tv_goods_style_count.setText(count + "");
			}
			break;
		case R.id.iv_goods_style_jia:
			// Example with share 3: plus clicks move the count 1→2→3, and a fourth click is
			// ignored.
			if (count < share) {
				count++;
				tv_goods_style_count.setText(count + "");
			}
			break;
		case R.id.tv_goods_style_confirm:
			// Dismissal happens whether or not a listener is set.
			if (listener != null) {
				listener.getStartGoodOrder(count, share);
			}
			dismissDialog();
			break;
		}
	}

	public void setOnStartGoodOrderListener(OnStartGoodOrderListener listener) {
		this.listener = listener;
	}

	public interface OnStartGoodOrderListener {
		void getStartGoodOrder(int count, int share);
	}
}
