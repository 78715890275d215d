/*
 * Lets the user add a product category to their shop. A tap on the add button checks that a name
 * was typed and that the network is up, then posts the shop id and the name to the category
 * endpoint. A loading dialog is shown before the request and dismissed in both the success and the
 * error callback. On a successful reply the screen returns RESULT_OK to its caller and closes;
 * otherwise the server's error message or a retry hint is shown.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加店铺商品分类
 * 
 */
public class AddShopGoodsCategoryActivity extends ZmActivity {

	private EditText et_category_name;
	private TextView tv_category_add;

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white).setTitle("添加分类").create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_add_shop_goods_category);
	}

	@Override
	public void initView() {
		et_category_name = (EditText) findViewById(R.id.et_category_name);
		tv_category_add = (TextView) findViewById(R.id.tv_category_add);
		// The button is the only trigger for the request; nothing is sent while the screen loads.
		tv_category_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addShopGoodsCategory();
			}
		});
	}

	@Override
	public void initData() {
		
	}

	/**
	 * Checks run in order: an empty name shows a hint and stops, and no network hands off to
	 * ZmNetUtils.setNetworkConnect. Only after both pass is a request sent.
	 */
	private void addShopGoodsCategory() {
		if (AtyUtils.isTextEmpty(et_category_name)) {
			AtyUtils.showShort(mActivity, "请添加分类名称", false);
		} else {
			if (ZmNetUtils.isNetworkConnect(mActivity)) {
				showLoading("正在添加分类，请稍后...");
				Map<String, String> params = API.getParams("shopGuid", API.getUserShopId());
				params.put("name", AtyUtils.getText(et_category_name));
				ZmNetUtils.request(new ZmStringRequest(API.AddShopCategory, params, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						dismissLoading();
						AtyUtils.i("添加店铺分类", result);
						// filterJson judges success from the reply body, so a reply that Volley
						// delivered can still end in showErrorMsg.
						if (API.filterJson(result)) {
							AtyUtils.showShort(mActivity, "添加分类成功", false);
							// RESULT_OK with an empty Intent only signals that a category was
							// added; no data is passed back.
							setResult(RESULT_OK, new Intent());
							finish();
						} else {
							API.showErrorMsg(mActivity, result);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						AtyUtils.e("添加店铺分类", error);
						AtyUtils.showShort(mActivity, "添加分类失败，请稍后再试！", false);
					}
				}));
			} else {
				ZmNetUtils.setNetworkConnect(mActivity);
			}
		}
	}
}
