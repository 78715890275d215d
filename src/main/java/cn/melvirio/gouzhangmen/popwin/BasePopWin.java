/*
 * The base for popup helpers. The constructor stores the context and calls the subclass's
 * initPop(Context), usually built through initPop(View, int, int), initMatchPop or initWarpPop.
 * The show methods place pop below a view or at the window bottom, and dismissPop hides it only
 * while it is showing. Because initPop runs inside this constructor, subclass field initializers
 * have not yet run when it executes.
 */
package cn.melvirio.gouzhangmen.popwin;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

/**
 * PopupWindow 基类：构造时由子类的 initPop 建好弹窗，子类把自己作为控件的点击监听。
 */
public abstract class BasePopWin implements View.OnClickListener {

	protected Context context;
	public PopupWindow pop;

	public BasePopWin(Context context) {
		this.context = context;
		this.pop = initPop(context);
	}

	/**
	 * 创建弹窗，在构造方法中调用一次
	 */
	public abstract PopupWindow initPop(Context context);

	/**
	 * 可获得焦点、点击外部关闭的弹窗
	 */
	public PopupWindow initPop(View view, int width, int height) {
		// The final true makes the popup focusable, so it receives key events such as back.
		PopupWindow pop = new PopupWindow(view, width, height, true);
		// 有背景时点击外部和返回键才会关闭
		pop.setBackgroundDrawable(new ColorDrawable(0));
		// Together with the background set above, this lets a touch outside the popup close it.
		pop.setOutsideTouchable(true);
		return pop;
	}

	/** 宽高铺满 */
	public PopupWindow initMatchPop(View view) {
		return initPop(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/** 宽高包裹内容 */
	public PopupWindow initWarpPop(View view) {
		return initPop(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/** 显示在 view 下方 */
	public void showAsDown(View view) {
		pop.showAsDropDown(view);
	}

	/**
	 * 显示在 view 下方，x 为屏幕横坐标，y 为相对 view 底边的偏移
	 */
	public void showAsDown(View view, int x, int y) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// y is measured from the view's bottom edge on screen. For example, a view at screen y 200
		// with height 50 and y = 10 places the popup at screen y 260. x is an absolute screen
		// coordinate.
		pop.showAtLocation(view, Gravity.NO_GRAVITY, x, location[1] + view.getHeight() + y);
	}

	/** 从窗口底部弹出 */
	public void showAsUp(View view) {
		pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	public void dismissPop() {
		// pop is null if the subclass's initPop returned null.
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}
}
