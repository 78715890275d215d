/*
 * Collects a shop application (text fields, an area picked from a wheel dialog and four photos)
 * and posts it to the server. initIntent reads the status extra; initView wires the views;
 * initData then, only for status 3 and with a network connection, fetches earlier details that
 * setData copies into the form, the area ids and the four base64 photo fields. Tapping a photo
 * records its slot in index before the inherited dialogUpload opens, and getImageBitmap later
 * routes the chosen bitmap to that slot. applyForShop checks every field in a fixed order and
 * sends the request only when all are present.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmImageActivity;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.MyShopDetails;
import cn.melvirio.gouzhangmen.dialog.AreaWheelDialog;
import cn.melvirio.gouzhangmen.dialog.AreaWheelDialog.OnGetAddressAreaListener;
import cn.melvirio.gouzhangmen.imageloader.LoadingBitmapListener;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.utils.SpUtils;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

public class ApplyForShopActivity extends ZmImageActivity implements OnClickListener, OnGetAddressAreaListener {

	private int status;// 3: reload the previously submitted shop details
	/**
	 * Photo slot, 1 to 4, that the next picked image fills; set in onClick before the upload
	 * dialog opens and read in getImageBitmap. At its default of 0 no case matches, so a bitmap
	 * arriving then is ignored.
	 */
	private int index;
	private MyShopDetails dataBean;

	private EditText et_shop_name, et_shop_contact, et_shop_mobile, et_shop_phone, et_shop_scope, et_shop_address,
			et_shop_content;
	private TextView tv_shop_area, tv_apply_shop;
	private ImageView iv_shop_pic1, iv_shop_pic2, iv_shop_pic3, iv_shop_pic4;

	private AreaWheelDialog dialogArea;

	@Override
	public void initIntent(Intent intent) {
		// Defaults to 0 when the extra is absent, so initData does not reload earlier details.
		status = intent.getIntExtra("status", 0);
	}

	@Override
	public BaseTitlebar initTitlebar() {
		// The title bar menu and the bottom button both call applyForShop, so there are two ways
		// to submit but one validation path.
		return new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white).setTitle("申请开店")
				.setMenuText("提交").setMenuListener(new BaseTitlebar.OnClickMenuListener() {
					@Override
					public void onClickMenu(View v) {
						applyForShop();
					}
				}).create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_apply_for_shop);
	}

	@Override
	public void initView() {
		// Built once here; a selection comes back through onGetAddressArea, which this activity
		// registers for.
		dialogArea = new AreaWheelDialog(mActivity);
		dialogArea.setOnAddressAreaListener(this);

		et_shop_name = (EditText) findViewById(R.id.et_shop_name);
		et_shop_contact = (EditText) findViewById(R.id.et_shop_contact);
		et_shop_mobile = (EditText) findViewById(R.id.et_shop_mobile);
		et_shop_phone = (EditText) findViewById(R.id.et_shop_phone);
		et_shop_scope = (EditText) findViewById(R.id.et_shop_scope);
		tv_shop_area = (TextView) findViewById(R.id.tv_shop_area);
		et_shop_address = (EditText) findViewById(R.id.et_shop_address);
		et_shop_content = (EditText) findViewById(R.id.et_shop_content);
		iv_shop_pic1 = (ImageView) findViewById(R.id.iv_shop_pic1);
		iv_shop_pic2 = (ImageView) findViewById(R.id.iv_shop_pic2);
		iv_shop_pic3 = (ImageView) findViewById(R.id.iv_shop_pic3);
		iv_shop_pic4 = (ImageView) findViewById(R.id.iv_shop_pic4);
		tv_apply_shop = (TextView) findViewById(R.id.tv_apply_shop);

		tv_shop_area.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogArea.showDialog();
			}
		});
		iv_shop_pic1.setOnClickListener(this);
		iv_shop_pic2.setOnClickListener(this);
		iv_shop_pic3.setOnClickListener(this);
		iv_shop_pic4.setOnClickListener(this);
		tv_apply_shop.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Without status 3 or a connection the form simply starts empty, and no network prompt is
		// shown here.
		if (status == 3 && ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> map = API.getParams("userGuid", API.getUserId());
			ZmStringRequest request = new ZmStringRequest(API.GetMyShop,
					map, new Listener<String>() {
						@Override
						public void onResponse(String result) {
							AtyUtils.i("店铺认证资料", result);
							// Only the first record is used, so a response accepted by filterJson
							// must hold at least one entry.
							if (API.filterJson(result)) {
								List<MyShopDetails> list = API.parseJson(result,
										MyShopDetails.class);
								MyShopDetails bean = list.get(0);
								setData(bean);
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							AtyUtils.e("店铺认证资料", error);
						}
					});
			ZmNetUtils.request(request);
		}
	}

	/**
	 * Fills the form so it can be submitted again unchanged: ids and names are copied as well as
	 * shown, and each photo is re-encoded once it loads.
	 */
	private void setData(MyShopDetails bean) {
		this.dataBean = bean;

		et_shop_name.setText(bean.t_Name);
		et_shop_contact.setText(bean.t_LinkMan);
		et_shop_mobile.setText(bean.t_Mobile);
		et_shop_phone.setText(bean.t_LinkPhone);
		et_shop_scope.setText(bean.t_BusinessScope);

		// The ids are what applyForShop sends, so they must be set here even though the user never
		// opens the area dialog.
		province = bean.t_ProvinceId;
		city = bean.t_CityId;
		district = bean.t_DistrictId;

		province_name = bean.ProvinceName;
		city_name = bean.CityName;
		district_name = bean.DistrictName;

		// Names are joined with no separator, e.g. "A" + "B" + "C" shows "ABC"; the same form is
		// used in onGetAddressArea.
		tv_shop_area.setText(province_name + city_name + district_name);

		et_shop_address.setText(bean.t_Street);
		et_shop_content.setText(AtyUtils.base64ToText(bean.t_Content, false));

		// A successful load also sets base64Pic1, so the photo check passes without picking it
		// again. If the load fails the field stays "" and submitting asks for the licence photo.
		MyApplication.imageLoader.loadImage(API.IMAGE_URL + bean.t_LicensePic,
				iv_shop_pic1, R.drawable.upload_shop_pic, new LoadingBitmapListener() {
					@Override
					public void loadingBitmapSuccess(Bitmap bitmap) {
						if (bitmap != null) {
							iv_shop_pic1.setImageBitmap(bitmap);
							base64Pic1 = bitmapToBase64(bitmap);
						}
					}

					@Override
					public void loadingBitmapFailed() {
					}
				});
		MyApplication.imageLoader.loadImage(API.IMAGE_URL + bean.t_DoorPic,
				iv_shop_pic2, R.drawable.upload_shop_pic, new LoadingBitmapListener() {
					@Override
					public void loadingBitmapSuccess(Bitmap bitmap) {
						if (bitmap != null) {
							iv_shop_pic2.setImageBitmap(bitmap);
							base64Pic2 = bitmapToBase64(bitmap);
						}
					}

					@Override
					public void loadingBitmapFailed() {
					}
				});
		MyApplication.imageLoader.loadImage(API.IMAGE_URL + bean.t_OfficePic,
				iv_shop_pic3, R.drawable.upload_shop_pic, new LoadingBitmapListener() {
					@Override
					public void loadingBitmapSuccess(Bitmap bitmap) {
						if (bitmap != null) {
							iv_shop_pic3.setImageBitmap(bitmap);
							base64Pic3 = bitmapToBase64(bitmap);
						}
					}

					@Override
					public void loadingBitmapFailed() {
					}
				});
		MyApplication.imageLoader.loadImage(API.IMAGE_URL + bean.t_PlacePic,
				iv_shop_pic4, R.drawable.upload_shop_pic, new LoadingBitmapListener() {
					@Override
					public void loadingBitmapSuccess(Bitmap bitmap) {
						if (bitmap != null) {
							iv_shop_pic4.setImageBitmap(bitmap);
							base64Pic4 = bitmapToBase64(bitmap);
						}
					}

					@Override
					public void loadingBitmapFailed() {
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Besides the submit button, only the four photo views use this listener, so every other
		// click comes from a photo.
		if (v.getId() == R.id.tv_apply_shop) {
			applyForShop();
		} else {
			switch (v.getId()) {
			case R.id.iv_shop_pic1:
				index = 1;
				break;
			case R.id.iv_shop_pic2:
				index = 2;
				break;
			case R.id.iv_shop_pic3:
				index = 3;
				break;
			case R.id.iv_shop_pic4:
				index = 4;
				break;
			}
			// The dialog opens after index is set, so the bitmap it returns lands in the slot just
			// tapped.
			dialogUpload.showDialog();
		}
	}

	/**
	 * An empty string means "no photo yet"; applyForShop rejects submission while any of the four
	 * is empty.
	 */
	private String base64Pic1 = "", base64Pic2 = "", base64Pic3 = "", base64Pic4 = "";

	@Override
	public void getImageBitmap(Uri imagePath, String imageUrl, Bitmap bitmap) {
		if (bitmap != null) {
			switch (index) {
			case 1:
				iv_shop_pic1.setImageBitmap(bitmap);
				base64Pic1 = bitmapToBase64(bitmap);
				break;
			case 2:
				iv_shop_pic2.setImageBitmap(bitmap);
				base64Pic2 = bitmapToBase64(bitmap);
				break;
			case 3:
				iv_shop_pic3.setImageBitmap(bitmap);
				base64Pic3 = bitmapToBase64(bitmap);
				break;
			case 4:
				iv_shop_pic4.setImageBitmap(bitmap);
				base64Pic4 = bitmapToBase64(bitmap);
				break;
			}
		}
	}

	@Override
	public void getImageBitmap(Bitmap bitmap) {

	}

	/**
	 * The ids go to the server while the names are only displayed; setData and onGetAddressArea
	 * both set all six together.
	 */
	private String province, city, district, province_name, city_name, district_name;

	@Override
	public void onGetAddressArea(String province, String city, String district, String province_name,
			String city_name, String district_name) {
		this.province = province;
		this.city = city;
		this.district = district;
		this.province_name = province_name;
		this.city_name = city_name;
		this.district_name = district_name;
		tv_shop_area.setText(this.province_name + this.city_name + this.district_name);
	}

	/**
	 * Checks run top to bottom and stop at the first failure with one toast, e.g. with the name
	 * filled and the contact empty only "请输入联系人" appears. The mobile number is checked first for
	 * emptiness and then for format.
	 */
	private void applyForShop() {
		if (AtyUtils.isTextEmpty(et_shop_name)) {
			AtyUtils.showShort(mActivity, "请输入店铺名称", false);
		} else if (AtyUtils.isTextEmpty(et_shop_contact)) {
			AtyUtils.showShort(mActivity, "请输入联系人", false);
		} else if (AtyUtils.isTextEmpty(et_shop_mobile)) {
			AtyUtils.showShort(mActivity, "请输入手机号", false);
		} else if (!AtyUtils.isMobile(AtyUtils.getText(et_shop_mobile))) {
			AtyUtils.showShort(mActivity, "请输入正确的手机号", false);
		} else if (AtyUtils.isTextEmpty(et_shop_phone)) {
			AtyUtils.showShort(mActivity, "请输入电话", false);
		} else if (AtyUtils.isTextEmpty(et_shop_scope)) {
			AtyUtils.showShort(mActivity, "请输入经营范围", false);
		} else if (AtyUtils.isTextEmpty(tv_shop_area)) {
			AtyUtils.showShort(mActivity, "请选择店铺区域", false);
		} else if (AtyUtils.isTextEmpty(et_shop_address)) {
			AtyUtils.showShort(mActivity, "请输入店铺地址", false);
		} else if (AtyUtils.isTextEmpty(et_shop_content)) {
			AtyUtils.showShort(mActivity, "请输入商家介绍", false);
		} else if (TextUtils.isEmpty(base64Pic1)) {
			AtyUtils.showShort(mActivity, "请上传营业执照", false);
		} else if (TextUtils.isEmpty(base64Pic2)) {
			AtyUtils.showShort(mActivity, "请上传店铺门头", false);
		} else if (TextUtils.isEmpty(base64Pic3)) {
			AtyUtils.showShort(mActivity, "请上传店铺照片", false);
		} else if (TextUtils.isEmpty(base64Pic4)) {
			AtyUtils.showShort(mActivity, "请上传营业场所", false);
		} else {
			if (ZmNetUtils.isNetworkConnect(mActivity)) {
				// The loading indicator is dismissed in both the success and the error callback.
				showLoading("正在提交开店申请，请稍后...");
				Map<String, String> map = API.getParams("userGuid", API.getUserId());
				map.put("name", AtyUtils.getText(et_shop_name));
				map.put("linkMan", AtyUtils.getText(et_shop_contact));
				map.put("linkPhone", AtyUtils.getText(et_shop_phone));
				map.put("mobile", AtyUtils.getText(et_shop_mobile));
				map.put("ProvinceID", province);
				map.put("CityID", city);
				map.put("DistrictID", district);
				map.put("Street", AtyUtils.getText(et_shop_address));
				map.put("content", AtyUtils.getText(et_shop_content));
				map.put("businessScope", AtyUtils.getText(et_shop_scope));
				// Slots map to keys as 1 licensePic, 2 doorPic, 3 officePic, 4 placePic; the puts
				// below are not in slot order.
				map.put("licensePic", base64Pic1);
				map.put("officePic", base64Pic3);
				map.put("doorPic", base64Pic2);
				map.put("placePic", base64Pic4);
				ZmStringRequest request = new ZmStringRequest(
						API.ApproveShop, map,
						new Listener<String>() {
							@Override
							public void onResponse(String result) {
								dismissLoading();
								AtyUtils.i("提交开店申请", result);
								if (API.filterJson(result)) {
									// The flag is stored as the string "1", and RESULT_OK tells
									// the calling screen that the application went through before
									// this one closes.
									SpUtils.putData(mActivity, "is_user_has_shop", "1");
									AtyUtils.showShort(mActivity, "提交开店申请成功", false);
									setResult(RESULT_OK, new Intent());
									finish();
								} else {
									// A reply that filterJson rejects keeps the activity open so
									// the user can correct the form and resubmit.
									API.showErrorMsg(mActivity, result);
								}
							}
						}, new ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								dismissLoading();
								AtyUtils.e("提交开店申请", error);
								AtyUtils.showShort(mActivity, "提交开店申请失败，请稍后再试！", false);
							}
						});
				ZmNetUtils.request(request);
			} else {
				// When offline no request is built and no loading is shown; the form keeps its
				// contents for another try.
				ZmNetUtils.setNetworkConnect(mActivity);
			}
		}
	}
}
