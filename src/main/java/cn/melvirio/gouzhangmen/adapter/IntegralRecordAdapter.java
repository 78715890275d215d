/*
 * Binds one points-ledger entry per row: the date, the remark and a signed amount coloured by
 * direction. Gains show as "+n" in colorRed and spends as "-n" in colorThemeLighter. Zero shows in
 * the text view's original colours, which are saved in a view tag on the first bind so they can be
 * restored when a coloured row is reused.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.bean.IntegralRecord;

import java.util.List;

/**
 * 积分列表适配器
 */
public class IntegralRecordAdapter extends ZmAdapter<IntegralRecord> {

    public IntegralRecordAdapter(Context mContext, List<IntegralRecord> itemList) {
        super(mContext, itemList);
    }

    @Override
    public void setList(List<IntegralRecord> itemList) {
        super.setList(itemList);
        notifyDataSetChanged();
    }

    @Override
    public int setLayout() {
        return R.layout.item_integral_record;
    }

    @Override
    public void init(ZmHolder zmHolder, IntegralRecord t, int position) {
        TextView tv_record_time = zmHolder.getView(R.id.tv_record_time);
        TextView tv_record_state = zmHolder.getView(R.id.tv_record_state);
        TextView tv_record_money = zmHolder.getView(R.id.tv_record_money);
        // The tag key is the view's own id. The ColorStateList is captured only once, before any
        // setTextColor call here changes it.
        if (tv_record_money.getTag(R.id.tv_record_money) == null) {
            tv_record_money.setTag(R.id.tv_record_money, tv_record_money.getTextColors());
        }
        ColorStateList defaultMoneyColor = (ColorStateList) tv_record_money.getTag(R.id.tv_record_money);
        tv_record_time.setText(t.t_AddDate);
        // When both amounts are exactly "0", a plain "0" is shown in the view's default color.
        if (TextUtils.equals(t.t_AddIntegral, "0") && TextUtils.equals(t.t_ReduceIntegral, "0")) {
            tv_record_money.setTextColor(defaultMoneyColor);
            tv_record_money.setText("0");
        } else {
            // Null or empty amounts count as 0; any other non-integer text makes Integer.parseInt
            // throw NumberFormatException.
            int t_AddIntegral = TextUtils.isEmpty(t.t_AddIntegral) ? 0 : Integer.parseInt(t.t_AddIntegral);
            int t_ReduceIntegral = TextUtils.isEmpty(t.t_ReduceIntegral) ? 0 : Integer.parseInt(t.t_ReduceIntegral);
            // A positive gain wins over a spend: add "5" with reduce "3" shows red "+5", while add
            // "0" with reduce "3" shows "-3".
            if (t_AddIntegral > 0) {
                tv_record_money.setTextColor(mContext.getResources().getColor(R.color.colorRed));
                tv_record_money.setText("+" + t.t_AddIntegral);
            } else if (t_ReduceIntegral > 0) {
                tv_record_money.setTextColor(mContext.getResources().getColor(R.color.colorThemeLighter));
                tv_record_money.setText("-" + t.t_ReduceIntegral);
            } else {
                tv_record_money.setTextColor(defaultMoneyColor);
                tv_record_money.setText("0");
            }
        }
        tv_record_state.setText(t.t_Remark);
    }
}
