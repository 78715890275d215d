/*
 * Shows community tiles on the first page, each with its name and cover image. An item named "更多"
 * gets a fixed drawable instead of a loaded cover. setList replaces the data and redraws.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import cn.melvirio.gouzhangmen.net.API;
import android.text.TextUtils;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.MyCreateCommunity;
import cn.melvirio.gouzhangmen.widget.image.EaseImageView1_1;

import java.util.List;

/**
 * 描述：首页----社区Grid
 */
public class FirstGridAdapter extends ZmAdapter<MyCreateCommunity> {

    public FirstGridAdapter(Context mContext, List<MyCreateCommunity> itemList) {
        super(mContext, itemList);
    }


    @Override
    public void setList(List<MyCreateCommunity> itemList) {
        super.setList(itemList);
        notifyDataSetChanged();
    }

    @Override
    public void init(ZmHolder zmHolder, MyCreateCommunity t, int position) {
        EaseImageView1_1 iv_main_grid_item = zmHolder.getView(R.id.iv_main_grid_item);
        TextView tv_title = zmHolder.getView(R.id.tv_title);
        iv_main_grid_item.setShapeType(1);
        if (t != null) {
            tv_title.setText(t.t_Name);
            // The match is an exact text comparison on the name, with no id involved. Any item
            // titled "更多" shows the local "more" icon.
            if (TextUtils.equals(t.t_Name, "更多")) {
                iv_main_grid_item.setImageResource(R.drawable.goods_category_more);
            } else {
                // The cover path is relative to API.IMAGE_URL, and goods_category_default is
                // passed as the fallback.
                MyApplication.imageLoader.loadImage(API.IMAGE_URL + t.t_ConverPic, iv_main_grid_item, R.drawable.goods_category_default);
            }
        }
    }

    @Override
    public int setLayout() {
        return R.layout.main_community_grid_item;
    }
}
