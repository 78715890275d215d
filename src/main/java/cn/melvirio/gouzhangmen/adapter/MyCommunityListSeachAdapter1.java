/*
 * Binds the same community search items into rows of my_community_list_seach_item1 and adds a join
 * button whose look depends on isJoin. The first time a button is bound, its text and background
 * from the layout are cached on the view itself. Each later bind either shows 已加入 on a gray shape
 * or puts the cached originals back. Role and kind tags come from substring tests on
 * t_CreateStatus and t_Type, which must not be null.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

public class MyCommunityListSeachAdapter1 extends ZmAdapter<MyCreateCommunity> {

	public MyCommunityListSeachAdapter1(Context mContext, List<MyCreateCommunity> itemList) {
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
			// isJoin must not be null. Any value containing "1" shows 已加入 on a gray background.
			// Otherwise the button shows the text and background it had in the layout.
			Object[] addDefault = (Object[]) tv_add_community.getTag(R.id.tv_add_community);
			// The cache is keyed by the button's id resource, because setTag(int, Object) needs an
			// id resource as its key. It is filled only while the view still shows its layout
			// look, before any bind has changed it.
			if (addDefault == null) {
				addDefault = new Object[]{tv_add_community.getText(), tv_add_community.getBackground()};
				tv_add_community.setTag(R.id.tv_add_community, addDefault);
			}
			if(t.isJoin.contains("1")){
				tv_add_community.setText("已加入");
				tv_add_community.setBackground(mContext.getResources().getDrawable(R.drawable.shape_solid_lighter_gray_5dp));
			} else {
				// Restoring from the cache clears 已加入 from a reused row that is now bound to an
				// item not yet joined.
				tv_add_community.setText((CharSequence) addDefault[0]);
				tv_add_community.setBackground((Drawable) addDefault[1]);
			}
			
			tv_community_tag.setVisibility(View.GONE);
			tv_community_tag1.setVisibility(View.GONE);
			// The role checks run in order and the last match wins, so "1,2" shows 游客 and a value
			// with none of 0, 1 or 2 keeps the tag hidden.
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
			
			// The kind follows the same rule: "0" shows 真实, and any value containing "1" shows 虚拟.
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
		return R.layout.my_community_list_seach_item1;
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
