/*
 * Shows one group-buy order by firing two independent network requests: one for the group-buy
 * record, which drives the status line and countdown, and one for the order itself, which fills
 * the contact, goods, price and time rows. Each setter first resets its own views, so the screen
 * shows placeholders until its response arrives. In state "1", a main-looper Handler ticks once a
 * second and moves the record's current time toward its target time. When they meet, it flags the
 * order list for refresh, returns RESULT_OK and finishes. Clicks do nothing until order data has
 * loaded.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.NoteDetailList;
import cn.melvirio.gouzhangmen.bean.OrderDetailsHe;
import cn.melvirio.gouzhangmen.bean.OrderGood;
import cn.melvirio.gouzhangmen.dialog.DefaultHintDialog;
import cn.melvirio.gouzhangmen.listener.DefaultHintDialogListener;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.OrderListHeFragment;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondListItemHeMaiDetailActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.widget.TuanCountDownView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 合买订单详情
 */
public class OrderDetailsHeActivity extends ZmActivity implements View.OnClickListener {
	
	private int type;
	/**
	 * All four come from intent extras. order_id keys the order request, together_id keys the
	 * group-buy request and the detail jump, and state picks the status branch, so it must be
	 * non-null by the time group-buy data arrives.
	 */
	private String id, order_id, together_id, state;
	
	private TextView tv_order_status;
	private TuanCountDownView tv_order_he_time;
	private LinearLayout ll_order_count;
	private TextView tv_order_count1, tv_order_count2;
	
	private LinearLayout ll_order_contact;
	private TextView tv_order_contact_name, tv_order_contact_phone, tv_order_contact_address;
	private TextView tv_order_remark, tv_order_time;
	private LinearLayout ll_order_goods;
	private ImageView iv_order_goods_logo;
	private TextView tv_order_goods_name, tv_order_goods_standard;
	private TextView tv_order_goods_count, tv_order_goods_price;
	private TextView tv_order_price, tv_order_price_pay;
	private LinearLayout ll_order_price_courier;
	private TextView tv_order_price_courier;
	private LinearLayout ll_order_no;
	private TextView tv_order_no;
	private LinearLayout ll_order_time1, ll_order_time2, ll_order_time3, ll_order_time4;
	private TextView tv_order_time1, tv_order_time2, tv_order_time3, tv_order_time4;
	private TextView tv_order_type, tv_order_button;
	private TextView tv_order_user_name, tv_order_user_phone;
	
	/**
	 * Current group-buy record; the countdown rewrites its baiscdate in place on every tick.
	 */
	private NoteDetailList t;
	/**
	 * Null until setOrderData receives a parsed order; onClick checks it before acting.
	 */
	private OrderDetailsHe dataBean;
	
	@Override
	public void initIntent(Intent intent) {
		type = intent.getIntExtra("type", 0);
		id = intent.getStringExtra("id");
		order_id = intent.getStringExtra("order_id");
		together_id = intent.getStringExtra("together_id");
		state = intent.getStringExtra("state");
	}

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this)
				.setBackImage(R.drawable.back_white).setTitle("订单详情")
				.create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_order_details_he);
	}

	@Override
	public void initView() {
		tv_order_status = (TextView) findViewById(R.id.tv_order_status);
		tv_order_he_time = (TuanCountDownView) findViewById(R.id.tv_order_he_time);
		// The countdown widget's color and size are set in code rather than taken from the layout.
		tv_order_he_time.setTextColor(getResources().getColor(R.color.colorTheme));
		tv_order_he_time.setTextSize(14);
		ll_order_count = (LinearLayout) findViewById(R.id.ll_order_count);
		tv_order_count1 = (TextView) findViewById(R.id.tv_order_count1);
		tv_order_count2 = (TextView) findViewById(R.id.tv_order_count2);
		ll_order_contact = (LinearLayout) findViewById(R.id.ll_order_contact);
		tv_order_contact_name = (TextView) findViewById(R.id.tv_order_contact_name);
		tv_order_contact_phone = (TextView) findViewById(R.id.tv_order_contact_phone);
		tv_order_contact_address = (TextView) findViewById(R.id.tv_order_contact_address);
		tv_order_remark = (TextView) findViewById(R.id.tv_order_remark);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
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
		// 设置监听
		ll_order_goods.setOnClickListener(this);
		tv_order_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both actions wait for the order response, even the goods jump, which only needs
		// together_id from the intent.
		if (dataBean != null) {
			switch (v.getId()) {
			case R.id.ll_order_goods: // 跳转合买详情
				startActivity(new Intent(mActivity, SecondListItemHeMaiDetailActivity.class)
						.putExtra("guid", together_id));
				break;
			case R.id.tv_order_button: // 拨打电话联系对方
				// The phone number is the dialog's message, and the confirm button dials that same
				// number.
				new DefaultHintDialog(mActivity).showHintDialog("取消", "拨打",
						"联系对方", dataBean.linkPhone,
						new DefaultHintDialogListener() {

							@Override
							public void clickConfirmButton() {
								AtyUtils.callPhone(mActivity, dataBean.linkPhone);
							}
						});
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void initData() {
		// The two requests are independent and may answer in either order; each writes only its
		// own views.
		getTogetherData();
		getOrderData();
	}
	
	/**
	 * Assigned only in state "1"; it stays null for other states or when no group-buy data
	 * arrives.
	 */
	private Handler handler; // 合买定时器
	
	@Override
	public void onDestroy() {
		// Removing all pending messages ends the self-rescheduling countdown, which otherwise
		// keeps posting ticks after the screen is gone.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
	
	// 获取合买详情
	private void getTogetherData() {
		// Clears status views first, so offline the status stays blank; unlike getOrderData, no
		// network prompt is shown.
		setTogetherData(null);
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("guid", together_id);
			params.put("userGuid", API.getUserId());
			// Coordinates are sent as strings built by concatenating with "".
			params.put("lng", MyApplication.longitude + "");
			params.put("lat", MyApplication.latitude + "");
			ZmNetUtils.request(new ZmStringRequest(API.GetTogetherBuyView,
					params, new Response.Listener<String>() {

				@Override
				public void onResponse(String result) {
					AtyUtils.i("合买详情", result);
					// Only results that API.filterJson accepts are parsed, and only the first
					// parsed record is used; request errors are just logged.
					if (API.filterJson(result)) {
						NoteDetailList dataTogether = API.parseJson(result, NoteDetailList.class).get(0);
						setTogetherData(dataTogether);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					AtyUtils.e("合买详情", error);
				}
			}));
		}
	}
	
	private void setTogetherData(NoteDetailList dataTogether) {
		// Stored even when null, since the countdown reads t rather than the parameter.
		t = dataTogether;
		tv_order_status.setText(null);
		tv_order_he_time.setVisibility(View.GONE);
		ll_order_count.setVisibility(View.GONE);
		tv_order_count1.setText(null);
		tv_order_count2.setText(null);
		if (dataTogether != null) {
			// Values other than "1" to "3" leave the status text empty and the countdown and
			// counts hidden.
			switch (state) {
			case "1": // 合买中：总共需要xx份，还差xx份，倒计时。
				tv_order_status.setText("合买中");
				tv_order_he_time.setVisibility(View.VISIBLE);
				ll_order_count.setVisibility(View.VISIBLE);
				// 计算还差多少
				int tt_TogetherCounts = 0, tjoincount = 0;
				if (!TextUtils.isEmpty(dataTogether.t_TogetherCounts)) {

					tt_TogetherCounts = Integer.parseInt(dataTogether.t_TogetherCounts);
				}
				if (!TextUtils.isEmpty(dataTogether.joincount)) {
					tjoincount = Integer.parseInt(dataTogether.joincount);
					
				}
				tv_order_count1.setText("总需" + dataTogether.t_TogetherCounts + "份");
				tv_order_count2.setText("还差" + (tt_TogetherCounts - tjoincount) + "份");
				// 设置倒计时
				tv_order_he_time.setTimeText(t.baiscdate, t.startdate);
				// Bound to the main looper, so the tick can update views directly.
				handler = new Handler(getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0:
							try {
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								// While the helper reports a positive gap, baiscdate is parsed,
								// moved forward 1000 ms and formatted back in the same pattern.
								long difference = AtyUtils.getTimeDifferenceSeconds(t.baiscdate, t.startdate);
								if (difference > 0) {// 当前时间加一秒
									Date date = sdf.parse(t.baiscdate);
									t.baiscdate = sdf.format(new Date(date.getTime() + 1000));
									// The match is a plain string comparison, so both times must
									// use the same yyyy-MM-dd HH:mm:ss layout. Otherwise the times
									// are never equal and the screen never closes by itself.
									if (TextUtils.equals(t.baiscdate, t.startdate)) {
										OrderListHeFragment.isRefresh = true;
										setResult(RESULT_OK, new Intent());
										finish();
									}
								} else {
									// With no gap left, the current time is pinned to the target,
									// so the display never runs past it.
									t.baiscdate = t.startdate;
								}
								tv_order_he_time.setTimeText(t.baiscdate, t.startdate);
								// Reschedules even after finish(); only onDestroy removes the
								// pending tick.
								handler.sendEmptyMessageDelayed(0, 1000);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							break;
						}
					}
				};
				// The first tick runs at once, and later ticks come from the handler's own
				// one-second reschedule.
				handler.sendEmptyMessage(0);
				break;
			case "2": // 合买成功：可联系对方确认。
				tv_order_status.setText("合买成功！可联系对方确认");
				break;
			case "3": // 合买失败：请到退款订单中查看退款状态。
				tv_order_status.setText("合买失败！请到退款订单中查看退款状态！");
				break;
			}
		}
	}
	
	// 获取订单详情
	private void getOrderData() {
		// Resets to placeholders; the loading dialog appears only when online, and offline falls
		// through to ZmNetUtils.setNetworkConnect.
		setOrderData(null);
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在获取订单详情，请稍后...");
			Map<String, String> params = API.getParams("guid", order_id);
			ZmNetUtils.request(new ZmStringRequest(API.GetOrderView,
					params, new Response.Listener<String>() {

				@Override
				public void onResponse(String result) {
					// Loading is dismissed on both the success and error paths, so the dialog
					// never stays up.
					dismissLoading();
					AtyUtils.i("合买订单详情", result);
					if (API.filterJson(result)) {
						// This local shadows the field; setOrderData is what stores it.
						OrderDetailsHe dataBean = API.parseJson(result, OrderDetailsHe.class).get(0);
						setOrderData(dataBean);
					} else {
						// A result that API.filterJson rejects is shown to the user instead of
						// parsed.
						API.showErrorMsg(mActivity, result);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissLoading();
					AtyUtils.e("合买订单详情", error);
					AtyUtils.showShort(mActivity, "获取订单详情失败，请稍后再试！", false);
				}
			}));
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}
	
	private void setOrderData(OrderDetailsHe dataBean) {
		// Assigned before any view work, so clicks are enabled as soon as a non-null order is
		// passed.
		this.dataBean = dataBean;
		tv_order_contact_name.setText("收货人：");
		tv_order_contact_phone.setText(null);
		tv_order_contact_address.setText("收货地址：");
		tv_order_remark.setText(null);
		tv_order_time.setText("下单时间：");
		iv_order_goods_logo.setImageResource(R.drawable.default_img);
		tv_order_goods_name.setText(null);
		tv_order_goods_standard.setText(null);
		tv_order_goods_count.setText(null);
		tv_order_goods_price.setText(null);
		tv_order_price.setText("¥ 0.00");
		tv_order_price_courier.setText("¥ 0.00");
		tv_order_price_pay.setText("¥ 0.00");
		tv_order_no.setText(null);
		// Only the first time row is ever shown; rows 2 to 4 are hidden here and never made
		// visible.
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
			// Address parts are joined with no separator, and a null part prints as the text
			// "null".
			tv_order_contact_address.setText("收货地址：" + dataBean.ProvinceName
					+ dataBean.CityName + dataBean.DistrictName + dataBean.t_Street);
			tv_order_remark.setText(dataBean.t_Remark);
			tv_order_time.setText("下单时间：" + dataBean.t_AddDate);
			// Only the first good is displayed; an empty or null list keeps the default image and
			// blank goods rows.
			if (dataBean.OrderGoods != null && dataBean.OrderGoods.size() > 0) {
				OrderGood g = dataBean.OrderGoods.get(0);
				// g.pic is treated as a path relative to API.IMAGE_URL.
				MyApplication.imageLoader.loadImage(API.IMAGE_URL + g.pic,
						iv_order_goods_logo);
				tv_order_goods_name.setText(g.name);
				tv_order_goods_standard.setText(g.standard);
				tv_order_goods_count.setText("x" + g.counts);
				tv_order_goods_price.setText("¥ " + g.price);
			}
			// Amounts are shown exactly as the server sends them, after a "¥ " prefix, with no
			// numeric formatting.
			tv_order_price.setText("¥ " + dataBean.t_OrderMoney);
			tv_order_price_courier.setText("¥ " + dataBean.t_Freight);
			tv_order_price_pay.setText("¥ " + dataBean.t_PayMoney);
			tv_order_no.setText(dataBean.t_OrderNo);
			tv_order_time1.setText(dataBean.t_AddDate);
			tv_order_user_name.setText("下单人：" + dataBean.t_NickName);
			tv_order_user_phone.setText("联系方式：" + dataBean.t_UserMobile);
		}
	}
}
