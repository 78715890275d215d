/*
 * Binds account ledger records to rows that show the time, a signed and coloured amount, and a
 * type label followed by the remark; setList refreshes the view right after the list is replaced.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.bean.AccountRecord;

import java.util.List;

public class AccountRecordAdapter extends ZmAdapter<AccountRecord> {

    public AccountRecordAdapter(Context mContext, List<AccountRecord> itemList) {
        super(mContext, itemList);
    }

    @Override
    public void setList(List<AccountRecord> itemList) {
        super.setList(itemList);
        notifyDataSetChanged();
    }

    /**
     * Indexed by the parsed t_UserAccountType, so type codes are expected to run from 0 through 8;
     * an empty type maps to index 0, which gives an empty prefix.
     */
    private String[] recordStates = new String[]{"", "（后台充值）", "（充值）", "（收入）", "（领取红包）", "（消费）", "（提现）", "（发红包）", "（平台使用费）"};

    @Override
    public void init(ZmHolder zmHolder, final AccountRecord t, int position) {
        TextView tv_record_time = zmHolder.getView(R.id.tv_record_time);
        TextView tv_record_state = zmHolder.getView(R.id.tv_record_state);
        TextView tv_record_money = zmHolder.getView(R.id.tv_record_money);

        tv_record_time.setText(t.t_AddDate);

        // Empty amount strings count as 0.0, so blank fields compare as zero below.
        double t_AddReward = TextUtils.isEmpty(t.t_AddReward) ? 0.0 : Double.parseDouble(t.t_AddReward);
        double t_ReduceReward = TextUtils.isEmpty(t.t_ReduceReward) ? 0.0 : Double.parseDouble(t.t_ReduceReward);
        // When both amounts are zero the row shows grey 0.00; otherwise income takes priority over
        // expense. For example, add "5.00" with reduce "2.00" shows "+5.00" in the theme colour.
        // The raw strings are displayed, not the parsed numbers.
        if (t_AddReward == 0.0 && t_ReduceReward == 0.0) {
            tv_record_money.setTextColor(mContext.getResources().getColor(R.color.colorTextHint));
            tv_record_money.setText("0.00");
        } else if (t_AddReward > 0.0) {
            tv_record_money.setTextColor(mContext.getResources().getColor(R.color.colorThemeLighter));
            tv_record_money.setText("+" + t.t_AddReward);
        } else if (t_ReduceReward > 0.0) {
            tv_record_money.setTextColor(mContext.getResources().getColor(R.color.colorRed));
            tv_record_money.setText("-" + t.t_ReduceReward);
        }

        int state = TextUtils.isEmpty(t.t_UserAccountType) ? 0 : Integer.parseInt(t.t_UserAccountType);
        // The label is the type prefix followed by the remark; for example, type "5" with remark
        // "X" shows （消费）X.
        tv_record_state.setText(recordStates[state] + t.t_Remark);
    }

    @Override
    public int setLayout() {
        return R.layout.item_record_list;
    }
}
