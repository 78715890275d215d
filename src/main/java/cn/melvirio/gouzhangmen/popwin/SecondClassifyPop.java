/*
 * Shows a single-choice list of top-level goods categories loaded from the server, with a local
 * "全部" entry inserted first. initPop creates the list, the adapter and the shared categoryList,
 * then starts the request, whose success handler fills categoryList and refreshes the adapter.
 * showSearchClassifyStylePop stores the callback and places the window. A row tap moves the
 * highlight to that row and, when a listener is set, reports the row's Id and name and dismisses.
 */
package cn.melvirio.gouzhangmen.popwin;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.adapter.ZmAdapter;
import cn.melvirio.gouzhangmen.adapter.ZmHolder;
import cn.melvirio.gouzhangmen.bean.GoodsCategory;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.net.ZmStringRequest;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SecondClassifyPop extends BasePopWin {

	public SecondClassifyPop(Context context) {
		super(context);
	}

	private ListView lv_catagory;
	private GoodsCategoryAdapter adapter;
	/**
	 * Shared with the adapter from construction on; the response handler only appends to it and
	 * never clears it.
	 */
	private List<GoodsCategory> categoryList;
	private String categoryId, categoryName;
	private OnSearchClassifyStyleListener listener;

	@Override
	public PopupWindow initPop(Context context) {
		View view = View.inflate(context, R.layout.pop_second_classsify, null);
		lv_catagory = (ListView) view.findViewById(R.id.lv_catagory);
		categoryList = new ArrayList<GoodsCategory>();
		adapter = new GoodsCategoryAdapter(context, categoryList);
		lv_catagory.setAdapter(adapter);
		// The request is started once, while the window is built; without a network connection it
		// returns early and the list stays empty, and this class never retries.
		getClassifyData();
		PopupWindow pop = initWarpPop(view);
		pop.setAnimationStyle(R.style.PopAnimTopIn);
		return pop;
	}

	@Override
	public void onClick(View v) {

	}

	private void getClassifyData() {
		if (!ZmNetUtils.isNetworkConnect(context)) {
			return;
		}
		Map<String, String> params = API.getParams();
		ZmNetUtils.request(new ZmStringRequest(
				API.GetTopParentStyle,
				params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						AtyUtils.i("分类列表", response);
						// Only a response accepted by API.filterJson fills the list; a rejected
						// response or a request error is just logged.
						if (API.filterJson(response)) {
							List<GoodsCategory> categorys = API.parseJson(
									response, GoodsCategory.class);
							// The "全部" entry has an empty Id, so choosing it reports "" as
							// classifyId, and it starts selected so its row is highlighted before
							// any tap.
							GoodsCategory goodsCategory = new GoodsCategory();
							goodsCategory.Id = "";
							goodsCategory.t_StyleName = "全部";
							goodsCategory.isSelected = true;
							categorys.add(0, goodsCategory);// 头部添加一个全部对象
							categoryList.addAll(categorys);
							adapter.setList(categoryList);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AtyUtils.i("分类列表", error.toString());
					}
				}));
	}

	/***
	 * 显示分类二级菜单选择
	 * 
	 * @param view
	 * @param listener
	 */
	public void showSearchClassifyStylePop(View view,
			OnSearchClassifyStyleListener listener) {
		this.listener = listener;
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Moves the window 12dp left of the anchor's screen x; for example an x of 200 with 12dp
		// converting to 24px gives 176.
		showAsDown(view, location[0] - AtyUtils.dip2px(context, 12), 0);
	}

	/**
	 * 分类适配器
	 */
	public class GoodsCategoryAdapter extends ZmAdapter<GoodsCategory> {
		public GoodsCategoryAdapter(Context mContext, List<GoodsCategory> list) {
			super(mContext, list);
		}

		@Override
		public int setLayout() {
			return R.layout.item_goods_category3;
		}

		/**
		 * notifyDataSetChanged is added so that both the network fill and the selection change
		 * made by a row tap repaint the ListView.
		 */
		@Override
		public void setList(List<GoodsCategory> list) {
			super.setList(list);
			notifyDataSetChanged();
		}

		@Override
		public void init(ZmHolder holder, final GoodsCategory t,
				final int position) {
			final TextView tv_goods_category = (TextView) holder
					.getView(R.id.tv_goods_category);
			if (t != null) {
				tv_goods_category.setText(t.t_StyleName);
				// A selected row uses the theme color and any other row is black.
				if (t.isSelected) {
					tv_goods_category.setTextColor(mContext.getResources()
							.getColor(R.color.colorTheme));
				} else {
					tv_goods_category.setTextColor(mContext.getResources()
							.getColor(R.color.colorBlack));
				}
				tv_goods_category.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing every flag before setting the tapped one keeps exactly one row
						// selected.
						for (int i = 0; i < itemList.size(); i++) {
							itemList.get(i).isSelected = false;
						}
						itemList.get(position).isSelected = true;
						setList(itemList);
						// Without a listener the highlight still moves but the window stays open.
						if (listener != null) {
							listener.onSearchClassifyStyle(t.Id, t.t_StyleName);
							dismissPop();
						}
					}
				});
			}
		}
	}

	public interface OnSearchClassifyStyleListener {
		/**
		 * 二级分类单选 全部也用该接口回调
		 * 
		 * @param classifyId
		 *            分类id
		 * @param classifTitle
		 *            类别名
		 */
		public void onSearchClassifyStyle(String classifyId,
				String classifTitle);
	}

}
