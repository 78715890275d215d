/*
 * Renders replies for the talk-back view using the same note_detail_item1 layout and the same
 * two-color nickname-and-content line as NoteDetailItemAdapter1. setList replaces the items and
 * refreshes the view.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.bean.Talk;
import cn.melvirio.gouzhangmen.utils.SpannableStringUtils;

import java.util.List;

public class NoteDetailTalkBackItemAdapter extends ZmAdapter<Talk.Reply> {

	public NoteDetailTalkBackItemAdapter(Context mContext, List<Talk.Reply> itemList) {
		super(mContext, itemList);
	}

	@Override
	public void setList(List<Talk.Reply> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public int setLayout() {
		return R.layout.note_detail_item1;
	}

	@Override
	public void init(ZmHolder holder, Talk.Reply t, int position) {
		TextView tv_text = holder.getView(R.id.tv_text);
		if (t != null) {
			// The nickname, followed by a full-width colon, is colored colorBlack and the content
			// colorTextHint. A null reply skips the text update.
			tv_text.setText(SpannableStringUtils.getBuilder(t.t_NickName+"：")
					.setForegroundColor(ContextCompat.getColor(mContext, R.color.colorBlack))
					.append(t.t_Contents)
					.setForegroundColor(ContextCompat.getColor(mContext, R.color.colorTextHint))
					.create());
		}
	}
	
}
