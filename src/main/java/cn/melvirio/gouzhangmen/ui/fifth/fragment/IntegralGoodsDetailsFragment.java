/*
 * Shows the details of one points-redeemable item and lets the user choose between its description
 * and its user evaluations. initData fetches the item by id, and setData fills the cover-image
 * pager, the name, points and price, and an HTML description shown in the WebView. The evaluation
 * list and its adapter are built only when the evaluate tab is first checked. From then on,
 * onRefresh and onLoadMore page through evaluations with getEvaluateList. addOrder uses the loaded
 * dataBean to check the user's points and open the order screen.
 */
package cn.melvirio.gouzhangmen.ui.fifth.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.adapter.GoodsEvaluateListAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmImageAdapter;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.GoodsEvaluateList;
import cn.melvirio.gouzhangmen.bean.IntegralGoodsDetails;
import cn.melvirio.gouzhangmen.bean.PicBean;
import cn.melvirio.gouzhangmen.fragment.RefreshScrollViewFragment;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.ui.fifth.activity.AddOrderActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.widget.pager.RollViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import io.valuesfeng.picker.ShowBigImageListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IntegralGoodsDetailsFragment extends RefreshScrollViewFragment implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Item guid sent as "guid" for the details and as "associateGuid" for the evaluations; saved
	 * in onSaveInstanceState and read back in onCreate.
	 */
	private String id;// 商品id

	/**
	 * Stays null until the details response arrives, and addOrder does nothing while it is null.
	 */
	public IntegralGoodsDetails dataBean;

	private RollViewPager mRollViewPager;
	private LinearLayout mLinearLayout;

	private TextView tv_goods_name, tv_goods_integral, tv_goods_price;

	private RadioButton rb_goods_details, rb_goods_evaluate;
	private View line_goods_details, line_goods_evaluate;
	private WebView tv_goods_content;
	private ListView lv_goods_evaluate;
	private View line_middle;

	/**
	 * Null until the evaluate tab is first checked, so the null test in onCheckedChanged also
	 * records whether the list was ever opened.
	 */
	private List<GoodsEvaluateList> evaluateList;
	private GoodsEvaluateListAdapter adapter;

	public IntegralGoodsDetailsFragment() {
	}

	/**
	 * Android recreates fragments through the no-argument constructor, so an id passed here
	 * survives only through the saved-state bundle.
	 */
	public IntegralGoodsDetailsFragment(String id) {
		this.id = id;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// The current id is the default, so a bundle without the key keeps the constructor
			// value; this runs before super.onCreate so the id is already set when the base
			// class's onCreate runs.
			id = savedInstanceState.getString("id", id);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("id", id);
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.fragment_integral_goods_details);
	}

	@Override
	public boolean setRefreshMode() {
		return false;
	}

	@Override
	public void initViews(View view) {
		mRollViewPager = (RollViewPager) view.findViewById(R.id.mRollViewPager);
		mLinearLayout = (LinearLayout) view.findViewById(R.id.mLinearLayout);
		tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);
		tv_goods_integral = (TextView) view.findViewById(R.id.tv_goods_integral);
		tv_goods_price = (TextView) view.findViewById(R.id.tv_goods_price);
		rb_goods_details = (RadioButton) view.findViewById(R.id.rb_goods_details);
		rb_goods_evaluate = (RadioButton) view.findViewById(R.id.rb_goods_evaluate);
		line_goods_details = view.findViewById(R.id.line_goods_details);
		line_goods_evaluate = view.findViewById(R.id.line_goods_evaluate);
		tv_goods_content = (WebView) view.findViewById(R.id.tv_goods_content);
		lv_goods_evaluate = (ListView) view.findViewById(R.id.lv_goods_evaluate);
		line_middle = view.findViewById(R.id.line_middle);

		// Pulling stays off while the details tab shows; onCheckedChanged turns it on only for the
		// evaluate tab.
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		// Checked before the listeners are attached, so this initial state does not run
		// onCheckedChanged.
		rb_goods_details.setChecked(true);
		rb_goods_details.setOnCheckedChangeListener(this);
		rb_goods_evaluate.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The button being unchecked also calls back with false and is ignored. The newly checked
		// button hides both underlines and both panes, then shows only its own pair.
		if (isChecked) {
			line_goods_details.setVisibility(View.INVISIBLE);
			line_goods_evaluate.setVisibility(View.INVISIBLE);
			tv_goods_content.setVisibility(View.GONE);
			lv_goods_evaluate.setVisibility(View.GONE);
			switch (buttonView.getId()) {
			case R.id.rb_goods_details:
				mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
				line_goods_details.setVisibility(View.VISIBLE);
				tv_goods_content.setVisibility(View.VISIBLE);
				break;
			case R.id.rb_goods_evaluate:
				// Pull is enabled in both directions only on the evaluate tab, which is the only
				// content that pages.
				mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
				line_goods_evaluate.setVisibility(View.VISIBLE);
				lv_goods_evaluate.setVisibility(View.VISIBLE);
				// 首次切换到评价时才创建列表并加载
				if (evaluateList == null) {
					evaluateList = new ArrayList<GoodsEvaluateList>();
					adapter = new GoodsEvaluateListAdapter(mActivity, evaluateList);
					lv_goods_evaluate.setAdapter(adapter);
					// Must come after the adapter is created, because onRefresh clears
					// evaluateList and hands it to the adapter before requesting.
					onRefresh();
				}
				break;
			}
		}
	}

	@Override
	public void initData() {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在获取商品详情，请稍后...");
			Map<String, String> params = API.getParams("guid", id);
			params.put("userGuid", API.getUserId());
			ZmStringRequest zsr = new ZmStringRequest(
					API.GetIntegralGoodsView, params,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							dismissLoading();
							AtyUtils.i("积分商品详情", response);
							// A response that API.filterJson rejects is passed to API.showErrorMsg
							// instead of being parsed.
							if (API.filterJson(response)) {
								List<IntegralGoodsDetails> data = API.parseJson(response, IntegralGoodsDetails.class);
								// Only the first parsed element is shown.
								setData(data.get(0));
							} else {
								API.showErrorMsg(mActivity, response);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							AtyUtils.e("积分商品详情", error);
							AtyUtils.showShort(mActivity, "获取商品详情失败，请稍后再试！", false);
						}
					});
			ZmNetUtils.request(zsr);
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	private void setData(IntegralGoodsDetails dataBean) {
		this.dataBean = dataBean;
		if (dataBean != null) {
			// With no cover path the pager is left unset; the text and description below are still
			// filled.
			if (!TextUtils.isEmpty(dataBean.t_ConverPic)) {
				// Holds a single full URL, so the loop builds one ImageView; the whole list is
				// passed to the big-image viewer as JSON.
				final List<String> list = new ArrayList<String>();
				list.add(API.IMAGE_URL + dataBean.t_ConverPic);
				List<ImageView> imageList = new ArrayList<ImageView>();
				for (int i = 0; i < list.size(); i++) {
					// A final copy so the click listener opens the viewer at this image's index.
					final int position = i;
					ImageView iv = new ImageView(mActivity);
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					MyApplication.imageLoader.loadImage(list.get(position), iv);
					iv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(mActivity, ShowBigImageListActivity.class)
									.putExtra("page", position)
									.putExtra("ImageList", JSON.toJSONString(list)));
						}
					});
					imageList.add(iv);
				}
				if (imageList.size() > 0) {
					ZmImageAdapter adapter = new ZmImageAdapter(imageList);
					mRollViewPager.setMyAdapter(adapter);
					// One indicator point per image, placed in mLinearLayout.
					mRollViewPager.initPointList(imageList.size(), mLinearLayout);
				}
			}

			tv_goods_name.setText(dataBean.t_Name);
			tv_goods_integral.setText(dataBean.t_Integral);
			// The price is shown as an add-on to the points; for example, t_Price "5" displays
			// "+5元".
			tv_goods_price.setText("+" + dataBean.t_Price + "元");

			// The description goes through AtyUtils.base64ToText, and each associated picture is
			// appended as an img tag whose src is API.IMAGE_URL plus t_PicUrl.
			String content = "<p></p>" + AtyUtils.base64ToText(dataBean.t_Describe, true) + "<p></p>";
			if (dataBean.AssociatePic != null && dataBean.AssociatePic.size() > 0) {
				for (int i = 0; i < dataBean.AssociatePic.size(); i++) {
					PicBean img = dataBean.AssociatePic.get(i);
					content += "<p></p>" + "<img src='" + API.IMAGE_URL + img.t_PicUrl
							+ "'  alt='积分商品附图' />" + "<p></p>";
				}
			}
			// MyApplication.add is put before the built HTML, which loads with a null base URL, so
			// image URLs must be absolute.
			tv_goods_content.loadDataWithBaseURL(null, MyApplication.add + content, "text/html", "UTF-8", null);
		}
	}

	@Override
	public void onRefresh() {
		// Clears the shared list before fetching, so the rows of the new response replace the old
		// rows instead of following them.
		evaluateList.clear();
		adapter.setList(evaluateList);
		getEvaluateList();
	}

	@Override
	public void onLoadMore() {
		getEvaluateList();
	}

	private void getEvaluateList() {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在获取商品评价，请稍后...");
			Map<String, String> params = API.getParams("associateGuid", id);
			// Asks for the page held in pageindex, 10 evaluations at a time.
			params.put("page", pageindex + "");
			params.put("pagesize", "10");
			ZmStringRequest zsr = new ZmStringRequest(
					API.GetUserStar, params,
					new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					stopRefresh();
					dismissLoading();
					AtyUtils.i("积分商品评价", response);
					if (API.filterJson(response)) {
						// Set on any accepted response, including an empty one; the rows are
						// appended to evaluateList and the adapter is given the whole list again.
						isMore = true;
						List<GoodsEvaluateList> data = API.parseJson(response, GoodsEvaluateList.class);
						evaluateList.addAll(data);
						adapter.setList(evaluateList);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// The refresh indicator and the loading dialog are cleared on failure too; the
					// error is only logged.
					stopRefresh();
					dismissLoading();
					AtyUtils.i("积分商品评价", error.toString());
				}
			});
			ZmNetUtils.request(zsr);
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
			// Without a network no request is made, so the pull indicator is stopped here.
			stopRefresh();
		}
	}

	/**
	 * score is the user's available points. For example, an item needing 500 points with a score
	 * of 300 shows "可用积分不足" and opens nothing; a score of 500 or more proceeds.
	 */
	public void addOrder(int score) {
		if (dataBean != null) {
			// An empty points field counts as 0.
			int integral = TextUtils.isEmpty(dataBean.t_Integral) ? 0 : Integer.parseInt(dataBean.t_Integral);
			if (integral > score) {
				AtyUtils.showShort(mActivity, "可用积分不足", false);
			} else {
				int courierType = 0;
				// "快递" maps to courierType 1, "自提" to 2, and any other method leaves 0.
				if (TextUtils.equals(dataBean.t_SendMethod, "快递")) {
					courierType = 1;
				} else if (TextUtils.equals(dataBean.t_SendMethod, "自提")) {
					courierType = 2;
				}
				// An empty freight field counts as a 0 shipping fee, which is sent as the string
				// "0.0".
				double courierPrice = TextUtils.isEmpty(dataBean.t_Freight) ? 0 : Double.parseDouble(dataBean.t_Freight);
				startActivityForResult(new Intent(mActivity, AddOrderActivity.class)
						.putExtra("type", 4)
						.putExtra("associateguid", dataBean.Guid)
						.putExtra("goodstandard", "")// 商品规格
						.putExtra("goodprice", dataBean.t_Price)// 商品价格
						.putExtra("goodcount", 1)// 商品数量
						.putExtra("ordertype", 4)// 订单类型：积分商品
						.putExtra("integral", integral + "")// 所需积分
						.putExtra("courierPrice", courierPrice + "")// 运费
						.putExtra("courierType", courierType)// 物流方式
						.putExtra("sendmethod", dataBean.t_SendMethod)// 物流方式
						.putExtra("t_GoodPic", dataBean.t_ConverPic)// 商品图片
						.putExtra("t_Name", dataBean.t_Name)// 商品名称
						.putExtra("t_ShopGuid", "")// 店铺id
						.putExtra("shopName", "")// 店铺名称
						.putExtra("score", score)// 账户积分
						.putExtra("countMax", Integer.MAX_VALUE)// 最大购买数量
						.putExtra("buyNO", "")
						, 101);
			}
		}
	}
}
