/*
 * Binds community search results into rows with a cover image from API.IMAGE_URL plus t_ConverPic,
 * a name, a decoded description and two tags. The first tag shows a role derived from
 * t_CreateStatus and the second a kind derived from t_Type. Both come from substring tests on
 * strings that must not be null. setList passes the new list to the base class and then calls
 * notifyDataSetChanged.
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
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.widget.image.EaseImageView1_1;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyCommunityListSeachAdapter extends ZmAdapter<MyCreateCommunity> {

	public MyCommunityListSeachAdapter(Context mContext, List<MyCreateCommunity> itemList) {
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
		TextView tv_community_detail = zmHolder.getView(R.id.tv_community_detail);
		TextView tv_add_community = zmHolder.getView(R.id.tv_add_community);
		
		if (t != null) {
			MyApplication.imageLoader.loadImage(API.IMAGE_URL+t.t_ConverPic, iv_community_head);
			tv_community_title.setText(t.t_Name);
			tv_community_detail.setText(AtyUtils.base64ToText(t.t_Contents, false));
			// Both tags are hidden first, so a tag stays hidden when its field contains none of
			// the tested digits.
			tv_community_tag.setVisibility(View.GONE);
			tv_community_tag1.setVisibility(View.GONE);
			
			// The tests run in order and each match overwrites the text, so the last matching
			// digit wins. "0" shows 业主, "0,2" shows 游客, and "10" contains both 1 and 0 and shows
			// 租客.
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
			
			// The kind uses the same overwrite order. "0" shows 真实, while any value containing
			// "1", such as "0,1", shows 虚拟.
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
		return R.layout.my_community_list_seach_item;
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
