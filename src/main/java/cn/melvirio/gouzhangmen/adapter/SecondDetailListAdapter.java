/*
 * Renders the comments (Talk items) of a detail page: avatar, nickname, date, praise count with a
 * liked or not-liked icon, content, and a nested non-scrolling list of replies fed by
 * NoteDetailItemAdapter. Taps on the praise view and on the message view are forwarded to two
 * optional listeners that callers register through the setters; with no listener set, these taps
 * do nothing. setList swaps the data and refreshes the list at once.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import cn.melvirio.gouzhangmen.net.API;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.app.ZmApplication;
import cn.melvirio.gouzhangmen.bean.Talk;
import cn.melvirio.gouzhangmen.popwin.DynamicCommentsPop;
import cn.melvirio.gouzhangmen.widget.image.EaseImageView1_1;
import cn.melvirio.gouzhangmen.widget.noscroll.NoScrollListView;

import java.util.List;

public class SecondDetailListAdapter extends ZmAdapter<Talk> {

	/**
	 * Receives message-view taps; set through setOnTalkBackListener and checked for null before
	 * each use.
	 */
	private OnTalkBackListener listener;
	private DynamicCommentsPop popComments;
	/**
	 * Holds the bottom divider of the most recently bound row; each init call overwrites it.
	 */
	private View line_bottom;
	/**
	 * Receives praise-view taps; set through setOnTalkPraiseListener and checked for null before
	 * each use.
	 */
	private OnTalkPraiseListener praiseListener;

	public SecondDetailListAdapter(Context mContext, List<Talk> itemList) {
		super(mContext, itemList);
	}

	@Override
	public void setList(List<Talk> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	/**
	 * Called with the tapped talk's Guid and its author's t_FromUserGuid.
	 */
	public interface OnTalkBackListener {
		void onTalkBack(String talkid, String userid);
	}

	@Override
	public int setLayout() {
		return R.layout.second_detail;
	}

	@Override
	public void init(ZmHolder zmHolder, final Talk t, int position) {
		EaseImageView1_1 mIv_head = zmHolder.getView(R.id.iv_head);
		mIv_head.setShapeType(1);
		LinearLayout ll_note_detail = zmHolder.getView(R.id.ll_note_detail);
		TextView tv_note_detail_name = zmHolder.getView(R.id.tv_note_detail_name);
		TextView tv_note_detail_time = zmHolder.getView(R.id.tv_note_detail_time);
		final TextView tv_note_detail_praise = zmHolder.getView(R.id.tv_note_detail_praise);
		// Passes the bound Talk and the praise TextView itself, so the receiver can change that
		// view's count or icon without a rebind.
		tv_note_detail_praise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (praiseListener != null) {
					praiseListener.onPraise(t, tv_note_detail_praise);
				}
			}
		});
		TextView tv_note_detail_message = zmHolder.getView(R.id.tv_note_detail_message);
		tv_note_detail_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onTalkBack(t.Guid, t.t_FromUserGuid);
				}
			}
		});
		TextView tv_note_detail_content = zmHolder.getView(R.id.tv_note_detail_content);
		NoScrollListView lv_note_detail = zmHolder.getView(R.id.lv_note_detail);
		// Zero divider height, so nested reply rows sit directly against each other.
		lv_note_detail.setDividerHeight(0);
		line_bottom = zmHolder.getView(R.id.line_bottom);
		if (t != null) {
			// The avatar URL is API.IMAGE_URL followed by t_UserPic, and default_avatar is given
			// as the default image.
			ZmApplication.imageLoader.loadImage(API.IMAGE_URL + t.t_UserPic, mIv_head,
					R.drawable.default_avatar);
			tv_note_detail_name.setText(t.t_NickName);
			tv_note_detail_time.setText(t.t_Date);
			tv_note_detail_praise.setText(t.praisecount);
			// Only the exact string "1" selects the liked icon; ispraise must be non-null, because
			// equals is called on it.
			if (t.ispraise.equals("1")) {
				tv_note_detail_praise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_pic_yes, 0, 0, 0);
			} else {
				tv_note_detail_praise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_pic, 0, 0, 0);
			}
			tv_note_detail_content.setText(t.t_Contents);
			// A new NoteDetailItemAdapter is built on each bind; a null or empty Reply list hides
			// the nested list.
			if (t.Reply != null && t.Reply.size() > 0) {
				lv_note_detail.setVisibility(View.VISIBLE);
				lv_note_detail.setAdapter(new NoteDetailItemAdapter(mContext, t.Reply));
			} else {
				lv_note_detail.setVisibility(View.GONE);
			}
		}
	}

	public void setOnTalkBackListener(OnTalkBackListener listener) {
		this.listener = listener;
	}

	public interface OnTalkPraiseListener {
		void onPraise(Talk t, TextView textView);
	}

	public void setOnTalkPraiseListener(OnTalkPraiseListener listener) {
		this.praiseListener = listener;
	}

}
