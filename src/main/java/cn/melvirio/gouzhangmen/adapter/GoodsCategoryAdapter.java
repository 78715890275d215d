/*
 * Shows goods categories as icon-and-name tiles sized to 36dp. Any tap opens GoodsCategoryActivity
 * with an "index" extra. A tile named "更多" shows a fixed icon and opens at index 0. setList
 * replaces the data and redraws.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import cn.melvirio.gouzhangmen.net.API;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.GoodsCategory;
import cn.melvirio.gouzhangmen.ui.fourth.activity.GoodsCategoryActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import java.util.List;

/**
 * 描述：文字描述分类grid
 */
public class GoodsCategoryAdapter extends ZmAdapter<GoodsCategory> {

    public GoodsCategoryAdapter(Context mContext, List<GoodsCategory> itemList) {
        super(mContext, itemList);
    }

    @Override
    public void setList(List<GoodsCategory> itemList) {
        super.setList(itemList);
        notifyDataSetChanged();
    }

    @Override
    public void init(ZmHolder zmHolder, final GoodsCategory t, final int position) {
        ImageView iv_bbs_avatar = zmHolder.getView(R.id.iv_bbs_avatar);
        // Reset to the default icon before loading, so a recycled tile does not keep an earlier
        // category's image.
        iv_bbs_avatar.setImageResource(R.drawable.goods_category_default);
        // Converts 36dp to pixels for the current screen density, then applies that value to both
        // width and height to make a square icon.
        int max = AtyUtils.dip2px(mContext, 36);
        iv_bbs_avatar.setLayoutParams(new LinearLayout.LayoutParams(max, max));
        TextView tv_bbs_name = zmHolder.getView(R.id.tv_bbs_name);
        // Forced visible on every bind, because the same item layout is reused.
        tv_bbs_name.setVisibility(View.VISIBLE);
        if (t != null) {
            tv_bbs_name.setText(t.t_StyleName);
            // An exact name comparison selects the local "more" icon. Other categories load
            // t_StylePic from a path relative to API.IMAGE_URL.
            if (TextUtils.equals(t.t_StyleName, "更多")) {
                iv_bbs_avatar.setImageResource(R.drawable.goods_category_more);
            } else {
                MyApplication.imageLoader.loadImage(API.IMAGE_URL + t.t_StylePic, iv_bbs_avatar, R.drawable.goods_category_default);
            }
            zmHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position becomes the index, except for "更多", which maps to 0.
                    // For example, a tap on the tile at position 3 sends 3, and the "更多" tile at
                    // position 7 sends 0.
                    int index = position;
                    if (TextUtils.equals(t.t_StyleName, "更多")) {
                        index = 0;
                    }
                    mContext.startActivity(new Intent(mContext, GoodsCategoryActivity.class).putExtra("index", index));
                }
            });
        }
    }

    @Override
    public int setLayout() {
        return R.layout.item_add_bbs_list;
    }
}
