/*
 * Binds like records onto the same row layout the comment adapter uses. It shows avatar, nickname,
 * date and an optional picture, but no content text. setList stores the new list through the
 * parent and then redraws.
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
import cn.melvirio.gouzhangmen.bean.UserLikesList;
import cn.melvirio.gouzhangmen.widget.image.SuperImageView;

import java.util.List;

public class UserLikesListAdapter extends ZmAdapter<UserLikesList> {

	public UserLikesListAdapter(Context mContext, List<UserLikesList> itemList) {
		super(mContext, itemList);
	}

	@Override
	public void setList(List<UserLikesList> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public int setLayout() {
		return R.layout.item_user_comments_likes;
	}

	@Override
	public void init(ZmHolder zmHolder, UserLikesList t, int position) {
		SuperImageView iv_comments_likes_avatar = zmHolder.getView(R.id.iv_comments_likes_avatar);
		TextView tv_comments_likes_name = zmHolder.getView(R.id.tv_comments_likes_name);
		TextView tv_comments_likes_content = zmHolder.getView(R.id.tv_comments_likes_content);
		ImageView iv_comments_likes_icon = zmHolder.getView(R.id.iv_comments_likes_icon);
		TextView tv_comments_likes_time = zmHolder.getView(R.id.tv_comments_likes_time);
		ImageView iv_comments_likes_image = zmHolder.getView(R.id.iv_comments_likes_image);
		// Likes have no text, so the content line is removed (GONE), whereas the comment adapter
		// hides the icon instead. The picture slot is reset to INVISIBLE on each bind so a
		// recycled row drops its old picture.
		tv_comments_likes_content.setVisibility(View.GONE);
		iv_comments_likes_image.setVisibility(View.INVISIBLE);
		if (t != null) {
			// Both image paths are joined onto API.IMAGE_URL. Only the avatar gets a fallback
			// drawable.
			MyApplication.imageLoader.loadImage(API.IMAGE_URL + t.userpic,
					iv_comments_likes_avatar, R.drawable.default_avatar);
			tv_comments_likes_name.setText(t.nickname);
			tv_comments_likes_time.setText(t.date);
			// The picture is shown and loaded only when pic is neither null nor empty.
			if (!TextUtils.isEmpty(t.pic)) {
				iv_comments_likes_image.setVisibility(View.VISIBLE);
				MyApplication.imageLoader.loadImage(API.IMAGE_URL + t.pic,
						iv_comments_likes_image);
			}
		}
	}
}
