/*
 * Binds each group-buy order row into the same item layout as the joint-purchase list, filling
 * time, goods image, name, count, group price, group size and a status label from t_State. There
 * are separate tap targets: the goods area opens the goods page, the ping label opens the group
 * screen, and both the button and the whole row open order details with identical extras.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import cn.melvirio.gouzhangmen.net.API;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.OrderListPing;
import cn.melvirio.gouzhangmen.ui.fifth.activity.OrderDetailsPingActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.OrderDetailsTuanActivity;
import cn.melvirio.gouzhangmen.ui.fourth.activity.TuanGoodsDetailsActivity;

import java.util.List;

public class OrderListPingAdapter extends ZmAdapter<OrderListPing> {

	public OrderListPingAdapter(Context mContext, List<OrderListPing> itemList,int type) {
		super(mContext, itemList);
		this.type = type;
	}

	@Override
	public void setList(List<OrderListPing> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public void init(ZmHolder zmHolder, final OrderListPing t, int position) {
		TextView tv_order_time = zmHolder.getView(R.id.tv_order_time);
		TextView tv_order_status = zmHolder.getView(R.id.tv_order_status);
		LinearLayout ll_order_goods = zmHolder.getView(R.id.ll_order_goods);
		ImageView iv_order_goods_logo = zmHolder.getView(R.id.iv_order_goods_logo);
		TextView tv_order_goods_name = zmHolder.getView(R.id.tv_order_goods_name);
		TextView tv_order_goods_standard = zmHolder.getView(R.id.tv_order_goods_standard);
		TextView tv_order_goods_count = zmHolder.getView(R.id.tv_order_goods_count);
		TextView tv_order_goods_price = zmHolder.getView(R.id.tv_order_goods_price);
		TextView tv_order_all = zmHolder.getView(R.id.tv_order_all);
		TextView tv_order_else = zmHolder.getView(R.id.tv_order_else);
		tv_order_else.setText(null);
		TextView tv_order_ping = zmHolder.getView(R.id.tv_order_ping);
		TextView tv_order_btn = zmHolder.getView(R.id.tv_order_btn);
		if(t!=null){
			tv_order_time.setText(t.t_AddDate);
			// Empty strings count as 0, and a non-numeric value throws NumberFormatException,
			// whatever the state.
			int t_GroupCounts = TextUtils.isEmpty(t.t_GroupCounts)?0:Integer.parseInt(t.t_GroupCounts);
			int joincount = TextUtils.isEmpty(t.joincount)?0:Integer.parseInt(t.joincount);
			switch (t.t_State) {
			case "1":
				tv_order_status.setText("拼团中");
				// People still needed, e.g. t_GroupCounts "5" and joincount "3" give 还差2人.
				tv_order_else.setText("还差" + (t_GroupCounts - joincount) + "人");
				break;
			case "2":
				tv_order_status.setText("拼团成功");
				break;
			case "3":
				tv_order_status.setText("拼团失败");
				break;
			}
			MyApplication.imageLoader.loadImage(API.IMAGE_URL + t.t_GoodPic, iv_order_goods_logo);
			tv_order_goods_name.setText(t.t_Name);
			tv_order_goods_standard.setText(null);
			tv_order_goods_count.setText("x" + t.t_Counts);
			tv_order_goods_price.setText("¥ " + t.t_GroupPrice);
			// Uses the raw string, e.g. "5" shows 5人成团.
			tv_order_all.setText(t.t_GroupCounts+"人成团");
			ll_order_goods.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext,TuanGoodsDetailsActivity.class)
					.putExtra("guid",t.t_GoodGuid));
				}
			});
			// This label is not hidden here, and its screen gets t_State parsed to an int as
			// "type" (empty becomes 0), not the adapter's type.
			tv_order_ping.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext,OrderDetailsPingActivity.class)
					.putExtra("orderGuid",t.t_OrderGuid).putExtra("goodGuid",t.t_GoodGuid)
					.putExtra("type", TextUtils.isEmpty(t.t_State)?0:Integer.parseInt(t.t_State)));
				}
			});
			// Button and row tap send the same Intent, so both lead to the same order details.
			tv_order_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext,OrderDetailsTuanActivity.class)
					.putExtra("type", type).putExtra("id", t.Guid).putExtra("state", t.t_State)
					.putExtra("order_id", t.t_OrderGuid).putExtra("goods_id", t.t_GoodGuid));
				}
			});
			zmHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext,OrderDetailsTuanActivity.class)
					.putExtra("type", type).putExtra("id", t.Guid).putExtra("state", t.t_State)
					.putExtra("order_id", t.t_OrderGuid).putExtra("goods_id", t.t_GoodGuid));
				}
			});
		}
	}

	@Override
	public int setLayout() {
		return R.layout.item_order_list_he;
	}
	/**
	 * Set only by the constructor and sent as the "type" extra to the details screen.
	 */
	private int type;
	

}
