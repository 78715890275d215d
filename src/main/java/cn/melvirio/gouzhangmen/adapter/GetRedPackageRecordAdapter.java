/*
 * Lists red packet records, each with a nickname, title, time and amount. The sign and colour of
 * the amount are chosen from the record's style code. setList replaces the data and redraws.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.bean.GetRedPackageRecord;

import java.util.List;

/**
 * 描述：领取记录或发红包记录Adapter
 */
public class GetRedPackageRecordAdapter extends ZmAdapter<GetRedPackageRecord> {

    public GetRedPackageRecordAdapter(Context mContext, List<GetRedPackageRecord> itemList) {
        super(mContext, itemList);
    }

    @Override
    public void setList(List<GetRedPackageRecord> itemList) {
        super.setList(itemList);
        notifyDataSetChanged();
    }

    @Override
    public void init(ZmHolder zmHolder, GetRedPackageRecord t, int position) {
        TextView tv_record_name = zmHolder.getView(R.id.tv_record_name);
        // Forced visible on each bind, because the layout may be shared with screens that hide the
        // name.
        tv_record_name.setVisibility(View.VISIBLE);
        TextView tv_record_time = zmHolder.getView(R.id.tv_record_time);
        TextView tv_record_state = zmHolder.getView(R.id.tv_record_state);
        TextView tv_record_money = zmHolder.getView(R.id.tv_record_money);
        if (t != null) {
            tv_record_name.setText(t.t_NickName);
            tv_record_state.setText(t.t_Title);
            tv_record_time.setText(t.t_AddDate);
            // Style "0" shows "+" and the amount in the theme colour. Style "1" shows "-" and the
            // amount in red. For example, a t_Money of "5" with style "1" displays "-5" in red.
            switch (t.style) {
                case "0":
                    tv_record_money.setText("+" + t.t_Money);
                    tv_record_money.setTextColor(mContext.getResources().getColor(R.color.colorThemeLighter));
                    break;
                case "1":
                    tv_record_money.setText("-" + t.t_Money);
                    tv_record_money.setTextColor(mContext.getResources().getColor(R.color.colorRed));
                    break;
            }
        }
    }

    @Override
    public int setLayout() {
        return R.layout.item_record_list;
    }
}
