/*
 * Adds a new shipping address, or edits one passed in the intent as a serialized MyAddressList.
 * Whether that object is present decides the title, the form prefill in initData and the request
 * mode: method stays "add" with an empty guid, or becomes "modify" with the address guid. The
 * region comes from AreaWheelDialog, whose callback stores province, city and district ids and
 * names. Saving validates the form and posts it to AddOrModifyAddress. On success, when editing,
 * it copies the form back into the address object and posts it on the event bus before finishing
 * with RESULT_OK.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.bean.MyAddressList;
import cn.melvirio.gouzhangmen.dialog.AreaWheelDialog;
import cn.melvirio.gouzhangmen.event.BusProvider;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

// 添加/编辑收货地址
public class AddMyAddressActivity extends ZmActivity implements
		View.OnClickListener, AreaWheelDialog.OnGetAddressAreaListener {

	private MyAddressList address;
	/**
	 * Sent as the request's method parameter; initData switches it to "modify" when editing.
	 */
	private String method = "add";
	/**
	 * Stays empty for a new address; holds the address Guid when editing.
	 */
	private String guid = "";

	private EditText et_address_name;// 收货人
	private EditText et_address_phone;// 收货人电话
	private TextView tv_address_area;// 所在地区
	private EditText et_address_info;// 详细地址
	private CheckBox cb_address_default;// 默认地址

	private AreaWheelDialog dialogArea;
	/**
	 * Region ids are the values sent to the server; the matching name fields are only shown and
	 * copied into the edited object.
	 */
	private String province;
	private String city;
	private String district;
	private String province_name;
	private String city_name;
	private String district_name;

	@Override
	public void initIntent(Intent intent) {
		// Null when adding; initTitlebar, initData and the response handler all branch on this.
		address = (MyAddressList) intent.getSerializableExtra("address");
	}

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this)
				.setTitle(address == null ? "添加地址" : "编辑地址")
				.setBackImage(R.drawable.back_white).setMenuText("保存")
				.setMenuListener(new BaseTitlebar.OnClickMenuListener() {

					@Override
					public void onClickMenu(View view) {
						addAddress(view);
					}
				}).create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_add_my_address);
	}

	@Override
	public void initView() {
		et_address_name = (EditText) findViewById(R.id.et_address_name);
		et_address_phone = (EditText) findViewById(R.id.et_address_phone);
		tv_address_area = (TextView) findViewById(R.id.tv_address_area);
		tv_address_area.setOnClickListener(this);
		et_address_info = (EditText) findViewById(R.id.et_address_info);
		cb_address_default = (CheckBox) findViewById(R.id.cb_address_default);

		dialogArea = new AreaWheelDialog(mActivity);
		dialogArea.setOnAddressAreaListener(this);
	}

	@Override
	public void initData() {
		if (address != null) {
			method = "modify";
			guid = address.Guid;
			et_address_name.setText(address.t_LinkMan);
			et_address_phone.setText(address.t_LinkPhone);
			province = address.t_ProvinceId;
			city = address.t_CityId;
			district = address.t_DistrictId;
			et_address_info.setText(address.t_Street);

			province_name = address.ProvinceName;
			city_name = address.CityName;
			district_name = address.DistrictName;
			// Names are joined with no separator into one label, which the save check also uses to
			// tell whether a region is chosen.
			tv_address_area.setText(province_name + city_name + district_name);

			// Only "1" checks the box; any other value, including null, leaves it unchecked.
			if (TextUtils.equals(address.t_Default, "1")) {
				cb_address_default.setChecked(true);
			} else {
				cb_address_default.setChecked(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_address_area:
			dialogArea.showDialog();
			break;
		}
	}

	@Override
	public void onGetAddressArea(String id1, String id2, String id3,
			String name1, String name2, String name3) {
		// Ids and names are replaced together, so the ids sent later match the text shown.
		this.province = id1;
		this.city = id2;
		this.district = id3;

		this.province_name = name1;
		this.city_name = name2;
		this.district_name = name3;
		tv_address_area.setText(province_name + city_name + district_name);
	}

	public void addAddress(View view) {
		// Checks run in form order and stop at the first failure, so only one message is shown.
		if (AtyUtils.isTextEmpty(et_address_name)) {
			AtyUtils.showShort(mActivity, "请输入收货人", false);
			return;
		}
		if (AtyUtils.isTextEmpty(et_address_phone)) {
			AtyUtils.showShort(mActivity, "请输入联系电话", false);
			return;
		}
		// Besides being non-empty, the phone must pass AtyUtils.isMobile.
		if (!AtyUtils.isMobile(AtyUtils.getText(et_address_phone))) {
			AtyUtils.showShort(mActivity, "请输入正确的手机号", false);
			return;
		}
		// The region is checked through the label text, which only initData or the dialog callback
		// fills in.
		if (AtyUtils.isTextEmpty(tv_address_area)) {
			AtyUtils.showShort(mActivity, "请选择所在地区", false);
			return;
		}
		if (AtyUtils.isTextEmpty(et_address_info)) {
			AtyUtils.showShort(mActivity, "请输入详细地址", false);
			return;
		}
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			if (address == null) {
				showLoading("正在添加收货地址，请稍后...");
			} else {
				showLoading("正在修改收货地址，请稍后...");
			}
			Map<String, String> params = API
					.getParams("userGuid", API.getUserId());
			params.put("linkman", AtyUtils.getText(et_address_name));
			params.put("linkphone", AtyUtils.getText(et_address_phone));
			params.put("province", province);
			params.put("city", city);
			params.put("district", district);
			params.put("street", AtyUtils.getText(et_address_info));
			params.put("isDefault", cb_address_default.isChecked() ? "1" : "0");
			params.put("method", method);
			params.put("guid", guid);
			ZmStringRequest request = new ZmStringRequest(
					API.AddOrModifyAddress, params,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							dismissLoading();
							AtyUtils.i("添加/修改收货地址", response);
							if (API.filterJson(response)) {
								// When adding, only a toast is shown; when editing, the local
								// object is set to the saved values and edit_type to 2 before
								// being posted on BusProvider.
								if (address == null) {
									AtyUtils.showShort(mActivity,
											"添加收货地址成功", false);
								} else {
									address.t_LinkMan = AtyUtils
											.getText(et_address_name);
									address.t_LinkPhone = AtyUtils
											.getText(et_address_phone);
									address.t_ProvinceId = province;
									address.t_CityId = city;
									address.t_DistrictId = district;
									address.t_Street = AtyUtils
											.getText(et_address_info);
									address.t_Default = cb_address_default
											.isChecked() ? "1" : "0";

									address.ProvinceName = province_name;
									address.CityName = city_name;
									address.DistrictName = district_name;
									address.edit_type = 2;
									BusProvider.getInstance().post(address);
									AtyUtils.showShort(mActivity, "修改收货地址成功",
											false);
								}
								// Both add and edit finish with RESULT_OK and an empty intent.
								setResult(RESULT_OK, new Intent());
								finish();
							} else {
								// A rejected reply is passed to API.showErrorMsg and the form
								// stays open, so the user can retry.
								API.showErrorMsg(mActivity, response);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Loading is dismissed on both the success and error paths, so the
							// dialog never stays up after a reply.
							dismissLoading();
							AtyUtils.i("添加/修改收货地址", error.toString());
							if (address == null) {
								AtyUtils.showShort(mActivity, "添加收货地址失败，请稍后再试！",
										false);
							} else {
								AtyUtils.showShort(mActivity, "修改收货地址失败，请稍后再试！",
										false);
							}
						}
					});
			ZmNetUtils.request(request);
		} else {
			// With no connection nothing is sent; ZmNetUtils.setNetworkConnect is called instead.
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

}
