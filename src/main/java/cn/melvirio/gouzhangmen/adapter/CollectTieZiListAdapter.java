/*
 * Binds collected posts to swipe-to-delete rows, each showing a title, a date and an optional
 * picture. The delete button closes the swipe menu and reports the bound position and the item's
 * Guid to a host-supplied listener, which decides what deleting does. Tapping the row opens
 * NoteDetailActivity for t_AssociateGuid. setList replaces the data and then redraws the list.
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
import cn.melvirio.gouzhangmen.listener.OnDeleteCollectListener;
import cn.melvirio.gouzhangmen.ui.first.activity.NoteDetailActivity;
import cn.melvirio.gouzhangmen.widget.layout.SwipeMenuDelLayout;

import java.util.List;

/**
 * 描述：收藏记录：我的帖子
 */
public class CollectTieZiListAdapter extends ZmAdapter<CollectTieZiList> {

    /**
     * Optional. While it is null, a delete tap only closes the swipe menu.
     */
    private OnDeleteCollectListener listener;

    public CollectTieZiListAdapter(Context mContext, List<CollectTieZiList> itemList) {
        super(mContext, itemList);
    }

    @Override
    public void setList(List<CollectTieZiList> itemList) {
        super.setList(itemList);
        notifyDataSetChanged();
    }

    @Override
    public void init(ZmHolder zmHolder, final CollectTieZiList t, final int position) {
        final SwipeMenuDelLayout mSwipeMenuDelLayout = zmHolder.getView(R.id.mSwipeMenuDelLayout);
        TextView tv_collect_delete = zmHolder.getView(R.id.tv_collect_delete);
        TextView tv_tie_zi_title = zmHolder.getView(R.id.tv_tie_zi_title);
        TextView tv_tie_zi_time = zmHolder.getView(R.id.tv_tie_zi_time);
        View rl_tie_zi_pic = zmHolder.getView(R.id.rl_tie_zi_pic);
        // Hidden on every bind so that a recycled row does not keep a previous item's picture. It
        // is shown again only when this item's pic is non-empty.
        rl_tie_zi_pic.setVisibility(View.GONE);
        ImageView iv_tie_zi_pic = zmHolder.getView(R.id.iv_tie_zi_pic);
        if (t != null) {
            tv_tie_zi_title.setText(t.name);
            tv_tie_zi_time.setText(t.date);
            if (!TextUtils.isEmpty(t.pic)) {
                rl_tie_zi_pic.setVisibility(View.VISIBLE);
                // pic is a relative path, so it is appended to API.IMAGE_URL before loading.
                MyApplication.imageLoader.loadImage(API.IMAGE_URL + t.pic, iv_tie_zi_pic);
            }
            tv_collect_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the menu first, so it shuts even when no listener is set.
                    mSwipeMenuDelLayout.quickClose();
                    if (listener != null) {
                        // position is the value captured when the row was bound. Guid is reported
                        // here, while the row tap below uses the separate t_AssociateGuid field.
                        listener.deleteCollect(position, t.Guid);
                    }
                }
            });
            zmHolder.getView(R.id.ll_collect_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen receives the post through the "guid" extra.
                    mContext.startActivity(new Intent(mContext, NoteDetailActivity.class)
                            .putExtra("guid", t.t_AssociateGuid));
                }
            });
        }
    }

    @Override
    public int setLayout() {
        return R.layout.item_collect_tie_zi_list;
    }

    public void setOnDeleteCollectListener(OnDeleteCollectListener listener) {
        this.listener = listener;
    }
}
