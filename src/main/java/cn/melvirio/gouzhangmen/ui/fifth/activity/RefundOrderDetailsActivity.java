/*
 * Sets up the refund details screen: it reads the refund id from the intent, shows a back-arrow
 * title bar titled 退款详情, inflates the refund details layout and looks up its views. The views form
 * a three-step status track, where each step has an icon, a status label and a time, and the steps
 * are joined by two connector lines. A separate ll_refund_through container is also looked up.
 * initData leaves all of these views as the layout defines them.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;

/**
 * 退款详情
 */
public class RefundOrderDetailsActivity extends ZmActivity {

	private String id;
	
	@Override
	public void initIntent(Intent intent) {
		// getStringExtra returns null when the id extra is missing.
		id = intent.getStringExtra("id");
	}

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white).setTitle("退款详情").create();
	}
	
	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_refund_order_details);
	}

	/**
	 * One status view per step: index 1 to 3 for the icons, labels and times, and 1 to 2 for the
	 * lines between neighbouring steps.
	 */
	private LinearLayout ll_refund_through;
	private TextView tv_refund_status1, tv_refund_status2, tv_refund_status3, tv_refund_time1, tv_refund_time2, tv_refund_time3;
	private ImageView iv_refund_status1, iv_refund_status2, iv_refund_status3;
	private View line_refund_status1, line_refund_status2;
	
	@Override
	public void initView() {
		// These lookups only find views in the layout that initContent passed to setContent.
		ll_refund_through = (LinearLayout) findViewById(R.id.ll_refund_through);
		iv_refund_status1 = (ImageView) findViewById(R.id.iv_refund_status1);
		line_refund_status1 = findViewById(R.id.line_refund_status1);
		iv_refund_status2 = (ImageView) findViewById(R.id.iv_refund_status2);
		line_refund_status2 = findViewById(R.id.line_refund_status2);
		iv_refund_status3 = (ImageView) findViewById(R.id.iv_refund_status3);
		tv_refund_status1 = (TextView) findViewById(R.id.tv_refund_status1);
		tv_refund_status2 = (TextView) findViewById(R.id.tv_refund_status2);
		tv_refund_status3 = (TextView) findViewById(R.id.tv_refund_status3);
		tv_refund_time1 = (TextView) findViewById(R.id.tv_refund_time1);
		tv_refund_time2 = (TextView) findViewById(R.id.tv_refund_time2);
		tv_refund_time3 = (TextView) findViewById(R.id.tv_refund_time3);
	}

	@Override
	public void initData() {
		
	}
	
}
