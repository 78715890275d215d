/*
 * Base fragment. onCreateView caches the activity, child fragment manager and input manager, then
 * calls initFragment, initView and initData in that order. The fragment is registered on
 * BusProvider from then until onDestroyView. Login is started with REQUEST_CODE_LOGIN, and an OK
 * result with data calls loginSuccess.
 */
package cn.melvirio.gouzhangmen.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.event.BusProvider;
import cn.melvirio.gouzhangmen.ui.user.LoginActivity;

/**
 * Fragment 基类：onCreateView 依次调用 initFragment、initView、initData，
 * 视图存在期间注册到事件总线。
 */
public abstract class ZmFragment extends Fragment {

	/** 上下文 */
	protected Activity mActivity = null;
	/** 子碎片管理类，页内的 ViewPager 用它 */
	protected FragmentManager mFragmentManager = null;
	/** 输入管理类 */
	protected InputMethodManager mInputMethodManager = null;
	/** 数据加载提示框 */
	protected ProgressDialog mLoading = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mActivity is null until onCreateView runs, so helpers that use it must not be called
		// earlier.
		mActivity = getActivity();
		mFragmentManager = getChildFragmentManager();
		mInputMethodManager = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// initView receives the root returned by initFragment, and initData runs after the
		// controls exist.
		View view = initFragment(inflater, container, savedInstanceState);
		initView(view);
		initData();
		// 注册订阅者
		BusProvider.getInstance().register(this);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 解除注册
		BusProvider.getInstance().unregister(this);
	}

	/**
	 * 创建碎片的根视图
	 */
	public abstract View initFragment(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);

	/**
	 * 初始化根视图中的控件
	 */
	public abstract void initView(View view);

	/**
	 * 初始化数据
	 */
	public abstract void initData();

	/**
	 * 通知刷新数据，子类可重写
	 */
	public void notifyData() {
	}

	/**
	 * 显示加载数据提示，碎片未添加到 Activity 时不显示
	 */
	public void showLoading(CharSequence message) {
		if (isAdded()) {
			if (mLoading == null) {
				mLoading = new ProgressDialog(mActivity);
			}
			mLoading.setCancelable(true);
			mLoading.setCanceledOnTouchOutside(false);
			mLoading.setMessage(message);
			// Showing a dialog on a finishing activity is skipped, and an already-visible box only
			// gets its message updated.
			if (!(mActivity.isFinishing() || mLoading.isShowing())) {
				mLoading.show();
			}
		}
	}

	/**
	 * 销毁加载数据提示
	 */
	public void dismissLoading() {
		if (mLoading != null && mLoading.isShowing()) {
			mLoading.dismiss();
			// The reference is cleared so the next showLoading builds a new dialog.
			mLoading = null;
		}
	}

	/**
	 * 隐藏键盘
	 */
	public void hideSoftKeyboard() {
		// With no focused view there is no window token to use, so nothing is hidden.
		if (mInputMethodManager != null && mActivity.getCurrentFocus() != null) {
			mInputMethodManager.hideSoftInputFromWindow(mActivity.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 进入登录页面请求登录，登录成功后调用 loginSuccess
	 */
	public void toLoginActivity() {
		// Starting from the fragment routes the result to this fragment's onActivityResult.
		startActivityForResult(new Intent(mActivity, LoginActivity.class),
				ZmActivity.REQUEST_CODE_LOGIN);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result without an intent is not treated as a successful login.
		if (requestCode == ZmActivity.REQUEST_CODE_LOGIN
				&& resultCode == Activity.RESULT_OK && data != null) {
			loginSuccess();
		}
	}

	/**
	 * 登录成功执行的操作
	 */
	public void loginSuccess() {
	}
}
