/*
 * A RelativeLayout base for title bars built in code through a one-argument constructor, plus the
 * listener type for menu clicks.
 */
package cn.melvirio.gouzhangmen.titlebar;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 标题栏基类，ZmActivity.initTitlebar 返回它并放在内容上方
 */
public class BaseTitlebar extends RelativeLayout {

	public BaseTitlebar(Context context) {
		super(context);
	}

	/**
	 * 点击标题栏右侧菜单的监听
	 */
	public interface OnClickMenuListener {
		void onClickMenu(View view);
	}
}
