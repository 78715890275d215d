/*
 * Shows the about-us screen through the ZmActivity hooks: initTitlebar builds a title bar with a
 * back image, initContent sets the layout, and initView binds the three platform text views.
 * Tapping the service-phone row opens a cancel/call hint dialog for the phone field and dials that
 * number on confirm. initData does nothing.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.dialog.DefaultHintDialog;
import cn.melvirio.gouzhangmen.listener.DefaultHintDialogListener;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

// 关于我们
public class AboutUsActivity extends ZmActivity {

    private TextView tv_platform_wx;// 平台公众号
    private TextView tv_platform_email;// 平台邮箱
    private TextView tv_platform_phone;// 服务电话

    /**
     * Number shown in the call dialog and passed to AtyUtils.callPhone; the click handler does
     * nothing while it is null or empty.
     */
    private String phone;

    @Override
    public BaseTitlebar initTitlebar() {
        return new DefaultTitlebar.Builder(this)
                .setBackImage(R.drawable.back_white)
                .setTitle("关于我们")
                .create();
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContent(R.layout.activity_about_us);
    }

    @Override
    public void initView() {
        tv_platform_wx = (TextView) findViewById(R.id.tv_platform_wx);
        tv_platform_email = (TextView) findViewById(R.id.tv_platform_email);
        tv_platform_phone = (TextView) findViewById(R.id.tv_platform_phone);
        tv_platform_phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty treats null and "" alike, so without a number the tap has no
                // visible effect.
                if (!TextUtils.isEmpty(phone)) {
                    new DefaultHintDialog(mActivity).showHintDialog("取消", "拨打",
                            "服务电话", phone, new DefaultHintDialogListener() {

                                @Override
                                public void clickConfirmButton() {
                                    // Dialing happens only on the dialog's confirm button; cancel
                                    // just closes the dialog.
                                    AtyUtils.callPhone(mActivity, phone);
                                }
                            });
                }
            }
        });
    }

    @Override
    public void initData() {

    }

}
