/*
 * Binds one refund record to each row of the shared order-list layout: order time, refund status,
 * goods image, name, spec, count, price and an order-type label, with the action button fixed to
 * 查看详情. The type label is cleared before the record is read, and a null record leaves only that
 * reset and the button text applied. Tapping a bound row opens RefundOrderDetailsActivity with the
 * record's Guid under the extra key "id".
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.RefundOrderList;
import cn.melvirio.gouzhangmen.ui.fifth.activity.RefundOrderDetailsActivity;

import java.util.List;

public class RefundOrderListAdapter extends ZmAdapter<RefundOrderList> {

	public RefundOrderListAdapter(Context mContext, List<RefundOrderList> itemList) {
		super(mContext, itemList);
	}

	/**
	 * Only delegates to the base setList; no notifyDataSetChanged call is made here, so any redraw
	 * after a new list depends on the base class or the caller.
	 */
	public void setList(List<RefundOrderList> itemList) {
		super.setList(itemList);
	}

	@Override
	public int setLayout() {
		return R.layout.item_order_list;
	}

	@Override
	public void init(ZmHolder zmHolder, final RefundOrderList t, int position) {
		TextView tv_order_time = zmHolder.getView(R.id.tv_order_time);
		TextView tv_order_status = zmHolder.getView(R.id.tv_order_status);
		LinearLayout ll = zmHolder.getView(R.id.ll_order_goods);
		ImageView iv_order_goods_logo = zmHolder.getView(R.id.iv_order_goods_logo);
		TextView tv_order_goods_name = zmHolder.getView(R.id.tv_order_goods_name);
		TextView tv_order_goods_standard = zmHolder.getView(R.id.tv_order_goods_standard);
		TextView tv_order_goods_count = zmHolder.getView(R.id.tv_order_goods_count);
		TextView tv_order_goods_price = zmHolder.getView(R.id.tv_order_goods_price);
		TextView tv_order_type = zmHolder.getView(R.id.tv_order_type);
		// Cleared first, so a t_Type outside "1" to "4", or a null record, leaves the label empty
		// instead of keeping text set earlier on this view.
		tv_order_type.setText(null);
		TextView tv_order_btn = zmHolder.getView(R.id.tv_order_btn);
		tv_order_btn.setText("查看详情");
		if (t != null) {
			tv_order_time.setText(t.t_AddDate);
			// States as RefundOrderList documents them: "0" 申请退款 and "1" 待确定 show as 退款中,
			// "2" as 退款成功; any other value leaves the status text as it was.
			// t_State and t_Type must be non-null, because a String switch throws on null.
			switch (t.t_State) {
			case "0":
			case "1":
				tv_order_status.setText("退款中");
				break;
			case "2":
				tv_order_status.setText("退款成功");
				break;
			}
			MyApplication.imageLoader.loadImage(t.t_Pic, iv_order_goods_logo);
			tv_order_goods_name.setText(t.t_Name);
			tv_order_goods_standard.setText(t.t_GoodsStandard);
			// Count and price are concatenated as they arrive: t_Count "2" shows "x2", and t_Price
			// "9.90" shows "¥ 9.90".
			tv_order_goods_count.setText("x" + t.t_Count);
			tv_order_goods_price.setText("¥ " + t.t_Price);
			switch (t.t_Type) {
			case "1":
				tv_order_type.setText("拼团订单");
				break;
			case "2":
				tv_order_type.setText("合买订单");
				break;
			case "3":
				tv_order_type.setText("二手订单");
				break;
			case "4":
				tv_order_type.setText("积分兑换订单");
				break;
			}
			// The row's click listener is set on every bind of a non-null record and captures the
			// final t, so a tap opens the details of the record bound last.
			zmHolder.getConvertView().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext, RefundOrderDetailsActivity.class)
							.putExtra("id", t.Guid));
				}
			});
		}
	}

}
