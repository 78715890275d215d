/*
 * Binds a grid of CommunityPerson avatars for a community's detail page, using the same
 * grid_community_detail layout as GridCommunityDetailAdapter. Each cell gets shape type 1 and, for
 * a non-null item, an image from API.IMAGE_URL plus t_UserPic, with default_avatar passed to the
 * loader.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import cn.melvirio.gouzhangmen.net.API;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.CommunityPerson;
import cn.melvirio.gouzhangmen.widget.image.EaseImageView1_1;

import java.util.List;

/**
 * 社群详情头像列表适配器
 */
public class GridCommunityDetailAdapter1 extends ZmAdapter<CommunityPerson> {

    public GridCommunityDetailAdapter1(Context mContext, List<CommunityPerson> itemList) {
        super(mContext, itemList);
    }

    @Override
    public void setList(List<CommunityPerson> itemList) {
        // setList also calls notifyDataSetChanged, so new data is redrawn at once.
        super.setList(itemList);
        notifyDataSetChanged();
    }

    @Override
    public int setLayout() {

        return R.layout.grid_community_detail;
    }

    @Override
    public void init(ZmHolder zmHolder, CommunityPerson t, int position) {

        EaseImageView1_1 iv_main_grid_item = zmHolder.getView(R.id.iv_main_grid_item);
        iv_main_grid_item.setShapeType(1);
        if (t != null) {
            MyApplication.imageLoader.loadImage(API.IMAGE_URL + t.t_UserPic,iv_main_grid_item, R.drawable.default_avatar);
        }

    }


}
