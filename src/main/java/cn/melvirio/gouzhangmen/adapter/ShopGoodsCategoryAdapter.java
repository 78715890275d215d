/*
 * Lists goods categories by name with an optional selection mark. isShowSelected, fixed when the
 * adapter is built, decides whether the mark is visible for every row, and each item's isSelected
 * picks the selected or the normal icon.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.bean.ShopGoodsCategory;

import java.util.List;

public class ShopGoodsCategoryAdapter extends ZmAdapter<ShopGoodsCategory> {

	/**
	 * Set only in the constructor; it applies to every row and cannot change afterwards.
	 */
	private boolean isShowSelected;

	public ShopGoodsCategoryAdapter(Context mContext, List<ShopGoodsCategory> itemList, boolean isShowSelected) {
		super(mContext, itemList);
		this.isShowSelected = isShowSelected;
	}

	public void setList(List<ShopGoodsCategory> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public int setLayout() {
		return R.layout.item_shop_goods_category;
	}

	@Override
	public void init(ZmHolder zmHolder, ShopGoodsCategory t, int position) {
		TextView tv_category_name = zmHolder.getView(R.id.tv_category_name);
		ImageView iv_category_selected = zmHolder.getView(R.id.iv_category_selected);
		if (isShowSelected) {
			iv_category_selected.setVisibility(View.VISIBLE);
		} else {
			iv_category_selected.setVisibility(View.GONE);
		}
		// Reset to the normal icon before the item is read, so a null or unselected item shows the
		// normal icon and only isSelected true switches it.
		iv_category_selected.setImageResource(R.drawable.ic_address_default_normal);
		if (t != null) {
			tv_category_name.setText(t.t_Name);
			if (t.isSelected) {
				iv_category_selected.setImageResource(R.drawable.ic_address_default_selected);
			}
		}
	}

}
