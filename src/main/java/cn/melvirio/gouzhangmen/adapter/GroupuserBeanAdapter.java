/*
 * Binds one GroupuserBean per row: the member's avatar from API.IMAGE_URL plus t_UserPic, with
 * default_avatar_ping passed to the loader, and a badge image that is made visible only for the
 * group leader.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import cn.melvirio.gouzhangmen.net.API;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.GroupuserBean;

import java.util.List;

public class GroupuserBeanAdapter extends ZmAdapter<GroupuserBean> {


    public GroupuserBeanAdapter(Context mContext, List<GroupuserBean> itemList) {
        super(mContext, itemList);
    }

    @Override
    public void setList(List<GroupuserBean> itemList) {
        super.setList(itemList);
        notifyDataSetChanged();
    }

    @Override
    public int setLayout() {
        return R.layout.item_group_user_bean;
    }

    @Override
    public void init(ZmHolder zmHolder, GroupuserBean t, int position) {
        ImageView iv_ping_avatar = zmHolder.getView(R.id.iv_ping_avatar);
        ImageView iv_ping_zhu = zmHolder.getView(R.id.iv_ping_zhu);
        // The badge is set to INVISIBLE, which keeps its space, before each bind, so a reused row
        // doesn't keep the badge from an earlier leader row.
        iv_ping_zhu.setVisibility(View.INVISIBLE);
        if (t != null) {
            MyApplication.imageLoader.loadImage(API.IMAGE_URL + t.t_UserPic, iv_ping_avatar, R.drawable.default_avatar_ping);
            // TextUtils.equals is null-safe. Only the exact string "1" marks a leader, so null, ""
            // or "0" leave the badge hidden.
            if (TextUtils.equals(t.t_IsLeader, "1")) {//团长
                iv_ping_zhu.setVisibility(View.VISIBLE);
            }
        }
    }


}
