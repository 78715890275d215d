/*
 * Binds a group-buy shop's background picture and name into a row, and tapping the row opens
 * TuanShopDetailsActivity for that shop.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import cn.melvirio.gouzhangmen.net.API;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.TuanShopList;
import cn.melvirio.gouzhangmen.ui.fourth.activity.TuanShopDetailsActivity;

import java.util.List;

public class TuanShopListAdapter extends ZmAdapter<TuanShopList> {

	public TuanShopListAdapter(Context mContext, List<TuanShopList> itemList) {
		super(mContext, itemList);
	}

	@Override
	public void setList(List<TuanShopList> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public int setLayout() {
		return R.layout.item_tuan_shop_list;
	}

	@Override
	public void init(ZmHolder zmHolder, final TuanShopList t, int position) {
		ImageView iv_shop_logo = zmHolder.getView(R.id.iv_shop_logo);
		TextView tv_shop_name = zmHolder.getView(R.id.tv_shop_name);
		if (t != null) {
			MyApplication.imageLoader.loadImage(API.IMAGE_URL + t.t_BackgroundPic, iv_shop_logo);
			tv_shop_name.setText(t.t_Name);
			zmHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The shop's Guid is sent under the key "id", while the goods list uses
					// "guid", so the receiving activity must read this exact key.
					mContext.startActivity(new Intent(mContext, TuanShopDetailsActivity.class).putExtra("id", t.Guid));
				}
			});
		}
	}
}
