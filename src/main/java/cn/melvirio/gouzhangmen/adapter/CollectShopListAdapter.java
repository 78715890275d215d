/*
 * Binds saved shops to swipe-to-delete rows with a logo and name. Delete closes the menu and hands
 * the position and favourite Guid to an OnDeleteCollectListener, and tapping the row opens
 * TuanShopDetailsActivity for the associated shop.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import cn.melvirio.gouzhangmen.net.API;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.CollectShopList;
import cn.melvirio.gouzhangmen.listener.OnDeleteCollectListener;
import cn.melvirio.gouzhangmen.ui.fourth.activity.TuanShopDetailsActivity;
import cn.melvirio.gouzhangmen.widget.layout.SwipeMenuDelLayout;

import java.util.List;

public class CollectShopListAdapter extends ZmAdapter<CollectShopList> {

    public CollectShopListAdapter(Context mContext, List<CollectShopList> itemList) {
        super(mContext, itemList);
    }

    @Override
    public void setList(List<CollectShopList> itemList) {
        super.setList(itemList);
        notifyDataSetChanged();
    }

    @Override
    public void init(ZmHolder zmHolder, final CollectShopList t, final int position) {
        final SwipeMenuDelLayout mSwipeMenuDelLayout = zmHolder.getView(R.id.mSwipeMenuDelLayout);
        TextView tv_collect_delete = zmHolder.getView(R.id.tv_collect_delete);
        ImageView iv_shop_logo = zmHolder.getView(R.id.iv_shop_logo);
        TextView tv_shop_name = zmHolder.getView(R.id.tv_shop_name);

        // A null item skips binding and leaves the recycled views and click handlers from an
        // earlier item.
        if (t != null) {
            MyApplication.imageLoader.loadImage(API.IMAGE_URL + t.pic, iv_shop_logo);
            tv_shop_name.setText(t.name);

            tv_collect_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSwipeMenuDelLayout.quickClose();
                    if (listener != null) {
                        // Nothing is removed here; the listener owns the deletion and any list
                        // update that follows.
                        listener.deleteCollect(position, t.Guid);
                    }
                }
            });

            zmHolder.getView(R.id.ll_collect_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shop detail screen receives t_AssociateGuid under the key "id", unlike
                    // the "guid" key the goods adapter uses.
                    mContext.startActivity(new Intent(mContext, TuanShopDetailsActivity.class)
                            .putExtra("id", t.t_AssociateGuid));
                }
            });
        }
    }

    @Override
    public int setLayout() {
        return R.layout.item_collect_shop_list;
    }

    private OnDeleteCollectListener listener;

    /**
     * Only one listener is held, so setting a new one replaces the old one; until one is set, a
     * delete tap only closes the menu.
     */
    public void setOnDeleteCollectListener(OnDeleteCollectListener listener) {
        this.listener = listener;
    }
}
