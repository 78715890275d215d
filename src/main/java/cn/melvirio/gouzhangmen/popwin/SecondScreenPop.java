/*
 * Shows a four-option listing filter, 全部, 二手, 求购 and 合买, and keeps the last chosen option
 * highlighted. initPop routes all four labels to onClick, caches the two colors and starts with 全部
 * highlighted. showSearchScreenStylePop stores the callback and places the window. A click resets
 * every label to black, colors the tapped one, reports its type code and name, then dismisses.
 */
package cn.melvirio.gouzhangmen.popwin;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

public class SecondScreenPop extends BasePopWin {

	public SecondScreenPop(Context context) {
		super(context);
	}

	/**
	 * Resolved once in initPop so onClick can recolor labels without looking up resources.
	 */
	private int colorTheme, colorBlack;
	private TextView tv_ll, tv_secondhand, tv_shopping, tv_get_together_buy;
	private OnSearchScreenStyleListener listener;

	@Override
	public PopupWindow initPop(Context context) {
		View view = View.inflate(context, R.layout.pop_second_screen, null);
		tv_ll = (TextView) view.findViewById(R.id.tv_ll);
		// Only 全部 starts in the theme color, matching the empty type code it reports.
		tv_ll.setTextColor(context.getResources().getColor(R.color.colorTheme));
		tv_ll.setOnClickListener(this);
		tv_secondhand = (TextView) view.findViewById(R.id.tv_secondhand);
		tv_secondhand.setOnClickListener(this);
		tv_shopping = (TextView) view.findViewById(R.id.tv_shopping);
		tv_shopping.setOnClickListener(this);
		tv_get_together_buy = (TextView) view.findViewById(R.id.tv_get_together_buy);
		tv_get_together_buy.setOnClickListener(this);
		colorTheme = context.getResources().getColor(R.color.colorTheme);
		colorBlack = context.getResources().getColor(R.color.colorBlack);
		PopupWindow pop = initWarpPop(view);
		pop.setAnimationStyle(R.style.PopAnimTopIn);
		return pop;
	}

	@Override
	public void onClick(View v) {
		// With no listener set, a click does nothing at all: no recolor, no callback and no
		// dismissal.
		if (listener != null) {
			tv_ll.setTextColor(colorBlack);
			tv_secondhand.setTextColor(colorBlack);
			tv_shopping.setTextColor(colorBlack);
			tv_get_together_buy.setTextColor(colorBlack);
			// The type codes do not follow label order: "" for 全部, "1" for 二手, "2" for 求购 and "0"
			// for 合买.
			switch (v.getId()) {
			case R.id.tv_ll:
				listener.onSearchScreenStyle("", "全部");
				tv_ll.setTextColor(colorTheme);
				break;
			case R.id.tv_secondhand:
				listener.onSearchScreenStyle("1", "二手");
				tv_secondhand.setTextColor(colorTheme);
				break;
			case R.id.tv_shopping:
				listener.onSearchScreenStyle("2", "求购");
				tv_shopping.setTextColor(colorTheme);
				break;
				//合买
			case R.id.tv_get_together_buy:
				listener.onSearchScreenStyle("0", "合买");
				tv_get_together_buy.setTextColor(colorTheme);
			break;
			default:
				break;
			}
			dismissPop();
		}
	}

	/**
	 * 显示二级筛选
	 * 
	 * @param view
	 * @param listener
	 */
	public void showSearchScreenStylePop(View view,
			OnSearchScreenStyleListener listener) {
		this.listener = listener;
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Same placement as the classify pop: an anchor x of 200 with 12dp converting to 24px
		// gives 176.
		showAsDown(view, location[0] - AtyUtils.dip2px(context, 12), 0);
	}

	public interface OnSearchScreenStyleListener {
		/**
		 * 二级筛选
		 * 
		 * @param type
		 *            空字符串：全部； 0：合买；1：二手；2：求购
		 * @param name
		 *            全部；合买；二手；求购
		 */
		public void onSearchScreenStyle(String type, String name);
	}
}
