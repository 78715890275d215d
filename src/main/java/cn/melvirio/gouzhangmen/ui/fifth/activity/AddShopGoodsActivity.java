/*
 * Shows a form for publishing a new shop goods entry or for editing one passed in the launch
 * intent, then sends the form to the add-or-modify goods endpoint. When an existing goods object
 * arrives, initData fills every field from it and switches the request method to "modify" with
 * that entry's Guid. Category, shop category and standard choices return through onActivityResult
 * under request codes 3, 4 and 5, and the two photo grids use codes 1 and 2. Tapping the titlebar
 * menu validates the form, encodes the grid photos to Base64 text through asynchronous callbacks,
 * and only then builds and sends the request.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.Goodstandard;
import cn.melvirio.gouzhangmen.bean.ShopGoodsList;
import cn.melvirio.gouzhangmen.bean.ShopGoodsStandard;
import cn.melvirio.gouzhangmen.dialog.SetCourierDialog;
import cn.melvirio.gouzhangmen.imageloader.ImageLoaderGlide;
import cn.melvirio.gouzhangmen.imageloader.ZmImageLoader;
import cn.melvirio.gouzhangmen.listener.Edit2PointTextWatcher;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.ShopGoodsListFragment;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.valuesfeng.picker.listener.GetBase64PhotosListener;
import io.valuesfeng.picker.utils.PicturePickerUtils;
import io.valuesfeng.picker.widget.PhotoPickerGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 添加或编辑商品
 */
public class AddShopGoodsActivity extends ZmActivity implements View.OnClickListener {

	/**
	 * Null means adding a new entry; non-null puts the screen in edit mode, which changes the
	 * title, loading text, toasts and the request's method and guid.
	 */
	private ShopGoodsList goods;

	@Override
	public void initIntent(Intent intent) {
		// A missing extra leaves goods null, so the screen works in add mode.
		goods = (ShopGoodsList) intent.getSerializableExtra("goods");
	}

	private TextView tv_goods_category, tv_goods_category_shop, tv_goods_courier;
	private EditText et_goods_name, et_goods_count, et_goods_price_old, et_goods_price, et_goods_price_freight;
	private TextView tv_goods_standard;
	private EditText et_goods_content;
	private PhotoPickerGridView gv_goods_pic1, gv_goods_pic2;
	private SetCourierDialog dialogCourier;
	private ZmImageLoader imageLoader;

	@Override
	public BaseTitlebar initTitlebar() {
		// The title reads goods, so initIntent must have run before this builder does; the menu
		// item is the only trigger for addShopGoods.
		return new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white)
				.setTitle(goods == null ? "商品发布" : "商品编辑").setMenuText("发布")
				.setMenuListener(new BaseTitlebar.OnClickMenuListener() {

					@Override
					public void onClickMenu(View v) {
						addShopGoods();
					}
				}).create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_add_shop_goods);
	}

	@Override
	public void initView() {
		tv_goods_category = (TextView) findViewById(R.id.tv_goods_category);
		tv_goods_category_shop = (TextView) findViewById(R.id.tv_goods_category_shop);
		tv_goods_courier = (TextView) findViewById(R.id.tv_goods_courier);
		et_goods_name = (EditText) findViewById(R.id.et_goods_name);
		et_goods_count = (EditText) findViewById(R.id.et_goods_count);
		et_goods_price_old = (EditText) findViewById(R.id.et_goods_price_old);
		// Each of the three money fields gets its own watcher instance, bound to that field.
		et_goods_price_old.addTextChangedListener(new Edit2PointTextWatcher(et_goods_price_old));
		et_goods_price = (EditText) findViewById(R.id.et_goods_price);
		et_goods_price.addTextChangedListener(new Edit2PointTextWatcher(et_goods_price));
		et_goods_price_freight = (EditText) findViewById(R.id.et_goods_price_freight);
		et_goods_price_freight.addTextChangedListener(new Edit2PointTextWatcher(et_goods_price_freight));
		tv_goods_standard = (TextView) findViewById(R.id.tv_goods_standard);
		et_goods_content = (EditText) findViewById(R.id.et_goods_content);
		gv_goods_pic1 = (PhotoPickerGridView) findViewById(R.id.gv_goods_pic1);
		gv_goods_pic2 = (PhotoPickerGridView) findViewById(R.id.gv_goods_pic2);

		tv_goods_category.setOnClickListener(this);
		tv_goods_category_shop.setOnClickListener(this);
		tv_goods_courier.setOnClickListener(this);
		tv_goods_standard.setOnClickListener(this);

		// One loader instance serves both photo grids through their loadImage callbacks.
		imageLoader = ImageLoaderGlide.getInstance(MyApplication.appContext);
		imageLoader.init(R.drawable.default_img, R.drawable.default_img, R.drawable.default_img);

		// The request code returned here is the one onActivityResult matches to route picked
		// images back to this grid, so codes 1 and 2 must stay distinct from codes 3 to 5 used by
		// onClick.
		gv_goods_pic1.setImageLoader(new PhotoPickerGridView.PhotoPickerImageLoader() {
			private static final long serialVersionUID = 1L;

			@Override
			public void loadImage(String imagePath, ImageView imageView) {
				imageLoader.loadImage(imagePath, imageView);
			}

			@Override
			public int getRequestCode() {
				return 1;// 请求的requestCode
			}

			@Override
			public int getLayoutId() {
				return 0;// 图片layout布局
			}

			@Override
			public void deletePic() {

			}
		});
		gv_goods_pic2.setImageLoader(new PhotoPickerGridView.PhotoPickerImageLoader() {
			private static final long serialVersionUID = 1L;

			@Override
			public void loadImage(String imagePath, ImageView imageView) {
				imageLoader.loadImage(imagePath, imageView);
			}

			@Override
			public int getRequestCode() {
				return 2;// 请求的requestCode
			}

			@Override
			public int getLayoutId() {
				return 0;// 图片layout布局
			}

			@Override
			public void deletePic() {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_goods_category:
			// Passes the current category ids to the chooser; its answer comes back under request
			// code 3.
			startActivityForResult(new Intent(mActivity, ChooseGoodsCategoryActivity.class)
					.putExtra("categoryId1", categoryId1).putExtra("categoryId2", categoryId2), 3);
			break;
		case R.id.tv_goods_category_shop:
			startActivityForResult(new Intent(mActivity, ChooseShopGoodsCategoryActivity.class)
					.putExtra("categoryShopId", categoryShopId), 4);
			break;
		case R.id.tv_goods_courier:
			// The dialog is built once and reused; in edit mode initData has already built it,
			// prefilled with the stored send method and freight, so this branch is skipped.
			if (dialogCourier == null) {
				dialogCourier = new SetCourierDialog(mActivity);
				dialogCourier.setOnSetCourierListener(new SetCourierDialog.OnSetCourierListener() {

					@Override
					public void setCourier(int courierType, String courierValue, double courierPrice) {
						// The listener maps courierType to the send method text, e.g. type 1 gives
						// "快递"; any value other than 0, 1 or 2 leaves sendMehod as it was. The
						// price it stores becomes the request's freight.
						AddShopGoodsActivity.this.courierType = courierType;
						switch (courierType) {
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
						AddShopGoodsActivity.this.courierPrice = courierPrice;
						tv_goods_courier.setText(courierValue);
					}
				});
			}
			dialogCourier.showDialog();
			break;
		case R.id.tv_goods_standard:
			// The current standards JSON goes to the editor so entries already added are carried
			// along; the result returns under code 5.
			startActivityForResult(
					new Intent(mActivity, AddGoodsStandardActivity.class).putExtra("goodstandardJson", goodstandardJson),
					5);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or data-less results are ignored, so earlier selections and photos stay as
		// they were.
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			case 1:// 商品主图
				ArrayList paths1 = (ArrayList) PicturePickerUtils.obtainResult(getContentResolver(),
						data);
				gv_goods_pic1.addPhotos(paths1);
				break;
			case 2:// 商品详情
				ArrayList paths2 = (ArrayList) PicturePickerUtils.obtainResult(getContentResolver(),
						data);
				gv_goods_pic2.addPhotos(paths2);
				break;
			case 3:
				// Only categoryId2 is sent with the request as "style"; categoryId1 is only passed
				// back to the category chooser.
				categoryId1 = data.getStringExtra("categoryId1");
				categoryId2 = data.getStringExtra("categoryId2");
				String categoryName = data.getStringExtra("categoryName");
				tv_goods_category.setText(categoryName);
				break;
			case 4:
				categoryShopId = data.getStringExtra("categoryShopId");
				String categoryShopName = data.getStringExtra("categoryShopName");
				tv_goods_category_shop.setText(categoryShopName);
				break;
			case 5:
				goodstandardJson = data.getStringExtra("goodstandardJson");
				String standardNames = data.getStringExtra("standardNames");
				tv_goods_standard.setText(standardNames);
				break;
			}
		}
	}

	/**
	 * These fields are written by the courier dialog listener, onActivityResult and initData, and
	 * read by the request builder; in add mode any value never chosen is sent as an empty string
	 * or zero.
	 */
	private String sendMehod = "";
	private double courierPrice;
	private int courierType;
	private String categoryId1 = "";
	private String categoryId2 = "";
	private String categoryShopId = "";
	private String goodstandardJson = "";
	/**
	 * Defaults describe a new entry; initData replaces them with "modify" and the entry's Guid.
	 */
	private String method = "add";
	private String guid = "";

	@Override
	public void initData() {
		if (goods != null) {
			method = "modify";
			guid = goods.Guid;

			// Edit mode restores only categoryId2 from the entry; categoryId1 and categoryShopId
			// keep their empty defaults until the user picks again.
			categoryId2 = goods.t_StyleId;
			tv_goods_category.setText(goods.t_StyleName);
			et_goods_name.setText(goods.t_Name);
			et_goods_name.setSelection(et_goods_name.getText().length());
			et_goods_count.setText(goods.t_GroupCounts);
			et_goods_price_old.setText(goods.t_GroupPrice);
			et_goods_price.setText(goods.t_Price);

			// Rebuilds both the label and the JSON from the stored standards; e.g. standards "S"
			// and "M" give the label "S,M," trimmed to "S,M", and a two-item list holding each
			// name with its Guid.
			if (goods.goodstandard != null && goods.goodstandard.size() > 0) {
				String standardNames = "";
				List<ShopGoodsStandard> list = new ArrayList<ShopGoodsStandard>();
				for (int i = 0; i < goods.goodstandard.size(); i++) {
					Goodstandard stand = goods.goodstandard.get(i);
					standardNames += stand.t_Standard + ",";
					list.add(new ShopGoodsStandard(stand.t_Standard, stand.Guid));
				}
				// Drops the single trailing comma left by the loop.
				if (!TextUtils.isEmpty(standardNames) && standardNames.endsWith(",")) {
					standardNames = standardNames.substring(0, standardNames.length() - 1);
				}
				goodstandardJson = JSON.toJSONString(list);
				tv_goods_standard.setText(standardNames);
			}
			et_goods_content.setText(AtyUtils.base64ToText(goods.t_Describe, false));
			// The main picture URL is placed first, followed by the extra pictures, because on
			// submit the first encoded item of this grid is sent as goodPic and the rest as pics.
			// Extra pictures are not shown when t_GoodPic is empty.
			if (!TextUtils.isEmpty(goods.t_GoodPic)) {
				ArrayList<String> logos = new ArrayList<String>();
				logos.add(API.IMAGE_URL + goods.t_GoodPic);
				if (goods.pics != null && goods.pics.size() > 0) {
					for (int i = 0; i < goods.pics.size(); i++) {
						logos.add(API.IMAGE_URL + goods.pics.get(i).t_PicUrl);
					}
				}
				gv_goods_pic1.addPhotos(logos);
			}
			if (goods.detailpic != null && goods.detailpic.size() > 0) {
				ArrayList<String> details = new ArrayList<String>();
				for (int i = 0; i < goods.detailpic.size(); i++) {
					details.add(API.IMAGE_URL + goods.detailpic.get(i).t_PicUrl);
				}
				gv_goods_pic2.addPhotos(details);
			}
			tv_goods_courier.setText(goods.t_SendMethod);
			sendMehod = goods.t_SendMethod;
			// An empty stored freight counts as 0; otherwise the text is parsed as a double.
			courierPrice = TextUtils.isEmpty(goods.t_Freight) ? 0 : Double.parseDouble(goods.t_Freight);
			// Building the dialog here lets setCourier preload the stored method and freight, so
			// reopening it shows the saved choice; the listener does the same as the one in
			// onClick.
			if (dialogCourier == null) {
				dialogCourier = new SetCourierDialog(mActivity);
				dialogCourier.setCourier(goods.t_SendMethod, goods.t_Freight);
				dialogCourier.setOnSetCourierListener(new SetCourierDialog.OnSetCourierListener() {

					@Override
					public void setCourier(int courierType, String courierValue, double courierPrice) {
						AddShopGoodsActivity.this.courierType = courierType;
						switch (courierType) {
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
						AddShopGoodsActivity.this.courierPrice = courierPrice;
						tv_goods_courier.setText(courierValue);
					}
				});
			}
		}
	}

	/**
	 * Checks run in order and stop at the first failure with a toast; e.g. a count of "0" shows
	 * the minimum-count message and nothing is sent. Without a network connection the network
	 * prompt is shown instead. On success the numbers are captured as finals for the
	 * photo-encoding callbacks.
	 */
	private void addShopGoods() {
		if (AtyUtils.isTextEmpty(tv_goods_category)) {
			AtyUtils.showShort(mActivity, "请选择商品分类", false);
		} else if (AtyUtils.isTextEmpty(tv_goods_courier)) {
			AtyUtils.showShort(mActivity, "请选择配送方式", false);
		} else if (AtyUtils.isTextEmpty(et_goods_name)) {
			AtyUtils.showShort(mActivity, "请输入商品名称", false);
		} else if (AtyUtils.isTextEmpty(et_goods_count)) {
			AtyUtils.showShort(mActivity, "请输入最低份数", false);
		} else if (Integer.parseInt(AtyUtils.getText(et_goods_count)) <= 0) {
			AtyUtils.showShort(mActivity, "最低份数至少为1", false);
		} else if (AtyUtils.isTextEmpty(et_goods_price_old)) {
			AtyUtils.showShort(mActivity, "请输入拼团价格", false);
		} else if (Double.parseDouble(AtyUtils.getText(et_goods_price_old)) <= 0) {
			AtyUtils.showShort(mActivity, "拼团价格至少为0.01", false);
		} else if (AtyUtils.isTextEmpty(et_goods_price)) {
			AtyUtils.showShort(mActivity, "请输入单买价格", false);
		} else if (Double.parseDouble(AtyUtils.getText(et_goods_price)) <= 0) {
			AtyUtils.showShort(mActivity, "单买价格至少为0.01", false);
		} else if (AtyUtils.isTextEmpty(tv_goods_standard)) {
			AtyUtils.showShort(mActivity, "请添加商品规格", false);
		} else if (AtyUtils.isTextEmpty(et_goods_content)) {
			AtyUtils.showShort(mActivity, "请输入商品详情介绍", false);
		} else if (!ZmNetUtils.isNetworkConnect(mActivity)) {
			ZmNetUtils.setNetworkConnect(mActivity);
		} else {
			final int count = Integer.parseInt(AtyUtils.getText(et_goods_count));
			final double price_old = Double.parseDouble(AtyUtils.getText(et_goods_price_old));
			final double price = Double.parseDouble(AtyUtils.getText(et_goods_price));
			if (goods == null) {
				showLoading("正在添加商品，请稍后...");
			} else {
				showLoading("正在编辑商品，请稍后...");
			}
			// Four cases by which grids hold photos: none sends empty picture fields at once, only
			// detail photos encodes grid 2, only main photos encodes grid 1, and both encode grid
			// 1 and then grid 2.
			if (gv_goods_pic1.getPhotoSize() == 0) {
				if (gv_goods_pic2.getPhotoSize() == 0) {
					addShopGoods(count, price_old, price, 0.0, "", "", "");
				} else {
					// Grid photos are joined with a comma, so detail photos arrive as one
					// comma-separated string sent as detailpics.
					gv_goods_pic2.getBase64Photos(mActivity, ",", new GetBase64PhotosListener() {

						@Override
						public void getBase64Photos(String photos) {
							addShopGoods(count, price_old, price, 0.0, "", "", photos);
						}
					});
				}
			} else {
				if (gv_goods_pic2.getPhotoSize() == 0) {
					gv_goods_pic1.getBase64Photos(mActivity, ",", new GetBase64PhotosListener() {

						@Override
						public void getBase64Photos(String photos) {
							// The request is sent only when encoding returned text, and loading
							// is dismissed otherwise.
							if (!TextUtils.isEmpty(photos)) {
								// Splits at the first comma: "A,B,C" gives logo "A" and images
								// "B,C"; a single photo has no comma and becomes the logo with
								// empty images.
								if (photos.contains(",")) {
									String base64Logo = photos.substring(0, photos.indexOf(","));
									String base64Img = photos.substring(photos.indexOf(",") + 1);
									addShopGoods(count, price_old, price, 0.0, base64Logo, base64Img, "");
								} else {
									addShopGoods(count, price_old, price, 0.0, photos, "", "");
								}
							} else {
								dismissLoading();
							}
						}
					});
				} else {
					gv_goods_pic1.getBase64Photos(mActivity, ",", new GetBase64PhotosListener() {

						@Override
						public void getBase64Photos(String photos) {
							if (!TextUtils.isEmpty(photos)) {
								if (photos.contains(",")) {
									final String base64Logo = photos.substring(0, photos.indexOf(","));
									final String base64Img = photos.substring(photos.indexOf(",") + 1);
									// Grid 2 is encoded inside grid 1's callback so the single
									// request is sent only after both encodings have returned.
									gv_goods_pic2.getBase64Photos(mActivity, ",", new GetBase64PhotosListener() {

										@Override
										public void getBase64Photos(String photos) {
											addShopGoods(count, price_old, price, 0.0, base64Logo, base64Img,
													photos);
										}
									});
								} else {
									// One main photo means no extra images, so pics is sent empty.
									final String base64Logo = photos;
									gv_goods_pic2.getBase64Photos(mActivity, ",", new GetBase64PhotosListener() {

										@Override
										public void getBase64Photos(String photos) {
											addShopGoods(count, price_old, price, 0.0, base64Logo, "", photos);
										}
									});
								}
							} else {
								// Empty encoding output from grid 1 ends the attempt without
								// sending, closing the loading shown above.
								dismissLoading();
							}
						}
					});
				}
			}
		}
	}

	/**
	 * The freight sent is courierPrice, set by the dialog or by initData; base64Logo, base64Img
	 * and base64Pic fill goodPic, pics and detailpics.
	 */
	private void addShopGoods(int count, double price_old, double price, double freight, String base64Logo,
			String base64Img, String base64Pic) {
		// Parameters start from the user's shop id as shopGuid; the rest are read from the form
		// fields and the state fields above.
		Map<String, String> params = API.getParams("shopGuid", API.getUserShopId());
		params.put("name", AtyUtils.getText(et_goods_name));
		params.put("goodPic", base64Logo);
		params.put("style", categoryId2);
		params.put("shopStyle", categoryShopId);
		// The description is sent as typed, while initData decodes the stored value with
		// base64ToText before showing it.
		params.put("describe", AtyUtils.getText(et_goods_content));
		params.put("groupCounts", count + "");
		// Both prices are formatted with get2Point before sending, as is the freight below.
		params.put("price", AtyUtils.get2Point(price));
		params.put("groupPrice", AtyUtils.get2Point(price_old));
		params.put("pics", base64Img);
		params.put("detailpics", base64Pic);
		params.put("goodstandardJson", goodstandardJson);
		params.put("method", method);
		params.put("guid", guid);
		params.put("sendMehod", sendMehod);
		params.put("freight", AtyUtils.get2Point(courierPrice));
		// Logs each parameter under a key-tagged label; Base64 photo strings appear in full in
		// this log.
		for (String key : params.keySet()) {
			AtyUtils.i("添加编辑商品" + key, params.get(key));
		}
		ZmStringRequest request = new ZmStringRequest(
				API.AddOrModifyGoods, params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						dismissLoading();
						AtyUtils.i("添加编辑商品", response);
						// filterJson decides success; on success a static flag asks the goods list
						// fragment to refresh, the caller receives RESULT_OK, and this screen
						// closes.
						if (API.filterJson(response)) {
							if (goods == null) {
								AtyUtils.showShort(mActivity, "添加商品成功", false);
							} else {
								AtyUtils.showShort(mActivity, "编辑商品成功", false);
							}
							ShopGoodsListFragment.isRefresh = true;
							setResult(Activity.RESULT_OK, new Intent());
							finish();
						} else {
							// A rejected response keeps the form open with the server's error
							// shown.
							API.showErrorMsg(mActivity, response);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a transport error the loading is closed and the form stays filled, so
						// the user can tap publish again, which re-encodes the photos.
						dismissLoading();
						AtyUtils.e("添加编辑商品", error);
						if (goods == null) {
							AtyUtils.showShort(mActivity, "添加商品失败，请稍后再试！", false);
						} else {
							AtyUtils.showShort(mActivity, "编辑商品失败，请稍后再试！", false);
						}
					}
				});
		ZmNetUtils.request(request);
	}
}
