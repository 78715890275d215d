/*
 * Binds a points-shop product row with its cover image, name, points cost and extra cash price.
 * The whole row opens IntegralGoodsDetailsActivity for that product, passing the product's Guid in
 * the "guid" extra.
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
import cn.melvirio.gouzhangmen.bean.IntegralGoodsList;
import cn.melvirio.gouzhangmen.ui.fifth.activity.IntegralGoodsDetailsActivity;

import java.util.List;

public class IntegralGoodsListAdapter extends ZmAdapter<IntegralGoodsList> {

    public IntegralGoodsListAdapter(Context mContext, List<IntegralGoodsList> itemList) {
        super(mContext, itemList);
    }

    @Override
    public void setList(List<IntegralGoodsList> itemList) {
        super.setList(itemList);
        notifyDataSetChanged();
    }

    @Override
    public int setLayout() {
        return R.layout.item_integral_goods_list;
    }

    @Override
    public void init(ZmHolder zmHolder, final IntegralGoodsList t, int position) {
        ImageView iv_goods_logo = zmHolder.getView(R.id.iv_goods_logo);
        TextView tv_goods_name = zmHolder.getView(R.id.tv_goods_name);
        TextView tv_goods_integral = zmHolder.getView(R.id.tv_goods_integral);
        TextView tv_goods_price = zmHolder.getView(R.id.tv_goods_price);
        if (t != null) {
            // Only the path and the target view are passed here; no default drawable is given,
            // unlike the avatar loads in the other adapters.
            MyApplication.imageLoader.loadImage(API.IMAGE_URL + t.t_ConverPic, iv_goods_logo);
            tv_goods_name.setText(t.t_Name);
            tv_goods_integral.setText(t.t_Integral);
            // The price is shown as an add-on to the points, e.g. t_Price "9.9" becomes "+9.9元".
            tv_goods_price.setText("+" + t.t_Price + "元");
            // Set on the row's root view and set again on every bind. Because t is final, the
            // listener captures the item bound at that moment.
            zmHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, IntegralGoodsDetailsActivity.class)
                            .putExtra("guid", t.Guid));
                }
            });
        }
    }
}
