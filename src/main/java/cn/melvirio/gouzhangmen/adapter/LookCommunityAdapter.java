/*
 * Binds one community row: the cover image, the name, a resident-status tag and a real/virtual
 * tag. Both tags are hidden first and then set by substring checks on t_CreateStatus and t_Type.
 * The checks run in order, so when several digits are present the last matching check decides the
 * text.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import cn.melvirio.gouzhangmen.net.API;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.LookCommunity;
import cn.melvirio.gouzhangmen.widget.image.EaseImageView1_1;

import java.util.List;

/**
 * 查看社区
 */
public class LookCommunityAdapter extends ZmAdapter<LookCommunity> {


    public LookCommunityAdapter(Context mContext, List<LookCommunity> itemList) {
        super(mContext, itemList);

    }

    @Override
    public void setList(List<LookCommunity> itemList) {
        super.setList(itemList);
        notifyDataSetChanged();
    }

    @Override
    public int setLayout() {
        return R.layout.my_community_list_item;
    }

    @Override
    public void init(ZmHolder zmHolder, LookCommunity t, int position) {

        EaseImageView1_1 iv_community_head = zmHolder.getView(R.id.iv_community_head);
        iv_community_head.setShapeType(1);
        LinearLayout view = zmHolder.getView(R.id.ll);
        TextView tv_community_title = zmHolder.getView(R.id.tv_community_title);
        TextView tv_community_tag = zmHolder.getView(R.id.tv_community_tag);
        TextView tv_community_tag1 = zmHolder.getView(R.id.tv_community_tag1);

        if (t != null) {
            // The cover path is relative to API.IMAGE_URL; default_avatar_user is passed to the
            // loader with it.
            MyApplication.imageLoader.loadImage(API.IMAGE_URL + t.t_ConverPic, iv_community_head, R.drawable.default_avatar_user);
            tv_community_title.setText(t.t_Name);
            // Because both tags are hidden before the checks, a value with no matching digit
            // leaves its tag hidden.
            tv_community_tag.setVisibility(View.GONE);
            tv_community_tag1.setVisibility(View.GONE);
            // For example, t_CreateStatus "02" first sets 业主 and then 游客, so the row shows 游客; ""
            // matches nothing.
            if (t.t_CreateStatus.contains("0")) {//0业主1租客2游客
                tv_community_tag.setVisibility(View.VISIBLE);
                tv_community_tag.setText("业主");
            }
            if (t.t_CreateStatus.contains("1")) {//0业主1租客2游客
                tv_community_tag.setVisibility(View.VISIBLE);
                tv_community_tag.setText("租客");
            }
            if (t.t_CreateStatus.contains("2")) {//0业主1租客2游客
                tv_community_tag.setVisibility(View.VISIBLE);
                tv_community_tag.setText("游客");
            }
            // t_Type "01" ends as 虚拟 because the "1" check runs last.
            if (t.t_Type.contains("0")) {//0:真实社区 1:虚拟社区
                tv_community_tag1.setVisibility(View.VISIBLE);
                tv_community_tag1.setText("真实");
            }
            if (t.t_Type.contains("1")) {//0:真实社区 1:虚拟社区
                tv_community_tag1.setVisibility(View.VISIBLE);
                tv_community_tag1.setText("虚拟");
            }

        }
    }


}
