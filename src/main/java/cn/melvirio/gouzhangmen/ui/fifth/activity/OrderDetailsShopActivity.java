/*
 * Shows a single shop order in detail and lets the seller act on it. initIntent stores the order
 * id from the "id" extra, initView binds the widgets, and initData posts that id as "guid" to
 * API.GetOrderView; the first parsed OrderDetailsShop goes to setData, which resets every widget
 * before filling it. The loaded bean is kept in dataBean, and onClick does nothing while it is
 * null. setData also picks the action button's label from the order state, and onClick decides
 * what that button does by reading the label back.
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
import cn.melvirio.gouzhangmen.bean.OrderDetailsShop;
import cn.melvirio.gouzhangmen.bean.OrderGood;
import cn.melvirio.gouzhangmen.dialog.DefaultHintDialog;
import cn.melvirio.gouzhangmen.dialog.SendCourierDialog;
import cn.melvirio.gouzhangmen.listener.DefaultHintDialogListener;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.OrderListFragment;
import cn.melvirio.gouzhangmen.ui.fourth.activity.TuanGoodsDetailsActivity;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondListItemHeMaiDetailActivity;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondListItemSecondHandDetailActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

// 店铺订单
public class OrderDetailsShopActivity extends ZmActivity implements View.OnClickListener {

	/**
	 * Order guid from the launching intent; initData sends it as the "guid" request parameter.
	 */
	private String id;

	@Override
	public void initIntent(Intent intent) {
		id = intent.getStringExtra("id");
	}

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this)
				.setBackImage(R.drawable.back_white).setTitle("订单详情")
				.create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_order_details_shop);
	}

	private LinearLayout ll_order_contact;
	private TextView tv_order_contact_name, tv_order_contact_phone,
			tv_order_contact_address;
	private TextView tv_order_remark, tv_order_sendethod, tv_order_no;
	private LinearLayout ll_order_goods;
	private ImageView iv_order_goods_logo;
	private TextView tv_order_goods_name, tv_order_goods_standard,
			tv_order_goods_count, tv_order_goods_price;
	private TextView tv_order_price, tv_order_price_courier,
			tv_order_price_pay;
	private LinearLayout ll_order_courier;
	private TextView tv_order_courier;
	private LinearLayout ll_order_time1, ll_order_time2, ll_order_time3,
			ll_order_time4;
	private TextView tv_order_time1, tv_order_time2, tv_order_time3,
			tv_order_time4;
	private TextView tv_order_status;
	private TextView tv_order_button;
	private TextView tv_order_user_name, tv_order_user_phone;

	@Override
	public void initView() {
		ll_order_contact = (LinearLayout) findViewById(R.id.ll_order_contact);
		tv_order_contact_name = (TextView) findViewById(R.id.tv_order_contact_name);
		tv_order_contact_phone = (TextView) findViewById(R.id.tv_order_contact_phone);
		tv_order_contact_address = (TextView) findViewById(R.id.tv_order_contact_address);
		tv_order_remark = (TextView) findViewById(R.id.tv_order_remark);
		tv_order_sendethod = (TextView) findViewById(R.id.tv_order_sendethod);
		tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		ll_order_goods = (LinearLayout) findViewById(R.id.ll_order_goods);
		iv_order_goods_logo = (ImageView) findViewById(R.id.iv_order_goods_logo);
		tv_order_goods_name = (TextView) findViewById(R.id.tv_order_goods_name);
		tv_order_goods_standard = (TextView) findViewById(R.id.tv_order_goods_standard);
		tv_order_goods_count = (TextView) findViewById(R.id.tv_order_goods_count);
		tv_order_goods_price = (TextView) findViewById(R.id.tv_order_goods_price);
		tv_order_price = (TextView) findViewById(R.id.tv_order_price);
		tv_order_price_courier = (TextView) findViewById(R.id.tv_order_price_courier);
		tv_order_price_pay = (TextView) findViewById(R.id.tv_order_price_pay);
		ll_order_courier = (LinearLayout) findViewById(R.id.ll_order_courier);
		tv_order_courier = (TextView) findViewById(R.id.tv_order_courier);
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

		ll_order_goods.setOnClickListener(this);
		ll_order_courier.setOnClickListener(this);
		tv_order_button.setOnClickListener(this);
	}

	/**
	 * Ignores every click until an order has been loaded, so the handlers below can read dataBean
	 * without a null check.
	 */
	@Override
	public void onClick(View v) {
		if (dataBean == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.ll_order_goods:
			Intent intent = null;
			// Chooses the goods detail screen from the order type. "0" and "1" share one screen,
			// and any other value leaves intent null so nothing opens.
			switch (dataBean.t_OrderType) {
			case "0":
			case "1":
				intent = new Intent(mActivity, TuanGoodsDetailsActivity.class);
				break;
			case "2":
				intent = new Intent(mActivity,
						SecondListItemHeMaiDetailActivity.class);
				break;
			case "3":
				intent = new Intent(mActivity,
						SecondListItemSecondHandDetailActivity.class);
				break;
			case "4": // 积分商品
				intent = new Intent(mActivity,
						IntegralGoodsDetailsActivity.class);
				break;
			}
			// Needs at least one good, because only the first good's t_AssociateGuid is passed on
			// as "guid".
			if (intent != null && dataBean.OrderGoods != null
					&& dataBean.OrderGoods.size() > 0) {
				intent.putExtra("guid", dataBean.OrderGoods.get(0).t_AssociateGuid);
				mActivity.startActivity(intent);
			}
			break;
		case R.id.ll_order_courier:
			AtyUtils.searchCourier(mActivity, dataBean.t_Courier,
					dataBean.t_CourierNO);
			break;
		case R.id.tv_order_button:
			// Acts on the label setData put on the button, so these strings must match the labels
			// set there. A null or empty label matches no case.
			String text = AtyUtils.getText(tv_order_button);
			switch (text) {
			case "查看物流":
				AtyUtils.searchCourier(mActivity, dataBean.t_Courier,
						dataBean.t_CourierNO);
				break;
			case "确认发货":
				// The dialog gets the send method and order Guid. On success the order list is
				// flagged for refresh, RESULT_OK is returned and this screen closes rather than
				// reloading.
				new SendCourierDialog(mActivity).showSendCourierDialog(
						dataBean.t_SendMethod, dataBean.Guid,
						new SendCourierDialog.OnSendCourierListener() {

							@Override
							public void sendCourierSuccess(String Courier,
									String CourierNO) {
								OrderListFragment.isRefresh = true;
								setResult(Activity.RESULT_OK,
										new Intent());
								finish();
							}
						});
				break;
			case "联系买家":
				// Asks for confirmation with the buyer's phone as the message, and dials
				// t_LinkPhone only on confirm.
				new DefaultHintDialog(mActivity).showHintDialog("取消", "拨打",
						"联系买家", dataBean.t_LinkPhone,
						new DefaultHintDialogListener() {

							@Override
							public void clickConfirmButton() {
								AtyUtils.callPhone(mActivity, dataBean.t_LinkPhone);
							}
						});
				break;
			}
			break;
		}
	}

	@Override
	public void initData() {
		// Clears the screen to placeholders before the request, so a failed or skipped load leaves
		// "¥ 0.00" and empty fields instead of stale data. This needs initView to have bound the
		// widgets first.
		setData(null);
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在获取订单详情，请稍后...");
			Map<String, String> params = API.getParams("guid", id);
			ZmNetUtils.request(new ZmStringRequest(
					API.GetOrderView,
					params, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							dismissLoading();
							AtyUtils.i("店铺订单详情", response);
							// Only a response that passes filterJson is parsed, and only its first
							// element is shown; otherwise the server message is displayed and the
							// cleared screen stays as it is.
							if (API.filterJson(response)) {
								setData(API.parseJson(response,
										OrderDetailsShop.class).get(0));
							} else {
								API.showErrorMsg(mActivity, response);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							AtyUtils.e("店铺订单详情", error);
							AtyUtils.showShort(mActivity, "获取订单详情失败，请稍后再试！",
									false);
						}
					}));
		} else {
			// With no connection no request is sent and the screen keeps the placeholders from
			// setData(null).
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	/**
	 * Loaded order, or null before a successful response; setData replaces it on each call.
	 */
	private OrderDetailsShop dataBean;

	/**
	 * Resets every widget to its default text, image or visibility, then fills them from the bean
	 * when it is not null. The reset keeps a null bean, and fields the bean leaves unset, from
	 * showing values from an earlier call.
	 */
	private void setData(OrderDetailsShop dataBean) {
		this.dataBean = dataBean;
		tv_order_contact_name.setText("收货人：");
		tv_order_contact_phone.setText(null);
		tv_order_contact_address.setText("收货地址：");
		tv_order_remark.setText(null);
		tv_order_sendethod.setText(null);
		tv_order_no.setText(null);
		iv_order_goods_logo.setImageResource(R.drawable.default_img);
		tv_order_goods_name.setText(null);
		tv_order_goods_standard.setText(null);
		tv_order_goods_count.setText(null);
		tv_order_goods_price.setText(null);
		tv_order_price.setText("¥ 0.00");
		tv_order_price_courier.setText("¥ 0.00");
		tv_order_price_pay.setText("¥ 0.00");
		ll_order_courier.setVisibility(View.GONE);
		tv_order_courier.setText(null);
		ll_order_time1.setVisibility(View.VISIBLE);
		ll_order_time2.setVisibility(View.GONE);
		ll_order_time3.setVisibility(View.GONE);
		ll_order_time4.setVisibility(View.GONE);
		tv_order_time1.setText(null);
		tv_order_time2.setText(null);
		tv_order_time3.setText(null);
		tv_order_time4.setText(null);
		tv_order_status.setText(null);
		tv_order_button.setText(null);
		tv_order_user_name.setText("下单人：");
		tv_order_user_phone.setText("联系方式：");

		if (dataBean != null) {
			tv_order_contact_name.setText("收货人：" + dataBean.t_LinkMan);
			tv_order_contact_phone.setText(dataBean.t_LinkPhone);
			// Province, city, district and street are joined with no separator after the "收货地址："
			// prefix.
			tv_order_contact_address.setText("收货地址：" + dataBean.ProvinceName
					+ dataBean.CityName + dataBean.DistrictName
					+ dataBean.t_Street);
			tv_order_remark.setText(dataBean.t_Remark);
			tv_order_sendethod.setText(dataBean.t_SendMethod);
			tv_order_no.setText(dataBean.t_OrderNo);
			if (dataBean.OrderGoods != null && dataBean.OrderGoods.size() > 0) {
				OrderGood good = dataBean.OrderGoods.get(0);
				MyApplication.imageLoader.loadImage(
						API.IMAGE_URL + good.pic,
						iv_order_goods_logo);
				tv_order_goods_name.setText(good.name);
				tv_order_goods_standard.setText(good.standard);
				tv_order_goods_count.setText("x" + good.counts);
				tv_order_goods_price.setText("¥ " + good.price);
			}
			tv_order_price.setText("¥ " + dataBean.t_OrderMoney);
			// Freight is written only when present, so an empty t_Freight keeps the "¥ 0.00" from
			// the reset.
			if (!TextUtils.isEmpty(dataBean.t_Freight)) {
				tv_order_price_courier.setText("¥ " + dataBean.t_Freight);
			}
			tv_order_price_pay.setText("¥ " + dataBean.t_PayMoney);
			int state;
			// The server state is shifted up by one to pick the case below. For example t_State
			// "1" becomes 2 (待发货, button 确认发货), and "10" becomes 11 (进行中). An empty state becomes
			// -1 and matches no case, leaving status and button text empty.
			if (TextUtils.isEmpty(dataBean.t_State)) {
				state = -1;
			} else {
				state = Integer.parseInt(dataBean.t_State) + 1;
			}
			switch (state + "") {
			case "1":// 待付款
				tv_order_status.setText("待付款");
				tv_order_button.setText("联系买家");
				break;
			case "2":// 待发货
				tv_order_status.setText("待发货");
				tv_order_button.setText("确认发货");
				break;
			case "3":// 已发货
				tv_order_status.setText("已发货");
				// Delivery by "快递" shows the courier name and number and offers 查看物流. Any other
				// method hides the button and shows 自提 in the courier row.
				if (TextUtils.equals(dataBean.t_SendMethod, "快递")) {
					tv_order_button.setText("查看物流");
					ll_order_courier.setVisibility(View.VISIBLE);
					tv_order_courier.setText(dataBean.t_Courier + "    "
							+ dataBean.t_CourierNO);
				} else {
					tv_order_button.setVisibility(View.INVISIBLE);
					ll_order_courier.setVisibility(View.VISIBLE);
					tv_order_courier.setText("自提");
				}
				break;
			case "4":// 已收货
			// Shifted states 4 and 5 both display as received.
			case "5":
				tv_order_status.setText("已收货");
				if (TextUtils.equals(dataBean.t_SendMethod, "快递")) {
					tv_order_button.setText("查看物流");
					ll_order_courier.setVisibility(View.VISIBLE);
					tv_order_courier.setText(dataBean.t_Courier + "    "
							+ dataBean.t_CourierNO);
				} else {
					tv_order_button.setVisibility(View.INVISIBLE);
					ll_order_courier.setVisibility(View.VISIBLE);
					tv_order_courier.setText("自提");
				}
				break;
			case "11":// 进行中
				tv_order_status.setText("进行中");
				// Clears and hides the button, so a click on it matches no label.
				tv_order_button.setText(null);
				tv_order_button.setVisibility(View.INVISIBLE);
				break;
			}
			// Row 1 always shows the order's own add date; the orderstate entries fill rows 2 to
			// 4.
			tv_order_time1.setText(dataBean.t_AddDate);
			if (dataBean.orderstate != null && dataBean.orderstate.size() > 0) {
				// The cases fall through on purpose: a size of 4 or 5 fills rows 4, 3 and 2; a
				// size of 3 fills rows 3 and 2; a size of 2 fills row 2 only. Row n shows entry
				// n-1, so a fifth entry is never displayed, and a size of 1 or above 5 adds no
				// rows.
				switch (dataBean.orderstate.size()) {
				case 5:
				case 4:
					ll_order_time4.setVisibility(View.VISIBLE);
					tv_order_time4.setText(dataBean.orderstate.get(3).t_AddDate);
				case 3:
					ll_order_time3.setVisibility(View.VISIBLE);
					tv_order_time3.setText(dataBean.orderstate.get(2).t_AddDate);
				case 2:
					ll_order_time2.setVisibility(View.VISIBLE);
					tv_order_time2.setText(dataBean.orderstate.get(1).t_AddDate);
					break;
				}
			}
			// Orderer name and mobile are appended to the prefixes written during the reset.
			tv_order_user_name.setText("下单人：" + dataBean.t_NickName);
			tv_order_user_phone.setText("联系方式：" + dataBean.t_UserMobile);
		}
	}
}
