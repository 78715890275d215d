/*
 * Shows one group-buy order: the group's progress and countdown on top, and the order's contact,
 * shop, goods, price and time details below. initIntent keeps the ids and flags from the Intent.
 * initData sends two independent requests: group status goes to setDataPing, and order detail goes
 * to setDataTuan. Each setter first clears its own views and fills them only for a non-null bean,
 * so it is called once with null before its request. In state "1", a Handler on the main looper
 * advances a locally held clock once per second. When that clock reaches the deadline, the
 * activity broadcasts and finishes with RESULT_OK.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.OrderDetailsPing;
import cn.melvirio.gouzhangmen.bean.OrderDetailsTuan;
import cn.melvirio.gouzhangmen.bean.OrderGood;
import cn.melvirio.gouzhangmen.dialog.DefaultHintDialog;
import cn.melvirio.gouzhangmen.listener.DefaultHintDialogListener;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.ui.fourth.activity.TuanGoodsDetailsActivity;
import cn.melvirio.gouzhangmen.ui.fourth.activity.TuanShopDetailsActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.widget.TuanCountDownView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Clicks stay inert until setDataTuan has stored a non-null dataBean; the countdown Handler lives
 * only while the activity does, because onDestroy clears its queue.
 */
public class OrderDetailsTuanActivity extends ZmActivity implements View.OnClickListener {

	// 决定联系对方时拨打的号码
	private int type;
	private String id;
	private String state;
	private String order_id;
	private String goods_id;

	private TextView tv_order_status;
	private TuanCountDownView tv_order_ping_time;
	private LinearLayout ll_order_count;
	private TextView tv_order_count1;
	private TextView tv_order_count2;

	private LinearLayout ll_order_contact;
	private TextView tv_order_contact_name;
	private TextView tv_order_contact_phone;
	private TextView tv_order_contact_address;
	private TextView tv_order_remark;

	private ImageView iv_order_shop_logo;
	private TextView tv_order_shop_name;
	private TextView tv_order_chat;

	private LinearLayout ll_order_goods;
	private ImageView iv_order_goods_logo;
	private TextView tv_order_goods_name;
	private TextView tv_order_goods_standard;
	private TextView tv_order_goods_count;
	private TextView tv_order_goods_price;

	private TextView tv_order_price;
	private LinearLayout ll_order_price_courier;
	private TextView tv_order_price_courier;
	private TextView tv_order_price_pay;

	private LinearLayout ll_order_no;
	private TextView tv_order_no;
	
	private LinearLayout ll_order_time1;
	private TextView tv_order_time1;
	private LinearLayout ll_order_time2;
	private TextView tv_order_time2;
	private LinearLayout ll_order_time3;
	private TextView tv_order_time3;
	private LinearLayout ll_order_time4;
	private TextView tv_order_time4;

	private TextView tv_order_type;
	private TextView tv_order_button;
	private TextView tv_order_user_name;
	private TextView tv_order_user_phone;

	@Override
	public void initIntent(Intent intent) {
		// Missing extra defaults to 1, which later picks the shop's linkPhone; 2 picks
		// t_LinkPhone, and any other value leaves phone null so the chat click shows nothing.
		type = intent.getIntExtra("type", 1);
		id = intent.getStringExtra("id");
		// Kept as a string because setDataPing switches on it directly while onClick parses it to
		// an int for OrderDetailsPingActivity.
		state = intent.getStringExtra("state");
		order_id = intent.getStringExtra("order_id");
		goods_id = intent.getStringExtra("goods_id");
	}

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white).setTitle("订单详情").create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_order_details_tuan);
	}

	@Override
	public void initView() {
		tv_order_status = (TextView) findViewById(R.id.tv_order_status);
		tv_order_ping_time = (TuanCountDownView) findViewById(R.id.tv_order_ping_time);
		tv_order_ping_time.setTextColor(getResources().getColor(R.color.colorTheme));
		tv_order_ping_time.setTextSize(14);
		ll_order_count = (LinearLayout) findViewById(R.id.ll_order_count);
		tv_order_count1 = (TextView) findViewById(R.id.tv_order_count1);
		tv_order_count2 = (TextView) findViewById(R.id.tv_order_count2);

		ll_order_contact = (LinearLayout) findViewById(R.id.ll_order_contact);
		tv_order_contact_name = (TextView) findViewById(R.id.tv_order_contact_name);
		tv_order_contact_phone = (TextView) findViewById(R.id.tv_order_contact_phone);
		tv_order_contact_address = (TextView) findViewById(R.id.tv_order_contact_address);
		tv_order_remark = (TextView) findViewById(R.id.tv_order_remark);

		iv_order_shop_logo = (ImageView) findViewById(R.id.iv_order_shop_logo);
		tv_order_shop_name = (TextView) findViewById(R.id.tv_order_shop_name);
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

		tv_order_type = (TextView) findViewById(R.id.tv_order_type);
		tv_order_button = (TextView) findViewById(R.id.tv_order_button);
		tv_order_user_name = (TextView) findViewById(R.id.tv_order_user_name);
		tv_order_user_phone = (TextView) findViewById(R.id.tv_order_user_phone);

		iv_order_shop_logo.setOnClickListener(this);
		tv_order_shop_name.setOnClickListener(this);
		tv_order_chat.setOnClickListener(this);
		ll_order_goods.setOnClickListener(this);
		tv_order_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every branch, including tv_order_button which only forwards intent fields, waits for the
		// order detail response.
		if (dataBean != null) {
			switch (v.getId()) {
			case R.id.tv_order_shop_name:
			case R.id.iv_order_shop_logo:
				startActivity(new Intent(mActivity, TuanShopDetailsActivity.class).putExtra("id", dataBean.shopguid));
				break;
			case R.id.ll_order_goods:
				startActivity(new Intent(mActivity, TuanGoodsDetailsActivity.class).putExtra("guid", goods_id));
				break;
			case R.id.tv_order_button:
				startActivity(new Intent(mActivity, OrderDetailsPingActivity.class)
						.putExtra("orderGuid", order_id).putExtra("goodGuid", goods_id)
						.putExtra("type", TextUtils.isEmpty(state) ? 0 : Integer.parseInt(state)));
				break;
			case R.id.tv_order_chat:
				// phone is assigned only in setDataTuan for type 1 or 2, so the call dialog
				// appears only after that and only when the chosen number is non-empty.
				if (!TextUtils.isEmpty(phone)) {
					new DefaultHintDialog(mActivity).showHintDialog("取消", "拨打", "联系对方", phone,
							new DefaultHintDialogListener() {

								@Override
								public void clickConfirmButton() {
									AtyUtils.callPhone(mActivity, phone);
								}
							});
				}
				break;
			}
		}
	}

	@Override
	public void initData() {
		// Both requests go out back to back and may answer in either order; they write disjoint
		// views, and only getDataTuan shows a loading dialog or the offline prompt.
		getDataPing();
		getDataTuan();
	}

	@Override
	public void onDestroy() {
		// Drops the pending tick so handleMessage cannot touch views or call finish after the
		// activity is gone.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	/**
	 * Latest group info; its baiscdate is rewritten by each tick and serves as the running clock
	 * compared against the deadline.
	 */
	private OrderDetailsPing t;
	private Handler handler;
	private void getDataPing() {
		// Clears the header first; when offline no request is made, so the header simply stays
		// empty.
		setDataPing(null);
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("orderGuid", order_id);
			params.put("goodGuid", goods_id);
			ZmNetUtils.request(new ZmStringRequest(API.GetGroupBuyView, params, new Response.Listener<String>() {

				@Override
				public void onResponse(String result) {
					AtyUtils.i("拼单信息详情", result);
					if (API.filterJson(result)) {
						// Only the first parsed element is used.
						setDataPing(API.parseJson(result, OrderDetailsPing.class).get(0));
					} else {
						API.showErrorMsg(mActivity, result);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					AtyUtils.e("拼单信息详情", error);
				}
			}));
		}
	}

	private void setDataPing(OrderDetailsPing dataPing) {
		t = dataPing;
		tv_order_status.setText(null);
		tv_order_ping_time.setVisibility(View.GONE);
		ll_order_count.setVisibility(View.GONE);
		tv_order_count1.setText(null);
        tv_order_count2.setText(null);
		if (dataPing != null) {
			// Empty counts count as 0. For example, t_GroupCounts "5" and counts "3" show "5人成团"
			// and "还差2人".
			int GroupCounts = TextUtils.isEmpty(dataPing.t_GroupCounts) ? 0 : Integer.parseInt(dataPing.t_GroupCounts);
			int counts = TextUtils.isEmpty(dataPing.counts) ? 0 : Integer.parseInt(dataPing.counts);
			switch (state) {
			case "1":
				tv_order_status.setText("拼团中");
				tv_order_ping_time.setVisibility(View.VISIBLE);
				ll_order_count.setVisibility(View.VISIBLE);
				tv_order_count1.setText(new StringBuilder(String.valueOf(dataPing.t_GroupCounts)).append("人成团").toString());
				tv_order_count2.setText("还差" + (GroupCounts - counts) + "人");
				// First render happens here, before the first tick arrives.
				tv_order_ping_time.setTimeText(t.baiscdate, AtyUtils.getDateAfter(t.orderdate, 1));
				handler = new Handler(mActivity.getMainLooper()) {

					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0:
							try {
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								if (t != null) {
									// Positive time left means the clock moves forward one second,
									// for example 12:00:59 becomes 12:01:00, by parsing and
									// reformatting with the same pattern.
									if (AtyUtils.getTimeDifferenceSeconds(t.baiscdate, AtyUtils.getDateAfter(t.orderdate, 1)) > 0) {
										Date date = sdf.parse(t.baiscdate);
										t.baiscdate = sdf.format(new Date(date.getTime() + 1 * 1000));
										// Finishing needs an exact string match between the
										// advanced clock and the deadline string.
										if (TextUtils.equals(t.baiscdate, AtyUtils.getDateAfter(t.orderdate, 1))) {
											// 发送广播，拼单过期，finish
											LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("cn.melvirio.gouzhangmen.adapter.TuanMessageListAdapterFinish"));
											// RESULT_OK plus the local broadcast tell the caller
											// and listeners the group has expired; return skips
											// rescheduling.
											setResult(RESULT_OK, new Intent());
											finish();
											return;
										}
									} else {
										// With no time left, the clock is pinned to the deadline
										// so the view shows zero, and ticking continues.
										t.baiscdate = AtyUtils.getDateAfter(t.orderdate, 1);
									}
								}
								tv_order_ping_time.setTimeText(t.baiscdate, AtyUtils.getDateAfter(t.orderdate, 1));
								// Each tick schedules the next one second later, so the loop runs
								// until finish or onDestroy removes the message.
								handler.sendEmptyMessageDelayed(0, 1000);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							break;
						}
					}
				};
				handler.sendEmptyMessage(0);
				break;
			case "2":
				tv_order_status.setText("拼团成功！请到我的订单中查看物流状态！");
				break;
			case "3":
				tv_order_status.setText("拼团失败！请到退款订单中查看退款状态！");
				break;
			}
		}
	}

	/**
	 * Non-null only after a successful order detail response; onClick uses it as its gate and for
	 * shopguid.
	 */
	private OrderDetailsTuan dataBean;

	private void getDataTuan() {
		// Puts every detail view back to its placeholder so stale values never show while loading
		// or after a failed parse.
		setDataTuan(null);
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在获取订单详情，请稍后...");
			Map<String, String> params = API.getParams("guid", order_id);
			ZmNetUtils.request(new ZmStringRequest(API.GetOrderView, params, new Response.Listener<String>() {

				@Override
				public void onResponse(String result) {
					// The loading dialog is dismissed in both the success and error callbacks,
					// because showLoading was called before either could run.
					dismissLoading();
					AtyUtils.i("拼团订单详情", result);
					if (API.filterJson(result)) {
						// Only the first parsed element is shown.
						setDataTuan(API.parseJson(result, OrderDetailsTuan.class).get(0));
					} else {
						API.showErrorMsg(mActivity, result);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissLoading();
					AtyUtils.e("拼团订单详情", error);
					AtyUtils.showShort(mActivity, "获取订单详情失败，请稍后再试！", false);
				}
			}));
		} else {
			// Offline case: prompts about the network instead of loading, leaving the placeholders
			// from setDataTuan(null).
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	/**
	 * Number offered by the chat button; chosen by type in setDataTuan and unchanged when type is
	 * neither 1 nor 2.
	 */
	private String phone;
	private void setDataTuan(OrderDetailsTuan dataBean) {
		this.dataBean = dataBean;

		tv_order_contact_name.setText("收货人：");
		tv_order_contact_phone.setText(null);
		tv_order_contact_address.setText("收货地址：");
		tv_order_remark.setText(null);

		iv_order_shop_logo.setImageResource(R.drawable.default_img);
		tv_order_shop_name.setText(null);

		iv_order_goods_logo.setImageResource(R.drawable.default_img);
		tv_order_goods_name.setText(null);
		tv_order_goods_standard.setText(null);
		tv_order_goods_count.setText(null);
		tv_order_goods_price.setText(null);

		tv_order_price.setText("¥ 0.00");
		tv_order_price_courier.setText("¥ 0.00");
		tv_order_price_pay.setText("¥ 0.00");

		tv_order_no.setText(null);

		// Only the first time row is ever shown and filled; rows 2 to 4 are reset to hidden and
		// empty.
		ll_order_time1.setVisibility(View.VISIBLE);
		ll_order_time2.setVisibility(View.GONE);
		ll_order_time3.setVisibility(View.GONE);
		ll_order_time4.setVisibility(View.GONE);

		tv_order_time1.setText(null);
		tv_order_time2.setText(null);
		tv_order_time3.setText(null);
		tv_order_time4.setText(null);

		tv_order_user_name.setText("下单人：");
		tv_order_user_phone.setText("联系方式：");

		if (dataBean != null) {
			tv_order_contact_name.setText("收货人：" + dataBean.t_LinkMan);
			tv_order_contact_phone.setText(dataBean.t_LinkPhone);
			// Address parts are joined with no separator, in province, city, district, street
			// order.
			tv_order_contact_address.setText("收货地址：" + dataBean.ProvinceName + dataBean.CityName + dataBean.DistrictName + dataBean.t_Street);
			tv_order_remark.setText(dataBean.t_Remark);

			MyApplication.imageLoader.loadImage(API.IMAGE_URL + dataBean.shoppic, iv_order_shop_logo);
			tv_order_shop_name.setText(dataBean.shopname);

			// Only the first ordered good is displayed; with a null or empty list the goods row
			// keeps its placeholders.
			if (dataBean.OrderGoods != null && dataBean.OrderGoods.size() > 0) {
				OrderGood g = dataBean.OrderGoods.get(0);
				MyApplication.imageLoader.loadImage(API.IMAGE_URL + g.pic, iv_order_goods_logo);
				tv_order_goods_name.setText(g.name);
				tv_order_goods_standard.setText(g.standard);
				tv_order_goods_count.setText("x" + g.counts);
				tv_order_goods_price.setText("¥ " + g.price);
			}

			// Amounts are shown as the server strings after "¥ ", with no reformatting.
			tv_order_price.setText("¥ " + dataBean.t_OrderMoney);
			tv_order_price_courier.setText("¥ " + dataBean.t_Freight);
			tv_order_price_pay.setText("¥ " + dataBean.t_PayMoney);

			tv_order_no.setText(dataBean.t_OrderNo);

			tv_order_time1.setText(dataBean.t_AddDate);
			// type comes from the Intent, so the number choice depends on the caller and not on
			// this order's data.
			switch (type) {
			case 1:
				phone = dataBean.linkPhone;
				break;
			case 2:
				phone = dataBean.t_LinkPhone;
				break;
			}
			// A null nickname or mobile is shown as the text "null" by string concatenation.
			tv_order_user_name.setText("下单人：" + dataBean.t_NickName);
			tv_order_user_phone.setText("联系方式：" + dataBean.t_UserMobile);
		}
	}
}
