/*
 * Bottom sheet offering six publishing options and a close area. initDialog inflates the layout,
 * finds each view, makes this dialog their single click listener and builds the dialog through
 * initMatchDialog, anchored at Gravity.BOTTOM with the input-method animation. onClick maps the
 * clicked id to an activity launch on the inherited context, then closes the sheet whatever was
 * clicked.
 */
package cn.melvirio.gouzhangmen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.ui.MyFragmentActivity;
import cn.melvirio.gouzhangmen.ui.third.activity.AddMessageActivity1;
import cn.melvirio.gouzhangmen.ui.third.activity.AddMessageActivity2;
import cn.melvirio.gouzhangmen.ui.third.activity.AddMessageActivity3;
import cn.melvirio.gouzhangmen.ui.third.activity.AddMessageActivity4;
import cn.melvirio.gouzhangmen.ui.third.activity.AddMessageActivity5;

public class AddMessageDialog extends BaseDialog {

	private RelativeLayout rl_close_dialog;

	/**
	 * Assigned in initDialog and used only to attach the click listener.
	 */
	private TextView tv_add_message1, tv_add_message2, tv_add_message3,
			tv_add_message4, tv_add_message5, tv_add_message6;

	public AddMessageDialog(Context context) {
		super(context);
	}

	@Override
	public Dialog initDialog(Context context) {
		// Inflated without a parent, so the XML root's layout params are not applied here; the
		// view is handed to initMatchDialog below.
		View view = View.inflate(context, R.layout.dialog_add_message, null);
		rl_close_dialog = (RelativeLayout) view
				.findViewById(R.id.rl_close_dialog);
		tv_add_message1 = (TextView) view.findViewById(R.id.tv_add_message1);
		tv_add_message2 = (TextView) view.findViewById(R.id.tv_add_message2);
		tv_add_message3 = (TextView) view.findViewById(R.id.tv_add_message3);
		tv_add_message4 = (TextView) view.findViewById(R.id.tv_add_message4);
		tv_add_message5 = (TextView) view.findViewById(R.id.tv_add_message5);
		tv_add_message6 = (TextView) view.findViewById(R.id.tv_add_message6);
		// All seven views share this one listener, so onClick must tell them apart by view id.
		rl_close_dialog.setOnClickListener(this);
		tv_add_message1.setOnClickListener(this);
		tv_add_message2.setOnClickListener(this);
		tv_add_message3.setOnClickListener(this);
		tv_add_message4.setOnClickListener(this);
		tv_add_message5.setOnClickListener(this);
		tv_add_message6.setOnClickListener(this);
		return initMatchDialog(view, context, Gravity.BOTTOM,
				android.R.style.Animation_InputMethod);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_add_message1:// 发布二手
			// Each of the first four options passes a "title" extra holding the same text as its
			// case label; the fifth and sixth options pass no title.
			context.startActivity(new Intent(context,
					AddMessageActivity1.class).putExtra("title", "发布二手"));
			break;
		case R.id.tv_add_message2:// 发布合买
			context.startActivity(new Intent(context,
					AddMessageActivity2.class).putExtra("title", "发布合买"));
			break;
		case R.id.tv_add_message3:// 社区发帖
			context.startActivity(new Intent(context,
					AddMessageActivity3.class).putExtra("title", "社区发帖"));
			break;
		case R.id.tv_add_message4:// 发布求购
			context.startActivity(new Intent(context, AddMessageActivity4.class)
					.putExtra("title", "发布求购"));
			break;
		case R.id.tv_add_message5:
			context.startActivity(new Intent(context, AddMessageActivity5.class));
			break;
		case R.id.tv_add_message6:
			// The sixth option opens MyFragmentActivity rather than an activity of its own,
			// passing the int extra "type" with the value 12.
			context.startActivity(new Intent(context, MyFragmentActivity.class)
					.putExtra("type", 12));
			break;
		// rl_close_dialog has no case of its own; its clicks land here and do nothing but reach
		// the dismiss below.
		default:
			break;
		}
		// Dismissing after the switch closes the sheet on every click, after any chosen activity
		// has been started.
		dismissDialog();
	}
}
