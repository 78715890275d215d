/*
 * Binds orders to list rows in one of two modes, chosen by the constructor's type, which differ in
 * status labels, action button texts, the order-type line and the detail screen they open. init
 * first resets the row's labels, then picks the status and button texts from the order state,
 * shows the first ordered good and wires the click handlers. Taps on the buttons are dispatched by
 * the button's current text, so the labels written in the state switch decide which
 * OnOrderListListener callback or screen a tap reaches. The listener is read at tap time, so it
 * can be set after rows are bound.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.app.Activity;
import cn.melvirio.gouzhangmen.net.API;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.OrderGood;
import cn.melvirio.gouzhangmen.bean.OrderList;
import cn.melvirio.gouzhangmen.dialog.DefaultHintDialog;
import cn.melvirio.gouzhangmen.listener.DefaultHintDialogListener;
import cn.melvirio.gouzhangmen.ui.fifth.activity.IntegralGoodsDetailsActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.OrderDetailsActivity;
import cn.melvirio.gouzhangmen.ui.fifth.activity.OrderDetailsShopActivity;
import cn.melvirio.gouzhangmen.ui.fourth.activity.TuanGoodsDetailsActivity;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondListItemHeMaiDetailActivity;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondListItemSecondHandDetailActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.utils.SpannableStringUtils;

import java.util.List;

public class OrderListAdapter extends ZmAdapter<OrderList> {

	/**
	 * Only modes 1 and 2 are handled. With any other value the default labels stay, and the detail
	 * button and row taps do nothing.
	 */
	private int type;

	public OrderListAdapter(Context mContext, List<OrderList> itemList, int type) {
		super(mContext, itemList);
		this.type = type;
	}

	@Override
	public void setList(List<OrderList> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public void init(ZmHolder zmHolder, final OrderList t, final int position) {
		TextView tv_order_time = zmHolder.getView(R.id.tv_order_time);
		TextView tv_order_status = zmHolder.getView(R.id.tv_order_status);
		LinearLayout ll_order_goods = zmHolder.getView(R.id.ll_order_goods);
		ImageView iv_order_goods_logo = zmHolder.getView(R.id.iv_order_goods_logo);
		TextView tv_order_goods_name = zmHolder.getView(R.id.tv_order_goods_name);
		TextView tv_order_goods_standard = zmHolder.getView(R.id.tv_order_goods_standard);
		TextView tv_order_goods_count = zmHolder.getView(R.id.tv_order_goods_count);
		TextView tv_order_goods_price = zmHolder.getView(R.id.tv_order_goods_price);
		TextView tv_order_type = zmHolder.getView(R.id.tv_order_type);
		// Every bind starts from these defaults: no type or status text, the cancel button hidden
		// with its cancel label, and the action button showing the detail label. This keeps labels
		// set for one order state from carrying over into a row bound with another state.
		tv_order_type.setText(null);
		tv_order_status.setText(null);

		final TextView tv_order_cancel = zmHolder.getView(R.id.tv_order_cancel);
		tv_order_cancel.setVisibility(View.INVISIBLE);
		tv_order_cancel.setText("取消订单");
		final TextView tv_order_btn = zmHolder.getView(R.id.tv_order_btn);
		tv_order_btn.setText("查看详情");

		if (t != null) {
			tv_order_time.setText(t.t_AddDate);
			
			// The state is shifted up by one and switched on as a string. An empty or null t_State
			// becomes -1, which matches no case and keeps the defaults. For example, a state of
			// "0" becomes "1" and "10" becomes "11".
			switch ((TextUtils.isEmpty(t.t_State) ? -1 : Integer.parseInt(t.t_State)+1)+"") {
			case "1":
				tv_order_status.setText("待付款");
				switch (type) {
				case 1:
					tv_order_btn.setText("立即付款");
					tv_order_cancel.setVisibility(View.VISIBLE);
					break;
				case 2:
					tv_order_btn.setText("联系买家");
					break;
				}
				break;
			case "2":
				tv_order_status.setText("待发货");
				switch (type) {
				case 1:
					tv_order_btn.setText("联系卖家");
					break;
				case 2:
					tv_order_btn.setText("确认发货");
					break;
				}
				break;
			// This state sets its status text inside the mode switch because the two modes label
			// it differently. With any other mode the status stays empty.
			case "3":
				switch (type) {
				case 1:
					tv_order_status.setText("待收货");
					tv_order_btn.setText("确认收货");
					break;
				case 2:
					tv_order_status.setText("已发货");
					tv_order_btn.setText("查看详情");
					break;
				}
				break;
			case "4":
				tv_order_status.setText("待评价");
				switch (type) {
				case 1:
					tv_order_btn.setText("立即评价");
					break;
				case 2:
					tv_order_btn.setText("查看详情");
					break;
				}
				break;
			case "5":
				tv_order_status.setText("已完成");
				switch (type) {
				case 1:
					tv_order_btn.setText("查看详情");
					// Only this branch relabels the cancel button, and the cancel click handler
					// treats that label as a delete request.
					tv_order_cancel.setText("删除订单");
					tv_order_cancel.setVisibility(View.VISIBLE);
					break;
				case 2:
					tv_order_btn.setText("查看详情");
					break;
				}
				break;
			case "11":
				tv_order_status.setText("进行中");
				switch (type) {
				case 1:
					tv_order_btn.setText("查看详情");
					break;
				case 2:
					tv_order_btn.setText("查看详情");
					break;
				}
				break;
			}
			
			// Only the first good is shown. An order without goods clears the image and every good
			// field.
			if (t.OrderGoods != null && t.OrderGoods.size() > 0) {
				OrderGood g = t.OrderGoods.get(0);
				MyApplication.imageLoader.loadImage(API.IMAGE_URL + g.pic, iv_order_goods_logo);
				tv_order_goods_name.setText(g.name);
				tv_order_goods_standard.setText(g.standard);
				tv_order_goods_count.setText("x" + g.counts);
				tv_order_goods_price.setText("¥ " + g.price);
			} else {
				iv_order_goods_logo.setImageDrawable(null);
				tv_order_goods_name.setText(null);
				tv_order_goods_standard.setText(null);
				tv_order_goods_count.setText(null);
				tv_order_goods_price.setText(null);
			}
			switch (type) {
			case 1:
				switch (t.t_OrderType) {
				case "0":
					tv_order_type.setText("单买订单");
					break;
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
				break;
			case 2:
				// Mode 2 uses the type line for a total instead: the prefix built with
				// SpannableStringUtils using the colorText color, then "¥ " and t_PayMoney. For
				// example, a t_PayMoney of 12.5 shows ¥ 12.5 after the prefix.
				tv_order_type.setText(SpannableStringUtils.getBuilder("合计：").setForegroundColor(mContext.getResources().getColor(R.color.colorText))
						.append("¥ " + t.t_PayMoney).create());
				break;
			}
			ll_order_goods.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = null;
					// Single-buy and group-buy orders share one detail screen. Unknown order types
					// start nothing. The guid comes from the first good, so nothing starts when
					// OrderGoods is empty.
					switch (t.t_OrderType) {
					case "0": // 单买订单
					case "1": // 拼团订单
						intent = new Intent(mContext, TuanGoodsDetailsActivity.class);
						break;
					case "2": // 合买订单
						intent = new Intent(mContext, SecondListItemHeMaiDetailActivity.class);
						break;
					case "3": // 二手订单
						intent = new Intent(mContext, SecondListItemSecondHandDetailActivity.class);
						break;
					case "4": // 积分兑换订单
						intent = new Intent(mContext, IntegralGoodsDetailsActivity.class);
						break;
					}
					if (intent != null && t.OrderGoods != null && t.OrderGoods.size() > 0) {
						intent.putExtra("guid", t.OrderGoods.get(0).t_AssociateGuid);
						mContext.startActivity(intent);
					}
				}
			});

			tv_order_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Chooses the action by the label set during binding: the delete label calls
					// delOrder and any other label calls cancelOrder. With no listener, the tap
					// does nothing.
					if (listener != null && AtyUtils.getText(tv_order_cancel).equals("删除订单")) {
						listener.delOrder(t);
					} else if (listener != null) {
						listener.cancelOrder(t);
					}
				}
			});

			tv_order_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The label decides the action, so a text changed in the state switch above
					// must also change in these case labels. Otherwise its tap matches no case and
					// does nothing.
					String text = AtyUtils.getText(tv_order_btn);
					switch (text) {
					case "立即付款":
						if (listener != null) {
							listener.payOrder(t);
						}
						break;
					case "立即评价":
						if (listener != null) {
							listener.commentsOrder(t);
						}
						break;
					case "确认收货":
						if (listener != null) {
							listener.confirmOrder(t);
						}
						break;
					case "确认发货":
						if (listener != null) {
							listener.sendOrder(t);
						}
						break;
					case "联系卖家":
						// Mode 1's contact dialog uses linkPhone and mode 2's uses t_LinkPhone.
						// Confirming calls callPhone, which casts mContext, so the adapter's
						// context must be an Activity.
						new DefaultHintDialog(mContext).showHintDialog("取消", "拨打", "联系卖家", t.linkPhone, new DefaultHintDialogListener() {
							
							@Override
							public void clickConfirmButton() {
								AtyUtils.callPhone((Activity) mContext, t.linkPhone);
							}
						});
						break;
					case "联系买家":
						new DefaultHintDialog(mContext).showHintDialog("取消", "拨打", "联系买家", t.t_LinkPhone, new DefaultHintDialogListener() {
							
							@Override
							public void clickConfirmButton() {
								AtyUtils.callPhone((Activity) mContext, t.t_LinkPhone);
							}
						});
						break;
					case "查看详情":
						switch (type) {
						case 1:
							// Mode 1 passes the state, order type and guid. The mode-2 shop screen
							// gets no order type.
							mContext.startActivity(new Intent(mContext, OrderDetailsActivity.class).putExtra("state", t.t_State).putExtra("type", t.t_OrderType).putExtra("id", t.Guid));
							break;
						case 2:
							mContext.startActivity(new Intent(mContext, OrderDetailsShopActivity.class).putExtra("state", t.t_State).putExtra("id", t.Guid));
							break;
						}
						break;
					}
				}
			});

			zmHolder.getConvertView().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping elsewhere on the row opens the same detail screen as the detail
					// button.
					switch (type) {
					case 1:
						mContext.startActivity(new Intent(mContext, OrderDetailsActivity.class).putExtra("state", t.t_State).putExtra("type", t.t_OrderType).putExtra("id", t.Guid));
						break;
					case 2:
						mContext.startActivity(new Intent(mContext, OrderDetailsShopActivity.class).putExtra("state", t.t_State).putExtra("id", t.Guid));
						break;
					}
				}
			});
		}
	}

	@Override
	public int setLayout() {
		return R.layout.item_order_list;
	}

	/**
	 * Read by the cancel and action button handlers. While it is null, only the contact dialogs
	 * and detail screens respond to taps.
	 */
	private OnOrderListListener listener;

	/**
	 * Callbacks for actions the adapter doesn't carry out itself. cancelOrder and delOrder come
	 * from the cancel button, and the other four come from the action button according to its
	 * label.
	 */
	public static interface OnOrderListListener {
		public void cancelOrder(OrderList order); // 取消订单

		public void delOrder(OrderList order); // 删除订单

		public void payOrder(OrderList order); // 付款

		public void commentsOrder(OrderList order); // 评论

		public void confirmOrder(OrderList order); // 确认收货

		public void sendOrder(OrderList order); // 确认发货
	}

	public void setOnOrderListListener(OnOrderListListener listener) {
		this.listener = listener;
	}
}
