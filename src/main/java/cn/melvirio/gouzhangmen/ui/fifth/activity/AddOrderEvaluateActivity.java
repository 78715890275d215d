/*
 * Lets the user rate one order's goods with one to five stars, write a review and attach photos,
 * then posts them to API.AddUserStar. initIntent takes the order and goods ids and logo path,
 * initView binds the widgets, and initData sets the default rating and wires the star clicks and
 * the photo grid. Star taps change the shared star field, and picked photos come back through
 * onActivityResult into the grid. The title bar's publish menu calls addOrderEvaluate, which
 * checks the text and network, encodes any photos and then sends the request.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.imageloader.ImageLoaderGlide;
import cn.melvirio.gouzhangmen.imageloader.ZmImageLoader;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.valuesfeng.picker.listener.GetBase64PhotosListener;
import io.valuesfeng.picker.utils.PicturePickerUtils;
import io.valuesfeng.picker.widget.PhotoPickerGridView;

import java.util.ArrayList;
import java.util.Map;

// 订单评价
public class AddOrderEvaluateActivity extends ZmActivity implements View.OnClickListener {

	private ImageView iv_goods_logo;

	private EditText et_order_evaluate;
	private ImageView iv_star1;
	private ImageView iv_star2;
	private ImageView iv_star3;
	private ImageView iv_star4;
	private ImageView iv_star5;

	private PhotoPickerGridView gv_order_evaluate;

	private String orderGuid;
	private String goodGuid;
	private String goods_logo;

	@Override
	public void initIntent(Intent intent) {
		// getStringExtra gives null for a missing extra, and these values go into the image URL
		// and the request params unchanged.
		orderGuid=intent.getStringExtra("orderGuid");
		goodGuid=intent.getStringExtra("goodGuid");
		goods_logo=intent.getStringExtra("goods_logo");
	}

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this)
				.setBackImage(R.drawable.back_white)
				.setTitle("订单评价")
				.setMenuText("发布").setMenuListener(new BaseTitlebar.OnClickMenuListener() {

					@Override
					public void onClickMenu(View view) {
						addOrderEvaluate();
					}
				}).create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_add_order_evaluate);
	}

	@Override
	public void initView() {
		iv_goods_logo = (ImageView) findViewById(R.id.iv_goods_logo);
		iv_star1 = (ImageView) findViewById(R.id.iv_star1);
		iv_star2 = (ImageView) findViewById(R.id.iv_star2);
		iv_star3 = (ImageView) findViewById(R.id.iv_star3);
		iv_star4 = (ImageView) findViewById(R.id.iv_star4);
		iv_star5 = (ImageView) findViewById(R.id.iv_star5);
		et_order_evaluate = (EditText) findViewById(R.id.et_order_evaluate);
		gv_order_evaluate = (PhotoPickerGridView) findViewById(R.id.gv_order_evaluate);
	}

	/**
	 * Sent as "stars". It is 5 until a star is tapped, and onClick then sets it to the tapped
	 * position, 1 to 5.
	 */
	private int star;
	private ZmImageLoader imageLoader;

	@Override
	public void initData() {
		star=5;
		// This loader is also used by the grid's anonymous loader below, so it must be set up
		// before the grid shows any image.
		imageLoader = ImageLoaderGlide.getInstance(MyApplication.appContext);
		imageLoader.init(R.drawable.default_img, R.drawable.default_img, R.drawable.default_img);
		// 订单商品图片
		imageLoader.loadImage(API.IMAGE_URL + goods_logo, iv_goods_logo);

		// All five stars share onClick, which tells them apart by view id.
		iv_star1.setOnClickListener(this);
		iv_star2.setOnClickListener(this);
		iv_star3.setOnClickListener(this);
		iv_star4.setOnClickListener(this);
		iv_star5.setOnClickListener(this);

		gv_order_evaluate.setImageLoader(new PhotoPickerGridView.PhotoPickerImageLoader(){
			private static final long serialVersionUID = 1L;

			@Override
			public void loadImage(String path, ImageView iv) {
				imageLoader.loadImage(path, iv);
			}

			@Override
			public void deletePic() {

			}

			@Override
			public int getRequestCode() {
				// The grid is given request code 1, the code that onActivityResult handles in case
				// 1.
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
		switch (requestCode) {
			case 1:
				// A cancelled pick or a null intent adds nothing, and new photos are added to
				// those the grid already holds.
				if (resultCode == RESULT_OK && data != null) {
					gv_order_evaluate.addPhotos((ArrayList) PicturePickerUtils.obtainResult(getContentResolver(), data));
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Every star is cleared first, because the switch below only selects stars and never
		// clears them.
		star=0;
		iv_star5.setImageResource(R.drawable.star_normal);
		iv_star4.setImageResource(R.drawable.star_normal);
		iv_star3.setImageResource(R.drawable.star_normal);
		iv_star2.setImageResource(R.drawable.star_normal);
		iv_star1.setImageResource(R.drawable.star_normal);
		switch (v.getId()) {
			// The cases have no breaks, so control falls through from the tapped star down to star
			// 1, adding 1 at each step. For example, tapping iv_star3 runs the last three cases,
			// so star is 3 and stars 3, 2 and 1 are selected.
			case R.id.iv_star5:// 5星
				star+=1;
				iv_star5.setImageResource(R.drawable.star_selected);
			case R.id.iv_star4:// 4星
				star+=1;
				iv_star4.setImageResource(R.drawable.star_selected);
			case R.id.iv_star3:// 3星
				star+=1;
				iv_star3.setImageResource(R.drawable.star_selected);
			case R.id.iv_star2:// 2星
				star+=1;
				iv_star2.setImageResource(R.drawable.star_selected);
			case R.id.iv_star1:// 1星
				star+=1;
				iv_star1.setImageResource(R.drawable.star_selected);
				break;
		}
	}

	private void addOrderEvaluate() {
		if (AtyUtils.isTextEmpty(et_order_evaluate)) {
			AtyUtils.showShort(mActivity, "说说你的使用心得", false);
		} else if (ZmNetUtils.isNetworkConnect(mActivity)) {
			// The loading dialog is shown before either branch runs, and both request listeners
			// dismiss it.
			showLoading("正在评价订单，请稍后...");
			final String content = AtyUtils.getText(et_order_evaluate);
			// With no photos the request is sent at once with an empty "pics" value. Otherwise it
			// is sent from the callback once the grid has encoded its photos.
			if (gv_order_evaluate.getPhotoSize()==0) {
				addOrderEvaluate(content, "");
			}else {
				gv_order_evaluate.getBase64Photos(mActivity,",", new GetBase64PhotosListener() {
					@Override
					public void getBase64Photos(String base64) {
						addOrderEvaluate(content, base64);
					}
				});
			}
		} else {
			// With no network, nothing is sent and no loading dialog is shown.
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	private void addOrderEvaluate(String content, String base64) {
		Map<String, String> params = API.getParams("userGuid", API.getUserId());
		params.put("orderGuid", orderGuid);
		params.put("goodGuid", goodGuid);
		// The rating is sent as a decimal string, for example "4".
		params.put("stars", star+"");
		params.put("content", content);
		params.put("pics", base64);
		ZmStringRequest request = new ZmStringRequest(API.AddUserStar, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissLoading();
				AtyUtils.i("评价订单", response);
				// API.filterJson decides success. On success the activity returns RESULT_OK to its
				// caller and closes, and on failure it stays open for another try.
				if (API.filterJson(response)) {
					AtyUtils.showShort(mActivity, "评价订单成功", false);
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
				// A transport error only shows a message and leaves the form as it was, so the
				// user can publish again.
				AtyUtils.e("评价订单", error);
				AtyUtils.showShort(mActivity, "评价订单失败，请稍后再试！", false);
			}
		});
		ZmNetUtils.request(request);
	}

}
