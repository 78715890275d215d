/*
 * Binds the user's own posts (MyTieZiList) to the item_my_tie_zi_list layout. Each row shows the
 * title, a converted timestamp and, when the post has pictures, its cover image. A delete button
 * forwards the item to an OnTieZiListListener. A tap on the row opens NoteDetailActivity with the
 * post's Guid.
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
import cn.melvirio.gouzhangmen.bean.MyTieZiList;
import cn.melvirio.gouzhangmen.ui.first.activity.NoteDetailActivity;
import cn.melvirio.gouzhangmen.utils.ZmDateUtils;

import java.util.List;

public class MyTieZiListAdapter extends ZmAdapter<MyTieZiList> {

	private OnTieZiListListener listener;

	public void setOnTieZiListListener(OnTieZiListListener listener) {
		this.listener = listener;
	}

	public interface OnTieZiListListener {
		public void deleteTieZi(MyTieZiList myTieZiList);
	}

	public MyTieZiListAdapter(Context mContext, List<MyTieZiList> itemList) {
		super(mContext, itemList);
	}

	@Override
	public void setList(List<MyTieZiList> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public int setLayout() {
		return R.layout.item_my_tie_zi_list;
	}

	@Override
	public void init(ZmHolder holder, final MyTieZiList t, int position) {
		TextView tv_tie_zi_title = holder.getView(R.id.tv_tie_zi_title);
		View rl_tie_zi_pic = holder.getView(R.id.rl_tie_zi_pic);
		// The picture container is hidden before binding, so a reused row does not keep an earlier
		// post's cover.
		rl_tie_zi_pic.setVisibility(View.GONE);
		ImageView iv_tie_zi_pic = holder.getView(R.id.iv_tie_zi_pic);
		TextView tv_tie_zi_time = holder.getView(R.id.tv_tie_zi_time);
		TextView tv_tie_zi_delete = holder.getView(R.id.tv_tie_zi_delete);
		if (t!=null) {
			tv_tie_zi_title.setText(t.t_Title);
			tv_tie_zi_time.setText(ZmDateUtils.getTimestampString(t.t_AddDate));
			// Having any entry in pic makes the container visible. The image loaded is t_ConverPic
			// rather than one of the pic entries.
			if (t.pic != null && t.pic.size()>0) {
				rl_tie_zi_pic.setVisibility(View.VISIBLE);
				MyApplication.imageLoader.loadImage(API.IMAGE_URL+t.t_ConverPic, iv_tie_zi_pic);
			}
			// The delete tap does nothing until a listener has been registered.
			tv_tie_zi_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.deleteTieZi(t);
					}
				}
			});
			// The row tap starts the post detail screen and passes the Guid as the "guid" extra.
			holder.getConvertView().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext, NoteDetailActivity.class)
							.putExtra("guid", t.Guid));
				}
			});
		}
	}
	
}
