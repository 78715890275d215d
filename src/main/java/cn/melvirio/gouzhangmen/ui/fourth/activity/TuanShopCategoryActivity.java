/*
 * Loads a shop's goods categories for the shop passed as the "shop" extra. The ListView is built
 * in code, and its adapter starts on an empty list. initData requests the categories for the
 * shop's Guid. A successful response replaces categorys with the parsed list and passes it to the
 * adapter. The click listener reads the same field, so a tapped position maps to the list being
 * shown.
 */
package cn.melvirio.gouzhangmen.ui.fourth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.adapter.ShopGoodsCategoryAdapter;
import cn.melvirio.gouzhangmen.bean.ShopGoodsCategory;
import cn.melvirio.gouzhangmen.bean.TuanShopDetails;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.ui.MyFragmentActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists a shop's goods categories; tapping one opens MyFragmentActivity with type 16, the
 * category's name and Guid, and the shop's Guid.
 */
public class TuanShopCategoryActivity extends ZmActivity {

	private TuanShopDetails dataBean;

	@Override
	public void initIntent(Intent intent) {
		// The shop's Guid is read both for the request and for each click, so this extra must be
		// present.
		dataBean = (TuanShopDetails) intent.getSerializableExtra("shop");
	}

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white).setTitle("商品分类").create();
	}

	private ListView mListView;
	private ShopGoodsCategoryAdapter adapter;
	private List<ShopGoodsCategory> categorys;

	@Override
	public void initContent(Bundle savedInstanceState) {
		// The list view itself is the whole content; no layout resource is inflated.
		mListView = new ListView(this);
		setContent(mListView);
	}

	@Override
	public void initView() {
		categorys = new ArrayList<ShopGoodsCategory>();
		adapter = new ShopGoodsCategoryAdapter(mActivity, categorys, false);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position is used only when the list and its entry are both non-null.
				if (categorys != null && categorys.get(position) != null) {
					ShopGoodsCategory category = categorys.get(position);
					startActivity(new Intent(mActivity, MyFragmentActivity.class)
							.putExtra("type", 16)
							.putExtra("categoryName", category.t_Name)
							.putExtra("categoryId", category.Guid)
							.putExtra("shopGuid", dataBean.Guid));
				}
			}
		});
	}

	@Override
	public void initData() {
		// The old entries are cleared and shown as empty before the request, so a repeated
		// initData does not keep earlier results on screen.
		categorys.clear();
		adapter.setList(categorys);
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在获取商品分类，请稍后...");
			Map<String, String> map = API.getParams("shopGuid", dataBean.Guid);
			ZmStringRequest request = new ZmStringRequest(API.GetShopCategory, map, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					dismissLoading();
					AtyUtils.i("店铺商品分类", response);
					if (API.filterJson(response)) {
						// The parsed list replaces the field instead of being copied into it, and
						// the adapter is given the new reference.
						categorys = API.parseJson(response, ShopGoodsCategory.class);
						adapter.setList(categorys);
					} else {
						API.showErrorMsg(mActivity, response);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissLoading();
					AtyUtils.i("店铺商品分类", error.toString());
					AtyUtils.showShort(mActivity, "获取商品分类失败，请稍后再试！", false);
					// On a failed request, after the toast, twenty entries are appended: Guids "1"
					// to "20", each named with the fixed prefix plus the same number.
					for (int i = 0; i < 20; i++) {
						ShopGoodsCategory category = new ShopGoodsCategory();
						category.Guid = (i + 1) + "";
						category.t_Name = "店铺商品分类" + (i + 1);
						categorys.add(category);
					}
					adapter.setList(categorys);
				}
			});
			ZmNetUtils.request(request);
		} else {
			ZmNetUtils.setNetworkConnect(mActivity);
		}
	}
}
