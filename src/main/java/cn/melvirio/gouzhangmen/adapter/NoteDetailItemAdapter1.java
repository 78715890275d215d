/*
 * Renders reply rows the same way as NoteDetailItemAdapter, but inflates note_detail_item1.
 * NoteDetailListAdapter uses this class for the nested reply list under each comment.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.bean.Talk;
import cn.melvirio.gouzhangmen.utils.SpannableStringUtils;

import java.util.List;

public class NoteDetailItemAdapter1 extends ZmAdapter<Talk.Reply> {

	public NoteDetailItemAdapter1(Context mContext, List<Talk.Reply> itemList) {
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
			// The nickname plus a full-width colon gets colorBlack and the reply content gets
			// colorTextHint. Nothing is set when the reply is null.
			tv_text.setText(SpannableStringUtils.getBuilder(t.t_NickName+"：")
					.setForegroundColor(ContextCompat.getColor(mContext, R.color.colorBlack))
					.append(t.t_Contents)
					.setForegroundColor(ContextCompat.getColor(mContext, R.color.colorTextHint))
					.create());
		}
	}
	
}
