/*
 * Binds group-buy goods into rows whose layout is chosen by the caller. Each row shows the
 * picture, the group price, the single-buy price and a sales count. Large counts are shortened
 * into units of 万 (ten thousand). Tapping a row opens TuanGoodsDetailsActivity for that item's
 * Guid.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import cn.melvirio.gouzhangmen.net.API;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.TuanGoodsList;
import cn.melvirio.gouzhangmen.ui.fourth.activity.TuanGoodsDetailsActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import java.util.List;

public class TuanGoodsListAdapter extends ZmAdapter<TuanGoodsList> {

	/**
	 * No setLayout override here: the layout id comes from the constructor, so this class can
	 * serve different row designs that share the same view ids.
	 */
	public TuanGoodsListAdapter(Context mContext, List<TuanGoodsList> itemList, int layoutId) {
		super(mContext, itemList, layoutId);
	}

	@Override
	public void setList(List<TuanGoodsList> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public void init(ZmHolder zmHolder, final TuanGoodsList t, int position) {
		ImageView iv_goods_logo = zmHolder.getView(R.id.iv_goods_logo);
		TextView tv_goods_name = zmHolder.getView(R.id.tv_goods_name);
		TextView tv_goods_price = zmHolder.getView(R.id.tv_goods_price);
		TextView tv_goods_price_old = zmHolder.getView(R.id.tv_goods_price_old);
		TextView tv_goods_price_sales  = zmHolder.getView(R.id.tv_goods_price_sales);
		TextView tv_goods_buy = zmHolder.getView(R.id.tv_goods_buy);
		if (t != null) {
			MyApplication.imageLoader.loadImage(API.IMAGE_URL + t.t_GoodPic, iv_goods_logo);
			tv_goods_name.setText(t.t_Name);
			tv_goods_price.setText("¥ " + t.t_GroupPrice);
			tv_goods_price_old.setText("单买价¥ " + t.t_Price);
			// A blank or null salecount counts as 0; any other value must be a plain integer, or
			// Integer.parseInt throws NumberFormatException during binding.
			int sales = TextUtils.isEmpty(t.salecount) ? 0 : Integer.parseInt(t.salecount);
			// From 10000 up the count is divided into 万 units, so 12345 gives 1.2345, passed
			// through AtyUtils.get2Point. 9999 is still shown as a whole number of 件.
			if (sales >= 10000) {
				tv_goods_price_sales.setText("已团" + AtyUtils.get2Point(sales / 10000.0) + "万件");
			} else {
				tv_goods_price_sales.setText("已团" + sales + "件");
			}
			zmHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext, TuanGoodsDetailsActivity.class).putExtra("guid", t.Guid));
				}
			});
		}
	}
}
