/*
 * Shows a dialog that explains the user's identity verification state and, for the unverified or
 * rejected states, opens the verification screen. showUserCertificationDialog stores the status,
 * picks the message and button text, then shows the dialog. onClick later reads that stored status
 * to decide whether the button launches AddUserCertificationActivity or only dismisses. The text
 * views are bound in initDialog, so showing relies on that having run first.
 */
package cn.melvirio.gouzhangmen.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.ui.fifth.activity.AddUserCertificationActivity;

/**
 * 用户认证状态Dialog
 */
public class UserCertificationDialog extends BaseDialog {

	private TextView tv_certification_title;
	private TextView tv_certification_message;
	private TextView tv_certification_ok;
	private ImageView iv_certification_close;

	public UserCertificationDialog(Context context) {
		super(context);
	}

	@Override
	public Dialog initDialog(Context context) {
		View view = View.inflate(context, R.layout.dialog_user_certification, null);
		tv_certification_title = (TextView) view.findViewById(R.id.tv_certification_title);
		tv_certification_message = (TextView) view.findViewById(R.id.tv_certification_message);
		tv_certification_ok = (TextView) view.findViewById(R.id.tv_certification_ok);
		tv_certification_ok.setOnClickListener(this);
		iv_certification_close = (ImageView) view.findViewById(R.id.iv_certification_close);
		iv_certification_close.setOnClickListener(this);
		return initMatchDialog(view, context, Gravity.CENTER, android.R.style.Animation_Toast);
	}

	/**
	 * Set only by showUserCertificationDialog; the codes handled are 0, 1 and 3, and onClick
	 * branches on the value stored there.
	 */
	private int status;// 认证状态

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_certification_ok:// 按钮
			switch (status) {
			case 0:// 未认证
			case 3:// 重新认证
				// A non-Activity context cannot receive a result, so no screen starts, but the
				// dialog is still dismissed below.
				if (context instanceof Activity) {
					Activity mActivity = (Activity) context;
					// Request code 4 and the "status" extra (0 or 3) go to
					// AddUserCertificationActivity; the result returns to this Activity's
					// onActivityResult.
					mActivity.startActivityForResult(
							new Intent(mActivity, AddUserCertificationActivity.class)
									.putExtra("status", status),
							4);
				}
				dismissDialog();
				break;
			default:
				dismissDialog();
				break;
			}
			break;
		case R.id.iv_certification_close:// 关闭
			dismissDialog();
			break;
		}
	}

	public void showUserCertificationDialog(int status, boolean isCreateBBS) {
		this.status = status;
		// There is no default branch, so any other status leaves the message and button text
		// unchanged from the layout or an earlier call.
		switch (status) {
		case 0:// 未认证
			if (isCreateBBS) {
				tv_certification_message.setText("您还未进行身份认证，认证通过后，可创建社区，是否前往认证？");
			} else {
				tv_certification_message.setText("您还未进行身份认证，认证通过后，可发布信息，是否前往认证？");
			}
			tv_certification_ok.setText("立即认证");
			break;
		case 1:// 审核中
			if (isCreateBBS) {
				tv_certification_message.setText("您的身份认证还未通过，认证通过后,可创建社区。");
			} else {
				tv_certification_message.setText("您的身份认证还未通过，认证通过后，可发布信息");
			}
			tv_certification_ok.setText("知道了");
			break;
		case 3:// 审核失败
			if (isCreateBBS) {
				tv_certification_message.setText("您的身份认证未通过，认证通过后，可创建社区，是否重新认证？");
			} else {
				tv_certification_message.setText("您的身份认证未通过，认证通过后，可发布信息，是否重新认证？");
			}
			tv_certification_ok.setText("重新认证");
			break;
		}
		showDialog();
	}
}
