/*
 * Fills a grid of community categories (MyCreateCommunity items), each cell showing the name and a
 * cover image, except an entry named 全部, which shows a fixed "more" icon. Touching a cell
 * navigates at once on the press, without waiting for a click. 全部 opens MyCommunityActivity with
 * type "2"; any other entry opens SecondCategoryActivity with its grid position and the item
 * itself.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import cn.melvirio.gouzhangmen.net.API;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.MyCreateCommunity;
import cn.melvirio.gouzhangmen.ui.first.activity.MyCommunityActivity;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondCategoryActivity;
import cn.melvirio.gouzhangmen.widget.image.EaseImageView1_1;

import java.util.List;

public class SecondGridAdapter extends ZmAdapter<MyCreateCommunity> {

	public SecondGridAdapter(Context mContext, List<MyCreateCommunity> itemList) {
		super(mContext, itemList);
	}

	public void setList(List<MyCreateCommunity> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public int setLayout() {
		return R.layout.main_community_grid_item;
	}

	@Override
	public void init(ZmHolder zmHolder, final MyCreateCommunity t, final int position) {
		EaseImageView1_1 iv_main_grid_item = zmHolder.getView(R.id.iv_main_grid_item);
		TextView tv_title = zmHolder.getView(R.id.tv_title);
		LinearLayout ll = zmHolder.getView(R.id.ll);
		iv_main_grid_item.setShapeType(1);
		if (t != null) {
			tv_title.setText(t.t_Name);
			// TextUtils.equals also accepts a null t_Name and returns false for it, so such an
			// entry loads a cover image.
			if (TextUtils.equals(t.t_Name, "全部")) {
				iv_main_grid_item.setImageResource(R.drawable.goods_category_more);
			} else {
				// The cover URL is API.IMAGE_URL plus t_ConverPic, with goods_category_default
				// given as the default image.
				MyApplication.imageLoader.loadImage(API.IMAGE_URL + t.t_ConverPic,
						iv_main_grid_item, R.drawable.goods_category_default);
			}
			// A touch listener is used instead of a click listener, and navigation starts on
			// ACTION_DOWN; because onTouch returns true, the row consumes the whole gesture.
			zmHolder.getConvertView().setOnTouchListener(new View.OnTouchListener() {
				private long lastTime;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						lastTime = System.currentTimeMillis();
						final int index = position;
						if (TextUtils.equals(t.t_Name, "全部")) {
							mContext.startActivity(
									new Intent(mContext, MyCommunityActivity.class).putExtra("type", "2"));
						} else {
							// putExtra("t", t) compiles only because MyCreateCommunity is
							// Serializable or Parcelable.
							mContext.startActivity(new Intent(mContext, SecondCategoryActivity.class)
									.putExtra("index", index).putExtra("t", t));
						}
						// Stops the parent from intercepting the rest of this gesture once the
						// press has been handled.
						v.getParent().requestDisallowInterceptTouchEvent(true);
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						System.currentTimeMillis();
					}
					return true;
				}
			});
		}
	}

}
