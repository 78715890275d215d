/*
 * Lists a shop's goods in one of two modes fixed at construction by t_Type. Each row shows a
 * selection toggle, the picture, the name, the group size and the unit and group prices. The mode
 * decides which extra controls a row gets and what its status button says. Row actions are
 * forwarded to the single OnShopGoodsListListener. The selection flag is stored on the items
 * themselves, which is how getSelectedData can read it back later.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import cn.melvirio.gouzhangmen.net.API;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.bean.ShopGoodsList;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ShopGoodsListAdapter extends ZmAdapter<ShopGoodsList> {

	/**
	 * Mode key: "0" shows the pin button and the "商品下架" label, "1" shows the edit/delete bar and
	 * the "商品上架" label. It must be non-null, because init switches on it.
	 */
	private String t_Type;
	private OnShopGoodsListListener listener;

	public ShopGoodsListAdapter(Context mContext, List<ShopGoodsList> itemList, String t_Type) {
		super(mContext, itemList);
		this.t_Type = t_Type;
	}

	@Override
	public void setList(List<ShopGoodsList> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public int setLayout() {
		return R.layout.item_shop_goods_list;
	}

	@Override
	public void init(ZmHolder zmHolder, final ShopGoodsList t, int position) {
		final ImageView iv_goods_selected = zmHolder.getView(R.id.iv_goods_selected);
		final ImageView iv_goods_logo = zmHolder.getView(R.id.iv_goods_logo);
		final TextView tv_goods_name = zmHolder.getView(R.id.tv_goods_name);
		final TextView tv_goods_count = zmHolder.getView(R.id.tv_goods_count);
		final TextView tv_goods_price = zmHolder.getView(R.id.tv_goods_price);
		final TextView tv_goods_old_price = zmHolder.getView(R.id.tv_goods_old_price);
		LinearLayout ll_goods_bottom = zmHolder.getView(R.id.ll_goods_bottom);
		ll_goods_bottom.setVisibility(View.GONE);
		TextView tv_goods_edit = zmHolder.getView(R.id.tv_goods_edit);
		TextView tv_goods_delete = zmHolder.getView(R.id.tv_goods_delete);
		final TextView tv_goods_top = zmHolder.getView(R.id.tv_goods_top);
		tv_goods_top.setVisibility(View.GONE);
		final TextView tv_goods_type = zmHolder.getView(R.id.tv_goods_type);
		// Cleared on every bind, so under a t_Type other than "0" or "1" the status label stays
		// empty.
		tv_goods_type.setText(null);
		if (t != null) {
			if (t.isSelected) {
				iv_goods_selected.setImageResource(R.drawable.ic_address_default_selected);
			} else {
				iv_goods_selected.setImageResource(R.drawable.ic_address_default_normal);
			}
			Glide.with(mContext).load(API.IMAGE_URL + t.t_GoodPic).placeholder(R.drawable.default_img).into(iv_goods_logo);
			tv_goods_name.setText(t.t_Name);
			tv_goods_count.setText("成团：" + t.t_GroupCounts + "份");
			tv_goods_price.setText("单价：¥ " + t.t_Price);
			tv_goods_old_price.setText("团价：¥ " + t.t_GroupPrice);
			switch (t_Type) {
			case "0":
				// In mode "0" the pin button appears only for goods whose t_ShopRecommend is
				// exactly "0"; any other value, including null, keeps it hidden.
				if (TextUtils.equals(t.t_ShopRecommend, "0")) {
					tv_goods_top.setVisibility(View.VISIBLE);
				}
				tv_goods_type.setText("商品下架");
				break;
			case "1":
				ll_goods_bottom.setVisibility(View.VISIBLE);
				tv_goods_type.setText("商品上架");
				break;
			}
			iv_goods_selected.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The flag is flipped on the item itself rather than in the view, so it
					// survives row reuse and is what getSelectedData collects.
					t.isSelected = !t.isSelected;
					if (t.isSelected) {
						iv_goods_selected.setImageResource(R.drawable.ic_address_default_selected);
					} else {
						iv_goods_selected.setImageResource(R.drawable.ic_address_default_normal);
					}
					// This callback and all the ones below do nothing until
					// setOnShopGoodsListListener has been called.
					if (listener != null) {
						listener.onCheckedChanged();
					}
				}
			});
			tv_goods_edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.editShopGoods(t);
					}
				}
			});
			tv_goods_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.deleteShopGoods(t);
					}
				}
			});
			tv_goods_top.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.topShopGoods(t);
					}
				}
			});
			tv_goods_type.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						// isUpload is true only in mode "1", so the same button asks for the
						// opposite shelf action depending on which list is showing.
						listener.uploadShopGoods(t.Guid, TextUtils.equals(t_Type, "1"));
					}
				}
			});
		}
	}

	public void setOnShopGoodsListListener(OnShopGoodsListListener listener) {
		this.listener = listener;
	}

	public interface OnShopGoodsListListener {
		public void onCheckedChanged();

		public void editShopGoods(ShopGoodsList goods);

		public void deleteShopGoods(ShopGoodsList goods);

		public void topShopGoods(ShopGoodsList goods);

		public void uploadShopGoods(String guid, boolean isUpload);
	}
	
	/**
	 * Returns the items whose isSelected is set, in list order, as a new list. It reads itemList
	 * directly, so unlike init it expects no null entries.
	 */
	public List<ShopGoodsList> getSelectedData(){
		List<ShopGoodsList> selectedList = new ArrayList<>();
		for (int i = 0; i < itemList.size(); i++) {
			ShopGoodsList data = itemList.get(i);
			if (data.isSelected) {
				selectedList.add(data);
			}
		}
		return selectedList;
	}
}
