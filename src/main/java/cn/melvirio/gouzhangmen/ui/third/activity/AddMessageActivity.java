/*
 * Abstract base for a posting form with a title, content, photo grid, community grid and address
 * label; subclasses supply the layout and addMessage, which runs from both the titlebar menu and
 * the add button. Pickers report back through onActivityResult: request code 1 adds photos, 2
 * replaces the chosen communities and 3 sets the address and coordinates. The first location fix
 * fills the address, saves it with SpUtils and starts a reverse geocode whose POIs go into the
 * static poiList. If location fails while the address is still empty, a dialog offers the last
 * saved address instead.
 */
package cn.melvirio.gouzhangmen.ui.third.activity;

import android.content.Context;
import cn.melvirio.gouzhangmen.net.API;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.BMapLocationActivity;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmHolder;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.ChooseBBSList;
import cn.melvirio.gouzhangmen.dialog.DefaultHintDialog;
import cn.melvirio.gouzhangmen.imageloader.ImageLoaderGlide;
import cn.melvirio.gouzhangmen.imageloader.ZmImageLoader;
import cn.melvirio.gouzhangmen.listener.HintDialogListener;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.utils.BMapUtils;
import cn.melvirio.gouzhangmen.utils.SpUtils;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.valuesfeng.picker.utils.PicturePickerUtils;
import io.valuesfeng.picker.widget.PhotoPickerGridView;

import java.util.ArrayList;
import java.util.List;

public abstract class AddMessageActivity extends BMapLocationActivity implements View.OnClickListener,
		OnGetGeoCoderResultListener {
	
	protected EditText et_message_title, et_message_content;
	protected PhotoPickerGridView gv_message_pic;
	protected GridView gv_message_bbs;
	/**
	 * Chosen communities followed by one empty ChooseBBSList that acts as the "add" tile; the
	 * adapter and subclasses treat the last item as that placeholder.
	 */
	protected List<ChooseBBSList> bbsList;
	protected AddBBSListAdapter adapter;
	protected TextView tv_message_address, tv_message_add;

	protected String title;// 标题
	/**
	 * Coordinates sent with the post; they come from the first fix, the saved fallback or the
	 * address picker, and stay 0 until one of these sets them.
	 */
	protected double latitude, longitude;
	public double city_latitude, city_longitude;

	/**
	 * Static, so one list is shared by every instance of this class and its subclasses; each
	 * successful reverse geocode replaces its contents.
	 */
	public static List<PoiInfo> poiList = new ArrayList<PoiInfo>();
	private GeoCoder mGeoSearch = null;

	private ZmImageLoader imageLoader;
	/**
	 * Reset to true in initIntent, so each launch handles only its first location fix.
	 */
	private boolean isFirstLocation;

	public void initIntent(Intent intent) {
		isFirstLocation = true;
		title = intent.getStringExtra("title");
	}

	public BaseTitlebar initTitlebar() {
		// The "发布" menu calls the same addMessage as the tv_message_add button.
		return new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white).setTitle(title).setMenuText("发布")
				.setMenuListener(new BaseTitlebar.OnClickMenuListener() {
					@Override
					public void onClickMenu(View view) {
						addMessage();
					}
				}).create();
	}

	@Override
	public void initView() {
		et_message_title = (EditText) findViewById(R.id.et_message_title);
		et_message_content = (EditText) findViewById(R.id.et_message_content);
		gv_message_pic = (PhotoPickerGridView) findViewById(R.id.gv_message_pic);
		gv_message_bbs = (GridView) findViewById(R.id.gv_message_bbs);
		bbsList = new ArrayList<ChooseBBSList>();
		// Starts with only the placeholder, so the grid first shows just the add tile.
		bbsList.add(new ChooseBBSList());
		adapter = new AddBBSListAdapter(mActivity, bbsList);
		gv_message_bbs.setAdapter(adapter);
		tv_message_address = (TextView) findViewById(R.id.tv_message_address);
		tv_message_add = (TextView) findViewById(R.id.tv_message_add);

		tv_message_address.setOnClickListener(this);
		tv_message_add.setOnClickListener(this);

		// The geocoder is created once and reused; the listener is set again each time so results
		// still reach this activity.
		if (mGeoSearch == null) {
			mGeoSearch = GeoCoder.newInstance();
		}
		mGeoSearch.setOnGetGeoCodeResultListener(this);
	}

	@Override
	public void initData() {
		imageLoader = ImageLoaderGlide.getInstance(MyApplication.appContext);
		// The same default drawable is passed for all three images init takes.
		imageLoader.init(R.drawable.default_img, R.drawable.default_img, R.drawable.default_img);
		gv_message_pic.setImageLoader(new PhotoPickerGridView.PhotoPickerImageLoader() {

			private static final long serialVersionUID = 1L;

			@Override
			public void loadImage(String path, ImageView iv) {
				imageLoader.loadImage(path, iv);
			}

			@Override
			public int getRequestCode() {
				// This request code matches case 1 in onActivityResult, so photos picked from the
				// grid are added back to it.
				return 1;
			}

			@Override
			public int getLayoutId() {
				return 0;
			}

			@Override
			public void deletePic() {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_message_add:// 发布
			addMessage();
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without an Intent are ignored for every request code.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case 1:// 选择照片
				ArrayList<String> pic_list = (ArrayList<String>) PicturePickerUtils.obtainResult(
						getContentResolver(), data);
				gv_message_pic.addPhotos(pic_list);
				break;
			case 2:// 选择要发布的群
				String bbsStr = data.getStringExtra("bbsStr");
				// An empty or missing bbsStr keeps the current selection.
				if (!TextUtils.isEmpty(bbsStr)) {
					bbsList.clear();
					bbsList.addAll(JSON.parseArray(bbsStr, ChooseBBSList.class));
					// The placeholder is appended again after the parsed items; for example, two
					// chosen communities give three items, and the third is the add tile.
					bbsList.add(new ChooseBBSList());
					// A new adapter is set rather than updating the old one, so the grid redraws
					// from the rebuilt list.
					adapter = new AddBBSListAdapter(mActivity, bbsList);
					gv_message_bbs.setAdapter(adapter);
				}
				break;
			case 3:// 选择地址
				String address = data.getStringExtra("address");
				tv_message_address.setText(address);
				// Missing extras fall back to 0.
				latitude = data.getDoubleExtra("latitude", 0);
				longitude = data.getDoubleExtra("longitude", 0);

				// An empty address copies the empty text and the picked coordinates into the city
				// fields; otherwise the city fields are restored from the first location fix, if
				// one has arrived.
				if (TextUtils.isEmpty(address)) {
					city = address;
					city_name = address;
					city_latitude = latitude;
					city_longitude = longitude;
				} else if (locationCity != null) {
					city = locationCity.getCity();
					city_name = locationCity.getCity() + locationCity.getDistrict();
					city_latitude = locationCity.getLatitude();
					city_longitude = locationCity.getLongitude();
				}
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The geocoder is released before super.onDestroy and set to null so it is not used after
		// release.
		if (mGeoSearch != null) {
			mGeoSearch.destroy();
			mGeoSearch = null;
		}
		super.onDestroy();
	}

	private BDLocation locationCity;
	public String city = "", city_name = "";

	@Override
	public void onLocationSuccess(BDLocation location, MyLocationData locData) {
		if (isFirstLocation) {
			// Later fixes are ignored, so the address the user picked is not overwritten and the
			// geocode runs only once.
			isFirstLocation = false;// 是否是第一次定位，防止重复请求访问
			locationCity = location;
			city = locationCity.getCity();
			city_name = locationCity.getCity() + locationCity.getDistrict();
			city_latitude = locationCity.getLatitude();
			city_longitude = locationCity.getLongitude();
			tv_message_address.setText(location.getCity() + location.getDistrict() + location.getStreet()
					+ location.getStreetNumber());
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			// Saved as strings; onLocationFail parses them back with Double.parseDouble.
			SpUtils.putData(mActivity, "last_latitude", latitude + "");
			SpUtils.putData(mActivity, "last_longitude", longitude + "");
			SpUtils.putData(mActivity, "last_address", location.getCity() + location.getDistrict()
					+ location.getStreet() + location.getStreetNumber());
			// The reverse geocode result arrives asynchronously in onGetReverseGeoCodeResult.
			BMapUtils.searchLatLngToAddress(mGeoSearch, new LatLng(latitude, longitude));
		}
	}

	@Override
	public void onLocationFail() {
		// The fallback is offered only while the address label is empty, so a failure after a good
		// fix or a picked address shows no dialog.
		if (AtyUtils.isTextEmpty(tv_message_address)) {
			final String last_address = (String) SpUtils.getData(mActivity, "last_address", "");
			new DefaultHintDialog(mActivity).showHintDialog("定位失败", "地址定位不成功，是否使用上一次地址？\n" + last_address,
					new HintDialogListener() {

						@Override
						public void clickConfirmButton() {
							String lat = (String) SpUtils.getData(mActivity, "last_latitude", "");
							String lng = (String) SpUtils.getData(mActivity, "last_longitude", "");
							// If nothing was saved, the strings are empty and parsing throws; the
							// exception is caught, latitude and longitude keep their old values,
							// and the label still shows the saved address.
							try {
								latitude = Double.parseDouble(lat);
								longitude = Double.parseDouble(lng);
							} catch (Exception e) {
								e.printStackTrace();
							}
							tv_message_address.setText(last_address);
						}

						@Override
						public void clickCancelButton() {

						}
					});
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Null or failed results are dropped without notice; only successes reach the hook.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			onGetReverseGeoCodeSuccess(result);
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			onGetGeoCodeSuccess(result);
		}
	}

	/**
	 * Empty hook; subclasses can override it to handle forward geocode results.
	 */
	public void onGetGeoCodeSuccess(GeoCodeResult result) {

	}

	public void onGetReverseGeoCodeSuccess(ReverseGeoCodeResult result) {
		// The list is replaced, not merged, so it holds only the POIs from the latest result.
		poiList.clear();
		poiList.addAll(result.getPoiList());
	}

	/**
	 * 取逗号分隔的图片数据中的第一张作为封面图
	 */
	public String getConverPic(String base64) {
		String converPic = "";
		if (!TextUtils.isEmpty(base64)) {
			// For example, "a,b,c" gives "a", "abc" gives "abc", and null or empty input gives "".
			if (base64.contains(",")) {
				converPic = base64.substring(0, base64.indexOf(","));
			} else {
				converPic = base64;
			}
		}
		return converPic;
	}

	public abstract void addMessage();

	/**
	 * Grid adapter for the chosen communities: the last cell shows the add icon and opens
	 * ChooseBBSListActivity with request code 2, and each other cell loads its avatar from
	 * API.IMAGE_URL plus t_ConverPic.
	 */
	public class AddBBSListAdapter extends ZmAdapter<ChooseBBSList> {

		public AddBBSListAdapter(Context mContext, List<ChooseBBSList> itemList) {
			super(mContext, itemList);
		}

		@Override
		public void setList(List<ChooseBBSList> itemList) {
			super.setList(itemList);
			// Refreshes the grid right after the list is swapped.
			notifyDataSetChanged();
		}

		@Override
		public int setLayout() {
			return R.layout.item_add_bbs_list;
		}

		@Override
		public void init(final ZmHolder zmHolder, ChooseBBSList bbs, final int position) {
			final ImageView iv_bbs_avatar = zmHolder.getView(R.id.iv_bbs_avatar);
			if (bbs != null) {
				// The last position is the placeholder appended by initView and onActivityResult.
				if (position == itemList.size() - 1) {
					iv_bbs_avatar.setImageResource(R.drawable.add_bbs_default);
				} else {
					// The disk cache is skipped and default_avatar is shown if loading fails.
					Glide.with(mContext).load(API.IMAGE_URL + bbs.t_ConverPic).asBitmap()
							.error(R.drawable.default_avatar).diskCacheStrategy(DiskCacheStrategy.NONE)
							.into(iv_bbs_avatar);
				}
				iv_bbs_avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Every cell gets a listener, but only a tap on the placeholder opens the
						// picker.
						if (position == itemList.size() - 1) {
							startActivityForResult(new Intent(mContext, ChooseBBSListActivity.class), 2);
						}
					}
				});
			}
		}
	}
}
