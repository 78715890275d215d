/*
 * Binds posts to plain rows with a title, a date and an optional picture, with no delete action.
 * Tapping a row opens NoteDetailActivity with the item's t_AssociateGuid. It uses its own item
 * layout, and setList replaces the data and redraws.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import cn.melvirio.gouzhangmen.net.API;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.CollectTieZiList;
import cn.melvirio.gouzhangmen.ui.first.activity.NoteDetailActivity;

import java.util.List;

/**
 * 描述：帖子列表（不可删除）
 */
public class CollectTieZiListAdapter1 extends ZmAdapter<CollectTieZiList> {

    public CollectTieZiListAdapter1(Context mContext, List<CollectTieZiList> itemList) {
        super(mContext, itemList);
    }

    @Override
    public void setList(List<CollectTieZiList> itemList) {
        super.setList(itemList);
        notifyDataSetChanged();
    }

    @Override
    public void init(ZmHolder zmHolder, final CollectTieZiList t, int position) {

        TextView tv_tie_zi_title = zmHolder.getView(R.id.tv_tie_zi_title);
        TextView tv_tie_zi_time = zmHolder.getView(R.id.tv_tie_zi_time);
        View rl_tie_zi_pic = zmHolder.getView(R.id.rl_tie_zi_pic);
        // Reset on every bind so that a recycled row shows no stale picture when the new item has
        // no pic.
        rl_tie_zi_pic.setVisibility(View.GONE);
        ImageView iv_tie_zi_pic = zmHolder.getView(R.id.iv_tie_zi_pic);
        if (t != null) {
            tv_tie_zi_title.setText(t.name);
            tv_tie_zi_time.setText(t.date);
            if (!TextUtils.isEmpty(t.pic)) {
                rl_tie_zi_pic.setVisibility(View.VISIBLE);
                // The relative pic path is resolved against API.IMAGE_URL.
                MyApplication.imageLoader.loadImage(API.IMAGE_URL + t.pic, iv_tie_zi_pic);
            }

            // Rebinding replaces the previous click listener, so a recycled row always opens the
            // item it currently shows.
            zmHolder.getView(R.id.ll_collect_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, NoteDetailActivity.class)
                            .putExtra("guid", t.t_AssociateGuid));
                }
            });
        }
    }

    @Override
    public int setLayout() {
        return R.layout.item_collect_tie_zi_list1;
    }


}
