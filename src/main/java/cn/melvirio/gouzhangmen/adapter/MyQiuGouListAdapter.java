/*
 * Binds the user's own purchase-request ("qiu gou") entries to rows of the item_my_qiu_gou_list
 * layout. Each row shows the poster's avatar, name, time, price, title, address and distance. It
 * also shows an optional picture grid. The owner registers an OnQiuGouListListener to handle the
 * row's delete button. Tapping anywhere else on the row opens SecondListItemQiuGouDetailActivity
 * with the entry's Guid as the "guid" extra.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import cn.melvirio.gouzhangmen.net.API;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.MyQiuGouList;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondListItemQiuGouDetailActivity;
import cn.melvirio.gouzhangmen.utils.ZmDateUtils;
import cn.melvirio.gouzhangmen.widget.image.SuperImageView;
import cn.melvirio.gouzhangmen.widget.noscroll.NoScrollImageGridView;

import java.util.ArrayList;
import java.util.List;

public class MyQiuGouListAdapter extends ZmAdapter<MyQiuGouList> {

	/**
	 * Optional callback for the delete button. It stays null until setOnQiuGouListListener is
	 * called, and delete taps are ignored while it is null.
	 */
	private OnQiuGouListListener listener;

	public void setOnQiuGouListListener(OnQiuGouListListener listener) {
		this.listener = listener;
	}

	public interface OnQiuGouListListener {
		public void deleteQiuGou(MyQiuGouList myQiuGouList);
	}

	public MyQiuGouListAdapter(Context mContext, List<MyQiuGouList> itemList) {
		super(mContext, itemList);
	}

	/**
	 * Replaces the backing list through the base class, then calls notifyDataSetChanged so the
	 * attached list view redraws with the new items.
	 */
	@Override
	public void setList(List<MyQiuGouList> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public int setLayout() {
		return R.layout.item_my_qiu_gou_list;
	}

	/**
	 * Looks up every child view through the holder, fills them from the item and wires the click
	 * handlers; the holder's views are taken to exist in item_my_qiu_gou_list.
	 */
	@Override
	public void init(ZmHolder holder, final MyQiuGouList t, int position) {
		SuperImageView iv_qiu_gou_avatar = holder.getView(R.id.iv_qiu_gou_avatar);
		TextView tv_qiu_gou_name = holder.getView(R.id.tv_qiu_gou_name);
		TextView tv_qiu_gou_time = holder.getView(R.id.tv_qiu_gou_time);
		TextView tv_qiu_gou_price = holder.getView(R.id.tv_qiu_gou_price);
		TextView tv_qiu_gou_content = holder.getView(R.id.tv_qiu_gou_content);
		final NoScrollImageGridView gv_qiu_gou_pic = holder.getView(R.id.gv_qiu_gou_pic);
		// The grid is hidden before the item is checked, so a reused row view does not keep
		// showing pictures from a previous entry when this one has none.
		gv_qiu_gou_pic.setVisibility(View.GONE);
		TextView tv_qiu_gou_area = holder.getView(R.id.tv_qiu_gou_area);
		TextView tv_qiu_gou_distance = holder.getView(R.id.tv_qiu_gou_distance);
		TextView tv_qiu_gou_delete = holder.getView(R.id.tv_qiu_gou_delete);
		// For a null item nothing is filled or wired, and only the hidden grid is changed.
		if (t!=null) {
			MyApplication.imageLoader.loadImage(API.IMAGE_URL+t.t_UserPic,
					iv_qiu_gou_avatar,R.drawable.default_avatar);
			tv_qiu_gou_name.setText(t.t_NickName);
			tv_qiu_gou_time.setText(ZmDateUtils.getTimestampString(t.t_AddDate));
			// The price is shown with a yuan sign and a space in front, so a t_Price of "25"
			// displays as "¥ 25".
			tv_qiu_gou_price.setText("¥ "+t.t_Price);
			tv_qiu_gou_content.setText(t.t_Title);
			tv_qiu_gou_area.setText(t.t_Address);
			tv_qiu_gou_distance.setText(t.distance);
			// The grid is shown only when pic has at least one entry. Each t_PicUrl is prefixed
			// with API.IMAGE_URL, so three pictures give three full URLs in the same order.
			if (t.pic != null && t.pic.size()>0) {
				gv_qiu_gou_pic.setVisibility(View.VISIBLE);
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < t.pic.size(); i++) {
					list.add(API.IMAGE_URL+t.pic.get(i).t_PicUrl);
				}
				gv_qiu_gou_pic.setAdapter(new GridImageAdapter(mContext, list,R.layout.item_grid_image1_1));
			}
			// The handler returns false for touches on empty grid positions.
			gv_qiu_gou_pic.setOnTouchInvalidPositionListener(new NoScrollImageGridView.OnTouchInvalidPositionListener() {
				
				@Override
				public boolean onTouchInvalidPosition(int motionEvent) {
					return false;
				}
			});
			// The handler captures the final item t, so the listener receives the entry bound to
			// this row at bind time.
			tv_qiu_gou_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.deleteQiuGou(t);
					}
				}
			});
			// Row taps pass only the Guid to the detail screen, which is then responsible for
			// loading the entry.
			holder.getConvertView().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext, SecondListItemQiuGouDetailActivity.class)
							.putExtra("guid", t.Guid));
				}
			});
		}
	}
	
}
