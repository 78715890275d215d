/*
 * Lists marketplace posts (SecondList items) of three kinds, told apart by the type string, which
 * picks both the tag shown on the row and the detail screen a tap opens. Each row shows the
 * poster's avatar and nickname, a time formatted by DateUtils.getTimestampString, the price,
 * title, address, distance, comment count and a grid of the post's pictures. Tapping a row opens
 * the detail activity for its kind, passing the post's Guid under "guid".
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import cn.melvirio.gouzhangmen.net.API;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.SecondList;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondListItemHeMaiDetailActivity;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondListItemQiuGouDetailActivity;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondListItemSecondHandDetailActivity;
import cn.melvirio.gouzhangmen.utils.DateUtils;
import cn.melvirio.gouzhangmen.widget.image.EaseImageView1_1;
import cn.melvirio.gouzhangmen.widget.noscroll.NoScrollImageGridView;

import java.util.ArrayList;
import java.util.List;

public class SecondListAdapter extends ZmAdapter<SecondList> {

	private OnListItemListener listener;

	public SecondListAdapter(Context mContext, List<SecondList> itemList) {
		super(mContext, itemList);
	}

	public void setList(List<SecondList> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public int setLayout() {
		return R.layout.second_list_item;
	}

	@Override
	public void init(ZmHolder zmHolder, final SecondList t, int position) {
		EaseImageView1_1 iv_head = zmHolder.getView(R.id.iv_head);
		iv_head.setShapeType(1);
		TextView tv_name = zmHolder.getView(R.id.tv_name);
		TextView tv_time = zmHolder.getView(R.id.tv_time);
		TextView tv_price = zmHolder.getView(R.id.tv_price);
		TextView tv_community_tag1 = zmHolder.getView(R.id.tv_community_tag1);
		TextView tv_community_tag2 = zmHolder.getView(R.id.tv_community_tag2);
		TextView tv_community_tag3 = zmHolder.getView(R.id.tv_community_tag3);
		// All three tags start hidden, so at most the one matching type is shown; a null type or
		// any value other than "0", "1" or "2" shows none.
		tv_community_tag1.setVisibility(View.GONE);
		tv_community_tag2.setVisibility(View.GONE);
		tv_community_tag3.setVisibility(View.GONE);
		TextView tv_detail = zmHolder.getView(R.id.tv_detail);
		NoScrollImageGridView gv = zmHolder.getView(R.id.gv);
		// The grid's invalid-position callback returns false for every position.
		gv.setOnTouchInvalidPositionListener(new NoScrollImageGridView.OnTouchInvalidPositionListener() {

			@Override
			public boolean onTouchInvalidPosition(int arg0) {
				return false;
			}
		});
		// The picture grid starts hidden and is shown only when pics is non-null and non-empty.
		gv.setVisibility(View.GONE);
		TextView tv_address = zmHolder.getView(R.id.tv_address);
		TextView tv_prace = zmHolder.getView(R.id.tv_prace);
		TextView tv_message = zmHolder.getView(R.id.tv_message);
		if (t != null) {
			if (t.pics != null && t.pics.size() > 0) {
				gv.setVisibility(View.VISIBLE);
				// Each picture path is prefixed with API.IMAGE_URL, so pics ["a.jpg", "b.jpg"]
				// become two full URLs, shown in square cells scaled with FIT_XY.
				List<String> list = new ArrayList<>();
				for (int i = 0; i < t.pics.size(); i++) {
					list.add(API.IMAGE_URL + t.pics.get(i).t_PicUrl);
				}
				gv.setAdapter(new GridImageAdapter(mContext, list, R.layout.item_grid_image1_1,
						ImageView.ScaleType.FIT_XY));
			}
			// The three checks are separate ifs, but the values differ, so at most one tag is
			// shown.
			if (t.type != null) {
				// 求购
				if (t.type.equals("2")) {
					tv_community_tag1.setVisibility(View.VISIBLE);
				}
				// 二手
				if (t.type.equals("1")) {
					tv_community_tag2.setVisibility(View.VISIBLE);
				}
				// 合买
				if (t.type.equals("0")) {
					tv_community_tag3.setVisibility(View.VISIBLE);
				}
			}
			// The avatar is loaded from API.IMAGE_URL plus t.pic, with no default image given.
			MyApplication.imageLoader.loadImage(API.IMAGE_URL + t.pic, iv_head);
			tv_name.setText(t.nickname);
			tv_time.setText(DateUtils.getTimestampString(t.date));
			tv_price.setText("¥ " + t.price);
			tv_detail.setText(t.name);
			tv_address.setText(t.address);
			tv_prace.setText(t.distance);
			tv_message.setText(t.talkcount);
		}
		// The listener is set whether or not t is null; a type matching none of the three kinds
		// makes a tap start nothing.
		zmHolder.getConvertView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (t.type != null) {
					// 求购
					if (t.type.equals("2")) {
						mContext.startActivity(new Intent(mContext, SecondListItemQiuGouDetailActivity.class).putExtra("guid", t.Guid));
					}
					// 二手
					if (t.type.equals("1")) {
						mContext.startActivity(new Intent(mContext, SecondListItemSecondHandDetailActivity.class).putExtra("guid", t.Guid));
					}
					// 合买
					if (t.type.equals("0")) {
						mContext.startActivity(new Intent(mContext, SecondListItemHeMaiDetailActivity.class).putExtra("guid", t.Guid));
					}
				}
			}
		});
	}

	public interface OnListItemListener {
		void OnStartListItem(SecondList t);
	}

	public void setOnListItemListener(OnListItemListener listener) {
		this.listener = listener;
	}

}
