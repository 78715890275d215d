/*
 * Base for custom dialogs. The constructor calls the subclass's initDialog, which builds the view
 * and returns the Dialog; show and dismiss act only when that changes the state. Because
 * initDialog runs inside the super constructor, a subclass field set there must have no
 * initializer, or the initializer will overwrite it afterwards.
 */
package cn.melvirio.gouzhangmen.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.melvirio.gouzhangmen.R;

/**
 * Dialog 基类：构造时由子类的 initDialog 建好对话框，子类把自己作为控件的点击监听。
 */
public abstract class BaseDialog implements View.OnClickListener {

	protected Context context;
	protected Dialog dialog;
	/** 数据加载提示框 */
	protected ProgressDialog mLoading;

	public BaseDialog(Context context) {
		this.context = context;
		this.dialog = initDialog(context);
	}

	/**
	 * 创建对话框，在构造方法中调用一次
	 */
	public abstract Dialog initDialog(Context context);

	/**
	 * 宽度铺满屏幕、高度包裹内容的对话框
	 * 
	 * @param gravity
	 *            对话框在屏幕中的位置
	 * @param animation
	 *            窗口动画样式
	 */
	public Dialog initMatchDialog(View view, Context context, int gravity, int animation) {
		// The SimpleDialog style is applied to every dialog built here.
		Dialog dialog = new Dialog(context, R.style.SimpleDialog);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// The window attributes are edited and then set back, which applies gravity and full
		// width.
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = gravity;
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wl);
		window.setWindowAnimations(animation);
		return dialog;
	}

	public void showDialog() {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 显示加载数据提示
	 */
	public void showLoading(CharSequence message) {
		if (mLoading == null) {
			mLoading = new ProgressDialog(context);
		}
		// The loading box can be closed with the back key but not by touching outside it.
		mLoading.setCancelable(true);
		mLoading.setCanceledOnTouchOutside(false);
		mLoading.setMessage(message);
		if (!mLoading.isShowing()) {
			mLoading.show();
		}
	}

	/**
	 * 销毁加载数据提示
	 */
	public void dismissLoading() {
		if (mLoading != null && mLoading.isShowing()) {
			mLoading.dismiss();
			// Clearing the reference means the next showLoading creates a new ProgressDialog.
			mLoading = null;
		}
	}
}
