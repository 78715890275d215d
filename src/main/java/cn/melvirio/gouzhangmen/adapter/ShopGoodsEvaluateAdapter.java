/*
 * Binds one shop-side goods review into a row of item_shop_goods_evaluate, which ZmAdapter
 * inflates for each item. Each bind first puts the reply badge, the five stars and the picture
 * grid into a neutral state. It then fills them only when the item is non-null, so a reused row
 * never keeps values from a previous item. The row shows the reviewer, the star score, the text,
 * any photos and the ordered product. Tapping the row opens ShopGoodsEvaluateActivity with the
 * whole review as an extra.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import cn.melvirio.gouzhangmen.net.API;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.ShopGoodsEvaluate;
import cn.melvirio.gouzhangmen.ui.fifth.activity.ShopGoodsEvaluateActivity;
import cn.melvirio.gouzhangmen.widget.noscroll.NoScrollImageGridView;

import java.util.ArrayList;
import java.util.List;

public class ShopGoodsEvaluateAdapter extends ZmAdapter<ShopGoodsEvaluate> {

	public ShopGoodsEvaluateAdapter(Context mContext, List<ShopGoodsEvaluate> itemList) {
		super(mContext, itemList);
	}

	/**
	 * Replacing the data must also call notifyDataSetChanged, otherwise the list keeps drawing the
	 * old rows until something else refreshes it.
	 */
	@Override
	public void setList(List<ShopGoodsEvaluate> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public int setLayout() {
		return R.layout.item_shop_goods_evaluate;
	}

	@Override
	public void init(ZmHolder zmHolder, final ShopGoodsEvaluate t, int position) {
		ImageView iv_evaluate_avatar = zmHolder.getView(R.id.iv_evaluate_avatar);
		TextView tv_evaluate_name = zmHolder.getView(R.id.tv_evaluate_name);
		TextView tv_evaluate_time = zmHolder.getView(R.id.tv_evaluate_time);
		TextView tv_evaluate_reply = zmHolder.getView(R.id.tv_evaluate_reply);
		// Hidden by default and made visible only for a real item, so a null entry shows no reply
		// control.
		tv_evaluate_reply.setVisibility(View.GONE);
		
		LinearLayout ll_evaluate_star = zmHolder.getView(R.id.ll_evaluate_star);
		ImageView iv_evaluate_star1 = zmHolder.getView(R.id.iv_evaluate_star1);
		ImageView iv_evaluate_star2 = zmHolder.getView(R.id.iv_evaluate_star2);
		ImageView iv_evaluate_star3 = zmHolder.getView(R.id.iv_evaluate_star3);
		ImageView iv_evaluate_star4 = zmHolder.getView(R.id.iv_evaluate_star4);
		ImageView iv_evaluate_star5 = zmHolder.getView(R.id.iv_evaluate_star5);
		// Every star starts unselected; the switch below only ever turns stars on, so without this
		// reset a reused row could keep stars from a higher score.
		iv_evaluate_star5.setImageResource(R.drawable.ic_goods_evaluate_normal);
		iv_evaluate_star4.setImageResource(R.drawable.ic_goods_evaluate_normal);
		iv_evaluate_star3.setImageResource(R.drawable.ic_goods_evaluate_normal);
		iv_evaluate_star2.setImageResource(R.drawable.ic_goods_evaluate_normal);
		iv_evaluate_star1.setImageResource(R.drawable.ic_goods_evaluate_normal);
		
		TextView tv_evaluate_content = zmHolder.getView(R.id.tv_evaluate_content);
		NoScrollImageGridView gv_evaluate_pic = zmHolder.getView(R.id.gv_evaluate_pic);
		// The grid appears only when the review has pictures, so a row reused from a review with
		// photos must start hidden.
		gv_evaluate_pic.setVisibility(View.GONE);
		
		TextView tv_evaluate_no = zmHolder.getView(R.id.tv_evaluate_no);
		LinearLayout ll_evaluate_goods = zmHolder.getView(R.id.ll_evaluate_goods);
		ImageView iv_evaluate_goods_logo = zmHolder.getView(R.id.iv_evaluate_goods_logo);
		TextView tv_evaluate_goods_name = zmHolder.getView(R.id.tv_evaluate_goods_name);
		TextView tv_evaluate_goods_standard = zmHolder.getView(R.id.tv_evaluate_goods_standard);
		TextView tv_evaluate_goods_count = zmHolder.getView(R.id.tv_evaluate_goods_count);
		TextView tv_evaluate_goods_price = zmHolder.getView(R.id.tv_evaluate_goods_price);
		// A null item leaves the row in the reset state set above, with no click handler attached.
		if (t != null) {
			MyApplication.imageLoader.loadImage(API.IMAGE_URL + t.t_UserPic, iv_evaluate_avatar,
					R.drawable.default_avatar);
			tv_evaluate_name.setText(t.t_NickName);
			tv_evaluate_time.setText(t.t_Date);
			tv_evaluate_reply.setVisibility(View.VISIBLE);
			// A non-empty shop reply shows the "replied" label on a plain white background; an
			// empty or null reply shows the "reply" label with the outlined theme shape.
			if (!TextUtils.isEmpty(t.t_ShopReply)) {
				tv_evaluate_reply.setText("已回复");
				tv_evaluate_reply.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
			} else {
				tv_evaluate_reply.setText("回复");
				tv_evaluate_reply.setBackgroundResource(R.drawable.shape_solid_white_50dp_stroke_theme);
			}
			// The score is matched as a string, and null is mapped to "" first because switching
			// on a null String throws. "3" lights stars 1 to 3 and leaves 4 and 5 normal, while
			// any value other than "1" to "5" leaves all five unselected.
			switch (t.t_Star == null ? "" : t.t_Star) {
			case "1":
				iv_evaluate_star1.setImageResource(R.drawable.ic_goods_evaluate_selected);
				break;
			case "2":
				iv_evaluate_star2.setImageResource(R.drawable.ic_goods_evaluate_selected);
				iv_evaluate_star1.setImageResource(R.drawable.ic_goods_evaluate_selected);
				break;
			case "3":
				iv_evaluate_star3.setImageResource(R.drawable.ic_goods_evaluate_selected);
				iv_evaluate_star2.setImageResource(R.drawable.ic_goods_evaluate_selected);
				iv_evaluate_star1.setImageResource(R.drawable.ic_goods_evaluate_selected);
				break;
			case "4":
				iv_evaluate_star4.setImageResource(R.drawable.ic_goods_evaluate_selected);
				iv_evaluate_star3.setImageResource(R.drawable.ic_goods_evaluate_selected);
				iv_evaluate_star2.setImageResource(R.drawable.ic_goods_evaluate_selected);
				iv_evaluate_star1.setImageResource(R.drawable.ic_goods_evaluate_selected);
				break;
			case "5":
				iv_evaluate_star5.setImageResource(R.drawable.ic_goods_evaluate_selected);
				iv_evaluate_star4.setImageResource(R.drawable.ic_goods_evaluate_selected);
				iv_evaluate_star3.setImageResource(R.drawable.ic_goods_evaluate_selected);
				iv_evaluate_star2.setImageResource(R.drawable.ic_goods_evaluate_selected);
				iv_evaluate_star1.setImageResource(R.drawable.ic_goods_evaluate_selected);
				break;
			}
			tv_evaluate_content.setText(t.t_Contents);
			if (t.pics != null && t.pics.size() > 0) {
				gv_evaluate_pic.setVisibility(View.VISIBLE);
				// Every picture path is prefixed with API.IMAGE_URL, and a new GridImageAdapter is
				// built on each bind from these full URLs.
				List<String> list = new ArrayList<>();
				for (int i = 0; i < t.pics.size(); i++) {
					list.add(API.IMAGE_URL + t.pics.get(i).t_PicUrl);
				}
				gv_evaluate_pic.setAdapter(
						new GridImageAdapter(mContext, list, R.layout.item_grid_image1_1, ImageView.ScaleType.FIT_XY));
			}
			
			// The number is appended to the "订单号" label even when it is null, in which case Java
			// string concatenation prints "null".
			tv_evaluate_no.setText("订单号" + t.orderno);
			MyApplication.imageLoader.loadImage(API.IMAGE_URL + t.goodpic, iv_evaluate_goods_logo);
			tv_evaluate_goods_name.setText(t.goodname);
			tv_evaluate_goods_price.setText("¥ " + t.goodprice);
			gv_evaluate_pic.setOnTouchInvalidPositionListener(new NoScrollImageGridView.OnTouchInvalidPositionListener() {
				
				@Override
				public boolean onTouchInvalidPosition(int motionEvent) {
					return false;
				}
			});
			zmHolder.getConvertView().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The review object itself is put into the Intent, so ShopGoodsEvaluate has to
					// be Serializable or Parcelable for this putExtra call to compile.
					mContext.startActivity(new Intent(mContext, ShopGoodsEvaluateActivity.class).putExtra("evaluate", t));
				}
			});
		}
	}
}
