/*
 * Binds one points-exchange record per row. A record can hold several goods, but only the first
 * entry of OrderGoods supplies the image, name, points and price. Tapping the row opens
 * IntegralGoodsDetailsActivity with that entry's t_AssociateGuid as "guid".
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
import cn.melvirio.gouzhangmen.bean.IntegralGoodsRecord;
import cn.melvirio.gouzhangmen.ui.fifth.activity.IntegralGoodsDetailsActivity;

import java.util.List;

public class IntegralGoodsRecordAdapter extends ZmAdapter<IntegralGoodsRecord> {

    public IntegralGoodsRecordAdapter(Context mContext, List<IntegralGoodsRecord> itemList) {
        super(mContext, itemList);
    }

    @Override
    public void setList(List<IntegralGoodsRecord> itemList) {
        super.setList(itemList);
        notifyDataSetChanged();
    }

    @Override
    public int setLayout() {
        return R.layout.item_integral_goods_record;
    }

    @Override
    public void init(ZmHolder zmHolder, final IntegralGoodsRecord t, int position) {
        ImageView iv_goods_logo = zmHolder.getView(R.id.iv_goods_logo);
        TextView tv_goods_name = zmHolder.getView(R.id.tv_goods_name);
        TextView tv_goods_integral = zmHolder.getView(R.id.tv_goods_integral);
        TextView tv_goods_price = zmHolder.getView(R.id.tv_goods_price);
        TextView tv_goods_time = zmHolder.getView(R.id.tv_goods_time);
        if (t != null) {
            // With no goods, the image, name, points and price fields are cleared; only the exchange time
            // is filled in.
            if (t.OrderGoods != null && t.OrderGoods.size() > 0) {
                // Later entries in OrderGoods are not shown anywhere in the row.
                IntegralGoodsRecord.OrderGoodsBean g = t.OrderGoods.get(0);
                MyApplication.imageLoader.loadImage(API.IMAGE_URL + g.t_ConverPic, iv_goods_logo);
                tv_goods_name.setText(g.t_Name);
                tv_goods_integral.setText(g.t_Integral);
                tv_goods_price.setText("+" + g.t_Price + "元");
            } else {
                // Clearing matters because a reused row could otherwise still show the previous
                // record's goods.
                iv_goods_logo.setImageDrawable(null);
                tv_goods_name.setText("");
                tv_goods_integral.setText("");
                tv_goods_price.setText("");
            }
            tv_goods_time.setText("兑换时间：" + t.t_AddDate);
            // The listener is attached even when there are no goods. The list is checked again at
            // tap time, so such rows ignore taps.
            zmHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (t.OrderGoods != null && t.OrderGoods.size() > 0) {
                        // The detail page receives t_AssociateGuid, not the record's own id.
                        mContext.startActivity(new Intent(mContext, IntegralGoodsDetailsActivity.class)
                                .putExtra("guid", t.OrderGoods.get(0).t_AssociateGuid));
                    }
                }
            });
        }
    }
}
