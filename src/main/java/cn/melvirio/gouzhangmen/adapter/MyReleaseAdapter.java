/*
 * Binds the user's own group-buy posts (NoteDetailList) to the item_order_list_er layout. Each row
 * shows the poster's avatar, name, raw date string, title, a fixed "合买" tag and an optional
 * picture grid. The state label is reset on every bind and then set to "删除" when there is an item.
 * That label text gates both the delete callback and the row tap, which opens
 * SecondListItemHeMaiDetailActivity with the post's Guid.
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
import cn.melvirio.gouzhangmen.bean.NoteDetailList;
import cn.melvirio.gouzhangmen.ui.second.activity.SecondListItemHeMaiDetailActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.widget.noscroll.NoScrollImageGridView;

import java.util.ArrayList;
import java.util.List;

public class MyReleaseAdapter extends ZmAdapter<NoteDetailList> {

	/**
	 * Delete callback, set through setOnDeleteItemListener. Taps do nothing while it is null.
	 */
	private OnDeleteItemListener listener;

	public void setOnDeleteItemListener(OnDeleteItemListener listener) {
		this.listener = listener;
	}

	public interface OnDeleteItemListener {
		public void OnDeleteListItem(NoteDetailList noteDetailList);
	}

	public MyReleaseAdapter(Context mContext, List<NoteDetailList> itemList) {
		super(mContext, itemList);
	}

	/**
	 * Delegates to the base class and then calls notifyDataSetChanged, so the list view rebinds
	 * the new data.
	 */
	@Override
	public void setList(List<NoteDetailList> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}
	
	@Override
	public int setLayout() {
		return R.layout.item_order_list_er;
	}
	
	@Override
	public void init(ZmHolder holder, final NoteDetailList t, int position) {
		ImageView iv_er_shou_avatar = holder.getView(R.id.iv_er_shou_avatar);
		TextView tv_er_shou_name = holder.getView(R.id.tv_er_shou_name);
		TextView tv_er_shou_time = holder.getView(R.id.tv_er_shou_time);
		TextView tv_tag_name = holder.getView(R.id.tv_tag_name);
		// The state label's background, text and compound drawables are cleared first, so a reused
		// row view carries no styling from an earlier bind.
		final TextView tv_er_shou_state = holder.getView(R.id.tv_er_shou_state);
		tv_er_shou_state.setBackgroundColor(mContext.getResources().getColor(R.color.colorTransparent));
		tv_er_shou_state.setText(null);
		tv_er_shou_state.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		TextView tv_er_shou_content = holder.getView(R.id.tv_er_shou_content);
		final NoScrollImageGridView gv_er_shou_pic = holder.getView(R.id.gv_er_shou_pic);
		// The grid starts hidden and is shown only below, when the item has pictures.
		gv_er_shou_pic.setVisibility(View.GONE);
		if (t != null) {
			MyApplication.imageLoader.loadImage(API.IMAGE_URL+t.t_UserPic,
					iv_er_shou_avatar,R.drawable.default_avatar);
			tv_er_shou_name.setText(t.t_NickName);
			// t_AddDate is shown as given, without the timestamp conversion used by the other list
			// adapters.
			tv_er_shou_time.setText(t.t_AddDate);
			tv_er_shou_content.setText(t.t_Title);
			tv_tag_name.setText("合买");
			// The label is set to "删除" here, and both click handlers below compare against this
			// exact text.
			tv_er_shou_state.setText("删除");
			// Each picture path gets API.IMAGE_URL prepended before being handed to
			// GridImageAdapter; a null or empty pic list leaves the grid hidden.
			if (t.pic != null && t.pic.size()>0) {
				gv_er_shou_pic.setVisibility(View.VISIBLE);
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < t.pic.size(); i++) {
					list.add(API.IMAGE_URL+t.pic.get(i).t_PicUrl);
				}
				gv_er_shou_pic.setAdapter(new GridImageAdapter(mContext, list, R.layout.item_grid_image1_1));
			}
			// The handler returns false for touches on empty grid positions.
			gv_er_shou_pic.setOnTouchInvalidPositionListener(new NoScrollImageGridView.OnTouchInvalidPositionListener() {
				@Override
				public boolean onTouchInvalidPosition(int motionEvent) {
					return false;
				}
			});
			tv_er_shou_state.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The text is read back from the label at click time. The delete callback
					// fires only when the label still reads "删除" and a listener is set.
					if (TextUtils.equals("删除", AtyUtils.getText(tv_er_shou_state))) {
						if(listener != null){
							listener.OnDeleteListItem(t);
						}
					}
				}
			});
			holder.getConvertView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row opens the group-buy detail screen, passing the Guid, only while the
					// label reads "删除"; with any other label text the tap does nothing.
					if (TextUtils.equals("删除", AtyUtils.getText(tv_er_shou_state))) {
						mContext.startActivity(new Intent(mContext, SecondListItemHeMaiDetailActivity.class)
								.putExtra("guid", t.Guid));
					}
				}
			});
		}
	}
	
}
