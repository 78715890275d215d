/*
 * Binds a grid of people who gave praise, each cell showing the nickname and the avatar loaded
 * from API.IMAGE_URL plus the user picture path, with the default avatar as placeholder.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import cn.melvirio.gouzhangmen.net.API;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.PraisePerson;
import cn.melvirio.gouzhangmen.widget.image.EaseImageView1_1;

import java.util.List;

public class PraisePersonAdapter extends ZmAdapter<PraisePerson> {

	public PraisePersonAdapter(Context mContext, List<PraisePerson> itemList) {
		super(mContext, itemList);
	}

	@Override
	public void setList(List<PraisePerson> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public void init(ZmHolder zmHolder, final PraisePerson t, int position) {
		EaseImageView1_1 iv_main_grid_item = zmHolder.getView(R.id.iv_main_grid_item);
		TextView tv_title = zmHolder.getView(R.id.tv_title);
		// Applied on every bind before the null check, so even a null item's cell keeps the same
		// image shape.
		iv_main_grid_item.setShapeType(1);
		if(t!=null){
			tv_title.setText(t.t_NickName);
			MyApplication.imageLoader.loadImage(API.IMAGE_URL + t.t_UserPic, iv_main_grid_item, R.drawable.default_avatar);
		}
	}

	@Override
	public int setLayout() {
		return R.layout.main_community_grid_item;
	}

}
