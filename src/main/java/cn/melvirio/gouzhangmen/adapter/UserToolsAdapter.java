/*
 * Lists tools, each shown as a logo and a name in item_user_tools. setList replaces the data
 * through the parent and then redraws.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.bean.UserTools;

import java.util.List;

public class UserToolsAdapter extends ZmAdapter<UserTools> {

	public UserToolsAdapter(Context mContext, List<UserTools> itemList) {
		super(mContext, itemList);
	}

	@Override
	public void setList(List<UserTools> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public int setLayout() {
		return R.layout.item_user_tools;
	}

	@Override
	public void init(ZmHolder zmHolder, UserTools t, int position) {
		ImageView iv_tools_logo = zmHolder.getView(R.id.iv_tools_logo);
		TextView tv_tools_name = zmHolder.getView(R.id.tv_tools_name);
		if (t != null) {
			// toolLogo is passed to setImageResource, so it is a local drawable resource id rather
			// than a URL. No image loader is involved.
			iv_tools_logo.setImageResource(t.toolLogo);
			tv_tools_name.setText(t.toolName);
		}
	}
}
