/*
 * Shows the current shop's goods categories in a single list and returns the tapped one to the
 * caller. The row whose Guid matches the incoming categoryShopId is highlighted. initView builds
 * the list and adapter once. initData clears the list and then fills it from the server, or with
 * generated entries if the request fails. The title-bar add button opens
 * AddShopGoodsCategoryActivity, and a successful return from that screen triggers initData again
 * so the new category appears.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.adapter.ShopGoodsCategoryAdapter;
import cn.melvirio.gouzhangmen.bean.ShopGoodsCategory;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseShopGoodsCategoryActivity extends ZmActivity {

	private ListView mListView;
	/**
	 * The Guid passed in by the caller. It is used only to mark the matching row as selected.
	 */
	private String categoryShopId;
	private ShopGoodsCategoryAdapter adapter;
	/**
	 * After a successful load this field points to the parsed list that is also given to the
	 * adapter, so the click handler reads the same rows the user sees.
	 */
	private List<ShopGoodsCategory> categorys;
	
	@Override
	public void initIntent(Intent intent) {
		categoryShopId = intent.getStringExtra("categoryShopId");
	}

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white).setTitle("商品分类")
				.setMenuImage(R.drawable.icon_menu_add).setMenuListener(new BaseTitlebar.OnClickMenuListener() {

					@Override
					public void onClickMenu(View view) {
						// Request code 1 must match the check in onActivityResult, or the list
						// will not refresh after adding.
						startActivityForResult(new Intent(mActivity, AddShopGoodsCategoryActivity.class), 1);
					}
				}).create();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling the add screen, or returning no data, leaves the current list untouched.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
			initData();
		}
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		mListView = new ListView(this);
		setContent(mListView);
	}

	@Override
	public void initView() {
		// initData uses this list and adapter, so initView has to run before it.
		categorys = new ArrayList<ShopGoodsCategory>();
		adapter = new ShopGoodsCategoryAdapter(mActivity, categorys, true);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Returns the category's Guid and t_Name under the same keys the caller passed in,
				// so it can feed them back on the next visit.
				if (categorys != null && categorys.get(position) != null) {
					ShopGoodsCategory category = categorys.get(position);
					Intent intent = new Intent();
					intent.putExtra("categoryShopId", category.Guid);
					intent.putExtra("categoryShopName", category.t_Name);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	@Override
	public void initData() {
		// Clearing first empties the screen while a reload is in flight, and when offline the list
		// simply stays empty.
		categorys.clear();
		adapter.setList(categorys);
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在获取商品分类，请稍后...");
			String url = API.GetShopCategory;
			// The shop comes from API.getUserShopId, not from the intent.
			Map<String, String> params = API.getParams("shopGuid", API.getUserShopId());
			ZmStringRequest request = new ZmStringRequest(url, params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					dismissLoading();
					AtyUtils.i("店铺商品分类", response);
					if (API.filterJson(response)) {
						categorys = API.parseJson(response, ShopGoodsCategory.class);
						// Only the first matching Guid is flagged because of the break. If nothing
						// matches, no row is highlighted.
						for (int i = 0; i < categorys.size(); i++) {
							if (TextUtils.equals(categorys.get(i).Guid, categoryShopId)) {
								categorys.get(i).isSelected = true;
								break;
							}
						}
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
					// 假数据
					for (int i = 0; i < 20; i++) {
						ShopGoodsCategory category = new ShopGoodsCategory();
						category.Guid = (i + 1) + "";
						category.t_Name = "店铺商品分类" + (i + 1);
						if (TextUtils.equals(category.Guid, categoryShopId)) {
							category.isSelected = true;
						} else {
							category.isSelected = false;
						}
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
