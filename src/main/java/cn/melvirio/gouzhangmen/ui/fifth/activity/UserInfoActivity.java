/*
 * Profile editing screen. initData fetches the user by id when online, stores it locally, and
 * passes it to setData. setData fills the views and the avatar, birthday, sex and autograph fields
 * that saving sends. The sex and birthday dialogs, the image pick callbacks and the signature
 * screen, returning with request code 1, each overwrite one of those fields. The title bar's menu
 * runs saveUserInfo, which checks the fields and posts them, including the avatar as a base64
 * string, to CompleteUser. On success it finishes with RESULT_OK.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmImageActivity;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.UserInfo;
import cn.melvirio.gouzhangmen.dialog.UserBirthdayDialog;
import cn.melvirio.gouzhangmen.dialog.UserSexDialog;
import cn.melvirio.gouzhangmen.imageloader.LoadingBitmapListener;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.ui.MyFragmentActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.widget.image.SuperImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class UserInfoActivity extends ZmImageActivity implements View.OnClickListener {

	private SuperImageView iv_user_avatar;
	private EditText et_user_name;
	private TextView tv_user_age;
	private TextView tv_user_sex;
	private TextView tv_user_name;
	private TextView tv_user_phone;
	private TextView tv_user_autograph;
	private TextView tv_user_address;

	/**
	 * Base64 text of the avatar bitmap now shown. It is set only when the remote image loads or a
	 * picked image arrives, and while empty, saving is refused.
	 */
	private String avatar;
	/**
	 * Birthday text in year-month-day form, from the server or the birthday dialog.
	 */
	private String birthday;
	private String sex;
	/**
	 * Sent as "remark". It comes from the server's t_Remark or from the result of
	 * UserAutographActivity.
	 */
	private String autograph;

	private UserSexDialog dialogSex;
	private UserBirthdayDialog dialogBirthday;

	private UserInfo user;

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white).setTitle("个人资料")
				.setMenuText("保存").setMenuListener(new BaseTitlebar.OnClickMenuListener() {
					@Override
					public void onClickMenu(View view) {
						saveUserInfo();
					}
				}).create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_user_info);
	}

	@Override
	public void initView() {
		iv_user_avatar = (SuperImageView) findViewById(R.id.iv_user_avatar);
		et_user_name = (EditText) findViewById(R.id.et_user_name);
		tv_user_age = (TextView) findViewById(R.id.tv_user_age);
		tv_user_sex = (TextView) findViewById(R.id.tv_user_sex);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_phone = (TextView) findViewById(R.id.tv_user_phone);
		tv_user_autograph = (TextView) findViewById(R.id.tv_user_autograph);
		tv_user_address = (TextView) findViewById(R.id.tv_user_address);

		iv_user_avatar.setOnClickListener(this);
		tv_user_age.setOnClickListener(this);
		tv_user_sex.setOnClickListener(this);
		tv_user_autograph.setOnClickListener(this);
		tv_user_address.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_user_avatar:
			// dialogUpload belongs to the image base activity. Its picks come back through the
			// getImageBitmap overrides below.
			dialogUpload.showDialog();
			break;
		case R.id.tv_user_age:
			// Each dialog is created and given its listener once, then reused on later taps.
			if (dialogBirthday == null) {
				dialogBirthday = new UserBirthdayDialog(mActivity);
				dialogBirthday.setOnUserBirthdayListener(new UserBirthdayDialog.OnUserBirthdayListener() {
					@Override
					public void getUserBirthday(int age, int year, int month, int day) {
						// Joined with dashes in year, month, day order, the order setData parses
						// with yyyy-MM-dd. Month and day go through AtyUtils.formatInt.
						birthday = year + "-" + AtyUtils.formatInt(month) + "-" + AtyUtils.formatInt(day);
						tv_user_age.setText(age + "");
					}
				});
			}
			dialogBirthday.showDialog();
			break;
		case R.id.tv_user_sex:
			if (dialogSex == null) {
				dialogSex = new UserSexDialog(mActivity);
				dialogSex.setOnUserSexListener(new UserSexDialog.OnUserSexListener() {
					@Override
					public void getUserSex(String sex) {
						UserInfoActivity.this.sex = sex;
						tv_user_sex.setText(sex);
					}
				});
			}
			dialogSex.showDialog();
			break;
		case R.id.tv_user_autograph:
			// Request code 1 matches the check in onActivityResult. The current autograph is
			// passed along for editing.
			startActivityForResult(new Intent(mActivity, UserAutographActivity.class).putExtra("autograph",
					autograph), 1);
			break;
		case R.id.tv_user_address:
			startActivity(new Intent(mActivity, MyFragmentActivity.class).putExtra("type", 6));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result that carries data replaces autograph. A cancelled result keeps
		// the old value.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			autograph = data.getStringExtra("autograph");
		}
	}

	@Override
	public void initData() {
		// When offline nothing loads, so the fields stay empty and saving will ask for an avatar
		// first.
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> params = API.getParams("userGuid", API.getUserId());
			ZmNetUtils.request(new ZmStringRequest(API.GetUserByGuid,
					params, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					AtyUtils.i("获取用户信息", response);
					if (API.filterJson(response)) {
						// Uses the first parsed element and stores it locally before filling the
						// views.
						UserInfo user = API.parseJson(response, UserInfo.class).get(0);
						user.saveUserInfoData(mActivity);// 保存用户信息
						setData(user);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					AtyUtils.e("获取用户信息", error);
				}
			}));
		}
	}

	private void setData(UserInfo user) {
		this.user = user;
		if (user != null) {
			// If the image load fails, avatar stays empty and saving asks for an upload.
			MyApplication.imageLoader.loadImage(API.IMAGE_URL + user.t_UserPic, iv_user_avatar,
					R.drawable.default_avatar, new LoadingBitmapListener() {
						@Override
						public void loadingBitmapSuccess(Bitmap bitmap) {
							if (bitmap != null) {
								iv_user_avatar.setImageBitmap(bitmap);
								avatar = bitmapToBase64(bitmap);
							}
						}

						@Override
						public void loadingBitmapFailed() {

						}
					});
			et_user_name.setText(user.t_NickName);
			// Moves the cursor to the end of the loaded nickname.
			et_user_name.setSelection(et_user_name.getText().length());
			birthday = user.t_Birthday;
			if (!TextUtils.isEmpty(birthday)) {
				try {
					// Date.getYear counts years from 1900, so the difference is whole calendar
					// years and month and day are ignored. For example, a parsed 90 and a current
					// 124 give 34.
					int year = new SimpleDateFormat("yyyy-MM-dd").parse(birthday).getYear();
					tv_user_age.setText((new Date().getYear() - year) + "");
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			sex = user.t_Sex;
			tv_user_sex.setText(user.t_Sex);
			tv_user_name.setText(user.t_NickName);
			tv_user_phone.setText(AtyUtils.formatMobile(user.t_UserMobile));
			autograph = user.t_Remark;
		}
	}

	@Override
	public void getImageBitmap(final Uri imageUri, String imagePath, Bitmap imageBitmap) {
		if (imageUri != null) {
			// A null uri is ignored. Otherwise the picked image goes to cuttingImage with fixed
			// arguments.
			cuttingImage(true, imageUri, 1, 1, 360, 360);
		}
	}

	@Override
	public void getImageBitmap(Bitmap imageBitmap) {
		if (imageBitmap != null) {
			// A picked image replaces the loaded one, both on screen and in avatar.
			iv_user_avatar.setImageBitmap(imageBitmap);
			avatar = bitmapToBase64(imageBitmap);
		}
	}

	private void saveUserInfo() {
		// Checks run in order, and the first failure shows a short message and stops. Autograph is
		// not checked, so it may be sent as null.
		if (TextUtils.isEmpty(avatar)) {
			AtyUtils.showShort(mActivity, "请上传头像", false);
		} else if (AtyUtils.isTextEmpty(et_user_name)) {
			AtyUtils.showShort(mActivity, "请输入昵称", false);
		} else if (TextUtils.isEmpty(birthday)) {
			AtyUtils.showShort(mActivity, "请选择年龄", false);
		} else if (TextUtils.isEmpty(sex)) {
			AtyUtils.showShort(mActivity, "请选择性别", false);
		} else if (ZmNetUtils.isNetworkConnect(mActivity)) {
			// The loading indicator is shown before the request, and both listeners dismiss it.
			showLoading("正在修改个人资料，请稍后...");
			Map<String, String> params = API.getParams("userGuid", API.getUserId());
			params.put("nickName", AtyUtils.getText(et_user_name));
			params.put("Sex", sex);
			params.put("Birthday", birthday);
			params.put("remark", autograph);
			params.put("base64Pic", avatar);
			ZmNetUtils.request(new ZmStringRequest(API.CompleteUser,
					params, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					dismissLoading();
					AtyUtils.i("修改个人资料", response);
					if (API.filterJson(response)) {
						AtyUtils.showShort(mActivity, "修改个人资料成功", false);
						// Reports the change to the starting activity before closing.
						setResult(RESULT_OK, new Intent());
						finish();
					} else {
						// A rejected response is shown through showErrorMsg, and the screen stays
						// open for another try.
						API.showErrorMsg(mActivity, response);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					dismissLoading();
					AtyUtils.e("修改个人资料", error);
					AtyUtils.showShort(mActivity, "修改个人资料失败，请稍后再试！", false);
				}
			}));
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}
}
