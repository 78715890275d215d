/*
 * Builds and submits a single-item order. Item, price, delivery and group-buy details are read
 * from the launching Intent, the layout is adjusted by item type, the user's first saved address
 * is loaded from the server, and the payable total on the submit button is kept current as
 * quantity and delivery method change. The fields count, sendmethod and addressGuid are shared
 * state that the click handlers, the delivery-dialog callback and the address methods write, and
 * that the totals and the submission read. addOrder checks address, delivery method and points,
 * then posts to one of three endpoints chosen by ordertype. On success it opens the inherited
 * payment dialog with the order number and total returned by the server.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmPayActivity;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.MyAddressList;
import cn.melvirio.gouzhangmen.dialog.GetCourierDialog;
import cn.melvirio.gouzhangmen.event.Subscribe;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.ui.MyFragmentActivity;
import cn.melvirio.gouzhangmen.ui.fourth.activity.TuanShopDetailsActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

/**
 * 提交订单
 */
public class AddOrderActivity extends ZmPayActivity implements View.OnClickListener,
		GetCourierDialog.OnGetCourierListener {

	private TextView tv_add_address;
	private LinearLayout ll_order_contact;
	private TextView tv_order_contact_name;
	private TextView tv_order_contact_phone;
	private TextView tv_order_contact_address;
	private TextView tv_order_shop_name;
	private View line_order_shop_name;
	private LinearLayout ll_order_goods;
	private ImageView iv_order_goods_logo;
	private TextView tv_order_goods_name;
	private TextView tv_order_goods_price;
	private TextView tv_order_goods_count;
	private RelativeLayout rl_order_courier;
	private TextView tv_order_courier;
	private LinearLayout ll_order_count;
	private ImageView iv_order_jian;
	private TextView tv_order_count;
	private ImageView iv_order_jia;
	private View line_order_courier_price;
	private View line_order_courier;
	private LinearLayout ll_order_courier_price;
	private TextView tv_order_courier_price_name;
	private TextView tv_order_courier_price;
	private TextView tv_add_order;
	private EditText et_order_remark;

	/**
	 * Empty means no address is chosen, and addOrder refuses to submit while it is empty;
	 * setDefaultAddress resets it on every call.
	 */
	private String addressGuid = "";

	/**
	 * initData and setData choose what to show from this value; types 1 and 2 share one handling,
	 * and a missing extra gives 1.
	 */
	public int type;// 3:团购;4:积分商城
	public String associateguid;// 商品Guid
	public String goodstandard;// 商品规格
	public double price;// 商品价格
	public int count;// 商品数量
	public int ordertype;// 订单类型 (1:发起拼团;5:参与拼团)
	public int integral;// 单件兑换所需积分
	public double courierPrice;// 运费
	public int courierType;// 1:快递;2:自提
	/**
	 * Holds "快递", "自提" or, after setData with courierType 0, an empty string that makes addOrder
	 * ask for a delivery method; courierPrice is added to totals only when this equals "快递".
	 */
	public String sendmethod;// 配送方式，快递和自提两种
	public String t_GoodPic;// 商品图片
	public String t_Name;// 商品名称
	public String t_ShopGuid;// 店铺id
	public String shopName;// 店铺名称
	public int score;// 可用积分
	/**
	 * Upper bound for the plus button; the default 0 with count starting at 1 means the plus
	 * button cannot raise the count.
	 */
	public int countMax;// 最大可购买数量
	/**
	 * Sent only when ordertype is 5.
	 */
	public String buyNO;// 拼单订单号

	@Override
	public void initIntent(Intent intent) {
		type = intent.getIntExtra("type", 1);
		associateguid = intent.getStringExtra("associateguid");
		goodstandard = intent.getStringExtra("goodstandard");
		// A missing or empty goodprice gives 0; a non-numeric string makes Double.parseDouble
		// throw NumberFormatException.
		price = TextUtils.isEmpty(intent.getStringExtra("goodprice")) ? 0 : Double.parseDouble(intent
				.getStringExtra("goodprice"));
		count = intent.getIntExtra("goodcount", 1);
		ordertype = intent.getIntExtra("ordertype", 0);
		integral = TextUtils.isEmpty(intent.getStringExtra("integral")) ? 0 : Integer.parseInt(intent
				.getStringExtra("integral"));
		courierPrice = TextUtils.isEmpty(intent.getStringExtra("courierPrice")) ? 0.0 : Double.parseDouble(intent
				.getStringExtra("courierPrice"));
		// The default 0 means no delivery method is preselected, so setData leaves sendmethod
		// empty.
		courierType = intent.getIntExtra("courierType", 0);
		sendmethod = intent.getStringExtra("sendmethod");
		t_GoodPic = intent.getStringExtra("t_GoodPic");
		t_Name = intent.getStringExtra("t_Name");
		t_ShopGuid = intent.getStringExtra("t_ShopGuid");
		shopName = intent.getStringExtra("shopName");
		score = intent.getIntExtra("score", 0);
		countMax = intent.getIntExtra("countMax", 0);
		buyNO = intent.getStringExtra("buyNO");
	}

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white).setTitle("提交订单").create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_add_order);
	}

	@Override
	public void initView() {
		tv_add_address = (TextView) findViewById(R.id.tv_add_address);
		ll_order_contact = (LinearLayout) findViewById(R.id.ll_order_contact);
		tv_order_contact_name = (TextView) findViewById(R.id.tv_order_contact_name);
		tv_order_contact_phone = (TextView) findViewById(R.id.tv_order_contact_phone);
		tv_order_contact_address = (TextView) findViewById(R.id.tv_order_contact_address);
		tv_order_shop_name = (TextView) findViewById(R.id.tv_order_shop_name);
		line_order_shop_name = findViewById(R.id.line_order_shop_name);
		ll_order_goods = (LinearLayout) findViewById(R.id.ll_order_goods);
		iv_order_goods_logo = (ImageView) findViewById(R.id.iv_order_goods_logo);
		tv_order_goods_name = (TextView) findViewById(R.id.tv_order_goods_name);
		tv_order_goods_price = (TextView) findViewById(R.id.tv_order_goods_price);
		tv_order_goods_count = (TextView) findViewById(R.id.tv_order_goods_count);
		rl_order_courier = (RelativeLayout) findViewById(R.id.rl_order_courier);
		tv_order_courier = (TextView) findViewById(R.id.tv_order_courier);
		ll_order_count = (LinearLayout) findViewById(R.id.ll_order_count);
		iv_order_jian = (ImageView) findViewById(R.id.iv_order_jian);
		tv_order_count = (TextView) findViewById(R.id.tv_order_count);
		iv_order_jia = (ImageView) findViewById(R.id.iv_order_jia);
		line_order_courier_price = findViewById(R.id.line_order_courier_price);
		line_order_courier = findViewById(R.id.line_order_courier);
		ll_order_courier_price = (LinearLayout) findViewById(R.id.ll_order_courier_price);
		tv_order_courier_price_name = (TextView) findViewById(R.id.tv_order_courier_price_name);
		tv_order_courier_price = (TextView) findViewById(R.id.tv_order_courier_price);
		et_order_remark = (EditText) findViewById(R.id.et_order_remark);
		tv_add_order = (TextView) findViewById(R.id.tv_add_order);

		// Every clickable view here is routed through onClick, which tells them apart by view id.
		tv_add_address.setOnClickListener(this);
		ll_order_contact.setOnClickListener(this);
		tv_order_shop_name.setOnClickListener(this);
		tv_order_courier.setOnClickListener(this);
		iv_order_jian.setOnClickListener(this);
		iv_order_jia.setOnClickListener(this);
		tv_add_order.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_add_address:
			// 添加收货地址
			intent = new Intent(mActivity, AddMyAddressActivity.class);
			// Request code 1 is handled in onActivityResult by fetching the address list again
			// rather than reading the returned data.
			startActivityForResult(intent, 1);
			break;
		case R.id.ll_order_contact:
			// 选择收货地址
			intent = new Intent(mActivity, MyFragmentActivity.class);
			intent.putExtra("type", 6);
			intent.putExtra("isReturn", true);
			// Request code 2 expects the result Intent to carry a serialized MyAddressList under
			// "address".
			startActivityForResult(intent, 2);
			break;
		case R.id.tv_order_shop_name:
			// 进入店铺
			if (type == 3 && !TextUtils.isEmpty(t_ShopGuid)) {
				intent = new Intent(mActivity, TuanShopDetailsActivity.class);
				intent.putExtra("id", t_ShopGuid);
				startActivity(intent);
			}
			break;
		case R.id.tv_order_courier:
			// 选择配送方式
			if (courierDialog == null) {
				courierDialog = new GetCourierDialog(mActivity);
				courierDialog.showGetCourierDialog(courierType, courierPrice, this);
			} else {
				courierDialog.showDialog();
			}
			break;
		case R.id.iv_order_jian:
			// 数量减
			if (count > 1) {
				count--;
				tv_order_goods_count.setText("x" + count);
				tv_order_count.setText(count + "");
				// For points-mall items the points row shows integral × count, so 200 points each
				// at count 2 shows "400".
				if (type == 4) {
					tv_order_courier_price.setText(integral * count + "");
					tv_add_order.setText("支付 ¥ " + AtyUtils.get2Point(price * count
							+ (TextUtils.equals(sendmethod, "快递") ? courierPrice : 0)));
				} else {
					if (TextUtils.equals(sendmethod, "快递")) {
						tv_add_order.setText("支付 ¥ " + AtyUtils.get2Point(price * count + courierPrice));
					} else {
						tv_add_order.setText("支付 ¥ " + AtyUtils.get2Point(price * count));
					}
				}
			}
			break;
		case R.id.iv_order_jia:
			// 数量加
			if (count < countMax) {
				count++;
				tv_order_goods_count.setText("x" + count);
				tv_order_count.setText(count + "");
				if (type == 4) {
					tv_order_courier_price.setText(integral * count + "");
					tv_add_order.setText("支付 ¥ " + AtyUtils.get2Point(price * count
							+ (TextUtils.equals(sendmethod, "快递") ? courierPrice : 0)));
				} else {
					if (TextUtils.equals(sendmethod, "快递")) {
						tv_add_order.setText("支付 ¥ " + AtyUtils.get2Point(price * count + courierPrice));
					} else {
						tv_add_order.setText("支付 ¥ " + AtyUtils.get2Point(price * count));
					}
				}
			}
			break;
		case R.id.tv_add_order:
			// 提交订单
			addOrder();
			break;
		default:
			break;
		}
	}

	/**
	 * Null until the delivery row is first tapped.
	 */
	private GetCourierDialog courierDialog;

	@Override
	public void getCourier(int type, String name, double price) {
		switch (type) {
		case 1:
			// 快递
			tv_order_courier.setText("快递" + AtyUtils.get2Point(price) + "元");
			sendmethod = "快递";
			tv_add_order.setText("支付 ¥ " + AtyUtils.get2Point(this.price * count + courierPrice));
			break;
		case 2:
			// 自提
			tv_order_courier.setText("自提");
			sendmethod = "自提";
			tv_add_order.setText("支付 ¥ " + AtyUtils.get2Point(this.price * count));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results or results with no data leave the shown address untouched.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case 1:
				// 添加收货地址
				getDefaultAddress();
				break;
			case 2:
				// 选择收货地址
				MyAddressList address = (MyAddressList) data.getSerializableExtra("address");
				setDefaultAddress(address);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void initData() {
		// Clears the address block first, then requests the list, so the "add address" prompt
		// shows until a reply arrives.
		getDefaultAddress();
		// Types 1 and 2 hide the shop name, quantity stepper and points row; type 3 hides only the
		// points row; type 4 reuses that row as a points counter starting at "0".
		switch (type) {
		case 1:
		case 2:
			tv_order_shop_name.setVisibility(View.GONE);
			line_order_shop_name.setVisibility(View.GONE);
			tv_order_goods_count.setVisibility(View.GONE);
			ll_order_count.setVisibility(View.GONE);
			ll_order_courier_price.setVisibility(View.GONE);
			line_order_courier_price.setVisibility(View.GONE);
			break;
		case 3:
			// 团购商品
			ll_order_courier_price.setVisibility(View.GONE);
			line_order_courier_price.setVisibility(View.GONE);
			line_order_courier.setVisibility(View.VISIBLE);
			break;
		case 4:
			// 积分商城
			tv_order_shop_name.setText("积分商城");
			tv_order_shop_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_order_shop, 0, 0, 0);
			tv_order_courier_price_name.setText("积分");
			tv_order_courier_price.setText("0");
			rl_order_courier.setVisibility(View.VISIBLE);
			line_order_courier.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// Runs after the visibility changes so the texts it sets land in the layout already chosen
		// for the type.
		setData();
	}

	private void setData() {
		// For a courierType outside 0 to 2, sendmethod keeps the value read from the Intent and
		// the button text is not set here.
		switch (courierType) {
		case 0:
			sendmethod = "";
			tv_add_order.setText("支付 ¥ " + AtyUtils.get2Point(price * count));
			break;
		case 1:
			sendmethod = "快递";
			tv_order_courier.setText("快递" + AtyUtils.get2Point(courierPrice) + "元");
			tv_add_order.setText("支付 ¥ " + AtyUtils.get2Point(price * count + courierPrice));
			break;
		case 2:
			sendmethod = "自提";
			tv_order_courier.setText("自提");
			tv_add_order.setText("支付 ¥ " + AtyUtils.get2Point(price * count));
			break;
		default:
			break;
		}
		switch (type) {
		case 1:
		case 2:
			MyApplication.imageLoader.loadImage(API.IMAGE_URL + t_GoodPic,
					iv_order_goods_logo);
			tv_order_goods_name.setText(t_Name);
			tv_order_goods_price.setText("¥ " + AtyUtils.get2Point(price));
			break;
		case 3:
			tv_order_shop_name.setText(shopName);
			MyApplication.imageLoader.loadImage(API.IMAGE_URL + t_GoodPic,
					iv_order_goods_logo);
			tv_order_goods_name.setText(t_Name);
			tv_order_goods_price.setText("¥ " + AtyUtils.get2Point(price));
			tv_order_goods_count.setText("x" + count);
			tv_order_count.setText(count + "");
			break;
		case 4:
			MyApplication.imageLoader.loadImage(API.IMAGE_URL + t_GoodPic,
					iv_order_goods_logo);
			tv_order_goods_name.setText(t_Name);
			tv_order_goods_price.setText("¥ " + AtyUtils.get2Point(price));
			tv_order_goods_count.setText("x" + count);
			tv_order_count.setText(count + "");
			tv_order_courier_price.setText(integral * count + "");
			break;
		default:
			break;
		}
	}

	private void getDefaultAddress() {
		// Resetting first means an offline device or a failed request leaves addressGuid empty,
		// which blocks submission until an address is added or chosen.
		setDefaultAddress(null);
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("userGuid", API.getUserId());
			ZmStringRequest zsr = new ZmStringRequest(
					API.GetUserAddressList,
					params, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							AtyUtils.i("下单收货地址", response);
							// filterJson decides success; the first entry of the returned list is
							// taken as the order address.
							if (API.filterJson(response)) {
								// 获取地址列表成功，取第一条
								List<MyAddressList> addresses = API.parseJson(response, MyAddressList.class);
								setDefaultAddress(addresses.get(0));
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Errors are only logged; the cleared address state stays in place.
							AtyUtils.i("下单收货地址", error.toString());
						}
					});
			ZmNetUtils.request(zsr);
		}
	}

	/**
	 * A null argument resets the view to the empty "add address" prompt. A non-null address stores
	 * its Guid and shows the contact block, with province, city, district and street joined
	 * without separators.
	 */
	private void setDefaultAddress(MyAddressList address) {
		addressGuid = "";
		tv_add_address.setVisibility(View.VISIBLE);
		ll_order_contact.setVisibility(View.GONE);
		tv_order_contact_name.setText("收货人：");
		tv_order_contact_phone.setText(null);
		tv_order_contact_address.setText("收货地址：");
		if (address != null) {
			addressGuid = address.Guid;
			tv_add_address.setVisibility(View.GONE);
			ll_order_contact.setVisibility(View.VISIBLE);
			tv_order_contact_name.setText("收货人：" + address.t_LinkMan);
			tv_order_contact_phone.setText(AtyUtils.formatMobile(address.t_LinkPhone));
			tv_order_contact_address.setText("收货地址：" + address.ProvinceName + address.CityName + address.DistrictName
					+ address.t_Street);
		}
	}

	/**
	 * Event handler that reacts only to events about the address currently shown. edit_type 1
	 * reloads the list from the server, and edit_type 2 shows the edited address directly.
	 */
	@Subscribe
	public void editDefaultAddress(MyAddressList address) {
		if (address != null && !TextUtils.isEmpty(addressGuid) && TextUtils.equals(address.Guid, addressGuid)) {
			switch (address.edit_type) {
			case 1:
				// 重新获取地址列表
				getDefaultAddress();
				break;
			case 2:
				// 显示修改后的地址
				setDefaultAddress(address);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean isPayDismiss() {
		return false;
	}

	@Override
	public void onDismiss(boolean isConfirm) {
		if (!isConfirm) {
			finish();
		}
	}

	/**
	 * 提交订单
	 */
	private void addOrder() {
		String money;
		// Checks run in the following order: address, then delivery method, then points. Each
		// failure shows a short message and stops.
		if (TextUtils.isEmpty(addressGuid)) {
			AtyUtils.showShort(mActivity, "请添加收货地址", false);
			return;
		}
		// Starts as goods only; the express branch below adds delivery, e.g. 2 × 12.5 + 6 = 31.
		money = AtyUtils.get2Point(price * count);
		if (TextUtils.isEmpty(sendmethod)) {
			AtyUtils.showShort(mActivity, "请选择配送方式", false);
			return;
		}
		if (TextUtils.equals(sendmethod, "快递")) {
			money = AtyUtils.get2Point(price * count + courierPrice);
		}
		// Applies only to points-mall items. At 200 points each, count 3 needs 600, which exceeds
		// a score of 500, so submission is refused.
		if (type == 4 && integral * count > score) {
			AtyUtils.showShort(mActivity, "可用积分不足", false);
		} else {
			if (ZmNetUtils.isNetworkConnect(mActivity)) {
				showLoading("正在提交订单，请稍后...");
				String url = null;
				Map<String, String> params = null;
				// ordertype 1 opens a group buy with item id, spec and price. ordertype 5 joins
				// one by buyNO, without item id or price. Any other value places a normal order
				// that also sends money, ordertype and the points total.
				if (ordertype == 1) {
					// 发起拼团
					url = API.OpenGroupBuy;
					params = API.getParams("addressGuid", addressGuid);
					params.put("userGuid", API.getUserId());
					params.put("sendmethod", sendmethod);
					// Pickup sends freight "0.00"; any other method sends courierPrice through
					// get2Point.
					params.put("freight", TextUtils.equals("自提", sendmethod) ? "0.00" : AtyUtils.get2Point(courierPrice));
					params.put("associateguid", associateguid);
					params.put("goodstandard", goodstandard);
					params.put("goodprice", AtyUtils.get2Point(price));
					params.put("goodcount", count + "");
					params.put("remark", AtyUtils.getText(et_order_remark));
				} else if (ordertype == 5) {
					// 参与拼团
					url = API.JoinGroupBuy;
					params = API.getParams("userGuid", API.getUserId());
					params.put("buyNO", buyNO);
					params.put("addressGuid", addressGuid);
					params.put("sendmethod", sendmethod);
					params.put("freight", TextUtils.equals("自提", sendmethod) ? "0.00" : AtyUtils.get2Point(courierPrice));
					params.put("goodcount", count + "");
					params.put("remark", AtyUtils.getText(et_order_remark));
				} else {
					// 普通下单
					url = API.AddOrder;
					params = API.getParams("money", money);
					params.put("userGuid", API.getUserId());
					params.put("addressGuid", addressGuid);
					params.put("sendmethod", sendmethod);
					params.put("freight", TextUtils.equals("自提", sendmethod) ? "0.00" : AtyUtils.get2Point(courierPrice));
					params.put("associateguid", associateguid);
					params.put("goodstandard", goodstandard);
					params.put("goodprice", AtyUtils.get2Point(price));
					params.put("goodcount", count + "");
					params.put("ordertype", ordertype + "");
					params.put("remark", AtyUtils.getText(et_order_remark));
					params.put("integral", integral * count + "");
				}
				if (url != null && params != null) {
					// Each parameter is logged on its own line, then the whole map once more.
					for (String key : params.keySet()) {
						AtyUtils.i("提交订单" + key, params.get(key));
					}
					AtyUtils.i("提交订单", params.toString());
					ZmStringRequest zsr = new ZmStringRequest(url, params, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							dismissLoading();
							AtyUtils.i("提交订单", response);
							if (API.filterJson(response)) {
								// 提交订单成功
								JSONObject obj = JSON.parseObject(response).getJSONArray("result")
										.getJSONObject(0);
								String orderGuid = obj.getString("orderGuid");
								String orderNO = obj.getString("orderNO");
								String sumOrderMoney = obj.getString("sumOrderMoney");
								// An empty sumOrderMoney is passed to the payment dialog as 0.
								double money = TextUtils.isEmpty(sumOrderMoney) ? 0 : Double
										.parseDouble(sumOrderMoney);
								boolean isValidate = false;
								// The flag is true for ordertype 2 or 5 and is passed to the
								// payment dialog.
								if (ordertype == 2 || ordertype == 5) {
									isValidate = true;
								}
								dialogPay.showPayTypeDialog(money, orderNO, "5", isValidate, orderGuid, "");
							} else {
								API.showErrorMsg(mActivity, response);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// The loading indicator is dismissed on both the success and the error
							// path before anything else runs.
							dismissLoading();
							AtyUtils.i("提交订单", error.toString());
							AtyUtils.showShort(mActivity, "提交订单失败，请稍后再试！", false);
						}
					});
					ZmNetUtils.request(zsr);
				}
			} else {
				// When offline, no request is built and setNetworkConnect is called instead.
				ZmNetUtils.setNetworkConnect(mActivity);
			}
		}
	}
}
