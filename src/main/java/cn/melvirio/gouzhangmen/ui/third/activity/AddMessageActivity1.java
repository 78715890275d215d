/*
 * Concrete form that posts a second-hand goods listing, adding price, category and delivery fields
 * to the base form. addMessage checks the fields in order and stops at the first problem with a
 * toast. It then joins the community Guids, turns any photos into a comma-joined base64 string and
 * sends everything to API.AddSecondGood through Volley. On success it posts a SecondList on the
 * bus, sets RESULT_OK and finishes.
 */
package cn.melvirio.gouzhangmen.ui.third.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.bean.SecondList;
import cn.melvirio.gouzhangmen.dialog.SetCourierDialog;
import cn.melvirio.gouzhangmen.event.BusProvider;
import cn.melvirio.gouzhangmen.listener.Edit2PointTextWatcher;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.ui.fifth.activity.ChooseGoodsCategoryActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.valuesfeng.picker.listener.GetBase64PhotosListener;

import java.util.Map;

public class AddMessageActivity1 extends AddMessageActivity {

	private EditText et_message_price;
	private TextView tv_message_category, tv_message_courier;

	/**
	 * Both stay empty until the category picker returns (request code 4); they are passed back to
	 * that picker, and only categoryId2 is sent, as styleId.
	 */
	private String categoryId1 = "", categoryId2 = "";
	/**
	 * Set from the delivery dialog's type and sent to the server as sendMehod.
	 */
	private String sendMehod = "";
	private double courierPrice;
	private SetCourierDialog dialogCourier;
	private int courierType;

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_add_message1);
	}

	@Override
	public void initView() {
		super.initView();
		et_message_price = (EditText) findViewById(R.id.et_message_price);
		et_message_price.addTextChangedListener(new Edit2PointTextWatcher(et_message_price));
		tv_message_category = (TextView) findViewById(R.id.tv_message_category);
		tv_message_courier = (TextView) findViewById(R.id.tv_message_courier);
		tv_message_category.setOnClickListener(this);
		tv_message_courier.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// super handles tv_message_add; this switch adds the address, category and delivery
		// fields.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_message_address:// 选择地址
			// Request code 3 is handled by the base onActivityResult, which sets the address and
			// coordinates.
			startActivityForResult(new Intent(mActivity, ChooseAddressActivity.class), 3);
			break;
		case R.id.tv_message_category:
			startActivityForResult(
					new Intent(mActivity, ChooseGoodsCategoryActivity.class).putExtra("categoryId1", categoryId1)
							.putExtra("categoryId2", categoryId2), 4);
			break;
		case R.id.tv_message_courier:
			// The dialog is built once and reused, so its listener is registered only once.
			if (dialogCourier == null) {
				dialogCourier = new SetCourierDialog(mActivity);
				dialogCourier.setOnSetCourierListener(new SetCourierDialog.OnSetCourierListener() {
					@Override
					public void setCourier(int type, String courierStr, double courierPrice) {
						courierType = type;
						// Type 0 means both express and pickup, 1 express only, 2 pickup only; any
						// other type keeps the previous sendMehod.
						switch (type) {
						case 0:
							sendMehod = "快递,自提";
							break;
						case 1:
							sendMehod = "快递";
							break;
						case 2:
							sendMehod = "自提";
							break;
						}
						AddMessageActivity1.this.courierPrice = courierPrice;
						tv_message_courier.setText(courierStr);
					}
				});
			}
			dialogCourier.showDialog();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs first and handles request codes 1 to 3; only code 4 is handled here.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 4 && resultCode == RESULT_OK && data != null) {
			categoryId1 = data.getStringExtra("categoryId1");
			categoryId2 = data.getStringExtra("categoryId2");
			String categoryName = data.getStringExtra("categoryName");
			tv_message_category.setText(categoryName);
		}
	}

	@Override
	public void addMessage() {
		if (AtyUtils.isTextEmpty(et_message_title)) {
			AtyUtils.showShort(mActivity, "请输入标题", false);
		} else if (AtyUtils.isTextEmpty(et_message_content)) {
			AtyUtils.showShort(mActivity, "请输入描述", false);
		} else if (AtyUtils.isTextEmpty(et_message_price)) {
			AtyUtils.showShort(mActivity, "请输入价格", false);
		} else {
			final double money = Double.parseDouble(AtyUtils.getText(et_message_price));
			// Zero or negative prices are rejected here.
			if (money <= 0d) {
				AtyUtils.showShort(mActivity, "价格至少为0.01元", false);
			} else if (AtyUtils.isTextEmpty(tv_message_category)) {
				AtyUtils.showShort(mActivity, "请选择分类", false);
			} else if (AtyUtils.isTextEmpty(tv_message_courier)) {
				AtyUtils.showShort(mActivity, "请选择配送方式", false);
			} else {
				// Size 1 means only the add placeholder is present, so no community has been
				// chosen.
				if (bbsList.size() == 1) {
					AtyUtils.showShort(mActivity, "请选择要发布的社区", false);
					return;
				}
				String ids = "";
				// Stops before the placeholder; for example, Guids A and B build "A,B,", which the
				// trim below turns into "A,B".
				for (int i = 0; i < bbsList.size() - 1; i++) {
					ids += bbsList.get(i).Guid + ",";
				}
				if (!TextUtils.isEmpty(ids) && ids.endsWith(",")) {
					ids = ids.substring(0, ids.length() - 1);
				}
				if (ZmNetUtils.isNetworkConnect(mActivity)) {
					// The loading dialog opens before the photos are encoded, because encoding may
					// finish asynchronously; both request callbacks close it.
					showLoading("正在发布，请稍后...");
					final String id = ids;
					// Without photos, pics and converPic are both sent as empty strings.
					if (gv_message_pic.getPhotoSize() == 0) {
						addMessage(money, id, "");
					} else {
						// Photos are joined with ",", the same separator getConverPic splits on to
						// take the first photo as the cover.
						gv_message_pic.getBase64Photos(mActivity, ",", new GetBase64PhotosListener() {
							@Override
							public void getBase64Photos(String pics_string) {
								addMessage(money, id, pics_string);
							}
						});
					}
				} else {
					ZmNetUtils.setNetworkConnect(mActivity);
				}
			}
		}
	}

	private void addMessage(double price, String ids, String pics_string) {
		Map<String, String> params = API.getParams("userGuid", API.getUserId());
		params.put("title", AtyUtils.getText(et_message_title));
		params.put("describe", AtyUtils.getText(et_message_content));
		params.put("price", AtyUtils.get2Point(price));
		params.put("styleId", categoryId2);
		params.put("sendMehod", sendMehod);
		params.put("freight", AtyUtils.get2Point(courierPrice));
		params.put("address", AtyUtils.getText(tv_message_address));
		// The coordinates are sent as 0 if neither a location fix, the saved fallback nor the
		// address picker has set them.
		params.put("lng", longitude + "");
		params.put("lat", latitude + "");
		params.put("communityGuids", ids);
		params.put("converPic", getConverPic(pics_string));
		params.put("pics", pics_string);
		ZmStringRequest request = new ZmStringRequest(
				API.AddSecondGood, params,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissLoading();
				AtyUtils.i(title, response);
				// API.filterJson decides whether the response counts as success; other responses
				// go to API.showErrorMsg.
				if (API.filterJson(response)) {
					AtyUtils.showShort(mActivity, title + "成功", false);
					SecondList second = new SecondList();
					// A new SecondList is posted on the bus before the result is set and the
					// activity closes.
					BusProvider.getInstance().post(second);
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
				// On a network error the form stays open with its input, so the user can try
				// again.
				AtyUtils.e(title, error);
				AtyUtils.showShort(mActivity, title + "失败，请稍后再试！", false);
			}
		});
		ZmNetUtils.request(request);
	}
}
