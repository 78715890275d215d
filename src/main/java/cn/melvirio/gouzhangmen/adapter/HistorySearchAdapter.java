/*
 * Lists past search terms, one plain string per row, in the history_search_item layout.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;

import java.util.List;

public class HistorySearchAdapter extends ZmAdapter<String> {
    @Override
    public void setList(List<String> itemList) {
        // setList also calls notifyDataSetChanged, so new terms appear at once.
        super.setList(itemList);
        notifyDataSetChanged();
    }

    public HistorySearchAdapter(Context mContext, List<String> itemList) {
        super(mContext, itemList);
    }
    @Override
    public void init(ZmHolder zmHolder, String t, int position) {
        TextView tv_history_search_item = zmHolder.getView(R.id.tv_history_search_item);
        // A null entry leaves the text view's current text untouched rather than clearing it.
        if (t != null) {
            tv_history_search_item.setText(t);
        }
    }

    @Override
    public int setLayout() {
        return R.layout.history_search_item;
    }
}
