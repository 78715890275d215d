/*
 * Shows one shop's page: a scroll view with the shop's cover, logo, name and collect toggle, a
 * grid of its goods that switches between two listings, a search bar header whose background fades
 * in with scrolling, and a footer linking to shop info and categories. initViews builds the header
 * and footer and binds the widgets, and initData, also run by onRefresh, loads the shop details
 * into dataBean and the first goods page. dataBean is null until the details reply arrives, and
 * until then onClick acts only on the search button. goodsGeneration is bumped on each tab switch
 * so goods replies for the previous tab are discarded. Touch events on the scroll view drive the
 * header fade, and a Handler keeps polling the scroll position after the finger lifts.
 */
package cn.melvirio.gouzhangmen.ui.fourth.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.adapter.TuanGoodsListAdapter;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.TuanGoodsList;
import cn.melvirio.gouzhangmen.bean.TuanShopDetails;
import cn.melvirio.gouzhangmen.fragment.RefreshScrollViewFragment;
import cn.melvirio.gouzhangmen.listener.EditTextWatcher;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.ui.fifth.activity.ChooseGoodsCategoryActivity;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.CollectShopListFragment;
import cn.melvirio.gouzhangmen.ui.fourth.activity.SearchShopGoodsListActivity;
import cn.melvirio.gouzhangmen.ui.fourth.activity.TuanShopInfoActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TuanShopDetailsFragment extends RefreshScrollViewFragment
		implements OnClickListener, OnCheckedChangeListener, OnTouchListener {

	private View headerView;
	private LinearLayout ll_shop_top;
	private EditText et_shop_search;
	private ImageView iv_shop_search;
	private TextView tv_shop_search;
	private ImageView iv_shop_bg;
	private ImageView iv_shop_logo;
	private TextView tv_shop_name;
	private ImageView iv_shop_collect;
	private RadioButton rb_shop_all;
	private RadioButton rb_shop_new;
	private View line_shop_all;
	private View line_shop_new;
	private GridView gv_shop_goods;

	private View footerView;
	private TextView tv_shop_content;
	private TextView tv_shop_category;

	private List<TuanGoodsList> goodsList;
	private TuanGoodsListAdapter adapter;

	public TuanShopDetailsFragment() {
	}

	/**
	 * A fragment built through the no-argument constructor leaves id null.
	 */
	@SuppressLint("ValidFragment")
	public TuanShopDetailsFragment(String id) {
		this.id = id;
	}

	/**
	 * Shop guid, sent as guid for the details, as shopGuid for the goods list and passed to the
	 * search screen.
	 */
	public String id;

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.fragment_tuan_shop_details);
	}

	@Override
	public boolean setRefreshMode() {
		return true;
	}

	@Override
	public void initViews(View view) {
		// The header and footer come first because they attach to rootLayout, bottomLayout and
		// mScrollView from the base class rather than to the view passed in.
		initHeaderView();
		initFooterView();
		iv_shop_bg = (ImageView) view.findViewById(R.id.iv_shop_bg);
		iv_shop_logo = (ImageView) view.findViewById(R.id.iv_shop_logo);
		tv_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
		iv_shop_collect = (ImageView) view.findViewById(R.id.iv_shop_collect);
		iv_shop_collect.setOnClickListener(this);
		rb_shop_all = (RadioButton) view.findViewById(R.id.rb_shop_all);
		rb_shop_new = (RadioButton) view.findViewById(R.id.rb_shop_new);
		// The tab is checked before the listeners are attached, so it does not trigger
		// onCheckedChanged and a duplicate goods request; type stays 0 to match this tab.
		rb_shop_all.setChecked(true);
		rb_shop_all.setOnCheckedChangeListener(this);
		rb_shop_new.setOnCheckedChangeListener(this);
		line_shop_all = view.findViewById(R.id.line_shop_all);
		line_shop_new = view.findViewById(R.id.line_shop_new);
		gv_shop_goods = (GridView) view.findViewById(R.id.gv_shop_goods);
		// This one list is kept for the fragment's life: the code clears and refills it in place
		// and passes the same instance back to adapter.setList.
		goodsList = new ArrayList<TuanGoodsList>();
		adapter = new TuanGoodsListAdapter(mActivity, goodsList, R.layout.item_tuan_goods_list3);
		gv_shop_goods.setAdapter(adapter);
	}

	private void initHeaderView() {
		if (headerView != null) {
			rootLayout.removeView(headerView);
			headerView = null;
		}
		headerView = View.inflate(getActivity(), R.layout.fragment_tuan_shop_details_top, null);
		ll_shop_top = (LinearLayout) headerView.findViewById(R.id.ll_shop_top);
		// mutate() gives this view its own drawable state so the alpha change does not reach other
		// users of the same background; the bar starts fully transparent.
		ll_shop_top.getBackground().mutate().setAlpha(0);
		// The fade tracks touches on the scroll view, so this header must be built after
		// mScrollView exists.
		mScrollView.setOnTouchListener(this);

		et_shop_search = (EditText) headerView.findViewById(R.id.et_shop_search);
		iv_shop_search = (ImageView) headerView.findViewById(R.id.iv_shop_search);
		et_shop_search.addTextChangedListener(new EditTextWatcher(et_shop_search, iv_shop_search));
		et_shop_search.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// tv_shop_search is assigned just below, but this listener only runs on a
					// later IME action, by which time the field is set.
					onClick(tv_shop_search);
					result = true;
				}
				return result;
			}
		});
		tv_shop_search = (TextView) headerView.findViewById(R.id.tv_shop_search);
		tv_shop_search.setOnClickListener(this);
		// The header row has a fixed height of 48dp.
		rootLayout.addView(headerView,
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AtyUtils.dip2px(mActivity, 48)));
	}

	private void initFooterView() {
		if (footerView != null) {
			bottomLayout.removeView(footerView);
			footerView = null;
		}
		footerView = View.inflate(getActivity(), R.layout.fragment_tuan_shop_details_bottom, null);
		tv_shop_content = (TextView) footerView.findViewById(R.id.tv_shop_content);
		tv_shop_content.setOnClickListener(this);
		tv_shop_category = (TextView) footerView.findViewById(R.id.tv_shop_category);
		tv_shop_category.setOnClickListener(this);
		bottomLayout.addView(footerView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onClick(View v) {
		// Search needs only id and the typed text, so it works before the shop details load.
		if (v.getId() == R.id.tv_shop_search) {
			if (AtyUtils.isTextEmpty(et_shop_search)) {
				AtyUtils.showShort(mActivity, "请输入关键字", false);
			} else {
				hideSoftKeyboard();
				startActivity(new Intent(mActivity, SearchShopGoodsListActivity.class)
						.putExtra("shopGuid", id).putExtra("key", AtyUtils.getText(et_shop_search)));
			}
		} else if (dataBean != null) {
			switch (v.getId()) {
			case R.id.tv_shop_content:
				startActivity(new Intent(mActivity, TuanShopInfoActivity.class).putExtra("shop", dataBean));
				break;
			case R.id.iv_shop_collect:
				if (API.isLogin()) {
					// A shop whose iscollection is "1" gets a cancel request, and any other value
					// gets a collect request.
					toCollectShop(!TextUtils.equals(dataBean.iscollection, "1"));
				} else {
					toLoginActivity();
				}
				break;
			case R.id.tv_shop_category:
				startActivity(new Intent(mActivity, ChooseGoodsCategoryActivity.class)
						.putExtra("shopGuid", dataBean.Guid).putExtra("isGoingTo", true));
				break;
			}
		}
	}

	/**
	 * The request carries no direction flag; isCollect only picks the loading, result and failure
	 * messages and the local state set on success.
	 */
	private void toCollectShop(final boolean isCollect) {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			if (isCollect) {
				showLoading("正在收藏店铺，请稍后...");
			} else {
				showLoading("正在取消收藏店铺，请稍后...");
			}
			Map<String, String> map = API.getParams("userGuid", API.getUserId());
			map.put("associateGuid", dataBean.Guid);
			map.put("remark", "商铺");
			map.put("type", "1");
			AtyUtils.i("收藏和取消收藏店铺", map.toString());
			ZmNetUtils.request(new ZmStringRequest(
					API.AddOrCancelCollection, map,
					new Listener<String>() {
				@Override
				public void onResponse(String response) {
					dismissLoading();
					AtyUtils.i("收藏和取消收藏店铺", response);
					if (API.filterJson(response)) {
						// The flag is set only when the server accepts the change, not on failure.
						CollectShopListFragment.isRefresh = true;
						if (isCollect) {
							AtyUtils.showShort(mActivity, "收藏店铺成功", false);
							// Updating the local state lets the next tap toggle the other way
							// without reloading the shop.
							dataBean.iscollection = "1";
							iv_shop_collect.setImageResource(R.drawable.icon_collect_selected);
						} else {
							AtyUtils.showShort(mActivity, "取消收藏店铺成功", false);
							dataBean.iscollection = "0";
							iv_shop_collect.setImageResource(R.drawable.icon_collect_normal);
						}
					} else {
						API.showErrorMsg(mActivity, response);
					}
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					dismissLoading();
					AtyUtils.e("收藏和取消收藏店铺", error);
					if (isCollect) {
						AtyUtils.showShort(mActivity, "收藏店铺失败，请稍后再试！", false);
					} else {
						AtyUtils.showShort(mActivity, "取消收藏店铺失败，请稍后再试！", false);
					}
				}
			}));
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	@Override
	public void loginSuccess() {
		// Shop details are requested with the user id, so reloading after login brings the
		// collection state for the now logged-in user.
		getShopInfo();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Switching tabs fires for both the button that unchecks and the one that checks; only the
		// checked one acts, so each switch sends a single request.
		if (isChecked) {
			line_shop_all.setVisibility(View.INVISIBLE);
			line_shop_new.setVisibility(View.INVISIBLE);
			switch (buttonView.getId()) {
			case R.id.rb_shop_all:
				line_shop_all.setVisibility(View.VISIBLE);
				// type is sent as-is as the goods request's type parameter.
				type = 0;
				break;
			case R.id.rb_shop_new:
				line_shop_new.setVisibility(View.VISIBLE);
				type = 3;
				break;
			}
			// Example: switching from all to new moves the generation from 0 to 1, so a pending
			// reply captured at 0 is ignored instead of being appended to the new tab's list.
			goodsGeneration++;
			pageindex = 1;
			isMore = false;
			isFirst = true;
			goodsList.clear();
			adapter.setList(goodsList);
			getGoodsList();
		}
	}

	@Override
	public void initData() {
		getShopInfo();
		getGoodsList();
	}

	private void getShopInfo() {
		// Clearing dataBean first disables the non-search buttons and resets the collect icon
		// until the new details arrive.
		setData(null);
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			Map<String, String> map = API.getParams("guid", id);
			map.put("userGuid", API.getUserId());
			ZmNetUtils.request(new ZmStringRequest(
					API.GetShopView, map,
					new Listener<String>() {
				@Override
				public void onResponse(String response) {
					AtyUtils.i("店铺详情", response);
					if (API.filterJson(response)) {
						setData(API.parseJson(response, TuanShopDetails.class).get(0));
					}
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					AtyUtils.e("店铺详情", error);
				}
			}));
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	private TuanShopDetails dataBean;

	public void setData(TuanShopDetails dataBean) {
		this.dataBean = dataBean;
		// The icon is reset to normal before the check, so a null shop or any value other than "1"
		// shows it as not collected.
		iv_shop_collect.setImageResource(R.drawable.icon_collect_normal);
		if (dataBean != null) {
			MyApplication.imageLoader.loadImage(API.IMAGE_URL + dataBean.t_ConverPic,
					iv_shop_bg);
			MyApplication.imageLoader.loadImage(API.IMAGE_URL + dataBean.t_LogoPic,
					iv_shop_logo);
			tv_shop_name.setText(dataBean.t_Name);
			if (TextUtils.equals(dataBean.iscollection, "1")) {
				iv_shop_collect.setImageResource(R.drawable.icon_collect_selected);
			}
		}
	}

	@Override
	public void onRefresh() {
		// Both the shop details and the goods list reload, and the goods list is emptied first so
		// the reply is not appended to stale items.
		goodsList.clear();
		adapter.setList(goodsList);
		initData();
	}

	@Override
	public void onLoadMore() {
		getGoodsList();
	}

	/**
	 * order is sent as the order parameter; no shown code assigns it, so it is 0.
	 */
	private int type, order;
	private int goodsGeneration;

	private void getGoodsList() {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			// Captures the generation at send time so the reply can tell whether a tab switch
			// happened meanwhile.
			final int generation = goodsGeneration;
			Map<String, String> map = API.getParams("userGuid", API.getUserId());
			map.put("shopGuid", id);
			map.put("styleId", "");
			map.put("key", "");
			map.put("provinceId", "");
			map.put("cityId", "");
			map.put("type", type + "");
			map.put("order", order + "");
			map.put("Page", pageindex + "");
			map.put("pageSize", "10");
			ZmNetUtils.request(new ZmStringRequest(
					API.GetGoodsList, map,
					new Listener<String>() {
				@Override
				public void onResponse(String response) {
					AtyUtils.i("店铺商品", response);
					// A stale reply returns before stopRefresh, leaving the refresh state to the
					// newer request.
					if (generation != goodsGeneration) {
						return;
					}
					stopRefresh();
					if (API.filterJson(response)) {
						// Accepted items are appended to goodsList, so successive pages accumulate
						// in the grid.
						isMore = true;
						goodsList.addAll(API.parseJson(response, TuanGoodsList.class));
						adapter.setList(goodsList);
					}
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					AtyUtils.e("店铺商品", error);
					// Errors are not checked against the generation, so a failed stale request
					// still stops the refresh indicator.
					stopRefresh();
				}
			}));
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
			stopRefresh();
		}
	}

	private int lastScrollY;
	// Keeps polling the scroll position after the finger lifts until the scroll settles
	private Handler handler = new Handler() {
		// Every 50ms the position is compared with the last reading; while it still changes
		// another check is posted, and once two readings match polling stops after the final alpha
		// update.
		public void handleMessage(Message msg) {
			int scrollY = mScrollView.getScrollY();
			if (lastScrollY != scrollY) {
				lastScrollY = scrollY;
				handler.sendMessageDelayed(handler.obtainMessage(), 50);
			}
			setAlpha(scrollY);
		};
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		hideSoftKeyboard();
		// Each touch event records the position the polling compares against and updates the fade
		// at once.
		lastScrollY = mScrollView.getScrollY();
		setAlpha(lastScrollY);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// Polling starts after the finger lifts so a fling that keeps the page moving still
			// updates the fade.
			handler.sendMessageDelayed(handler.obtainMessage(), 50);
			break;
		}
		// Returning false leaves the touch for the scroll view to handle, so scrolling still
		// works.
		return false;
	}

	// Fades in the top bar background as the page scrolls down
	public void setAlpha(int scrollY) {
		// The branches meet at the threshold because 1020 / 4 = 255; for example scrollY 400 gives
		// alpha 100, and anything past 1020 stays fully opaque.
		if (scrollY > 1020) {
			ll_shop_top.getBackground().mutate().setAlpha(255);
		} else {
			ll_shop_top.getBackground().mutate().setAlpha(scrollY / 4);
		}
	}
}
