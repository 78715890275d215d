/*
 * Shows a two-level goods category picker above a goods list fragment. initData fetches the
 * category tree, and setData1 builds one vertical radio button per top-level category. Checking a
 * top-level button stores its Id in category_id1 and rebuilds the horizontal second row through
 * setData2. setData2 then checks the row's first button, which stores category_id2 and calls
 * fragment.refreshByCategory with both ids. The intent's "index" chooses which top-level button is
 * checked once setData1 has run.
 */
package cn.melvirio.gouzhangmen.ui.fourth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.bean.GoodsCategory;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.ui.first.activity.MainSearchActivity;
import cn.melvirio.gouzhangmen.ui.fourth.fragment.CategoryTuanGoodsListFragment;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

public class GoodsCategoryActivity extends ZmActivity {

	/**
	 * Position of the top-level category to select once the list is built; defaults to 0 when the
	 * extra is absent.
	 */
	private int index;

	@Override
	public void initIntent(Intent intent) {
		index = intent.getIntExtra("index", 0);
	}

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white).setTitle("分类").create();
	}

	private TextView tv_category_search;
	private ScrollView mScrollView1;
	private RadioGroup mRadioGroup1;
	private HorizontalScrollView mScrollView2;
	private RadioGroup mRadioGroup2;
	private CategoryTuanGoodsListFragment fragment;

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_goods_category);
	}

	@Override
	public void initView() {
		tv_category_search = (TextView) findViewById(R.id.tv_category_search);
		tv_category_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the shared search screen with type 4.
				startActivity(new Intent(mActivity, MainSearchActivity.class).putExtra("type", 4));
			}
		});

		mScrollView1 = (ScrollView) findViewById(R.id.mScrollView1);
		mRadioGroup1 = (RadioGroup) findViewById(R.id.mRadioGroup1);
		mScrollView2 = (HorizontalScrollView) findViewById(R.id.mScrollView2);
		mRadioGroup2 = (RadioGroup) findViewById(R.id.mRadioGroup2);

		// The fragment is created before any category is chosen, so it starts with both ids as
		// empty strings.
		fragment = new CategoryTuanGoodsListFragment(category_id1, category_id2);
		mFragmentManager.beginTransaction().replace(R.id.fl_fragment, fragment).commit();
	}

	@Override
	public void initData() {
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在获取商品分类，请稍后...");
			Map<String, String> map = API.getParams();
			ZmStringRequest request = new ZmStringRequest(
					API.GetStyle, map,
					new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					dismissLoading();
					AtyUtils.i("商品分类", response);
					// Only a response that API.filterJson accepts is parsed; any other response is
					// passed to API.showErrorMsg.
					if (API.filterJson(response)) {
						List<GoodsCategory> list = API.parseJson(response, GoodsCategory.class);
						setData1(list);
					} else {
						API.showErrorMsg(mActivity, response);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissLoading();
					AtyUtils.i("商品分类", error.toString());
					AtyUtils.showShort(mActivity, "获取商品分类失败，请稍后再试！", false);
				}
			});
			ZmNetUtils.request(request);
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}

	/**
	 * Ids of the selected top-level and second-level categories; they are sent together to the
	 * fragment on every second-level selection.
	 */
	private String category_id1 = "";
	private String category_id2 = "";
	private List<GoodsCategory> categorys;

	/**
	 * Returns early on a null or empty list, so the previous buttons and selection stay as they
	 * were.
	 */
	public void setData1(List<GoodsCategory> list) {
		if (list == null || list.size() <= 0) {
			return;
		}
		categorys = list;
		// Old buttons are removed first, so a repeated response rebuilds the column instead of
		// appending to it.
		mRadioGroup1.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			RadioButton radioButton = (RadioButton) View.inflate(mActivity, R.layout.item_goods_category1,
					null);
			radioButton.setText(list.get(i).t_StyleName);
			final int position = i;
			radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						int[] location = new int[2];
						buttonView.getLocationInWindow(location);
						int dataY = location[1];
						// Scrolls so the checked button's centre lands at mid-screen: for a button
						// at y=1200, 144 px high, on a 1920 px screen, it scrolls by 1200 - 960 +
						// 72 = 312 px.
						mScrollView1.smoothScrollBy(0, dataY
								- AtyUtils.getScreenHeight(mActivity) / 2 + buttonView.getHeight() / 2);

						// The listener reads from the categorys field rather than the local list,
						// so it uses whatever list setData1 stored last.
						category_id1 = categorys.get(position).Id;
						setData2(categorys.get(position).children);
					}
				}
			});
			// -1 is MATCH_PARENT, so each button spans the column's width at a fixed height of 48
			// dp.
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(-1, AtyUtils.dip2px(mActivity, 48));
			mRadioGroup1.addView(radioButton, params);
		}
		// isInited is set only after the buttons exist; before that setCheckedGoodsCategory does
		// nothing.
		isInited = true;
		setCheckedGoodsCategory(index);
	}

	private boolean isInited;

	/**
	 * An index with no matching child gives null and is ignored, and a button that is already
	 * checked is not checked again. The check is posted 500 ms later on the button, so the
	 * listener's scroll and refresh happen after this call has returned.
	 */
	public void setCheckedGoodsCategory(int index) {
		if (isInited) {
			final RadioButton rb1 = (RadioButton) mRadioGroup1.getChildAt(index);
			if (rb1 != null && !rb1.isChecked()) {
				rb1.postDelayed(new Runnable() {

					@Override
					public void run() {
						rb1.setChecked(true);
					}
				}, 500);
			}
		}
	}

	private List<GoodsCategory.GoodsCategoryChildren> childrens;

	/**
	 * A null list returns early, leaving the second row and the fragment as they were.
	 */
	private void setData2(List<GoodsCategory.GoodsCategoryChildren> list) {
		if (list == null) {
			return;
		}
		if (list.size() == 0) {
			// The "全部" entry has an empty Id, so choosing it sends an empty category_id2. It is
			// added to the category's own children list, so later visits find it first and do not
			// insert it again.
			list.add(new GoodsCategory.GoodsCategoryChildren("", "全部"));
		} else if (!TextUtils.equals("全部", list.get(0).t_StyleName)) {
			list.add(0, new GoodsCategory.GoodsCategoryChildren("", "全部"));
		}
		childrens = list;
		mRadioGroup2.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			RadioButton radioButton = (RadioButton) View.inflate(mActivity, R.layout.item_goods_category2,
					null);
			radioButton.setText(list.get(i).t_StyleName);
			final int position = i;
			radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						int[] location = new int[2];
						buttonView.getLocationInWindow(location);
						int dataX = location[0];
						// Horizontal counterpart of the top row's centring: it scrolls by the
						// button's x position minus half the screen width plus half its width.
						mScrollView2.smoothScrollBy(
								dataX - AtyUtils.getScreenWidth(mActivity) / 2 + buttonView.getWidth() / 2,
								0);

						category_id2 = childrens.get(position).Id;
						fragment.refreshByCategory(category_id1, category_id2);
					}
				}
			});
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(-2, -2);
			mRadioGroup2.addView(radioButton, params);
		}
		// The new buttons start unchecked, so checking the first one always runs its listener.
		// That stores its Id and refreshes the fragment for the new top-level category.
		final RadioButton rb2 = (RadioButton) mRadioGroup2.getChildAt(0);
		if (rb2 != null && !rb2.isChecked()) {
			rb2.setChecked(true);
		}
	}
}
