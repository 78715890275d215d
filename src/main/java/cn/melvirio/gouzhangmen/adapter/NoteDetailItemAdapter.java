/*
 * Renders a single reply (Talk.Reply) per row of the note_detail_item layout as one styled line:
 * the replier's nickname, a full-width colon and the reply text. setList swaps the data and calls
 * notifyDataSetChanged.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.bean.Talk;
import cn.melvirio.gouzhangmen.utils.SpannableStringUtils;

import java.util.List;

public class NoteDetailItemAdapter extends ZmAdapter<Talk.Reply> {

	public NoteDetailItemAdapter(Context mContext, List<Talk.Reply> itemList) {
		super(mContext, itemList);
	}

	@Override
	public void setList(List<Talk.Reply> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public int setLayout() {
		return R.layout.note_detail_item;
	}

	@Override
	public void init(ZmHolder holder, Talk.Reply t, int position) {
		TextView tv_text = holder.getView(R.id.tv_text);
		if (t != null) {
			// The builder applies colorBlack after the nickname segment and colorTextHint after
			// the content segment. A null reply leaves the row text unchanged.
			tv_text.setText(SpannableStringUtils.getBuilder(t.t_NickName+"：")
					.setForegroundColor(ContextCompat.getColor(mContext, R.color.colorBlack))
					.append(t.t_Contents)
					.setForegroundColor(ContextCompat.getColor(mContext, R.color.colorTextHint))
					.create());
		}
	}
	
}
