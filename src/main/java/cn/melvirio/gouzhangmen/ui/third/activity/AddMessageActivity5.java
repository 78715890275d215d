/*
 * Collects the fields of a red packet, checks them in a fixed order, then posts them to the server
 * and passes the returned bill number to the payment dialog inherited from ZmPayActivity. The
 * split type, region and end date are picked in dialogs whose callbacks write both a field and a
 * label. addMessage reads those fields back and uses the labels to tell whether a choice was made.
 * The two callbacks of the network request always dismiss the loading indicator before doing
 * anything else.
 */
package cn.melvirio.gouzhangmen.ui.third.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmPayActivity;
import cn.melvirio.gouzhangmen.dialog.AreaWheelDialog;
import cn.melvirio.gouzhangmen.dialog.ChooseTimeDialog;
import cn.melvirio.gouzhangmen.dialog.UserBirthdayDialog;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布红包
 */
public class AddMessageActivity5 extends ZmPayActivity implements View.OnClickListener,
		AreaWheelDialog.OnGetAddressAreaListener {

	private EditText et_message_title, et_message_price, et_message_count;
	private TextView tv_message_type, tv_message_area, tv_message_time;
	private EditText et_message_pwd, et_message_rules;
	private TextView tv_message_add;

	private AreaWheelDialog dialogArea;
	private ChooseTimeDialog dialogType;

	/**
	 * Set from the option picked in the type dialog minus one. It stays 0 until a choice is made,
	 * but addMessage refuses to submit while the type label is still empty.
	 */
	private int type; // 0随机分配 1平均分配
	/**
	 * Built as year-month-day joined by hyphens, with each part passed through AtyUtils.formatInt.
	 * It is sent as "enddate" and shown unchanged in tv_message_time.
	 */
	private String end_time;
	/**
	 * The three codes go into the request, while the three names are only joined for display in
	 * tv_message_area.
	 */
	private String province, city, district, province_name, city_name, district_name;

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white).setTitle("发布红包")
				.create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_add_message5);
	}

	@Override
	public void initView() {
		et_message_title = (EditText) findViewById(R.id.et_message_title);
		et_message_price = (EditText) findViewById(R.id.et_message_price);
		et_message_count = (EditText) findViewById(R.id.et_message_count);
		tv_message_type = (TextView) findViewById(R.id.tv_message_type);
		tv_message_area = (TextView) findViewById(R.id.tv_message_area);
		tv_message_time = (TextView) findViewById(R.id.tv_message_time);
		et_message_pwd = (EditText) findViewById(R.id.et_message_pwd);
		et_message_rules = (EditText) findViewById(R.id.et_message_rules);
		tv_message_add = (TextView) findViewById(R.id.tv_message_add);
		tv_message_type.setOnClickListener(this);
		tv_message_area.setOnClickListener(this);
		tv_message_time.setOnClickListener(this);
		tv_message_add.setOnClickListener(this);

		// A single area dialog is created here and reused for every click; registering this
		// activity routes the picked region to onGetAddressArea.
		dialogArea = new AreaWheelDialog(mActivity);
		dialogArea.setOnAddressAreaListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_message_time:// 结束时间
			// A new date dialog is built on each click. Only year, month and day are used, and age
			// is ignored.
			new UserBirthdayDialog(mActivity).showDateWheelDialog(new UserBirthdayDialog.OnUserBirthdayListener() {

				@Override
				public void getUserBirthday(int age, int year, int month, int day) {
					end_time = AtyUtils.formatInt(year) + "-" + AtyUtils.formatInt(month) + "-"
							+ AtyUtils.formatInt(day);
					tv_message_time.setText(end_time);
				}
			});
			break;
		case R.id.tv_message_type:// 分配类型
			// The type dialog is created lazily on the first click and reused afterwards, so its
			// listener is attached only once.
			if (dialogType == null) {
				dialogType = new ChooseTimeDialog(mActivity);
				dialogType.setOnChooseTimeListener(new ChooseTimeDialog.OnChooseTimeListener() {

					@Override
					public void getTime(int day) {
						// Option 1 gives type 0 with the label "随机分配", and option 2 gives type 1
						// with "平均分配". Any other value changes type but leaves the label as it
						// was.
						type = day - 1;
						switch (day) {
						case 1:
							tv_message_type.setText("随机分配");
							break;
						case 2:
							tv_message_type.setText("平均分配");
							break;
						}
					}
				});
			}
			dialogType.showMessageTypeDialog();
			break;
		case R.id.tv_message_area:// 领取区域
			dialogArea.showDialog();
			break;
		case R.id.tv_message_add:
			addMessage();
			break;
		}
	}

	@Override
	public void onGetAddressArea(String id1, String id2, String id3, String name1, String name2,
			String name3) {
		// 省市县(编号) 省市县(名称)
		this.province = id1;
		this.city = id2;
		this.district = id3;
		this.province_name = name1;
		this.city_name = name2;
		this.district_name = name3;
		tv_message_area.setText(province_name + city_name + district_name);
	}

	/**
	 * The checks run from top to bottom, and the first one that fails shows a toast and ends the
	 * method. A request is sent only when every check passes and the network is connected.
	 */
	private void addMessage() {
		if (AtyUtils.isTextEmpty(et_message_title)) {
			AtyUtils.showShort(mActivity, "请输入红包标题", false);
		} else if (AtyUtils.isTextEmpty(et_message_price)) {
			AtyUtils.showShort(mActivity, "请输入红包金额", false);
		} else if (Double.parseDouble(AtyUtils.getText(et_message_price)) < 10) {
			AtyUtils.showShort(mActivity, "红包最低金额10元", false);
		} else if (AtyUtils.isTextEmpty(et_message_count)) {
			AtyUtils.showShort(mActivity, "请输入领取人数", false);
		} else if (Integer.parseInt(AtyUtils.getText(et_message_count)) <= 0) {
			AtyUtils.showShort(mActivity, "领取人数至少1人", false);
		} else if (AtyUtils.isTextEmpty(tv_message_type)) {
			AtyUtils.showShort(mActivity, "请选择分配类型", false);
		} else if (AtyUtils.isTextEmpty(tv_message_area)) {
			AtyUtils.showShort(mActivity, "请选择领取区域", false);
		} else if (AtyUtils.isTextEmpty(tv_message_time)) {
			AtyUtils.showShort(mActivity, "请选择红包领取结束时间", false);
		} else if (AtyUtils.isTextEmpty(et_message_pwd)) {
			AtyUtils.showShort(mActivity, "请输入领取口令", false);
		} else if (AtyUtils.isTextEmpty(et_message_rules)) {
			AtyUtils.showShort(mActivity, "请输入口令获取方式", false);
		} else {
			if (ZmNetUtils.isNetworkConnect(mActivity)) {
				// The amount is parsed again and kept final so that the response callback can pass
				// it to the payment dialog.
				final double money = Double.parseDouble(AtyUtils.getText(et_message_price));
				showLoading("正在发布红包，请稍后...");
				Map<String, String> params = API.getParams("userGuid", API.getUserId());
				params.put("title", AtyUtils.getText(et_message_title));
				params.put("money", AtyUtils.get2Point(money));
				// The count is parsed and turned back into a decimal string, so the text is not
				// sent exactly as typed.
				params.put("counts", Integer.parseInt(AtyUtils.getText(et_message_count)) + "");
				params.put("type", type + "");
				params.put("province", province);
				params.put("city", city);
				params.put("district", district);
				params.put("enddate", end_time);
				params.put("command", AtyUtils.getText(et_message_pwd));
				params.put("getmethod", AtyUtils.getText(et_message_rules));
				String url = API.AddRedBag;
				ZmStringRequest request = new ZmStringRequest(url, params,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								dismissLoading();
								AtyUtils.i("发布红包", response);
								// On a response that passes filterJson, the "result" string is
								// read as the bill number and handed to dialogPay together with
								// the amount and the title.
								if (API.filterJson(response)) {
									try {
										String billnumber = new JSONObject(
												response).getString("result");
										dialogPay.showPayTypeDialog(money, billnumber, "7",
												false, "", AtyUtils.getText(et_message_title));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									API.showErrorMsg(mActivity, response);
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								dismissLoading();
								AtyUtils.e("发布红包", error);
								AtyUtils.showShort(mActivity, "发布红包失败，请稍后再试！", false);
							}
						});
				ZmNetUtils.request(request);
			} else {
				// When there is no connection, no request is built; ZmNetUtils.setNetworkConnect
				// is called instead.
				ZmNetUtils.setNetworkConnect(mActivity);
			}
		}
	}

}
