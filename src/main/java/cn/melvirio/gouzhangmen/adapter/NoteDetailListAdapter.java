/*
 * Binds comments (Talk) on a post to note_detail rows. Each row shows a round avatar, name, date,
 * praise count with a liked or unliked icon, reply count and content. When there are replies, it
 * nests them in a NoScrollListView through NoteDetailItemAdapter1. Two optional callbacks are
 * used: OnTalkPraiseListener for the praise label, and OnTalkBackListener for both the "more"
 * label and a row tap.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import cn.melvirio.gouzhangmen.net.API;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.app.ZmApplication;
import cn.melvirio.gouzhangmen.bean.NoteDetailItem;
import cn.melvirio.gouzhangmen.bean.Talk;
import cn.melvirio.gouzhangmen.widget.image.EaseImageView1_1;
import cn.melvirio.gouzhangmen.widget.noscroll.NoScrollListView;

import java.util.List;

public class NoteDetailListAdapter extends ZmAdapter<Talk> {

	private OnTalkBackListener listener;
	/**
	 * Receives the comment together with its praise TextView, so the handler can update that label
	 * in place.
	 */
	private OnTalkPraiseListener praiseListener;

	public void setOnTalkBackListener(OnTalkBackListener listener) {
		this.listener = listener;
	}
	
	public void setOnTalkPraiseListener(OnTalkPraiseListener listener){
		this.praiseListener = listener;
	}
	

	public interface OnTalkBackListener {
		public void onTalkBack(Talk talk);
	}
	
	public interface OnTalkPraiseListener{
		void onPraise(Talk talk, TextView view);
	}
	
	private List<NoteDetailItem> data;
	/**
	 * Reassigned on every init call, so it holds the nested reply list of whichever row was bound
	 * last.
	 */
	private NoScrollListView lv_note_detail;

	public NoteDetailListAdapter(Context mContext, List<Talk> itemList) {
		super(mContext, itemList);
	}

	@Override
	public void setList(List<Talk> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public int setLayout() {
		return R.layout.note_detail;
	}

	@Override
	public void init(ZmHolder holder, final Talk t, int position) {
		EaseImageView1_1 mIv_head = holder.getView(R.id.iv_head);
		// Shape type 1 is passed on every bind, before the item is checked.
		mIv_head.setShapeType(1);//设置圆形

		 LinearLayout view =
				holder.getView(R.id.ll_note_detail);
		
		 TextView tv_note_detail_name = holder.getView(R.id.tv_note_detail_name);
		TextView tv_note_detail_time = holder.getView(R.id.tv_note_detail_time);

		final TextView tv_note_detail_praise = holder.getView(R.id.tv_note_detail_praise);
		// The praise click is wired even before the null check, and it passes the final t together
		// with this row's label.
		tv_note_detail_praise.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(praiseListener != null){
					praiseListener.onPraise(t, tv_note_detail_praise);
				}
			}
		});
		TextView tv_note_detail_message = holder.getView(R.id.tv_note_detail_message);

		TextView tv_note_detail_content = holder.getView(R.id.tv_note_detail_content);
		TextView tv_note_detail_more = holder.getView(R.id.tv_note_detail_more);
		 lv_note_detail =
				holder.getView(R.id.lv_note_detail);
		if (t != null) {
			ZmApplication.imageLoader.loadImage(API.IMAGE_URL+t.t_UserPic,
					mIv_head,R.drawable.default_avatar);
			tv_note_detail_name.setText(t.t_NickName);
			tv_note_detail_time.setText(t.t_Date);
			tv_note_detail_praise.setText(t.praisecount);
			// The icon depends on ispraise: "1" selects praise_pic_yes, and any other value
			// selects praise_pic.
			if(t.ispraise.equals("1")){
				tv_note_detail_praise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_pic_yes,0,0,0);
			}else{
				tv_note_detail_praise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_pic,0,0,0);
			}
			tv_note_detail_message.setText(t.replycount);
			tv_note_detail_content.setText(t.t_Contents);
			// With a non-empty Reply list, the nested list and the "more" label are shown and a
			// fresh NoteDetailItemAdapter1 is built over t.Reply. Otherwise both are hidden, so a
			// reused row does not show stale replies.
			if (t.Reply != null && t.Reply.size() > 0) {
				lv_note_detail.setVisibility(View.VISIBLE);
				tv_note_detail_more.setVisibility(View.VISIBLE);
				
				
				lv_note_detail.setAdapter(new NoteDetailItemAdapter1(mContext, t.Reply));
				// "More" reports the same comment to the talk-back listener as a row tap does.
				tv_note_detail_more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (listener != null) {
							listener.onTalkBack(t);
						}
					}
				});
			} else {
				lv_note_detail.setVisibility(View.GONE);
				tv_note_detail_more.setVisibility(View.GONE);
			}
			// A row tap reaches the listener only if one has been set.
			holder.getConvertView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (listener != null) {
						listener.onTalkBack(t);
					}
				}
			});
		}
	}

}
