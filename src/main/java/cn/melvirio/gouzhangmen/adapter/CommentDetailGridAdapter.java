/*
 * Shows each comment image as a grid cell, loading its t_pic into a shaped image view.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.CommentDetailGrid;
import cn.melvirio.gouzhangmen.widget.image.EaseImageView1_1;

import java.util.List;

/**
 * 描述：评论详情----评论图片
 */
public class CommentDetailGridAdapter extends ZmAdapter<CommentDetailGrid> {

    public CommentDetailGridAdapter(Context mContext, List<CommentDetailGrid> itemList) {
        super(mContext, itemList);
    }

    @Override
    public void init(ZmHolder zmHolder, CommentDetailGrid t, int position) {
        EaseImageView1_1 iv_grid_item = zmHolder.getView(R.id.iv_grid_item);
        iv_grid_item.setShapeType(1);
        if (t != null) {
            // t_pic is passed as it stands, with no API.IMAGE_URL prefix, and default_avatar is
            // given to the loader as the fallback image.
            MyApplication.imageLoader.loadImage(t.t_pic, iv_grid_item, R.drawable.default_avatar);
        }
    }

    @Override
    public int setLayout() {
        return R.layout.comment_grid_item;
    }


}
