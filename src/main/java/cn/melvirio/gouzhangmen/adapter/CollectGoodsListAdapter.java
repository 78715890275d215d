/*
 * Binds saved goods to swipe-to-delete rows showing a picture, name, price and type tag. The
 * delete button closes the swipe menu and passes the row position and the favourite's Guid to an
 * OnDeleteCollectListener, which does the actual removal. Tapping the row opens a detail screen
 * chosen by the item's type text and passes t_AssociateGuid as "guid".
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
import cn.melvirio.gouzhangmen.bean.CollectGoodsList;
import cn.melvirio.gouzhangmen.listener.OnDeleteCollectListener;
import cn.melvirio.gouzhangmen.ui.fourth.activity.TuanGoodsDetailsActivity;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondListItemHeMaiDetailActivity;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondListItemSecondHandDetailActivity;
import cn.melvirio.gouzhangmen.widget.layout.SwipeMenuDelLayout;

import java.util.List;

public class CollectGoodsListAdapter extends ZmAdapter<CollectGoodsList> {

    public CollectGoodsListAdapter(Context mContext, List<CollectGoodsList> itemList) {
        super(mContext, itemList);
    }

    @Override
    public void setList(List<CollectGoodsList> itemList) {
        super.setList(itemList);
        notifyDataSetChanged();
    }

    @Override
    public void init(ZmHolder zmHolder, final CollectGoodsList t, final int position) {
        final SwipeMenuDelLayout mSwipeMenuDelLayout = zmHolder.getView(R.id.mSwipeMenuDelLayout);
        TextView tv_collect_delete = zmHolder.getView(R.id.tv_collect_delete);
        ImageView iv_goods_logo = zmHolder.getView(R.id.iv_goods_logo);
        TextView tv_goods_name = zmHolder.getView(R.id.tv_goods_name);
        TextView tv_goods_price = zmHolder.getView(R.id.tv_goods_price);
        TextView tv_goods_type = zmHolder.getView(R.id.tv_goods_type);
        // The type tag is cleared first because rows are recycled and an unknown t_Type code sets
        // no text.
        tv_goods_type.setText(null);

        if (t != null) {
            MyApplication.imageLoader.loadImage(API.IMAGE_URL + t.pic, iv_goods_logo);
            tv_goods_name.setText(t.name);
            // The price string is shown as it is after the yuan sign; for example, "12.5" shows "¥
            // 12.5", with no padding to two decimals.
            tv_goods_price.setText("¥ " + t.price);
            // The tag reads the code field t_Type ("2", "3", "4"), while navigation below switches
            // on the text field type; the two fields are read independently.
            switch (t.t_Type) {
                case "2":
                    tv_goods_type.setText("二手");
                    break;
                case "3":
                    tv_goods_type.setText("合买");
                    break;
                case "4":
                    tv_goods_type.setText("拼团");
                    break;
            }

            tv_collect_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The swipe menu closes before any listener check, so it closes even when no
                    // listener is set.
                    mSwipeMenuDelLayout.quickClose();
                    if (listener != null) {
                        // position is the one captured at bind time, and the listener receives the
                        // favourite record's Guid, not the goods' t_AssociateGuid.
                        listener.deleteCollect(position, t.Guid);
                    }
                }
            });

            zmHolder.getView(R.id.ll_collect_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unmatched type text does nothing; t.type must not be null, because a switch
                    // on a null String throws NullPointerException.
                    switch (t.type) {
                        case "二手":
                            mContext.startActivity(new Intent(mContext, SecondListItemSecondHandDetailActivity.class)
                                    .putExtra("guid", t.t_AssociateGuid));
                            break;
                        case "合买":
                            mContext.startActivity(new Intent(mContext, SecondListItemHeMaiDetailActivity.class)
                                    .putExtra("guid", t.t_AssociateGuid));
                            break;
                        case "拼团":
                            mContext.startActivity(new Intent(mContext, TuanGoodsDetailsActivity.class)
                                    .putExtra("guid", t.t_AssociateGuid));
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    public int setLayout() {
        return R.layout.item_collect_goods_list;
    }

    private OnDeleteCollectListener listener;

    public void setOnDeleteCollectListener(OnDeleteCollectListener listener) {
        this.listener = listener;
    }
}
