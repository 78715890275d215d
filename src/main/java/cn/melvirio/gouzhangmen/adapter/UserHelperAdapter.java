/*
 * Shows each help entry's title as a single text row in item_user_helper. setList replaces the
 * list through the parent and then redraws.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.bean.UserHelper;

import java.util.List;

public class UserHelperAdapter extends ZmAdapter<UserHelper> {

	public UserHelperAdapter(Context mContext, List<UserHelper> itemList) {
		super(mContext, itemList);
	}

	@Override
	public void setList(List<UserHelper> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public int setLayout() {
		return R.layout.item_user_helper;
	}

	@Override
	public void init(ZmHolder zmHolder, UserHelper t, int position) {
		TextView tv_user_helper = zmHolder.getView(R.id.tv_user_helper);
		// A null item sets no text, so the row keeps whatever text it already had.
		if (t != null) {
			tv_user_helper.setText(t.t_Title);
		}
	}
}
