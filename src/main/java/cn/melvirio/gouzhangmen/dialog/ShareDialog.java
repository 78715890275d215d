/*
 * Bottom sheet offering four share targets. Each button passes the same fixed title, text, image
 * and link to the matching ShareSdkUtils method, with this dialog as the PlatformActionListener.
 * Any click, including cancel, closes the sheet.
 */
package cn.melvirio.gouzhangmen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.share.ShareSdkUtils;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class ShareDialog extends BaseDialog implements PlatformActionListener {

	private TextView tv_share_qq;
	private TextView tv_share_qzone;
	private TextView tv_share_wx;
	private TextView tv_share_wzone;
	private TextView tv_share_cancel;

	/**
	 * These four values are the shared content for every target. Each ShareSdkUtils call takes
	 * them in its own argument order, so the positions below are not interchangeable.
	 */
	private String title = "购掌门";
	private String text = "购掌门社区生活平台，让生活更美好。";
	private String imageUrl = "https://pp.myapp.com/ma_icon/0/icon_52605694_1538994095/96";
	private String url = "http://app.qq.com/#id=detail&appid=YOUR_APP_ID";

	public ShareDialog(Context context) {
		super(context);
	}

	@Override
	public Dialog initDialog(Context context) {
		View view = View.inflate(context, R.layout.dialog_share, null);

		tv_share_qq = (TextView) view.findViewById(R.id.tv_share_qq);
		tv_share_qzone = (TextView) view.findViewById(R.id.tv_share_qzone);
		tv_share_wx = (TextView) view.findViewById(R.id.tv_share_wx);
		tv_share_wzone = (TextView) view.findViewById(R.id.tv_share_wzone);
		tv_share_cancel = (TextView) view.findViewById(R.id.tv_share_cancel);
		// This dialog is the single listener for all five buttons and branches on the view id in
		// onClick.
		tv_share_qq.setOnClickListener(this);
		tv_share_qzone.setOnClickListener(this);
		tv_share_wx.setOnClickListener(this);
		tv_share_wzone.setOnClickListener(this);
		tv_share_cancel.setOnClickListener(this);

		return initMatchDialog(view, context, Gravity.BOTTOM, android.R.style.Animation_InputMethod);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_share_qq:
			ShareSdkUtils.shareToQQ(title, url, text, imageUrl, null, this);
			break;
		case R.id.tv_share_qzone:
			// Qzone receives the title and image URL a second time in the trailing arguments.
			ShareSdkUtils.shareToQzone(title, url, text, imageUrl, null, title, imageUrl, this);
			break;
		case R.id.tv_share_wx:
			ShareSdkUtils.shareToWx(title, text, imageUrl, null, null, url, this);
			break;
		case R.id.tv_share_wzone:
			ShareSdkUtils.shareToWzone(title, imageUrl, null, null, url, this);
			break;
		case R.id.tv_share_cancel:
			break;
		}
		// Runs after every case, and for any other id too, since the switch has no default that
		// returns early.
		dismissDialog();
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {

	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {

	}

	@Override
	public void onCancel(Platform platform, int action) {

	}

}
