/*
 * Implements a two-level goods category picker. initData fetches the top-level categories,
 * highlights the first one and shows its children in the second list. Parent clicks in
 * GoodsCategoryAdapter record the parent and replace the child list. Child clicks in
 * GoodsCategoryChildrenAdapter record the child and then act on isGoingTo. When it is true, they
 * open MyFragmentActivity for that category. Otherwise they return both ids and a combined name to
 * the caller and close. The two inner adapters share the activity's id and name fields, so the
 * result always pairs the last clicked parent with the clicked child.
 */
package cn.melvirio.gouzhangmen.ui.fifth.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.activity.ZmActivity;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmHolder;
import cn.melvirio.gouzhangmen.bean.GoodsCategory;
import cn.melvirio.gouzhangmen.bean.GoodsCategory.GoodsCategoryChildren;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.titlebar.BaseTitlebar;
import cn.melvirio.gouzhangmen.titlebar.DefaultTitlebar;
import cn.melvirio.gouzhangmen.ui.MyFragmentActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

public class ChooseGoodsCategoryActivity extends ZmActivity {

	/**
	 * Decides what a child click does: true opens a goods screen for that category, false hands
	 * the choice back through setResult.
	 */
	private boolean isGoingTo;
	private String shopGuid;
	/**
	 * Both ids start from the intent. categoryId1 is overwritten by the first category when the
	 * list loads and by every parent click, and categoryId2 by every child click.
	 */
	private String categoryId1;
	private String categoryId2;
	
	/**
	 * Names are kept next to the ids so the returned result can carry a readable label without
	 * another lookup.
	 */
	private String categoryName1;
	private String categoryName2;
	
	private ListView lv_catagory1;
	private ListView lv_catagory2;
	
	@Override
	public void initIntent(Intent intent) {
		isGoingTo = intent.getBooleanExtra("isGoingTo", false);
		shopGuid = intent.getStringExtra("shopGuid");
		categoryId1 = intent.getStringExtra("categoryId1");
		categoryId2 = intent.getStringExtra("categoryId2");
	}

	@Override
	public BaseTitlebar initTitlebar() {
		return new DefaultTitlebar.Builder(this).setBackImage(R.drawable.back_white).setTitle("商品分类").create();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setContent(R.layout.activity_choose_goods_category);
	}

	@Override
	public void initView() {
		lv_catagory1 = (ListView) findViewById(R.id.lv_catagory1);
		lv_catagory2 = (ListView) findViewById(R.id.lv_catagory2);
	}

	@Override
	public void initData() {
		// Without a connection nothing is requested and both lists stay without adapters.
		if (ZmNetUtils.isNetworkConnect(mActivity)) {
			showLoading("正在获取商品分类，请稍后...");
			String url = API.GetStyle;
			Map<String, String> params = API.getParams();
			ZmStringRequest request = new ZmStringRequest(url, params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					dismissLoading();
					AtyUtils.i("商品分类", response);
					if (API.filterJson(response)) {
						List<GoodsCategory> categorys = API.parseJson(response, GoodsCategory.class);
						// An empty answer leaves both lists blank, and categoryId1 keeps whatever
						// the intent supplied.
						if (categorys.isEmpty()) {
							return;
						}
						// Preselecting the first parent fills the child list at once and keeps
						// categoryId1 and categoryName1 in step with the highlighted row, as a
						// click on it would.
						categorys.get(0).isSelected = true;
						categoryId1 = categorys.get(0).Id;
						categoryName1 = categorys.get(0).t_StyleName;
						lv_catagory1.setAdapter(new GoodsCategoryAdapter(mActivity, categorys));
						lv_catagory2.setAdapter(new GoodsCategoryChildrenAdapter(mActivity, categorys.get(0).children));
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
	 * Declared as an inner class so its click handlers can write the activity's category fields
	 * and replace the adapter of lv_catagory2.
	 */
	public class GoodsCategoryAdapter extends ZmAdapter<GoodsCategory> {

		public GoodsCategoryAdapter(Context mContext, List<GoodsCategory> itemList) {
			super(mContext, itemList);
		}
		
		@Override
		public void setList(List<GoodsCategory> itemList) {
			super.setList(itemList);
			// Notifying after every setList redraws the rows whose isSelected flag has just
			// changed.
			notifyDataSetChanged();
		}

		@Override
		public int setLayout() {
			return R.layout.item_goods_category;
		}

		@Override
		public void init(ZmHolder zmHolder, final GoodsCategory t, final int position) {
			TextView tv_goods_category = zmHolder.getView(R.id.tv_goods_category);
			// 父级分类,添加箭头
			tv_goods_category.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.next_right, 0);
			// Every row is painted white first, so only the row whose isSelected is true ends up
			// gray, even when a row view is filled with a different item.
			tv_goods_category.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
			if (t != null) {
				tv_goods_category.setText(t.t_StyleName);
				if (t.isSelected) {
					tv_goods_category.setBackgroundColor(mContext.getResources().getColor(R.color.colorBgLighterGray));
				}
				tv_goods_category.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						categoryId1 = t.Id;
						categoryName1 = t.t_StyleName;
						// Clearing every flag and then setting only the clicked one keeps exactly
						// one parent highlighted.
						for (int i = 0; i < itemList.size(); i++) {
							itemList.get(i).isSelected = false;
						}
						itemList.get(position).isSelected = true;
						setList(itemList);
						// A fresh children adapter is built on each click, so the second list
						// always shows the children of the parent just recorded in categoryId1.
						lv_catagory2.setAdapter(new GoodsCategoryChildrenAdapter(mActivity, t.children));
					}
				});
			}
		}
		
	}
	
	public class GoodsCategoryChildrenAdapter extends ZmAdapter<GoodsCategoryChildren> {

		public GoodsCategoryChildrenAdapter(Context mContext, List<GoodsCategoryChildren> itemList) {
			super(mContext, itemList);
		}
		
		@Override
		public void setList(List<GoodsCategoryChildren> itemList) {
			super.setList(itemList);
			notifyDataSetChanged();
		}

		@Override
		public int setLayout() {
			return R.layout.item_goods_category;
		}

		@Override
		public void init(ZmHolder zmHolder, final GoodsCategoryChildren t, int position) {
			TextView tv_goods_category = zmHolder.getView(R.id.tv_goods_category);
			// Child rows get no arrow and the same gray as the highlighted parent, so both lists
			// read as one selection.
			tv_goods_category.setBackgroundColor(mContext.getResources().getColor(R.color.colorBgLighterGray));
			if (t != null) {
				tv_goods_category.setText(t.t_StyleName);
				tv_goods_category.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						categoryId2 = t.Id;
						categoryName2 = t.t_StyleName;
						if (isGoingTo) {
							// Only the child's id and name are passed on, together with the
							// shopGuid from the intent. The parent category is not sent.
							startActivity(new Intent(mContext, MyFragmentActivity.class)
									.putExtra("type", 16)
									.putExtra("categoryId", categoryId2)
									.putExtra("categoryName", categoryName2)
									.putExtra("shopGuid", shopGuid));
						} else {
							Intent intent = new Intent();
							intent.putExtra("categoryId1", categoryId1);
							intent.putExtra("categoryId2", categoryId2);
							// With parent "A" and child "B", the caller receives "A-B". If no
							// parent was clicked, the preselected first parent supplies the first
							// half.
							intent.putExtra("categoryName", categoryName1 + "-" + categoryName2);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					}
				});
			}
		}
		
	}

}
