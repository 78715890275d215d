/*
 * Shows one order's details, fetched from the server by the guid passed in the launching intent,
 * and lets the user act on that order. initData first clears every view with setData(null), then
 * posts a request; on success the first parsed OrderDetails goes to setData, which fills the views
 * and picks the status text and the action-button label from the order state. onClick reads the
 * stored dataBean and ignores taps until it is set. The action button's behavior is chosen by its
 * current label text, so the label strings in setData and the cases in onClick must match exactly.
 * Confirming receipt, or coming back from the evaluate screen with RESULT_OK, sets
 * OrderListFragment.isRefresh, passes a result back and finishes this screen.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmPayActivity;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.OrderDetails;
import cn.melvirio.gouzhangmen.bean.OrderGood;
import cn.melvirio.gouzhangmen.dialog.DefaultHintDialog;
import cn.melvirio.gouzhangmen.listener.DefaultHintDialogListener;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.OrderListFragment;
import cn.melvirio.gouzhangmen.ui.fourth.activity.TuanGoodsDetailsActivity;
import cn.melvirio.gouzhangmen.ui.fourth.activity.TuanShopDetailsActivity;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondListItemHeMaiDetailActivity;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondListItemSecondHandDetailActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

public class OrderDetailsActivity extends ZmPayActivity implements View.OnClickListener {

	/**
	 * id holds the "id" extra and is sent as the "guid" parameter of the GetOrderView request in
	 * initData.
	 */
	private String id, type, state;

	@Override
	public void initIntent(Intent intent) {
		id = intent.getStringExtra("id");
		type = intent.getStringExtra("type");
        state = intent.getStringExtra("state");
	}

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white).setTitle("订单详情").create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_order_details);
	}

	/**
	 * The LinearLayout rows are shown or hidden as whole sections by setData, and the TextViews
	 * inside them carry the values.
	 */
	private LinearLayout ll_order_contact, ll_order_courier, ll_order_goods, ll_order_price_courier,
			ll_order_price_integral, ll_order_no, ll_order_time1, ll_order_time2, ll_order_time3, ll_order_time4;
	private TextView tv_order_contact_name, tv_order_contact_phone, tv_order_contact_address, tv_order_courier,
			tv_order_remark, tv_order_shop_name, tv_order_time, tv_order_status, tv_order_goods_name,
			tv_order_goods_standard, tv_order_goods_count, tv_order_goods_price, tv_order_price, tv_order_price_courier,
			tv_order_price_integral, tv_order_price_pay, tv_order_no, tv_order_time1, tv_order_time2, tv_order_time3,
			tv_order_time4, tv_order_type, tv_order_button, tv_order_user_name, tv_order_user_phone;
	private ImageView iv_order_shop_logo, iv_order_goods_logo;

	@Override
	public void initView() {
		ll_order_contact = (LinearLayout) findViewById(R.id.ll_order_contact);
		tv_order_contact_name = (TextView) findViewById(R.id.tv_order_contact_name);
		tv_order_contact_phone = (TextView) findViewById(R.id.tv_order_contact_phone);
		tv_order_contact_address = (TextView) findViewById(R.id.tv_order_contact_address);

		ll_order_courier = (LinearLayout) findViewById(R.id.ll_order_courier);
		tv_order_courier = (TextView) findViewById(R.id.tv_order_courier);
		tv_order_remark = (TextView) findViewById(R.id.tv_order_remark);

		iv_order_shop_logo = (ImageView) findViewById(R.id.iv_order_shop_logo);
		tv_order_shop_name = (TextView) findViewById(R.id.tv_order_shop_name);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_order_status = (TextView) findViewById(R.id.tv_order_status);

		ll_order_goods = (LinearLayout) findViewById(R.id.ll_order_goods);
		iv_order_goods_logo = (ImageView) findViewById(R.id.iv_order_goods_logo);
		tv_order_goods_name = (TextView) findViewById(R.id.tv_order_goods_name);
		tv_order_goods_standard = (TextView) findViewById(R.id.tv_order_goods_standard);
		tv_order_goods_count = (TextView) findViewById(R.id.tv_order_goods_count);
		tv_order_goods_price = (TextView) findViewById(R.id.tv_order_goods_price);

		tv_order_price = (TextView) findViewById(R.id.tv_order_price);
		ll_order_price_courier = (LinearLayout) findViewById(R.id.ll_order_price_courier);
		tv_order_price_courier = (TextView) findViewById(R.id.tv_order_price_courier);
		ll_order_price_integral = (LinearLayout) findViewById(R.id.ll_order_price_integral);
		tv_order_price_integral = (TextView) findViewById(R.id.tv_order_price_integral);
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
		tv_order_type = (TextView) findViewById(R.id.tv_order_type);

		tv_order_button = (TextView) findViewById(R.id.tv_order_button);
		tv_order_user_name = (TextView) findViewById(R.id.tv_order_user_name);
		tv_order_user_phone = (TextView) findViewById(R.id.tv_order_user_phone);

		// These five views are the only click targets, and each is routed through onClick by its
		// view id.
		ll_order_courier.setOnClickListener(this);
		iv_order_shop_logo.setOnClickListener(this);
		tv_order_shop_name.setOnClickListener(this);
		ll_order_goods.setOnClickListener(this);
		tv_order_button.setOnClickListener(this);
	}

	/**
	 * Null until the details request succeeds; initData resets it through setData(null), so every
	 * click path can rely on it once past the null check.
	 */
	private OrderDetails dataBean;

	@Override
	public void onClick(View v) {
		// Taps made while the page is loading, or after a failed load, do nothing.
		if (dataBean == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.ll_order_courier:
			// The courier row opens tracking only for express orders; for a pickup order the tap
			// does nothing.
			if (TextUtils.equals(dataBean.t_SendMethod, "快递")) {
				AtyUtils.searchCourier(mActivity, dataBean.t_Courier, dataBean.t_CourierNO);
			}
			break;
		case R.id.tv_order_shop_name:
		case R.id.iv_order_shop_logo:
			// The shop logo and name are visible only for order types "0" and "1" (see setData),
			// so this opens the shop page only for those orders.
			startActivity(new Intent(mActivity, TuanShopDetailsActivity.class).putExtra("id", dataBean.shopguid));
			break;
		case R.id.ll_order_goods:
			Intent intent = null;
			// Types "0" and "1" share one goods page, and types "2", "3" and "4" each have their
			// own; any other type leaves intent null, so nothing opens.
			switch (dataBean.t_OrderType) {
			case "0":
			case "1":
				intent = new Intent(mActivity, TuanGoodsDetailsActivity.class);
				break;
			case "2":
				intent = new Intent(mActivity, SecondListItemHeMaiDetailActivity.class);
				break;
			case "3":
				intent = new Intent(mActivity, SecondListItemSecondHandDetailActivity.class);
				break;
			case "4":
				intent = new Intent(mActivity, IntegralGoodsDetailsActivity.class);
				break;
			}
			if (intent != null) {
				// The target page is keyed by the first ordered good, which is also the only good
				// setData displays.
				intent.putExtra("guid", dataBean.OrderGoods.get(0).t_AssociateGuid);
				mActivity.startActivity(intent);
			}
			break;
		case R.id.tv_order_button:
			// The action depends on the label set for the current order state
			String text = AtyUtils.getText(tv_order_button);
			// Each case must equal a label that setData writes for a state; an empty label
			// (unknown state) matches no case.
			switch (text) {
			case "联系卖家":
				// Shows the seller's linkPhone in a confirm dialog, and dials that number only
				// when the user presses the confirm button.
				new DefaultHintDialog(mActivity).showHintDialog("取消", "拨打", "联系卖家", dataBean.linkPhone,
						new DefaultHintDialogListener() {
							@Override
							public void clickConfirmButton() {
								AtyUtils.callPhone(mActivity, dataBean.linkPhone);
							}
						});
				break;
			case "立即付款":
				// isValidate is true only for order types "1" and "2" and is passed through to the
				// pay dialog unchanged.
				boolean isValidate=false;
				if(TextUtils.equals(dataBean.t_OrderType, "1")||TextUtils.equals(dataBean.t_OrderType, "2")){
					isValidate=true;
				}
				// An empty t_PayMoney pays 0; otherwise the string is parsed, e.g. "12.50" gives
				// 12.5.
				dialogPay.showPayTypeDialog(TextUtils.isEmpty(dataBean.t_PayMoney) ? 0 : Double
						.parseDouble(dataBean.t_PayMoney), dataBean.t_OrderNo, "5",isValidate,dataBean.Guid,"");
				break;
			case "立即评价":
				// Request code 1 is the one onActivityResult checks to close this page after an
				// evaluation is submitted.
				startActivityForResult(new Intent(mActivity, AddOrderEvaluateActivity.class).putExtra("orderGuid",
						dataBean.Guid).putExtra("goodGuid", dataBean.OrderGoods.get(0).t_AssociateGuid).putExtra(
						"goods_logo", dataBean.OrderGoods.get(0).pic), 1);
				break;
			case "查看评价":
				// No action; setData makes the button invisible in the state that shows this
				// label.
				break;
			case "查看物流":
				AtyUtils.searchCourier(mActivity, dataBean.t_Courier, dataBean.t_CourierNO);
				break;
			case "确认收货":
				new DefaultHintDialog(mActivity).showHintDialog("确认收货", "确认收货该订单吗？", new DefaultHintDialogListener() {
					@Override
					public void clickConfirmButton() {
						// When offline, no request is sent and ZmNetUtils.setNetworkConnect is
						// called instead.
						if (ZmNetUtils.isNetworkConnect(mActivity)) {
							showLoading("正在确认收货，请稍后...");
							Map<String, String> params = API.getParams("orderGuid", dataBean.Guid);
							// The "state" value sent here is the server's zero-based value;
							// setData adds one when displaying, so an order stored as 3 shows as
							// case "4", 待评价.
							params.put("state", "3");
							ZmNetUtils.request(new ZmStringRequest(API.EditState, params, new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									dismissLoading();
									AtyUtils.i("确认收货", response);
									if (API.filterJson(response)) {
										AtyUtils.showShort(mActivity, "确认收货成功", false);
										// The static flag tells the order list to reload when it
										// is shown again, so it reflects the new state.
										OrderListFragment.isRefresh = true;
										setResult(RESULT_OK, new Intent());
										finish();
									} else {
										API.showErrorMsg(mActivity, response);
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									dismissLoading();
									AtyUtils.i("确认收货", error.toString());
									AtyUtils.showShort(mActivity, "确认收货失败，请稍后再试！", false);
								}
							}));
						} else {
							ZmNetUtils.setNetworkConnect(mActivity);
						}
					}
				});
				break;
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from request 1 that carries data closes this page; a cancelled
		// evaluation keeps it open.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			OrderListFragment.isRefresh = true;
			setResult(resultCode, data);
			finish();
		}
	}

	@Override
	public void initData() {
		// Clearing first keeps earlier data from showing while loading, and nulls dataBean so taps
		// are ignored until the reply arrives.
		setData(null);
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在获取订单详情，请稍后...");
			Map<String, String> params = API.getParams("guid", id);
			ZmNetUtils.request(new ZmStringRequest(API.GetOrderView, params, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					dismissLoading();
					AtyUtils.i("用户订单详情", response);
					if (API.filterJson(response)) {
						// Only the first parsed element is displayed.
						List<OrderDetails> data = API.parseJson(response, OrderDetails.class);
						setData(data.get(0));
					} else {
						API.showErrorMsg(mActivity, response);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					dismissLoading();
					AtyUtils.e("用户订单详情", error);
					AtyUtils.showShort(mActivity, "获取订单详情失败，请稍后再试！", false);
				}
			}));
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	/**
	 * Resets every view to its empty default, then fills the views only when dataBean is non-null,
	 * so a null call leaves a blank page.
	 */
	private void setData(OrderDetails dataBean) {
		this.dataBean = dataBean;
		tv_order_contact_name.setText("收货人：");
		tv_order_contact_phone.setText(null);
		tv_order_contact_address.setText("收货地址：");
		tv_order_courier.setText(null);
		tv_order_remark.setText(null);
		iv_order_shop_logo.setVisibility(View.GONE);
		iv_order_shop_logo.setImageResource(R.drawable.default_img);
		tv_order_shop_name.setVisibility(View.GONE);
		tv_order_shop_name.setText(null);
		tv_order_time.setVisibility(View.GONE);
		tv_order_time.setText(null);
		tv_order_status.setText(null);
		iv_order_goods_logo.setImageResource(R.drawable.default_img);
		tv_order_goods_name.setText(null);
		tv_order_goods_standard.setText(null);
		tv_order_goods_count.setText(null);
		tv_order_goods_price.setText(null);
		tv_order_price.setText("¥ 0.00");
		ll_order_price_courier.setVisibility(View.GONE);
		tv_order_price_courier.setText("¥ 0.00");
		ll_order_price_integral.setVisibility(View.GONE);
		tv_order_price_integral.setText("0");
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
		tv_order_type.setText(null);
		tv_order_button.setText(null);
		tv_order_user_name.setText("下单人：");
		tv_order_user_phone.setText("联系方式：");
		if (dataBean != null) {
			tv_order_contact_name.setText("收货人：" + dataBean.t_LinkMan);
			tv_order_contact_phone.setText(dataBean.t_LinkPhone);
			// The parts are joined with no separators: province, city, district, then street.
			tv_order_contact_address.setText("收货地址：" + dataBean.ProvinceName + dataBean.CityName
					+ dataBean.DistrictName + dataBean.t_Street);
			// Only the pickup and express values set the courier text; express also shows the
			// freight row, which keeps "¥ 0.00" when t_Freight is empty.
			switch (dataBean.t_SendMethod) {
			case "自提":
				tv_order_courier.setText("自提");
				break;
			case "快递":
				tv_order_courier.setText("快递");
				ll_order_price_courier.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(dataBean.t_Freight)) {
					tv_order_price_courier.setText("¥ " + dataBean.t_Freight);
				}
				break;
			}
			tv_order_remark.setText(dataBean.t_Remark);

			// Types "0" and "1" show the shop in the header; other types show the order date there
			// instead, and type "4" also shows the points row.
			if (TextUtils.equals(dataBean.t_OrderType, "0") || TextUtils.equals(dataBean.t_OrderType, "1")) {
				iv_order_shop_logo.setVisibility(View.VISIBLE);
				MyApplication.imageLoader.loadImage(API.IMAGE_URL + dataBean.shoppic, iv_order_shop_logo);
				tv_order_shop_name.setVisibility(View.VISIBLE);
				tv_order_shop_name.setText(dataBean.shopname);
			} else {
				tv_order_time.setVisibility(View.VISIBLE);
				tv_order_time.setText(dataBean.t_AddDate);
				if (TextUtils.equals(dataBean.t_OrderType, "4")) {
					ll_order_price_integral.setVisibility(View.VISIBLE);
					tv_order_price_integral.setText(dataBean.t_Integral);
				}
			}
			// Only the first good is shown; e.g. counts 2 and price 9.9 display "x2" and "¥ 9.9".
			if (dataBean.OrderGoods != null && dataBean.OrderGoods.size() > 0) {
				OrderGood g = dataBean.OrderGoods.get(0);
				MyApplication.imageLoader.loadImage(API.IMAGE_URL + g.pic, iv_order_goods_logo);
				tv_order_goods_name.setText(g.name);
				tv_order_goods_standard.setText(g.standard);
				tv_order_goods_count.setText("x" + g.counts);
				tv_order_goods_price.setText("¥ " + g.price);
			}
			tv_order_price.setText("¥ " + dataBean.t_OrderMoney);
			tv_order_price_pay.setText("¥ " + dataBean.t_PayMoney);

			// The server state is zero-based; shift it by one, "-1" when missing
			String t_State = TextUtils.isEmpty(dataBean.t_State) ? "-1" : (Integer.parseInt(dataBean.t_State) + 1) + "";
			// E.g. server "0" becomes "1", 待付款 with 立即付款; server "9" becomes "10", 进行中 with no
			// button; server "5" becomes "6", matches no case, and leaves status and button blank.
			switch (t_State) {
			case "-1":
				break;
			case "1":
				tv_order_status.setText("待付款");
				tv_order_button.setText("立即付款");
				break;
			case "2":
				tv_order_status.setText("待发货");
				tv_order_button.setText("联系卖家");
				break;
			case "3":
				tv_order_status.setText("待收货");
				tv_order_button.setText("确认收货");
				// From this state on, express orders replace the courier text with the company and
				// tracking number, separated by four spaces.
				if (TextUtils.equals(dataBean.t_SendMethod, "快递")) {
					tv_order_courier.setText(dataBean.t_Courier + "    " + dataBean.t_CourierNO);
				}
				break;
			case "4":
				tv_order_status.setText("待评价");
				tv_order_button.setText("立即评价");
				if (TextUtils.equals(dataBean.t_SendMethod, "快递")) {
					tv_order_courier.setText(dataBean.t_Courier + "    " + dataBean.t_CourierNO);
				}
				break;
			case "5":
				tv_order_status.setText("已完成");
				tv_order_button.setText("查看评价");
				// INVISIBLE keeps the button's layout space, unlike GONE.
				tv_order_button.setVisibility(View.INVISIBLE);
				if (TextUtils.equals(dataBean.t_SendMethod, "快递")) {
					tv_order_courier.setText(dataBean.t_Courier + "    " + dataBean.t_CourierNO);
				}
				break;
			case "10":
				tv_order_status.setText("进行中");
				tv_order_button.setText(null);
				tv_order_button.setVisibility(View.INVISIBLE);
				break;
			}

			tv_order_no.setText(dataBean.t_OrderNo);

			// The first time row always shows the order's add date; the later rows come from
			// orderstate entries.
			tv_order_time1.setText(dataBean.t_AddDate);
			if (dataBean.orderstate != null && dataBean.orderstate.size() > 0) {
				int size = dataBean.orderstate.size();
				// Sizes 4 and 5 fill rows 2 to 4 from entries 1 to 3, size 3 fills rows 2 and 3,
				// and size 2 fills row 2. Size 1, or any size above 5, shows only row 1. Entry 0
				// is never displayed, e.g. size 3 puts entries 1 and 2 into rows 2 and 3.
				switch (size) {
				case 5:
				case 4:
					ll_order_time4.setVisibility(View.VISIBLE);
					tv_order_time4.setText(dataBean.orderstate.get(3).t_AddDate);
					// falls through to show the earlier timestamps too
				case 3:
					ll_order_time3.setVisibility(View.VISIBLE);
					tv_order_time3.setText(dataBean.orderstate.get(2).t_AddDate);
					ll_order_time2.setVisibility(View.VISIBLE);
					tv_order_time2.setText(dataBean.orderstate.get(1).t_AddDate);
					break;
				case 2:
					ll_order_time2.setVisibility(View.VISIBLE);
					tv_order_time2.setText(dataBean.orderstate.get(1).t_AddDate);
					break;
				}
			}

			// Labels the order type; an unlisted type leaves the label empty.
			switch (dataBean.t_OrderType) {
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

			// The buyer name and mobile are appended to fixed prefixes, so empty values still
			// leave the prefix visible.
			tv_order_user_name.setText("下单人：" + dataBean.t_NickName);
			tv_order_user_phone.setText("联系方式：" + dataBean.t_UserMobile);
			
		}
	}
}
