/*
 * Shows one second-hand order to either its buyer or its seller and offers the single action that
 * fits the order's state. initData first calls setData(null) to reset every view to placeholders,
 * then fetches the order by order_id and calls setData again with the first parsed record. setData
 * stores that record in dataBean and picks the action button's label from the order state and the
 * viewer type. onClick then switches on that label text, so the strings set in setData and matched
 * in onClick must stay identical. A confirmed shipment sets a static refresh flag on the order
 * list fragment and returns RESULT_OK before closing.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.OrderDetailsEr;
import cn.melvirio.gouzhangmen.bean.OrderGood;
import cn.melvirio.gouzhangmen.dialog.DefaultHintDialog;
import cn.melvirio.gouzhangmen.dialog.SendCourierDialog;
import cn.melvirio.gouzhangmen.listener.DefaultHintDialogListener;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.OrderListErFragment;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondListItemSecondHandDetailActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

/**
 * 订单详情
 */
public class OrderDetailsErActivity extends ZmActivity implements View.OnClickListener {

	// 0买家订单，1卖家订单
	private int type;
	/**
	 * id is the goods guid, used only to open the goods detail page; order_id is the order guid
	 * sent to fetch this screen's data.
	 */
	private String id, order_id;
	/**
	 * Null until the fetch succeeds; onClick returns early while it is null.
	 */
	private OrderDetailsEr dataBean;

	@Override
	public void initIntent(Intent intent) {
		// A missing type defaults to 0, the buyer view.
		type = intent.getIntExtra("type", 0);
		id = intent.getStringExtra("id");
		order_id = intent.getStringExtra("order_id");
	}

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this)
				.setBackImage(R.drawable.back_white)
				.setTitle("订单详情")
				.create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_order_details_er);
	}

	private LinearLayout ll_order_contact;// 联系方式
	private TextView tv_order_contact_name, tv_order_contact_phone, tv_order_contact_address;
	private LinearLayout ll_order_courier; // 快递
	private TextView tv_order_courier, tv_order_remark, tv_order_time, tv_order_chat;
	private LinearLayout ll_order_goods;// 商品
	private ImageView iv_order_goods_logo;
	private TextView tv_order_goods_name, tv_order_goods_standard, tv_order_goods_count, tv_order_goods_price;
	private TextView tv_order_price;// 共计 ¥0.00
	private LinearLayout ll_order_price_courier;// 快递费
	private TextView tv_order_price_courier;// 快递 ¥0.00
	private TextView tv_order_price_pay;// 支付 ¥0.00
	private LinearLayout ll_order_no;// 订单编号
	private TextView tv_order_no;
	private LinearLayout ll_order_time1, ll_order_time2, ll_order_time3, ll_order_time4;
	private TextView tv_order_time1, tv_order_time2, tv_order_time3, tv_order_time4;
	private TextView tv_order_status;
	private TextView tv_order_button;
	private TextView tv_order_user_name, tv_order_user_phone;

	@Override
	public void initView() {
		ll_order_contact = (LinearLayout) findViewById(R.id.ll_order_contact);
		tv_order_contact_name = (TextView) findViewById(R.id.tv_order_contact_name);
		tv_order_contact_phone = (TextView) findViewById(R.id.tv_order_contact_phone);
		tv_order_contact_address = (TextView) findViewById(R.id.tv_order_contact_address);
		ll_order_courier = (LinearLayout) findViewById(R.id.ll_order_courier);
		tv_order_courier = (TextView) findViewById(R.id.tv_order_courier);
		tv_order_remark = (TextView) findViewById(R.id.tv_order_remark);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_order_chat = (TextView) findViewById(R.id.tv_order_chat);
		ll_order_goods = (LinearLayout) findViewById(R.id.ll_order_goods);
		iv_order_goods_logo = (ImageView) findViewById(R.id.iv_order_goods_logo);
		tv_order_goods_name = (TextView) findViewById(R.id.tv_order_goods_name);
		tv_order_goods_standard = (TextView) findViewById(R.id.tv_order_goods_standard);
		tv_order_goods_count = (TextView) findViewById(R.id.tv_order_goods_count);
		tv_order_goods_price = (TextView) findViewById(R.id.tv_order_goods_price);
		tv_order_price = (TextView) findViewById(R.id.tv_order_price);
		ll_order_price_courier = (LinearLayout) findViewById(R.id.ll_order_price_courier);
		tv_order_price_courier = (TextView) findViewById(R.id.tv_order_price_courier);
		tv_order_price_pay = (TextView) findViewById(R.id.tv_order_price_pay);
		ll_order_no = (LinearLayout) findViewById(R.id.ll_order_no);
		tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		ll_order_time1 = (LinearLayout) findViewById(R.id.ll_order_time1);
		tv_order_time1 = (TextView) findViewById(R.id.tv_order_time1);
		ll_order_time2 = (LinearLayout) findViewById(R.id.ll_order_time2);
		tv_order_time2 = (TextView) findViewById(R.id.tv_order_time2);
		ll_order_time3 = (LinearLayout) findViewById(R.id.ll_order_time3);
		tv_order_time3 = (TextView) findViewById(R.id.tv_order_time3);
		ll_order_time4 = (LinearLayout) findViewById(R.id.ll_order_time4);
		tv_order_time4 = (TextView) findViewById(R.id.tv_order_time4);
		tv_order_status = (TextView) findViewById(R.id.tv_order_status);
		tv_order_button = (TextView) findViewById(R.id.tv_order_button);
		tv_order_user_name = (TextView) findViewById(R.id.tv_order_user_name);
		tv_order_user_phone = (TextView) findViewById(R.id.tv_order_user_phone);
		
		tv_order_user_name = (TextView) findViewById(R.id.tv_order_user_name);
		tv_order_user_phone = (TextView) findViewById(R.id.tv_order_user_phone);

		ll_order_goods.setOnClickListener(this);
		tv_order_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Guards every action against taps made before the order has loaded or after the fetch
		// failed, since each branch reads dataBean.
		if (dataBean == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.ll_order_goods:// 商品详情
			// Opens the goods page with the goods guid id, not the order guid.
			startActivity(new Intent(mActivity, SecondListItemSecondHandDetailActivity.class).putExtra("guid", id));
			break;
		case R.id.tv_order_button:
			String content = AtyUtils.getText(tv_order_button);
			// The action follows the label setData put on the button: a buyer with state 1 gets
			// the seller contact dialog, a seller with state 1 gets the shipping dialog, and state
			// 2 gets courier tracking; any other text does nothing.
			switch (content) {
			case "联系卖家":
				new DefaultHintDialog(mActivity).showHintDialog("取消", "拨打", "联系卖家", dataBean.linkPhone, new DefaultHintDialogListener() {
					
					@Override
					public void clickConfirmButton() {
						AtyUtils.callPhone(mActivity, dataBean.linkPhone);
					}
				});
				break;
			case "确认发货":
				new SendCourierDialog(mActivity).showSendCourierDialog(dataBean.t_SendMethod, dataBean.Guid, new SendCourierDialog.OnSendCourierListener() {

					@Override
					public void sendCourierSuccess(String Courier, String CourierNO) {
						// Sets the order list's static isRefresh flag and a RESULT_OK result for
						// the caller, then closes this screen instead of reloading it.
						OrderListErFragment.isRefresh = true;
						setResult(Activity.RESULT_OK, new Intent());
						finish();
					}
				});
				break;
			case "查看物流":
				AtyUtils.searchCourier(mActivity, dataBean.t_Courier, dataBean.t_CourierNO);
				break;
			}
			break;
		}
	}

	@Override
	public void initData() {
		// Clearing first means the placeholders show during loading and stay if the request fails
		// or no network is available.
		setData(null);
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在获取订单详情，请稍后...");
			// The order is looked up by order_id; id is not sent.
			Map<String, String> params = API.getParams("guid", order_id);
			ZmNetUtils.request(new ZmStringRequest(API.GetOrderView, params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					dismissLoading();
					AtyUtils.i("二手订单详情", response);
					if (API.filterJson(response)) {
						// Only the first parsed record is shown; a response the filter rejects
						// shows the server's error message and leaves the placeholders in place.
						setData((OrderDetailsEr) API.parseJson(response, OrderDetailsEr.class).get(0));
					} else {
						API.showErrorMsg(mActivity, response);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissLoading();
					AtyUtils.e("二手订单详情", error);
					AtyUtils.showShort(mActivity, "获取订单详情失败，请稍后再试！", false);
				}
			}));
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	/**
	 * Resets every field to its empty default, then fills the fields from the order when data is
	 * non-null. Passing null is how the screen is cleared, and the reset also hides the button and
	 * the later timeline rows, so values from an earlier call do not remain.
	 */
	private void setData(OrderDetailsEr data) {
		dataBean = data;

		tv_order_contact_name.setText("收货人：");
		tv_order_contact_phone.setText(null);
		tv_order_contact_address.setText("收货地址：");
		tv_order_courier.setText(null);
		tv_order_remark.setText(null);
		tv_order_time.setText(null);
		tv_order_chat.setText(null);
		iv_order_goods_logo.setImageResource(R.drawable.default_img);
		tv_order_goods_name.setText(null);
		tv_order_goods_standard.setText(null);
		tv_order_goods_count.setText(null);
		tv_order_goods_price.setText(null);
		tv_order_price.setText("¥ 0.00");
		ll_order_price_courier.setVisibility(View.GONE);
		tv_order_price_courier.setText("¥ 0.00");
		tv_order_price_pay.setText("¥ 0.00");
		tv_order_no.setText(null);
		ll_order_time1.setVisibility(View.VISIBLE);
		ll_order_time2.setVisibility(View.GONE);
		ll_order_time3.setVisibility(View.GONE);
		ll_order_time4.setVisibility(View.GONE);
		tv_order_time1.setText(null);
		tv_order_time2.setText(null);
		tv_order_time3.setText(null);
		tv_order_time4.setText(null);
		tv_order_status.setText(null);
		tv_order_button.setVisibility(View.GONE);
		tv_order_button.setText(null);
		tv_order_user_name.setText("下单人：");
		tv_order_user_phone.setText("联系方式：");

		if (data != null) {
			tv_order_contact_name.setText("收货人：" + data.t_LinkMan);
			tv_order_contact_phone.setText(data.t_LinkPhone);
			// Province, city, district and street are joined with no separator.
			tv_order_contact_address.setText("收货地址：" + data.ProvinceName + data.CityName + data.DistrictName + data.t_Street);
			// Only the two listed send methods set the courier text; any other method leaves it
			// empty and the freight row hidden.
			switch (data.t_SendMethod) {
			case "自提":
				tv_order_courier.setText("自提");
				break;
			case "快递":
				tv_order_courier.setText("快递");
				ll_order_price_courier.setVisibility(View.VISIBLE);
				// The freight row shows for courier delivery even without a fee, and then keeps
				// the reset ¥ 0.00.
				if (!TextUtils.isEmpty(data.t_Freight)) {
					tv_order_price_courier.setText("¥ " + data.t_Freight);
				}
				break;
			}
			tv_order_remark.setText(data.t_Remark);
			tv_order_time.setText(data.t_AddDate);
			if (data.OrderGoods != null && data.OrderGoods.size() > 0) {
				// Only the first ordered goods item is displayed; an empty or null list keeps the
				// default image and blank goods fields.
				OrderGood orderGood = data.OrderGoods.get(0);
				MyApplication.imageLoader.loadImage(API.IMAGE_URL + orderGood.pic, iv_order_goods_logo);
				tv_order_goods_name.setText(orderGood.name);
				tv_order_goods_standard.setText(orderGood.standard);
				tv_order_goods_count.setText("x" + orderGood.counts);
				tv_order_goods_price.setText("¥ " + orderGood.price);
			}
			tv_order_price.setText("¥ " + data.t_OrderMoney);
			tv_order_price_pay.setText("¥ " + data.t_PayMoney);
			// States other than 1 and 2 show no status text and keep the button hidden.
			switch (data.t_State) {
			case "1":// 待发货
				tv_order_status.setText("待发货");
				// A type other than 0 or 1 shows the status with no button.
				switch (type) {
				case 0:
					tv_order_button.setVisibility(View.VISIBLE);
					tv_order_button.setText("联系卖家");
					break;
				case 1:
					tv_order_button.setVisibility(View.VISIBLE);
					tv_order_button.setText("确认发货");
					break;
				}
				break;
			case "2":// 已发货
				tv_order_status.setText("已发货");
				tv_order_button.setVisibility(View.VISIBLE);
				tv_order_button.setText("查看物流");
				if (TextUtils.equals(data.t_SendMethod, "快递")) {
					// For courier delivery the method text is replaced by the courier name and
					// tracking number, the same fields onClick passes to searchCourier.
					tv_order_courier.setText(data.t_Courier + "    " + data.t_CourierNO);
				}
				break;
			}
			tv_order_no.setText(data.t_OrderNo);
			// The first timeline row always shows the order's own add date rather than an
			// orderstate entry.
			tv_order_time1.setText(data.t_AddDate);
			if (data.orderstate != null && data.orderstate.size() > 0) {
				// Row n shows orderstate entry n-1. A size of 2 shows row 2, a size of 3 shows
				// rows 2 and 3, and a size of 4 or 5 shows rows 2 to 4 by falling into case 3. For
				// size 5 the fifth entry is not shown, and sizes of 1 or above 5 show only row 1.
				switch (data.orderstate.size()) {
				case 2:
					ll_order_time2.setVisibility(View.VISIBLE);
					tv_order_time2.setText(data.orderstate.get(1).t_AddDate);
					break;
				case 4:
				case 5:
					ll_order_time4.setVisibility(View.VISIBLE);
					tv_order_time4.setText(data.orderstate.get(3).t_AddDate);
					// falls through to also show time 3 and time 2
				case 3:
					ll_order_time3.setVisibility(View.VISIBLE);
					tv_order_time3.setText(data.orderstate.get(2).t_AddDate);
					ll_order_time2.setVisibility(View.VISIBLE);
					tv_order_time2.setText(data.orderstate.get(1).t_AddDate);
					break;
				}
			}
			tv_order_user_name.setText("下单人：" + data.t_NickName);
			tv_order_user_phone.setText("联系方式：" + data.t_UserMobile);
		}
	}
}
