/*
 * A centered dialog announcing a claimed red packet: showGetRedPackageSuccessDialog fills in the
 * title and amount, then shows it. The see button opens UserRedPackageActivity and then dismisses;
 * the close button only dismisses.
 */
package cn.melvirio.gouzhangmen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.ui.fifth.activity.UserRedPackageActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.utils.SpannableStringUtils;

public class GetRedPackageSuccessDialog extends BaseDialog {

	private ImageView iv_see_my_red_package;
	private TextView tv_red_package_price;
	private TextView tv_red_package_msg;
	private TextView tv_red_package_title;
	private ImageView iv_close_red_package;

	public GetRedPackageSuccessDialog(Context context) {
		super(context);
	}

	@Override
	public Dialog initDialog(Context context) {
		View view = View.inflate(context, R.layout.dialog_get_red_package_success, null);
		iv_see_my_red_package = (ImageView) view.findViewById(R.id.iv_see_my_red_package);
		tv_red_package_price = (TextView) view.findViewById(R.id.tv_red_package_price);
		tv_red_package_msg = (TextView) view.findViewById(R.id.tv_red_package_msg);
		tv_red_package_title = (TextView) view.findViewById(R.id.tv_red_package_title);
		iv_close_red_package = (ImageView) view.findViewById(R.id.iv_close_red_package);
		iv_see_my_red_package.setOnClickListener(this);
		iv_close_red_package.setOnClickListener(this);
		return initMatchDialog(view, context, Gravity.CENTER, android.R.style.Animation_Toast);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_see_my_red_package:
			// There is no break, so execution continues into the close case and opening the screen
			// also dismisses the dialog.
			context.startActivity(new Intent(context, UserRedPackageActivity.class));
			// falls through to dismiss
		case R.id.iv_close_red_package:
			dismissDialog();
			break;
		}
	}

	public void showGetRedPackageSuccessDialog(String title, double price) {
		tv_red_package_title.setText(title);
		// The amount is formatted by AtyUtils.get2Point, a unit suffix is appended, and
		// setProportion(0.6f) is applied through the SpannableStringUtils builder before create()
		// produces the text.
		tv_red_package_price.setText(SpannableStringUtils.getBuilder(AtyUtils.get2Point(price)).append("元")
				.setProportion(0.6f).create());
		showDialog();
	}
}
