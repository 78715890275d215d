/*
 * Binds each comment record onto the row layout shared with likes, showing avatar, nickname,
 * comment text, date and an optional picture. setLayout names the row layout, and init fills the
 * views it gets through the holder, which caches each lookup per row. setList hands the new list
 * to the parent and then calls notifyDataSetChanged so the list redraws.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import cn.melvirio.gouzhangmen.net.API;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.UserCommentsList;
import cn.melvirio.gouzhangmen.widget.image.SuperImageView;

import java.util.List;

public class UserCommentsListAdapter extends ZmAdapter<UserCommentsList> {

	public UserCommentsListAdapter(Context mContext, List<UserCommentsList> itemList) {
		super(mContext, itemList);
	}

	@Override
	public void setList(List<UserCommentsList> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public int setLayout() {
		return R.layout.item_user_comments_likes;
	}

	@Override
	public void init(ZmHolder zmHolder, UserCommentsList t, int position) {
		SuperImageView iv_comments_likes_avatar = zmHolder.getView(R.id.iv_comments_likes_avatar);
		TextView tv_comments_likes_name = zmHolder.getView(R.id.tv_comments_likes_name);
		TextView tv_comments_likes_content = zmHolder.getView(R.id.tv_comments_likes_content);
		ImageView iv_comments_likes_icon = zmHolder.getView(R.id.iv_comments_likes_icon);
		TextView tv_comments_likes_time = zmHolder.getView(R.id.tv_comments_likes_time);
		ImageView iv_comments_likes_image = zmHolder.getView(R.id.iv_comments_likes_image);
		// Rows are recycled, so visibility is reset on every bind. The icon is always hidden. The
		// picture slot starts INVISIBLE, which keeps its space, so a picture from an earlier row
		// never stays on a row without one.
		iv_comments_likes_icon.setVisibility(View.GONE);
		iv_comments_likes_image.setVisibility(View.INVISIBLE);
		if (t != null) {
			// Image paths are joined onto API.IMAGE_URL. default_avatar is passed as the fallback
			// drawable for the avatar.
			MyApplication.imageLoader.loadImage(API.IMAGE_URL + t.userpic,
					iv_comments_likes_avatar, R.drawable.default_avatar);
			tv_comments_likes_name.setText(t.nickname);
			tv_comments_likes_content.setText(t.name);
			tv_comments_likes_time.setText(t.date);
			// Only a non-empty pic makes the picture visible and loads it. A null or "" value
			// leaves the slot invisible.
			if (!TextUtils.isEmpty(t.pic)) {
				iv_comments_likes_image.setVisibility(View.VISIBLE);
				MyApplication.imageLoader.loadImage(API.IMAGE_URL + t.pic,
						iv_comments_likes_image);
			}
		}
	}
}
