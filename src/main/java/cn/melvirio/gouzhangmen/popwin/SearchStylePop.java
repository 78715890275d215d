/*
 * Offers a two-choice search scope picker, goods ("宝贝") or shops ("店铺"). initPop inflates the
 * layout and routes both labels' clicks to this class's onClick. showSearchStylePop must be called
 * afterwards to store the callback, set the height and show the window under the anchor. A tap
 * reports type 0 or 1 with its label, then dismisses.
 */
package cn.melvirio.gouzhangmen.popwin;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

public class SearchStylePop extends BasePopWin {

	public SearchStylePop(Context context) {
		super(context);
	}

	private TextView tv_style_goods, tv_style_shops;
	private OnSearchStyleListener listener;

	@Override
	public PopupWindow initPop(Context context) {
		View view = View.inflate(context, R.layout.pop_search_style, null);
		tv_style_goods = (TextView) view.findViewById(R.id.tv_style_goods);
		tv_style_goods.setOnClickListener(this);
		tv_style_shops = (TextView) view.findViewById(R.id.tv_style_shops);
		tv_style_shops.setOnClickListener(this);
		PopupWindow pop = initWarpPop(view);
		pop.setAnimationStyle(R.style.PopAnimTopIn);
		return pop;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_style_goods:// 宝贝
			if (listener != null) {
				listener.onSearchStyle(0, "宝贝");
			}
			break;
		case R.id.tv_style_shops:// 店铺
			if (listener != null) {
				listener.onSearchStyle(1, "店铺");
			}
			break;
		}
		// Dismissal runs on every click, even when no listener is set, so the window never stays
		// open after a tap.
		dismissPop();
	}

	/***
	 * 显示类型选择弹框
	 * 
	 * @param view
	 * @param listener
	 */
	public void showSearchStylePop(View view, OnSearchStyleListener listener) {
		this.listener = listener;
		// The height is set again on each show to 93dp, which relies on pop already holding the
		// window returned by initPop.
		pop.setHeight(AtyUtils.dip2px(context, 93));
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// The anchor's screen x is passed as the horizontal argument, with 0 as the vertical one.
		showAsDown(view, location[0], 0);
	}

	public interface OnSearchStyleListener {
		/***
		 * 类型选择
		 * 
		 * @param type
		 *            0 表示宝贝 1 表示店铺
		 * @param name
		 *            宝贝 店铺
		 */
		public void onSearchStyle(int type, String name);
	}
}
