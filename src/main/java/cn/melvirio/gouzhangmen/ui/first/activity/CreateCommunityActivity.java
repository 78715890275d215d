/*
 * Collects what is needed to create a community and submits it in one form request. The header
 * image is picked through the inherited upload dialog, and the bitmap that comes back is kept as a
 * Base64 string in avatar. The area dialog fills the three region ids, and the photo grid holds up
 * to four gallery picks. On submit, commitData checks the fields in a fixed order, has the grid
 * encode its photos, and posts everything to API.AddCommunity. On success it returns RESULT_OK,
 * posts "1" on the event bus and closes.
 */
package cn.melvirio.gouzhangmen.ui.first.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmImageActivity;
import cn.melvirio.gouzhangmen.dialog.AreaWheelDialog;
import cn.melvirio.gouzhangmen.event.BusProvider;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.ui.MyWebViewActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.widget.image.EaseImageView1_1;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import io.valuesfeng.picker.listener.GetBase64PhotosListener;
import io.valuesfeng.picker.utils.PicturePickerUtils;
import io.valuesfeng.picker.widget.PhotoPickerGridView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 创建社区
 */
public class CreateCommunityActivity extends ZmImageActivity implements View.OnClickListener {

	private EaseImageView1_1 iv_community_head;
	private EditText et_community_name;
	private EditText et_community_introduction;
	private TextView tv_community_address;
	private EditText et_community_address;
	private TextView tv_commit_button;
	private RadioButton rb_community_properties1;
	private RadioButton rb_community_properties2;
	private RadioButton rb_community_create_man1;
	private RadioButton rb_community_create_man2;
	private RadioButton rb_community_create_man3;
	private PhotoPickerGridView mPhotoPickerGridView;

	/**
	 * Base64 form of the header bitmap. It is set only in getImageBitmap(Bitmap), so commitData
	 * refuses to submit until that callback has delivered a non-null bitmap.
	 */
	private String avatar;
	/**
	 * The three ids stay null until the area dialog reports a choice. They are sent as-is in the
	 * request.
	 */
	private String provinceId;// 省份Id
	private String cityId;// 城市Id
	private String districtId;// 地区Id

	@Override
	public BaseTitlebar initTitlebar() {
		// The "help" menu opens the web view activity with type 1.
		return new DefaultTitlebar.Builder(mActivity).setTitle("创建社区")
				.setBackImage(R.drawable.back_white).setMenuText("帮助")
				.setMenuListener(new BaseTitlebar.OnClickMenuListener() {

					@Override
					public void onClickMenu(View v) {
						startActivity(new Intent(mActivity, MyWebViewActivity.class).putExtra("type", 1));
					}
				}).create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_create_community);
	}

	@Override
	public void initView() {
		iv_community_head = (EaseImageView1_1) findViewById(R.id.iv_community_head);
		// Shape type 1 is passed to the image widget unchanged.
		iv_community_head.setShapeType(1);
		iv_community_head.setOnClickListener(this);
		et_community_name = (EditText) findViewById(R.id.et_community_name);
		et_community_introduction = (EditText) findViewById(R.id.et_community_introduction);
		et_community_address = (EditText) findViewById(R.id.et_community_address);
		tv_community_address = (TextView) findViewById(R.id.tv_community_address);
		tv_community_address.setOnClickListener(this);
		tv_commit_button = (TextView) findViewById(R.id.tv_commit_button);
		tv_commit_button.setOnClickListener(this);
		rb_community_properties1 = (RadioButton) findViewById(R.id.rb_community_properties1);
		rb_community_properties2 = (RadioButton) findViewById(R.id.rb_community_properties2);
		rb_community_create_man1 = (RadioButton) findViewById(R.id.rb_community_create_man1);
		rb_community_create_man2 = (RadioButton) findViewById(R.id.rb_community_create_man2);
		rb_community_create_man3 = (RadioButton) findViewById(R.id.rb_community_create_man3);
		mPhotoPickerGridView = (PhotoPickerGridView) findViewById(R.id.mPhotoPickerGridView);
		mPhotoPickerGridView.setVisibility(View.VISIBLE);
		// Caps the grid at four photos. The loader below draws each thumbnail with Glide and gives
		// the request code that onActivityResult checks.
		mPhotoPickerGridView.setMax(4);
		mPhotoPickerGridView.setImageLoader(new PhotoPickerGridView.PhotoPickerImageLoader() {

			@Override
			public void loadImage(String imageUrl, ImageView imageView) {
				Glide.with(mActivity).load(imageUrl).into(imageView);
			}

			@Override
			public void deletePic() {
			}

			@Override
			public int getRequestCode() {
				// Must match the requestCode tested in onActivityResult, or picked photos are
				// never added to the grid.
				return 1;
			}

			@Override
			public int getLayoutId() {
				return 0;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only picker results for request 1, with RESULT_OK and a non-null Intent, are added. Any
		// other result, such as a cancel, is ignored after the superclass handles it.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					ArrayList<String> selectPhotos = (ArrayList<String>) PicturePickerUtils
							.obtainResult(getContentResolver(), data);
					mPhotoPickerGridView.addPhotos(selectPhotos);
				}
			}
		}
	}

	@Override
	public void initData() {
	}

	private AreaWheelDialog dialog;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_community_head:// 社区头像
			dialogUpload.showDialog();
			break;
		case R.id.tv_community_address:// 社区位置
			// A new dialog is made on every tap, so each pick replaces all three ids and the label
			// together.
			dialog = new AreaWheelDialog(mActivity);
			dialog.showDialog();
			dialog.setOnAddressAreaListener(new AreaWheelDialog.OnGetAddressAreaListener() {

				@Override
				public void onGetAddressArea(String provinceId, String cityId,
						String areaId, String provinceName, String cityName,
						String areaName) {
					CreateCommunityActivity.this.provinceId = provinceId;
					CreateCommunityActivity.this.cityId = cityId;
					CreateCommunityActivity.this.districtId = areaId;
					// The label gets the three names joined with no separator. commitData checks
					// this label, not the ids, to decide whether a location was chosen. In this
					// code only this listener writes the label, so the ids are set whenever it is
					// non-empty.
					tv_community_address.setText(provinceName + cityName + areaName);
				}
			});
			break;
		case R.id.tv_commit_button:// 提交
			commitData();
			break;
		}
	}

	/**
	 * The checks run in order, and the first failure shows its toast and stops. For example, with
	 * an avatar and a name but an empty introduction, only the introduction toast appears. The
	 * introduction check tests only for emptiness. The request is built only when every check
	 * passes and the network is up.
	 */
	private void commitData() {
		if (TextUtils.isEmpty(avatar)) {
			AtyUtils.showShort(mActivity, "请上传头像", false);
		} else if (AtyUtils.getText(et_community_name).isEmpty()) {
			AtyUtils.showShort(mActivity, "请输入社区名称", false);
		} else if (AtyUtils.getText(et_community_introduction).isEmpty()) {
			AtyUtils.showShort(mActivity, "请输入相关介绍，不少于30个字", false);
		} else if (AtyUtils.getText(tv_community_address).isEmpty()) {
			AtyUtils.showShort(mActivity, "请选择社区位置", false);
		} else if (AtyUtils.getText(et_community_address).isEmpty()) {
			AtyUtils.showShort(mActivity, "请输入社区详细地址", false);
		} else if (!rb_community_properties1.isChecked()
				&& !rb_community_properties2.isChecked()) {
			AtyUtils.showShort(mActivity, "请选择社区性质", false);
		} else if (!rb_community_create_man1.isChecked()
				&& !rb_community_create_man2.isChecked()
				&& !rb_community_create_man3.isChecked()) {
			AtyUtils.showShort(mActivity, "请选择创建者身份", false);
		} else if (mPhotoPickerGridView.getPhotoSize() == 0) {
			AtyUtils.showShort(mActivity, "请上传社区图片", false);
		} else if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在提交创建社区资料，请稍后...");
			// The grid joins its photos as Base64 strings separated by ",". The request is sent
			// from this callback, so every parameter is read when encoding finishes.
			mPhotoPickerGridView.getBase64Photos(mActivity, ",", new GetBase64PhotosListener() {

				@Override
				public void getBase64Photos(String imagesBase64) {
					showLoading("正在提交创建社区资料，请稍后...");
					// The parameter map starts with the current user's id under "userGuid".
					Map<String, String> params = API.getParams("userGuid", API.getUserId());
					params.put("name", AtyUtils.getText(et_community_name));
					params.put("contents", AtyUtils.getText(et_community_introduction));
					params.put("provinceId", provinceId);
					params.put("cityId", cityId);
					params.put("districtId", districtId);
					params.put("street", AtyUtils.getText(et_community_address));
					// Community type is "0" or "1" depending on which property button is checked.
					// If more than one were checked, the later put would overwrite the earlier
					// one.
					if (rb_community_properties1.isChecked()) {
						params.put("type", "0");
					}
					if (rb_community_properties2.isChecked()) {
						params.put("type", "1");
					}
					// Creator identity maps the three buttons to "0", "1" and "2" in the same way.
					if (rb_community_create_man1.isChecked()) {
						params.put("createStatus", "0");
					}
					if (rb_community_create_man2.isChecked()) {
						params.put("createStatus", "1");
					}
					if (rb_community_create_man3.isChecked()) {
						params.put("createStatus", "2");
					}
					params.put("converPic", avatar);
					params.put("pics", imagesBase64);
					AtyUtils.i("创建社区", params.toString());
					ZmNetUtils.request(new ZmStringRequest(
							API.AddCommunity, params,
							new Response.Listener<String>() {

						@Override
						public void onResponse(String str) {
							dismissLoading();
							AtyUtils.i("提交创建社区资料", str);
							// API.filterJson decides success. Any other body goes to
							// API.showErrorMsg and leaves the form open with its data.
							if (API.filterJson(str)) {
								AtyUtils.showShort(mActivity, "提交创建社区资料成功", false);
								// The empty result Intent and the "1" bus event are the only
								// signals that a community was created. The activity finishes
								// right after.
								setResult(RESULT_OK, new Intent());
								BusProvider.getInstance().post("1");
								finish();
							} else {
								API.showErrorMsg(mActivity, str);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// A network or HTTP failure only hides the loading view and shows a
							// toast. The form stays as it was, so the user can submit again.
							dismissLoading();
							AtyUtils.e("提交创建社区资料", error);
							AtyUtils.showShort(mActivity, "提交创建社区资料失败，请稍后再试！", false);
						}
					}));
				}
			});
		} else {
			// Runs when no network is found, before any photo is encoded.
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	@Override
	public void getImageBitmap(Uri uri, String imagePath, Bitmap imageBitmap) {
		if (uri != null) {
			// A picked image is not used directly: its Uri goes to cuttingImage with these fixed
			// arguments. A null Uri is ignored.
			cuttingImage(true, uri, 1, 1, 360, 360);
		}
	}

	@Override
	public void getImageBitmap(Bitmap imageBitmap) {
		// A null bitmap leaves both the header image and avatar unchanged.
		if (imageBitmap != null) {
			iv_community_head.setImageBitmap(imageBitmap);
			avatar = bitmapToBase64(imageBitmap);
		}
	}
}
