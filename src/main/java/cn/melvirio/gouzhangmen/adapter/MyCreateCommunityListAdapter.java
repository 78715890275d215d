/*
 * Binds communities into rows of my_community_list_item, the layout MyCommunityListAdapter also
 * uses. Each row shows a cover image, a name, and role and kind tags. The image URL is
 * API.IMAGE_URL plus t_ConverPic, and the loader gets default_avatar_user as a third argument. No
 * click handling is attached here, so these rows do not open the detail screen. setList passes the
 * new list to the base class and then calls notifyDataSetChanged.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import cn.melvirio.gouzhangmen.net.API;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.MyCreateCommunity;
import cn.melvirio.gouzhangmen.widget.image.EaseImageView1_1;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyCreateCommunityListAdapter extends ZmAdapter<MyCreateCommunity> {

	public MyCreateCommunityListAdapter(Context mContext, List<MyCreateCommunity> itemList) {
		super(mContext, itemList);
	}

	@Override
	public void setList(List<MyCreateCommunity> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public void init(ZmHolder zmHolder, MyCreateCommunity t, int position) {
		EaseImageView1_1 iv_community_head = zmHolder.getView(R.id.iv_community_head);
		iv_community_head.setShapeType(1);
		LinearLayout view=zmHolder.getView(R.id.ll);
		TextView tv_community_title = zmHolder.getView(R.id.tv_community_title);
		TextView tv_community_tag = zmHolder.getView(R.id.tv_community_tag);
		TextView tv_community_tag1 = zmHolder.getView(R.id.tv_community_tag1);
		
		// A null item leaves the row's views untouched, including any tags shown for an earlier
		// item.
		if (t != null) {
			MyApplication.imageLoader.loadImage(API.IMAGE_URL+t.t_ConverPic, iv_community_head, R.drawable.default_avatar_user);
			tv_community_title.setText(t.t_Name);
			// t_CreateStatus and t_Type must not be null. Later contains matches overwrite earlier
			// ones, so "0,1" shows 租客. Tags are hidden first, then made visible for the tags present.
			tv_community_tag.setVisibility(View.GONE);
			tv_community_tag1.setVisibility(View.GONE);
			if (t.t_CreateStatus.contains("0")) {
				tv_community_tag.setVisibility(View.VISIBLE);
				tv_community_tag.setText("业主");
			} 
			if (t.t_CreateStatus.contains("1")) {
				tv_community_tag.setVisibility(View.VISIBLE);
				tv_community_tag.setText("租客");
			} 
			if (t.t_CreateStatus.contains("2")) {
				tv_community_tag.setVisibility(View.VISIBLE);
				tv_community_tag.setText("游客");
			} 
			
			// t_Type follows the same overwrite rule as the role tag. "0" shows 真实, and any value
			// containing "1" shows 虚拟, even when it also contains "0".
			if (t.t_Type.contains("0")) {
				tv_community_tag1.setVisibility(View.VISIBLE);
				tv_community_tag1.setText("真实");
			} 
			if (t.t_Type.contains("1")) {
				tv_community_tag1.setVisibility(View.VISIBLE);
				tv_community_tag1.setText("虚拟");
			} 
		}
		
	}

	@Override
	public int setLayout() {
		return R.layout.my_community_list_item;
	}
	
	private String formatData(String time) {
		String result = time;
		try {
			SimpleDateFormat formatFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat formatTo = new SimpleDateFormat("yyyy年MM月dd日");
			Date resultDate = formatFrom.parse(time);
			result = formatTo.format(resultDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
