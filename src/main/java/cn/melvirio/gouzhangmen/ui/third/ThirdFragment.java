/*
 * Shows a single text view as the fragment's content and returns false from setRefreshMode.
 * setUnReadCount passes a count to AtyUtils for the badge text view, but only when that view has
 * been set.
 */
package cn.melvirio.gouzhangmen.ui.third;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.fragment.RefreshScrollViewFragment;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

public class ThirdFragment extends RefreshScrollViewFragment {

	private TextView tv_unread_count;

	@Override
	public void initViews(View view) {// 在这里实例化控件

	}

	@Override
	public void initData() {// 在这里加载数据

	}

	@Override
	public boolean setRefreshMode() {
		return false;
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		TextView tv=new TextView(getActivity());
		tv.setText("发布");
		//需要设置setContent(int layoutId)或者setContent(View contentView)
		setContent(tv);
	}

	public void setUnReadCount(int unread_count) {
		// The call is skipped while the view is null, so calling this before the view is bound
		// does nothing.
		if (tv_unread_count != null) {
			AtyUtils.setUnReadCount(unread_count, tv_unread_count);
		}
	}
}
