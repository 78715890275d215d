/*
 * Builds the settings screen: initView finds the rows and routes their clicks to onClick, and
 * initData then fills those same fields with the cache size, the version name and the push switch
 * state, so it needs initView to have run first. onClick picks an action by view id. It can open
 * another screen, clear the cache, ask the server for a newer version, or log out after a confirm
 * dialog. Logging out ends the third-party sessions, wipes stored preferences, posts "1" on the
 * event bus and returns RESULT_OK to the caller.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.bean.Version;
import cn.melvirio.gouzhangmen.dialog.DefaultHintDialog;
import cn.melvirio.gouzhangmen.event.BusProvider;
import cn.melvirio.gouzhangmen.jpush.JPushUtils;
import cn.melvirio.gouzhangmen.listener.DefaultHintDialogListener;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.share.ShareSdkUtils;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.ui.MyWebViewActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.utils.SpUtils;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

/**
 * 系统设置
 */
public class SystemSettingActivity extends ZmActivity implements android.view.View.OnClickListener {

	/**
	 * Local version code and name, read once in initData; the update check reads the code again
	 * from AtyUtils rather than from this field.
	 */
	private int VersionCode;
	private String VersionName;
	// 账户与安全
	private TextView tv_account_safe;
	// 用户帮助
	private TextView tv_user_helper;
	// 关于我们
	private TextView tv_about_us;
	// 清理缓存
	private TextView tv_clear_cache;
	// 升级版本
	private TextView tv_upgrade_app;
	// 是否接收消息
	private CheckBox cb_get_message;
	// 意见反馈
	private TextView tv_feed_back;
	// 退出
	private TextView tv_logout_app;

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this)
				.setBackImage(R.drawable.back_white).setTitle("系统设置").create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_system_setting);
	}

	@Override
	public void initView() {
		tv_account_safe = (TextView) findViewById(R.id.tv_account_safe);
		tv_user_helper = (TextView) findViewById(R.id.tv_user_helper);
		tv_about_us = (TextView) findViewById(R.id.tv_about_us);
		tv_clear_cache = (TextView) findViewById(R.id.tv_clear_cache);
		tv_upgrade_app = (TextView) findViewById(R.id.tv_upgrade_app);
		cb_get_message = (CheckBox) findViewById(R.id.cb_get_message);
		tv_feed_back = (TextView) findViewById(R.id.tv_feed_back);
		tv_logout_app = (TextView) findViewById(R.id.tv_logout_app);

		tv_account_safe.setOnClickListener(this);
		tv_user_helper.setOnClickListener(this);
		tv_about_us.setOnClickListener(this);
		tv_clear_cache.setOnClickListener(this);
		tv_upgrade_app.setOnClickListener(this);
		tv_feed_back.setOnClickListener(this);
		tv_logout_app.setOnClickListener(this);
	}

	@Override
	public void initData() {
		try {
			// Cache size is shown as the row's text, so the clear-cache handler can refresh the
			// same label; a failure only leaves the label unchanged.
			tv_clear_cache.setText(AtyUtils.getTotalCacheSize(mActivity));
		} catch (Exception e) {
			e.printStackTrace();
		}
		VersionCode = AtyUtils.getVersionCode(mActivity);
		VersionName = AtyUtils.getVersionName(mActivity);
		tv_upgrade_app.setText("当前版本" + VersionName);
		// The initial state is set before the listener is attached, so restoring it does not write
		// back through setIsAllowedToPush; each later toggle does.
		cb_get_message.setChecked(JPushUtils.getInstance().getIsAllowedToPush());
		cb_get_message.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				JPushUtils.getInstance().setIsAllowedToPush(isChecked);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_feed_back:
			startActivity(new Intent(mActivity, FeedbackActivity.class).putExtra("type", 1));
			break;
		case R.id.tv_account_safe:
			startActivity(new Intent(mActivity, AccountAndSafeActivity.class));
			break;
		case R.id.tv_user_helper:
			startActivity(new Intent(mActivity, MyWebViewActivity.class).putExtra("type", 6));
			break;
		case R.id.tv_about_us:
			startActivity(new Intent(mActivity, AboutUsActivity.class));
			break;
		case R.id.tv_clear_cache:
			try {
				// The string "0.0Byte" is treated as an empty cache: in that case a toast is shown
				// and nothing is deleted.
				if (TextUtils.equals(AtyUtils.getTotalCacheSize(this), "0.0Byte")) {
					AtyUtils.showShort(mActivity, "已清除全部缓存!", true);
				} else {
					AtyUtils.clearAllCache(mActivity);
					// The size is measured again after clearing, and the label and the image toast
					// change only if it is now "0.0Byte"; otherwise the click shows nothing.
					if (TextUtils.equals(AtyUtils.getTotalCacheSize(this), "0.0Byte")) {
						tv_clear_cache.setText(AtyUtils.getTotalCacheSize(mActivity));
						Toast toast = Toast.makeText(mActivity, "清除成功啦！",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						// The toast's default text view is replaced by an image, so the "清除成功啦！"
						// text passed to makeText is not what appears.
						ImageView imageCodeProject = new ImageView(mActivity);
						imageCodeProject.setImageResource(R.drawable.delete_cache);
						toast.setView(imageCodeProject);
						toast.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_upgrade_app:
			// With no connection the click does nothing and gives no message.
			if (ZmNetUtils.isNetworkConnect(this)) {
				Map<String, String> params = API.getParams();
				ZmStringRequest request = new ZmStringRequest(API.GetVersion, params, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						AtyUtils.i("获取版本信息", response);
						if (API.filterJson(response)) {
							// Only the first parsed entry is used; the response is ignored unless
							// API.filterJson accepts it.
							final Version version = (Version) API.parseJson(response, Version.class).get(0);
							// The server version is compared as an integer with the local version
							// code, with an empty value counted as 1. For example "12" against a
							// local 11 opens the update dialog, while "11" shows "已经是最新版！".
							int ver = 1;
							if(TextUtils.isEmpty(version.version)){
								ver = 1;
							}else {
								ver = Integer.parseInt(version.version);
							}
							if (ver > AtyUtils.getVersionCode(mActivity)) {
								new DefaultHintDialog(mActivity).showHintDialog("暂不更新", "立即更新", "发现新版本",
										version.content, new DefaultHintDialogListener() {
											@Override
											public void clickConfirmButton() {
												// Confirming opens the server's download address in
												// a browser instead of installing in the app.
												AtyUtils.openBrowser(mActivity, version.downsrc);
											}
										});
							} else {
								AtyUtils.showShort(mActivity, "已经是最新版！", true);
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						AtyUtils.e("获取版本信息", error);
					}
				});
				ZmNetUtils.request(request);
			}
			break;
		case R.id.tv_logout_app:
			new DefaultHintDialog(mActivity).showHintDialog("我再想想", "去意已决", "退出",
					"确定退出购掌门？", new DefaultHintDialogListener() {
						
						@Override
						public void clickConfirmButton() {
							// 三方退出登录
							if((boolean) SpUtils.getData(mActivity, "is_login_qq", false)){
								ShareSdkUtils.thirdLogout(QQ.NAME);
							}
							if((boolean) SpUtils.getData(mActivity, "is_login_wx", false)){
								ShareSdkUtils.thirdLogout(Wechat.NAME);
							}
							JPushUtils.getInstance().setAlias("");
							SpUtils.clearData(mActivity);
							AtyUtils.showShort(mActivity, "退出成功", false);
							// Event "1" is posted on the bus for any subscribers, and RESULT_OK is
							// then returned to whatever screen started this one.
							BusProvider.getInstance().post("1");
							setResult(RESULT_OK, new Intent());
							finish();
						}
					});
			break;
		}
	}
}
