/*
 * Binds community items into rows with a head image drawn with shape type 1, a title and up to two
 * tags taken from t_TagStrings. Tapping the row's ll container opens MyCommunityDetailActivity.
 * The image URL is passed to the loader as t_pic itself, with no IMAGE_URL prefix. setList passes
 * the new list to the base class and then calls notifyDataSetChanged.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.MyCommunityList;
import cn.melvirio.gouzhangmen.ui.first.activity.MyCommunityDetailActivity;
import cn.melvirio.gouzhangmen.widget.image.EaseImageView1_1;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyCommunityListAdapter extends ZmAdapter<MyCommunityList> {

	public MyCommunityListAdapter(Context mContext, List<MyCommunityList> itemList) {
		super(mContext, itemList);
	}

	@Override
	public void setList(List<MyCommunityList> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public void init(ZmHolder zmHolder, MyCommunityList t, int position) {
		EaseImageView1_1 iv_community_head = zmHolder.getView(R.id.iv_community_head);
		iv_community_head.setShapeType(1);
		LinearLayout ll=zmHolder.getView(R.id.ll);
		TextView tv_community_title = zmHolder.getView(R.id.tv_community_title);
		TextView tv_community_tag = zmHolder.getView(R.id.tv_community_tag);
		TextView tv_community_tag1 = zmHolder.getView(R.id.tv_community_tag1);
		
		if (t != null) {
			MyApplication.imageLoader.loadImage(t.t_pic, iv_community_head);
			tv_community_title.setText(t.t_title);
			ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The intent carries no extras, so the detail screen is not told which item
					// was tapped.
					mContext.startActivity(new Intent(mContext, MyCommunityDetailActivity.class));
				}
			});
			
			// One tag fills only the first view. Two or more fill both, and tags past the second
			// are not shown. Tag views are hidden first, then made visible for the tags present.
			tv_community_tag.setVisibility(View.GONE);
			tv_community_tag1.setVisibility(View.GONE);
			// A null or empty tag list leaves both tag views hidden.
			if (t.t_TagStrings!=null&&t.t_TagStrings.size()!=0&&t.t_TagStrings.size()>0) {
				if (t.t_TagStrings.size()==1) {
					tv_community_tag.setVisibility(View.VISIBLE);
					tv_community_tag.setText(t.t_TagStrings.get(0).t_tag);
					}else{
						tv_community_tag.setVisibility(View.VISIBLE);
						tv_community_tag.setText(t.t_TagStrings.get(0).t_tag);
						tv_community_tag1.setVisibility(View.VISIBLE);
						tv_community_tag1.setText(t.t_TagStrings.get(1).t_tag);
					}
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
