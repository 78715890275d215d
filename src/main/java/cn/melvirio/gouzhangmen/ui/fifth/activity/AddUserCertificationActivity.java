/*
 * Shows and submits the user's identity verification: real name, ID card number and photos of both
 * sides of the card. The status extra drives the flow: above zero the saved record is fetched and
 * filled in, and at 2 the fields are locked and the submit menu is left out. Tapping a card image
 * records the side in index before opening the upload dialog, and getImageBitmap puts the picked
 * bitmap into that side's view and Base64 string. Submitting validates the fields and posts them
 * with both Base64 images. On success it stores the is_user_true_name flag and returns RESULT_OK.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmImageActivity;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.UserCertification;
import cn.melvirio.gouzhangmen.imageloader.LoadingBitmapListener;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.utils.SpUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

/**
 * 用户身份认证
 * 
 */
public class AddUserCertificationActivity extends ZmImageActivity implements View.OnClickListener {

	/**
	 * 1 for the front card image, 2 for the back; set in onClick and read in getImageBitmap to
	 * route the picked picture.
	 */
	private int index;
	/**
	 * Read from the launching Intent with default 0. A value of 0 skips loading saved data, any
	 * value above 0 loads it, and 2 also makes the screen read-only.
	 */
	private int status;
	private TextView tv_user_phone;
	private EditText et_user_name;
	private EditText et_user_card;
	private ImageView iv_user_card_front;
	private ImageView iv_user_card_back;
	/**
	 * Base64 of each card photo, filled either from a picked image or from the server image.
	 * Submit refuses while either one is still empty.
	 */
	private String base64Front = "", base64Back = "";
	/**
	 * Full card number from the server and the masked form shown in the field. Both are kept so
	 * that an untouched masked field can be sent as the real number.
	 */
	private String cardNO = "", maskedCardNO = "";

	@Override
	public void initIntent(Intent intent) {
		status = intent.getIntExtra("status", 0);
	}

	@Override
	public BaseTitlebar initTitlebar() {
		DefaultTitlebar.Builder builder = new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white).setTitle("身份认证");
		// With status 2 no submit menu is added, matching the locked fields set up in setData.
		if (status != 2) {
			builder.setMenuText("提交");
			builder.setMenuListener(new BaseTitlebar.OnClickMenuListener() {
				@Override
				public void onClickMenu(View view) {
					addUserCertification();
				}
			});
		}
		return builder.create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_add_user_certification);
	}

	@Override
	public void initView() {
		tv_user_phone = (TextView) findViewById(R.id.tv_user_phone);
		// The phone number comes from the stored user_phone value, empty if none was saved, and is
		// shown formatted.
		String phone = (String) SpUtils.getData(mActivity, "user_phone", "");
		tv_user_phone.setText(AtyUtils.formatMobile(phone));
		et_user_name = (EditText) findViewById(R.id.et_user_name);
		et_user_card = (EditText) findViewById(R.id.et_user_card);
		iv_user_card_front = (ImageView) findViewById(R.id.iv_user_card_front);
		iv_user_card_back = (ImageView) findViewById(R.id.iv_user_card_back);
		iv_user_card_front.setOnClickListener(this);
		iv_user_card_back.setOnClickListener(this);
	}

	@Override
	public void initData() {
		if (status > 0) {
			if (ZmNetUtils.isNetworkConnect(mActivity)) {
				Map<String, String> params = API.getParams("userGuid", API.getUserId());
				ZmNetUtils.request(new ZmStringRequest(API.GetUserApprove,
						params, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						AtyUtils.i("用户认证资料", result);
						if (API.filterJson(result)) {
							// Only the first parsed record is used, and parsing happens only after
							// filterJson accepts the reply.
							UserCertification dataBean = API.parseJson(result, UserCertification.class).get(0);
							setData(dataBean);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AtyUtils.e("用户认证资料", error);
					}
				}));
			}
		}
	}

	private void setData(UserCertification dataBean) {
		if (status == 2) {
			et_user_name.setEnabled(false);
			// Clearing the key listener as well as disabling the field stops any keyboard input
			// from changing the text.
			et_user_name.setKeyListener(null);
			et_user_card.setEnabled(false);
			et_user_card.setKeyListener(null);
			iv_user_card_front.setEnabled(false);
			iv_user_card_back.setEnabled(false);
		}
		et_user_name.setText(dataBean.t_RealName);
		// Masking keeps the first 6 characters and everything from index 13 on. For example, an
		// 18-character number keeps 6 leading and 5 trailing characters around eight asterisks. A
		// number shorter than 13 characters throws, is shown unmasked, and leaves cardNO and
		// maskedCardNO empty.
		try {
			String str_s = dataBean.t_CardNO.substring(0, 6);
			String str_e = dataBean.t_CardNO.substring(13);
			cardNO = dataBean.t_CardNO;
			maskedCardNO = str_s + "********" + str_e;
			et_user_card.setText(maskedCardNO);
		} catch (Exception e) {
			et_user_card.setText(dataBean.t_CardNO);
		}
		// Saved photos are loaded from IMAGE_URL plus the stored path and converted back to
		// Base64. A resubmit without picking new photos therefore still passes the photo checks.
		MyApplication.imageLoader.loadImage(API.IMAGE_URL + dataBean.t_CardPic,
				iv_user_card_front, R.drawable.default_img, new LoadingBitmapListener() {
					@Override
					public void loadingBitmapSuccess(Bitmap bitmap) {
						if (bitmap != null) {
							iv_user_card_front.setImageBitmap(bitmap);
							base64Front = bitmapToBase64(bitmap);
						}
					}

					@Override
					public void loadingBitmapFailed() {

					}
				});
		MyApplication.imageLoader.loadImage(API.IMAGE_URL + dataBean.t_BackCardPic,
				iv_user_card_back, R.drawable.default_img, new LoadingBitmapListener() {
					@Override
					public void loadingBitmapSuccess(Bitmap bitmap) {
						if (bitmap != null) {
							iv_user_card_back.setImageBitmap(bitmap);
							base64Back = bitmapToBase64(bitmap);
						}
					}

					@Override
					public void loadingBitmapFailed() {

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_user_card_front:
			index = 1;
			break;
		case R.id.iv_user_card_back:
			index = 2;
			break;
		}
		// The dialog opens on any tap, with index already pointing at the side to replace.
		dialogUpload.showDialog();
	}

	@Override
	public void getImageBitmap(Uri imageUri, String imagePath, Bitmap imageBitmap) {
		switch (index) {
		case 1:
			if (imageBitmap != null) {
				iv_user_card_front.setImageBitmap(imageBitmap);
				base64Front = bitmapToBase64(imageBitmap);
			}
			break;
		case 2:
			if (imageBitmap != null) {
				iv_user_card_back.setImageBitmap(imageBitmap);
				base64Back = bitmapToBase64(imageBitmap);
			}
			break;
		}
	}

	@Override
	public void getImageBitmap(Bitmap imageBitmap) {

	}

	private void addUserCertification() {
		// If the field still holds exactly the masked text from setData, the stored full number is
		// sent instead. The 18-character check below then runs on the real number.
		String card = AtyUtils.getText(et_user_card);
		if (!TextUtils.isEmpty(maskedCardNO) && maskedCardNO.equals(card)) {
			card = cardNO;
		}
		if (AtyUtils.isTextEmpty(et_user_name)) {
			AtyUtils.showShort(mActivity, "请填写姓名", false);
		} else if (AtyUtils.isTextEmpty(et_user_card)) {
			AtyUtils.showShort(mActivity, "请填写证件号码", false);
		} else if (card.length() != 18) {
			AtyUtils.showShort(mActivity, "请填写正确的身份证号", false);
		} else if (TextUtils.isEmpty(base64Front)) {
			AtyUtils.showShort(mActivity, "请上传身份证正面照", false);
		} else if (TextUtils.isEmpty(base64Back)) {
			AtyUtils.showShort(mActivity, "请上传身份证背面照", false);
		} else {
			if (ZmNetUtils.isNetworkConnect(mActivity)) {
				showLoading("正在提交认证信息，请稍后...");
				Map<String, String> params = API.getParams("userGuid", API.getUserId());
				params.put("realName", AtyUtils.getText(et_user_name));
				params.put("cardNO", card);
				params.put("cardPic", base64Front);
				params.put("backcardPic", base64Back);
				ZmNetUtils.request(new ZmStringRequest(API.UserApprove,
						params, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						dismissLoading();
						AtyUtils.i("提交认证信息", result);
						if (API.filterJson(result)) {
							// Stores the string 1 under is_user_true_name before returning
							// RESULT_OK.
							SpUtils.putData(mActivity, "is_user_true_name", "1");
							AtyUtils.showShort(mActivity, "提交认证信息成功", false);
							setResult(RESULT_OK, new Intent());
							finish();
						} else {
							API.showErrorMsg(mActivity, result);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						AtyUtils.e("提交认证信息", error);
						AtyUtils.showShort(mActivity, "提交认证信息失败，请稍后再试！", false);
					}
				}));
			} else {
				ZmNetUtils.setNetworkConnect(mActivity);
			}
		}
	}
}
