/*
 * Binds each joint-purchase order row: time, cover image, title, count, price, total shares and a
 * status label from t_State, refined by t_OrderState when t_State is "2". The else text, ping
 * label and button are reset at the top of init, so a reused row starts blank; the button always
 * reads the view-order text. Tapping the goods area opens the purchase item page, and tapping the
 * row opens one of two detail screens chosen by the adapter's type.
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
import cn.melvirio.gouzhangmen.bean.OrderListHe;
import cn.melvirio.gouzhangmen.ui.fifth.activity.OrderDetailsHeActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.OrderDetailsHeActivity2;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondListItemHeMaiDetailActivity;

import java.util.List;

public class OrderListHeAdapter extends ZmAdapter<OrderListHe> {

	public OrderListHeAdapter(Context mContext, List<OrderListHe> itemList,int type) {
		super(mContext, itemList);
		this.type = type;
	}

	@Override
	public void setList(List<OrderListHe> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public void init(ZmHolder zmHolder, final OrderListHe t, int position) {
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
		tv_order_ping.setVisibility(View.GONE);
		TextView tv_order_btn = zmHolder.getView(R.id.tv_order_btn);
		tv_order_btn.setText("查看订单");
		if(t!=null){
			// Empty strings count as 0, and a non-numeric value throws NumberFormatException. Both
			// counts are parsed for every state, though only state "1" uses them.
			int t_TogetherCounts = TextUtils.isEmpty(t.t_TogetherCounts)?0:Integer.parseInt(t.t_TogetherCounts);
			int joincount = TextUtils.isEmpty(t.joincount)?0:Integer.parseInt(t.joincount);
			tv_order_time.setText(t.t_AddDate);
			switch (t.t_State) {
			case "1":
				tv_order_status.setText("合买中");
				// Shares still missing, e.g. t_TogetherCounts "10" and joincount "7" give 还差3份.
				tv_order_else.setText("还差" + (t_TogetherCounts - joincount) + "份");
				break;
			case "2":
				// Shipping progress in t_OrderState picks the label; a missing or unlisted value
				// falls to the plain success label.
				if(TextUtils.equals(t.t_OrderState, "1")){
					tv_order_status.setText("待发货");
				}else if(TextUtils.equals(t.t_OrderState, "2")){
					tv_order_status.setText("已发货");
				}else if(TextUtils.equals(t.t_OrderState, "3")){
					tv_order_status.setText("已收货");
				}else if(TextUtils.equals(t.t_OrderState, "4")){
					tv_order_status.setText("已评价");
				}else{
					tv_order_status.setText("合买成功");
				}
				break;
			case "3":
				tv_order_status.setText("合买失败");
				break;
			}
			MyApplication.imageLoader.loadImage(API.IMAGE_URL + t.t_ConverPic, iv_order_goods_logo);
			tv_order_goods_name.setText(t.t_Title);
			tv_order_goods_standard.setText(null);
			tv_order_goods_count.setText("x" + t.t_Counts);
			tv_order_goods_price.setText("¥ " + t.t_Price);
			// Uses the raw string, so an empty count prints no number here even though the parsed
			// value above would be 0.
			tv_order_all.setText("总需" + t.t_TogetherCounts + "份");
			ll_order_goods.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext,SecondListItemHeMaiDetailActivity.class)
					.putExtra("guid", t.t_TogetherBuyGuid));
				}
			});
			zmHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Types 0 and 1 each open their own detail screen with the same extras; any
					// other type makes the row tap do nothing.
					switch (type) {
					case 0:
						mContext.startActivity(new Intent(mContext,OrderDetailsHeActivity.class)
						.putExtra("type", type).putExtra("id", t.Guid)
						.putExtra("order_id", t.t_OrderGuid)
						.putExtra("together_id", t.t_TogetherBuyGuid)
						.putExtra("state", t.t_State));
						break;
					case 1:
						mContext.startActivity(new Intent(mContext,OrderDetailsHeActivity2.class)
						.putExtra("type", type).putExtra("id", t.Guid)
						.putExtra("order_id", t.t_OrderGuid)
						.putExtra("together_id", t.t_TogetherBuyGuid)
						.putExtra("state", t.t_State));
						break;
					}
				}
			});
		}
	}

	@Override
	public int setLayout() {
		return R.layout.item_order_list_he;
	}
	/**
	 * Set only by the constructor.
	 */
	private int type;
	

}
