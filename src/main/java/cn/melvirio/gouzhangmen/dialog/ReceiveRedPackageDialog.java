/*
 * Shows a centered dialog that displays a red package name. showReceiveRedPackageDialog sets that
 * name and then shows the dialog. Tapping either the background image or the close icon dismisses
 * it.
 */
package cn.melvirio.gouzhangmen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;

public class ReceiveRedPackageDialog extends BaseDialog {

    private ImageView iv_red_package_bg;
    private TextView tv_red_package_name;
    private ImageView iv_close_red_package;

    public ReceiveRedPackageDialog(Context context) {
        super(context);
    }

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_receive_red_package, null);
        iv_red_package_bg = (ImageView) view.findViewById(R.id.iv_red_package_bg);
        tv_red_package_name = (TextView) view.findViewById(R.id.tv_red_package_name);
        iv_close_red_package = (ImageView) view.findViewById(R.id.iv_close_red_package);
        iv_red_package_bg.setOnClickListener(this);
        iv_close_red_package.setOnClickListener(this);
        return initMatchDialog(view, context, Gravity.CENTER,
                android.R.style.Animation_Toast);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_red_package_bg:
            // Both views fall through to the same dismissal.
            case R.id.iv_close_red_package:
                dismissDialog();
                break;
        }
    }

    /**
     * The title must be set before showDialog so the dialog never appears with the previous name.
     */
    public void showReceiveRedPackageDialog(String title) {
        tv_red_package_name.setText(title);
        showDialog();
    }
}
