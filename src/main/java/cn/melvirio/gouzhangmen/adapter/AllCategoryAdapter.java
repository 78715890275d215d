/*
 * Binds community entries to rows with a shaped avatar and a name. Tapping a row opens
 * SecondCategoryActivity with the whole item as extra "t", so MyCreateCommunity must be
 * Serializable or Parcelable for that putExtra call.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import cn.melvirio.gouzhangmen.net.API;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.MyCreateCommunity;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondCategoryActivity;
import cn.melvirio.gouzhangmen.widget.image.EaseImageView1_1;

import java.util.List;

public class AllCategoryAdapter extends ZmAdapter<MyCreateCommunity> {

    public AllCategoryAdapter(Context mContext, List<MyCreateCommunity> itemList) {
        super(mContext, itemList);
    }

    @Override
    public void setList(List<MyCreateCommunity> itemList) {
        super.setList(itemList);
        notifyDataSetChanged();
    }

    @Override
    public void init(ZmHolder zmHolder, final MyCreateCommunity t, int position) {
        EaseImageView1_1 iv_community_head = zmHolder.getView(R.id.iv_community_head);
        // The shape is set on every bind, before the null check, so recycled views always get it.
        iv_community_head.setShapeType(1);
        TextView tv_community_title = zmHolder.getView(R.id.tv_community_title);

        // A null item leaves the recycled view's image, title and click listener from its previous
        // binding.
        if (t != null) {
            // The URL is the server base plus the relative cover path, with default_avatar_user as
            // the fallback image.
            MyApplication.imageLoader.loadImage(API.IMAGE_URL + t.t_ConverPic, iv_community_head, R.drawable.default_avatar_user);
            tv_community_title.setText(t.t_Name);
            // The listener captures this bind's item, so every rebind replaces it with the current
            // one.
            zmHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击小社区的全部分类,跳转页面
                    mContext.startActivity(new Intent(mContext, SecondCategoryActivity.class)
                            .putExtra("t", t));
                }
            });
        }
    }

    @Override
    public int setLayout() {
        return R.layout.second_community_list_item;
    }
}
