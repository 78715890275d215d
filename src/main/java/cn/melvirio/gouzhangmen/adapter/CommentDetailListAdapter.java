/*
 * Binds each comment to a row showing the avatar, nickname, time and text. Replies are shown in a
 * nested non-scrolling list. Tapping the row passes the comment and its position to an optional
 * OnTalkBackListener. setList replaces the data and redraws.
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
import cn.melvirio.gouzhangmen.widget.image.EaseImageView1_1;
import cn.melvirio.gouzhangmen.widget.noscroll.NoScrollListView;

import java.util.List;

/**
 * 描述：评论详情----评论列表
 */
public class CommentDetailListAdapter extends ZmAdapter<Talk> {

    /**
     * Set by the host through setOnTalkBackListener. While it is null, row taps do nothing.
     */
    private OnTalkBackListener listener;

    public CommentDetailListAdapter(Context mContext, List<Talk> itemList) {
        super(mContext, itemList);
    }

    @Override
    public void setList(List<Talk> itemList) {
        super.setList(itemList);
        notifyDataSetChanged();
    }

    @Override
    public void init(ZmHolder zmHolder, final Talk t, final int position) {
        EaseImageView1_1 iv_head = zmHolder.getView(R.id.iv_head);
        iv_head.setShapeType(1);
        TextView tv_name = zmHolder.getView(R.id.tv_name);
        TextView tv_time = zmHolder.getView(R.id.tv_time);
        TextView tv_content = zmHolder.getView(R.id.tv_content);
        // 评论的回复
        NoScrollListView lv_talk_detail = zmHolder.getView(R.id.lv_talk_detail);
        LinearLayout ll = zmHolder.getView(R.id.ll);
        if (t != null) {
            // The avatar path is relative to API.IMAGE_URL, and default_avatar is passed as the
            // fallback.
            ZmApplication.imageLoader.loadImage(API.IMAGE_URL + t.t_UserPic, iv_head, R.drawable.default_avatar);
            tv_name.setText(t.t_NickName);
            tv_time.setText(t.t_Date);
            tv_content.setText(t.t_Contents);
            // The listener goes on the whole row, so a tap anywhere on the row reports this
            // comment.
            zmHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTalkBack(t, position);
                    }
                }
            });
            // 评论的回复
            if (t.Reply != null && t.Reply.size() > 0) {
                ll.setVisibility(View.VISIBLE);
                lv_talk_detail.setAdapter(new NoteDetailTalkBackItemAdapter(mContext, t.Reply));
            } else {
                ll.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int setLayout() {
        return R.layout.comment_detail;
    }

    public void setOnTalkBackListener(OnTalkBackListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host to react when a comment row is tapped.
     */
    public interface OnTalkBackListener {
        void onTalkBack(Talk talk, int position);
    }

}
