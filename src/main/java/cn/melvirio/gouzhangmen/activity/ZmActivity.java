/*
 * Base activity for the app's screens. onCreate builds a vertical layout of an optional title bar,
 * a content frame and an optional bottom view, then calls the subclass hooks in a fixed order. It
 * then registers the activity with the event bus and AtyManager and asks for location permission,
 * and onDestroy undoes those registrations and dismisses the loading dialog. A visibility flag
 * kept by onResume and onPause gates the loading dialog helpers. The class also offers keyboard
 * helpers, a double-press exit, a login round trip, permission result forwarding and an upload of
 * the current address through Volley.
 */
package cn.melvirio.gouzhangmen.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.cache.ACache;
import cn.melvirio.gouzhangmen.event.BusProvider;
import cn.melvirio.gouzhangmen.manager.AtyManager;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.runtimepermissions.PermissionsManager;
import cn.melvirio.gouzhangmen.runtimepermissions.PermissionsResultAction;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.ui.user.LoginActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.Map;

public abstract class ZmActivity extends FragmentActivity {

	/** 登录页面的请求码 */
	public static final int REQUEST_CODE_LOGIN = 999;
	/**
	 * Set true in onResume and false in onPause; showLoading and dismissLoading do nothing while
	 * it is false.
	 */
	protected boolean isActivityVisible;// 当前这个activity显示还是没显示
	/** 上下文 */
	protected Activity mActivity = null;
	/** 加载布局 */
	protected LayoutInflater mInflater = null;
	/** 碎片管理类 */
	protected FragmentManager mFragmentManager = null;
	/** 输入管理类 */
	protected InputMethodManager mInputMethodManager = null;
	/** 缓存类 */
	protected ACache mCache = null;

	// ****************************************通用模块
	/** 类似基类的容器 */
	protected LinearLayout layout;
	/** titlebar下方的内容容器 */
	protected FrameLayout content;
	/** 底部部分 */
	protected View bottom;
	/** 标题栏 */
	protected BaseTitlebar titlebar;
	/** 数据加载提示框 */
	protected ProgressDialog mLoading = null;
	/** 记录退出间隔时间 */
	protected long intervalTime = 0;

	// *************************重写方法
	/**
	 * oncreat方法
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, which is why it comes before
		// the layout is built.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 屏幕方向，true为横屏
		if (isScreenOrientationLandscape()) {
			// activity显示为水平模式
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			// activity显示为纵向模式
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// When this activity is started by a launcher intent while the task already has a root, it
		// closes itself at once. The return skips all setup below, including the bus and
		// AtyManager registration.
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String action = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& action.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}
		mActivity = this;
		mInflater = LayoutInflater.from(this);
		// 获取FragmentManager对象
		mFragmentManager = getSupportFragmentManager();
		// 初始化输入管理类
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 初始化缓存管理类
		mCache = ACache.get(this);
		// 初始化获取Intent意图的数据
		Intent intent = getIntent();
		// initIntent runs before any view is built, so subclasses can read extras before
		// initTitlebar and initContent use them.
		if (intent != null) {
			initIntent(intent);
		}
		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// 初始化titlebar
		titlebar = initTitlebar();
		if (titlebar != null) {
			layout.addView(titlebar, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		// initContent runs after this frame exists but before it is added to layout and before
		// setContentView, so subclasses fill it through setContent.
		content = new FrameLayout(this);
		// 初始化布局内容信息
		initContent(savedInstanceState);

		// The content frame takes the remaining height with MATCH_PARENT, while the title bar and
		// bottom view wrap their own height.
		layout.addView(content, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// 底部长条
		bottom = initBottomView();
		if (bottom != null) {
			layout.addView(bottom, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		// Once the whole tree is attached, initView and initData can look up views from the
		// layouts passed to setContent.
		setContentView(layout);
		// 初始化布局中的view的信息
		initView();
		// 初始化布局中的数据信息
		initData();
		// 注册订阅者
		BusProvider.getInstance().register(this);
		AtyManager.getInstance().addActivity(this);
		// 定位权限的请求
		String permissions[] = {
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION };
		// Fine and coarse location are requested on every creation; only a denial gives user
		// feedback, a short toast asking to enable location.
		PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(
				this,
				permissions,
				new PermissionsResultAction() {
					@Override
					public void onGranted() {
						// 授权
					}

					@Override
					public void onDenied(String permission) {
						// 拒绝
						AtyUtils.showShort(mActivity, "请开启定位权限", true);
					}
				});
	}

	/**
	 * 解除注册
	 * */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 解除注册
		BusProvider.getInstance().unregister(this);
		AtyManager.getInstance().removeActivity(this);
		// The dialog is dismissed here too because dismissLoading leaves it up while the activity
		// is paused.
		if (mLoading != null && mLoading.isShowing()) {
			mLoading.dismiss();
		}
		mLoading = null;
	}

	// *****************************自定义函数
	/**
	 * 判断一个Activity显示方向是否是横屏，子类可重写并返回true
	 * 
	 * @return true，横屏； false，竖屏
	 */
	public boolean isScreenOrientationLandscape() {
		return false;
	}

	/**
	 * 初始化titlebar
	 * 
	 * @return 默认为null
	 */
	public BaseTitlebar initTitlebar() {
		return null;
	}

	/**
	 * 初始化底部View
	 * 
	 * @return 默认为null
	 */
	public View initBottomView() {
		return null;
	}

	/**
	 * 初始化获取Intent意图中的数据信息
	 * 
	 * @param intent
	 *            启动当前Activity的Intent
	 */
	public void initIntent(Intent intent) {
		// 初始化获取Intent意图的数据
	}

	/**
	 * 初始化布局内容信息，初始化Activity的布局、初始化布局中的View
	 */
	public abstract void initContent(Bundle savedInstanceState);

	/**
	 * 初始化布局中的View
	 */
	public abstract void initView();

	/**
	 * 初始化布局中的数据信息
	 */
	public abstract void initData();

	/**
	 * 设置巨型视图到内容容器中
	 * 
	 * @param layoutResID
	 *            需要设置的布局文件的资源id
	 */
	public void setContent(@LayoutRes final int layoutResID) {
		// Inflated with a null parent, then attached by the View overload with MATCH_PARENT in
		// both directions.
		View view = LayoutInflater.from(this).inflate(layoutResID, null);
		setContent(view);
	}

	/**
	 * 设置巨型视图到内容容器中 防指视图为空
	 * 
	 * @param view
	 *            设置的巨型视图
	 */
	public void setContent(@Nullable final View view) {
		// content is null until onCreate creates the frame, so earlier calls are ignored, as are
		// null views. Each call adds another child, stacked in the FrameLayout.
		if (view != null && content != null) {
			content.addView(view, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * 判断Activity当前显示还是隐藏了
	 * 
	 * @return true，显示； false，隐藏
	 */
	protected boolean isActivityVisible() {
		return isActivityVisible;
	}

	/**
	 * 重写onResume
	 * */
	@Override
	protected void onResume() {
		super.onResume();
		isActivityVisible = true;
	}

	/**
	 * 重写onPause
	 * */
	@Override
	protected void onPause() {
		super.onPause();
		isActivityVisible = false;
	}

	/**
	 * 显示加载数据提示
	 * 
	 * @param message
	 *            String类型需要显示文字信息
	 */
	public void showLoading(CharSequence message) {
		// Shows nothing while paused. The dialog is created once and reused; the back key can
		// cancel it but a touch outside cannot. show is skipped when finishing or already showing,
		// so repeated calls only update the message.
		if (isActivityVisible()) {
			if (mLoading == null) {
				mLoading = new ProgressDialog(this);
			}
			mLoading.setCancelable(true);
			mLoading.setCanceledOnTouchOutside(false);
			mLoading.setMessage(message);
			if (!(isFinishing() || mLoading.isShowing())) {
				mLoading.show();
			}
		}
	}

	/**
	 * 销毁加载数据提示
	 */
	public void dismissLoading() {
		// Setting the field to null makes the next showLoading build a new dialog.
		if (isActivityVisible() && mLoading != null && mLoading.isShowing()) {
			mLoading.dismiss();
			mLoading = null;
		}
	}

	/**
	 * 显示键盘
	 */
	public void showSoftKeyboard() {
		if (mInputMethodManager != null) {
			// toggleSoftInput flips the current state, so calling this while the keyboard is
			// already shown hides it.
			mInputMethodManager.toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 隐藏键盘
	 */
	public void hideSoftKeyboard() {
		if (mInputMethodManager != null && getCurrentFocus() != null) {
			mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * activ页面返回到之前的activity的监听事件
	 * 
	 * @param view
	 */
	public void back(View view) {
		onBackPressed();
	}

	/**
	 * 点击home返回到主界面
	 * */
	public void goBackHome() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	/**
	 * 双击算退出
	 * 
	 * @param exitTime时间间隔
	 * @param exitMessage提示信息
	 * */
	protected void doubleClickExit(long exitTime, CharSequence exitMessage) {
		// Example with exitTime 2000: a first press at t=10000 with intervalTime 0 gives 10000 >
		// 2000, so the toast shows and intervalTime becomes 10000. A press at 11500 gives 1500,
		// which is not over 2000, so the activity finishes.
		if (System.currentTimeMillis() - intervalTime > exitTime) {
			Toast.makeText(this, exitMessage, Toast.LENGTH_SHORT).show();
			intervalTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	/********************************************权限管理********************************************/
	@TargetApi(Build.VERSION_CODES.M)
	public void requestPermissions() {
		PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(
				this, new PermissionsResultAction() {
					@Override
					public void onGranted() {
						// 授权成功
						Log.i("Permissions", "All permissions have been granted");
					}

					@Override
					public void onDenied(String permission) {
						// 拒绝授权
						Log.i("Permissions", "Permission " + permission
								+ " has been denied");
					}
				});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		// Results from both the onCreate location request and requestPermissions arrive here.
		// requestCode is not checked; only permissions and grantResults are passed on.
		PermissionsManager.getInstance().notifyPermissionsChange(permissions,
				grantResults);
	}

	/**************************************** 登录 ****************************************/
	/**
	 * 进入登录页面请求登录
	 */
	public void toLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_LOGIN:
			// A cancelled login, or one that returns no Intent, leaves loginSuccess uncalled.
			if (resultCode == RESULT_OK && data != null) {
				// 登录成功，执行相关操作
				loginSuccess();
			}
			break;
		}
	}

	/**
	 * 登录成功执行的操作
	 */
	public void loginSuccess() {
		// 登录成功执行的操作
	}

	public void updateLocationTime(int type) {
		// Nothing is sent unless a user is logged in. Address is whatever MyApplication.address
		// currently holds, which BMapLocationActivity sets on each successful fix.
		if (API.isLogin()) {
			Map<String, String> params = API.getParams("userGuid", API.getUserId());
			params.put("type", type + "");
			params.put("Address", MyApplication.address);
			ZmStringRequest request = new ZmStringRequest(
					API.GetLocationTime, params,
					new Listener<String>() {

						@Override
						public void onResponse(String response) {
							AtyUtils.i("上传定位时间", response);
							// The raw response is logged, then passed to API.filterJson; its
							// result is not used here.
							API.filterJson(response);
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							AtyUtils.e("上传定位时间", error);
						}
					});
			ZmNetUtils.request(request);
		}
	}

}
