/*
 * Shows one group-buy order, a purchase that many users share until a target number of shares is
 * sold. It is filled by two independent requests. getTogetherData loads the group buy (share
 * counts, status and a per-second countdown while it is open) and then the paged list of buyers.
 * getOrderData loads the order header and its first product. Each setter first resets its half of
 * the screen to placeholders, so the page stays coherent if a request fails. Buyer rows can ship
 * or track parcels only when the caller passed type 1 and the buy has succeeded.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmHolder;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.HeOrderlinkBean;
import cn.melvirio.gouzhangmen.bean.NoteDetailList;
import cn.melvirio.gouzhangmen.bean.OrderDetailsHe2;
import cn.melvirio.gouzhangmen.bean.OrderGood;
import cn.melvirio.gouzhangmen.dialog.SendCourierDialog;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.OrderListHeFragment;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondListItemHeMaiDetailActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.widget.TuanCountDownView;
import cn.melvirio.gouzhangmen.widget.scroll.TopBottomScrollView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class OrderDetailsHeActivity2 extends ZmActivity implements TopBottomScrollView.OnScrollToListener {

	private TopBottomScrollView mScrollView;
	private TextView tv_order_status;// 订单状态
	private TuanCountDownView tv_order_he_time;// 拼团倒计时
	private LinearLayout ll_order_count;
	private TextView tv_order_count1;// 共需份数
	private TextView tv_order_count2;// 已购买份数
	private TextView tv_order_time;// 发起时间
	private LinearLayout ll_order_goods;// 订单商品
	private ImageView iv_order_goods_logo;// 商品大图
	private TextView tv_order_goods_name;// 商品名称
	private TextView tv_order_goods_standard;// 商品规格
	private TextView tv_order_goods_count;// 商品数量
	private TextView tv_order_goods_price;// 商品价格
	private TextView tv_order_link;// 购买清单连接
	private ListView lv_order;// 订单列表
	private LinearLayout ll_order_reason;//失败原因布局
	private TextView tv_order_reason;// 原因
	private TextView tv_order_user_name;// 下单人
	private TextView tv_order_user_phone;// 下单人联系电话

	/**
	 * Drives the countdown while state is "1"; it is created in setTogetherData and cleared in
	 * onDestroy.
	 */
	private Handler handler;
	/**
	 * The loaded group buy; the countdown advances its baiscdate field in place.
	 */
	private NoteDetailList t;// 拼团
	private OrderDetailsHe2 dataBean;// 订单数据
	private String order_id;// 订单id
	private String together_id;// 合买id
	/**
	 * Compared with 1 in the adapter; together with state "2" it decides whether buyer rows get
	 * the ship or track button.
	 */
	private int type;// 类型（为1时可发货、查看物流）
	/**
	 * Read from the intent rather than from the loaded data, and switched on in setTogetherData to
	 * choose the layout.
	 */
	private String state;// 合买状态（1、拼团中 2、拼团成功 3、拼团失败）

	@Override
	public void initIntent(Intent intent) {
		type = intent.getIntExtra("type", 0);
		order_id = intent.getStringExtra("order_id");
		together_id = intent.getStringExtra("together_id");
		state = intent.getStringExtra("state");
	}

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this)
				.setBackImage(R.drawable.back_white)
				.setTitle("订单详情").create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_order_details_he2);
	}

	@Override
	public void initView() {
		mScrollView = (TopBottomScrollView) findViewById(R.id.mScrollView);
		mScrollView.setOnScrollToListener(this);
		tv_order_status = (TextView) findViewById(R.id.tv_order_status);
		tv_order_he_time = (TuanCountDownView) findViewById(R.id.tv_order_he_time);
		// The countdown view is styled here once, and setTogetherData only toggles its visibility
		// and text.
		tv_order_he_time.setTextColor(getResources().getColor(R.color.colorTheme));
		tv_order_he_time.setTextSize(14);
		ll_order_count = (LinearLayout) findViewById(R.id.ll_order_count);
		tv_order_count1 = (TextView) findViewById(R.id.tv_order_count1);
		tv_order_count2 = (TextView) findViewById(R.id.tv_order_count2);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		ll_order_goods = (LinearLayout) findViewById(R.id.ll_order_goods);
		iv_order_goods_logo = (ImageView) findViewById(R.id.iv_order_goods_logo);
		tv_order_goods_name = (TextView) findViewById(R.id.tv_order_goods_name);
		tv_order_goods_standard = (TextView) findViewById(R.id.tv_order_goods_standard);
		tv_order_goods_count = (TextView) findViewById(R.id.tv_order_goods_count);
		tv_order_goods_price = (TextView) findViewById(R.id.tv_order_goods_price);
		tv_order_link = (TextView) findViewById(R.id.tv_order_link);
		lv_order = (ListView) findViewById(R.id.lv_order);
		ll_order_reason = (LinearLayout) findViewById(R.id.ll_order_reason);
		tv_order_reason = (TextView) findViewById(R.id.tv_order_reason);

		ll_order_goods.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// dataBean is null until the order request succeeds, so taps before then do
				// nothing; the detail page is keyed by the group-buy id, not the order id.
				if (dataBean != null) {
					startActivity(new Intent(mActivity, SecondListItemHeMaiDetailActivity.class).putExtra("guid", together_id));
				}
			}
		});

		// The buyer list and its adapter are created before any request starts, so the paging
		// callback can always append to them.
		userList = new ArrayList<HeOrderlinkBean>();
		adapter = new OrderDetailsHe2Adapter(mActivity, userList);
		lv_order.setAdapter(adapter);

		tv_order_user_name = (TextView) findViewById(R.id.tv_order_user_name);
		tv_order_user_phone = (TextView) findViewById(R.id.tv_order_user_phone);
	}

	@Override
	public void initData() {
		// The two requests are not ordered and neither waits for the other; each callback only
		// touches its own views and fields.
		getTogetherData();
		getOrderData();
	}

	/**
	 * 获取合买数据
	 */
	private void getTogetherData() {
		// Clears the previous status, counts, buyer list and reason before requesting, so a failed
		// or filtered response leaves an empty section.
		setTogetherData(null);

		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("guid", together_id);
			params.put("userGuid", API.getUserId());
			params.put("lng", MyApplication.longitude+"");
			params.put("lat", MyApplication.latitude+"");

			ZmNetUtils.request(new ZmStringRequest(API.GetTogetherBuyView, params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					AtyUtils.i("合买详情", response);
					if (API.filterJson(response)) {
						// Only the first parsed element is used. On a network error only a log is
						// written and the placeholders from the reset stay visible.
						setTogetherData(API.parseJson(response, NoteDetailList.class).get(0));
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

	/**
	 * Hides every optional section first, then shows what the state needs: "1" shows the countdown
	 * and buyers, "2" shows buyers only, and "3" shows the failure reason; any other state shows
	 * just the counts.
	 */
	private void setTogetherData(NoteDetailList dataTogether) {
		t = dataTogether;

		tv_order_status.setText(null);
		tv_order_he_time.setVisibility(View.GONE);
		ll_order_count.setVisibility(View.GONE);
		tv_order_count1.setText(null);
		tv_order_count2.setText(null);

		tv_order_link.setVisibility(View.GONE);
		lv_order.setVisibility(View.GONE);
		ll_order_reason.setVisibility(View.GONE);

		if (dataTogether != null) {
			ll_order_count.setVisibility(View.VISIBLE);
			tv_order_count1.setText("总需" + dataTogether.t_TogetherCounts + "份");
			tv_order_count2.setText("已购买" + dataTogether.joincount + "份");

			switch (state) {
			case "1":
				tv_order_status.setText("合买中！");
				tv_order_he_time.setVisibility(View.VISIBLE);
				tv_order_he_time.setTimeText(t.baiscdate, t.startdate);
				// The handler runs on the main looper, so it can touch views directly. Each
				// message 0 reschedules itself one second later, so the loop runs until onDestroy
				// removes pending messages.
				handler = new Handler(getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0:// 倒计时每秒刷新
							try {
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								// While AtyUtils reports a positive difference, baiscdate moves
								// forward by exactly one second per tick, and the view is redrawn
								// from the two strings. Once the formatted baiscdate equals
								// startdate, the buy is treated as ended: the list fragment is
								// told to refresh, RESULT_OK (-1) is returned and the page closes.
								long value = AtyUtils.getTimeDifferenceSeconds(t.baiscdate, t.startdate);
								if (value > 0) {
									Date date = dateFormat.parse(t.baiscdate);
									t.baiscdate = dateFormat.format(new Date(date.getTime() + 1000));
									// This is a text comparison, so it only fires if both strings
									// use the same "yyyy-MM-dd HH:mm:ss" format as dateFormat.
									if (TextUtils.equals(t.baiscdate, t.startdate)) {
										OrderListHeFragment.isRefresh = true;
										setResult(-1, new Intent());
										finish();
									}
								} else {
									// With no positive difference, baiscdate is pinned to
									// startdate so the view shows a finished countdown instead of
									// a negative one.
									t.baiscdate = t.startdate;
								}
								tv_order_he_time.setTimeText(t.baiscdate, t.startdate);
								handler.sendEmptyMessageDelayed(0, 1000);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							break;
						}
					}
				};
				// Sends the first tick at once; later ticks come from the delayed send inside
				// handleMessage.
				handler.sendEmptyMessage(0);

				getTogetherBuyUserList();
				break;
			case "2":
				tv_order_status.setText("合买成功！");
				getTogetherBuyUserList();
				break;
			case "3":
				tv_order_status.setText("合买失败！");
				ll_order_reason.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Paging state for the buyer list: pageindex starts at 1 and grows only in onScrollToBottom.
	 */
	private OrderDetailsHe2Adapter adapter;
	private List<HeOrderlinkBean> userList;
	private int pageindex = 1;
	/**
	 * Acts as both "more pages may exist" and "no request in flight"; it is cleared before each
	 * request and set only when a page parses.
	 */
	private boolean isMore = false;

	/**
	 * 获取合买购买人信息列表
	 */
	private void getTogetherBuyUserList() {
		tv_order_link.setVisibility(View.VISIBLE);
		// Clearing isMore here stops onScrollToBottom from firing a second request for the next
		// page until this one returns data.
		isMore = false;

		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("togetherGuid", together_id);
			// The page size is fixed at 10. For example, reaching the bottom after page 1 loads
			// requests Page=2, and its rows are appended after the first ten.
			params.put("Page", pageindex + "");
			params.put("pageSize", 10 + "");

			ZmNetUtils.request(new ZmStringRequest(API.GetTogetherBuyUserList, params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					AtyUtils.i("获取合买人", response);
					List<HeOrderlinkBean> list;
					if (API.filterJson(response)) {
						// isMore stays false when the filter rejects the response, which includes
						// the case where the list is exhausted, so scrolling stops requesting
						// pages.
						isMore = true;
						list = API.parseJson(response, HeOrderlinkBean.class);
						userList.addAll(list);
						adapter.setList(userList);
						lv_order.setVisibility(View.VISIBLE);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					AtyUtils.e("获取合买人", error);
				}
			}));
		}
	}

	@Override
	public void onScrollToTop() {
		
	}

	@Override
	public void onScrollToBottom() {
		// pageindex only advances when a page has arrived, so a failed request is not skipped over
		// but is not retried either.
		if (isMore) {
			pageindex++;
			getTogetherBuyUserList();
		}
	}

	@Override
	protected void onDestroy() {
		// Removing all messages stops the once-a-second countdown loop from running after the
		// activity is gone; handler is null when state was never "1".
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	/**
	 * 获取订单数据
	 */
	private void getOrderData() {
		// Resets the order half of the screen so stale text never shows while loading or after an
		// error.
		setOrderData(null);

		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在获取订单详情，请稍后...");

			Map<String, String> params = API.getParams("guid", order_id);

			ZmNetUtils.request(new ZmStringRequest(API.GetOrderView, params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					dismissLoading();
					AtyUtils.i("合买订单详情", response);
					if (API.filterJson(response)) {
						setOrderData(API.parseJson(response, OrderDetailsHe2.class).get(0));
					} else {
						// Unlike the group-buy request, a rejected order response is shown to the
						// user, and having no network triggers ZmNetUtils.setNetworkConnect.
						API.showErrorMsg(mActivity, response);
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

	private void setOrderData(OrderDetailsHe2 dataBean) {
		this.dataBean = dataBean;

		tv_order_time.setText("发起时间：");
		iv_order_goods_logo.setImageResource(R.drawable.default_img);
		tv_order_goods_name.setText(null);
		tv_order_goods_standard.setText(null);
		tv_order_goods_count.setText(null);
		tv_order_goods_price.setText(null);

		tv_order_user_name.setText("下单人：");
		tv_order_user_phone.setText("联系方式：");

		if (dataBean != null) {
			tv_order_time.setText("发起时间：" + dataBean.t_AddDate);
			// Only the first product is shown. Its quantity view is cleared in the reset above and
			// never filled.
			if (dataBean.OrderGoods != null && dataBean.OrderGoods.size() > 0) {
				OrderGood g = dataBean.OrderGoods.get(0);
				MyApplication.imageLoader.loadImage(API.IMAGE_URL + g.pic, iv_order_goods_logo);
				tv_order_goods_name.setText(g.name);
				tv_order_goods_standard.setText(g.standard);
				tv_order_goods_price.setText("\u00a5 " + g.price);
			}
			tv_order_user_name.setText("下单人：" + dataBean.t_NickName);
			tv_order_user_phone.setText("联系方式：" + dataBean.t_UserMobile);

			// Scrolls back to the top after 500 ms, giving the layout time to settle once the new
			// text and image are set.
			mScrollView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScrollView.scrollTo(0, 0);
				}
			}, 500);
		}
	}

	public class OrderDetailsHe2Adapter extends ZmAdapter<HeOrderlinkBean> {

		public OrderDetailsHe2Adapter(Context mContext, List<HeOrderlinkBean> itemList) {
			super(mContext, itemList);
		}

		@Override
		public void setList(List<HeOrderlinkBean> itemList) {
			super.setList(itemList);
			notifyDataSetChanged();
		}

		@Override
		public void init(ZmHolder zmHolder, final HeOrderlinkBean t, int position) {
			TextView tv_order_num = zmHolder.getView(R.id.tv_order_num);
			final TextView tv_order_button = zmHolder.getView(R.id.tv_order_button);
			// The button starts hidden on every bind, so a row that fails the check below shows no
			// button, whatever it showed before.
			tv_order_button.setVisibility(View.GONE);
			TextView tv_order_contact_name = zmHolder.getView(R.id.tv_order_contact_name);
			TextView tv_order_contact_phone = zmHolder.getView(R.id.tv_order_contact_phone);
			TextView tv_order_contact_address = zmHolder.getView(R.id.tv_order_contact_address);
			TextView tv_order_remark = zmHolder.getView(R.id.tv_order_remark);
			TextView tv_order_user_name = zmHolder.getView(R.id.tv_order_user_name);
			TextView tv_order_user_phone = zmHolder.getView(R.id.tv_order_user_phone);
			TextView tv_order_status = zmHolder.getView(R.id.tv_order_status);
			TextView tv_order_money = zmHolder.getView(R.id.tv_order_money);
			TextView tv_order_freight = zmHolder.getView(R.id.tv_order_freight);
			TextView tv_order_money_pay = zmHolder.getView(R.id.tv_order_money_pay);
			TextView tv_order_courier = zmHolder.getView(R.id.tv_order_courier);
			// Cleared for the same reason; a send method other than "快递" or "自提" leaves it empty.
			tv_order_courier.setText(null);

			if (t != null) {
				tv_order_num.setText("购买数量  " + t.counts + "  份");
				// Shipping actions apply only to buyers of a successful buy viewed with type 1.
				// For example, t_State "1" gives a ship button, and any other state gives a
				// tracking button.
				if (type == 1 && TextUtils.equals(state, "2")) {
					switch (t.t_State) {
					case "1":
						tv_order_button.setVisibility(View.VISIBLE);
						tv_order_button.setText("    发货    ");
						break;
					default:
						tv_order_button.setVisibility(View.VISIBLE);
						tv_order_button.setText("查看物流");
						break;
					}
					
					switch (t.t_State) {
					case "1":
						tv_order_status.setText("待发货");
						break;
					case "2":
						tv_order_status.setText("已发货");
						break;
					case "3":
						tv_order_status.setText("待评价");
						break;
					case "4":
						tv_order_status.setText("已评价");
						break;
					}
				}
				tv_order_contact_name.setText("收货人：" + t.t_LinkMan);
				tv_order_contact_phone.setText(t.t_LinkPhone);
				tv_order_contact_address.setText("收货地址：" + t.ProvinceName + t.CityName + t.DistrictName + t.t_Street);
				tv_order_remark.setText(t.t_Remark);
				tv_order_user_name.setText("下单人：" + t.t_NickName);
				tv_order_user_phone.setText("联系方式：" + t.t_UserMobile);
				tv_order_money.setText(t.t_OrderMoney);
				tv_order_freight.setText(t.t_Freight);
				tv_order_money_pay.setText(t.t_PayMoney);
				if (TextUtils.equals(t.t_SendMethod, "快递")) {
					// While the parcel is still waiting to ship (state "1"), only the method is
					// known, so the courier name and number are shown only afterwards.
					if (TextUtils.equals(t.t_State, "1")) {
						tv_order_courier.setText("快递");
					} else {
						tv_order_courier.setText(t.t_Courier + "  " + t.t_CourierNO);
					}
				} else if (TextUtils.equals(t.t_SendMethod, "自提")) {
					tv_order_courier.setText("自提");
				}

				tv_order_button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The state is read at click time, not bind time, so after a successful
						// send the same button switches to tracking without being rebound.
						if (TextUtils.equals(t.t_State, "1")) {
							new SendCourierDialog(mActivity).showSendCourierDialog(t.t_SendMethod, t.Guid,
									new SendCourierDialog.OnSendCourierListener() {

								@Override
								public void sendCourierSuccess(String Courier, String CourierNO) {
									// On success the row's bean is updated locally instead of
									// being reloaded. State "2" and the courier fields make the
									// next bind show "已发货" and the parcel text, and the list
									// fragment is flagged to refresh.
									OrderListHeFragment.isRefresh = true;
									t.t_State = "2";
									t.t_Courier = Courier;
									t.t_CourierNO = CourierNO;
									tv_order_button.setText("查看物流");
									OrderDetailsHe2Adapter.this.notifyDataSetChanged();
								}
							});
						} else {
							AtyUtils.searchCourier(mActivity, t.t_Courier, t.t_CourierNO);
						}
					}
				});
			}
		}

		@Override
		public int setLayout() {
			return R.layout.item_order_details_he2;
		}
	}
}
