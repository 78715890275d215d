/*
 * Shows account-flow records: the time, a signed amount coloured by direction, and a label formed
 * from a prefix for the flow type followed by the record's remark.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.bean.ShopAccountRecord;

import java.util.List;

public class ShopAccountRecordAdapter extends ZmAdapter<ShopAccountRecord> {

	// 用户资金流转类型
	private String[] recordStates = new String[] { "", "（后台充值）", "（充值）", "（收入）", "（领取红包）", "（消费）", "（提现）", "（发红包）", "（平台使用费）" };

	public ShopAccountRecordAdapter(Context mContext, List<ShopAccountRecord> itemList) {
		super(mContext, itemList);
	}

	public void setList(List<ShopAccountRecord> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public int setLayout() {
		return R.layout.item_record_list;
	}

	@Override
	public void init(ZmHolder zmHolder, ShopAccountRecord t, int position) {
		TextView tv_record_time = zmHolder.getView(R.id.tv_record_time);
		TextView tv_record_state = zmHolder.getView(R.id.tv_record_state);
		TextView tv_record_money = zmHolder.getView(R.id.tv_record_money);
		// t is read with no null check, so every list item must be non-null.
		tv_record_time.setText(t.t_AddDate);
		// An empty amount counts as 0; text that is not a number makes Double.parseDouble throw
		// NumberFormatException.
		double addReward = TextUtils.isEmpty(t.t_AddReward) ? 0 : Double.parseDouble(t.t_AddReward);
		double reduceReward = TextUtils.isEmpty(t.t_ReduceReward) ? 0 : Double.parseDouble(t.t_ReduceReward);
		// With t_AddReward "12.50" and an empty t_ReduceReward, the amount shows "+12.50" in the
		// theme colour; with "0" and "3" it shows "-3" in red. When both amounts are positive, the
		// added amount wins.
		if (addReward == 0 && reduceReward == 0) {
			tv_record_money.setTextColor(mContext.getResources().getColor(R.color.colorTextHint));
			tv_record_money.setText("0.00");
		} else {
			if (addReward > 0) {
				tv_record_money.setTextColor(mContext.getResources().getColor(R.color.colorThemeLighter));
				tv_record_money.setText("+" + t.t_AddReward);
			} else if (reduceReward > 0) {
				tv_record_money.setTextColor(mContext.getResources().getColor(R.color.colorRed));
				tv_record_money.setText("-" + t.t_ReduceReward);
			}
		}
		// The parsed type indexes recordStates, so it must be an integer from 0 to 8; an empty
		// type gives index 0, an empty prefix. Type "6" with remark "银行卡" shows "（提现）银行卡".
		int position2 = TextUtils.isEmpty(t.t_UserAccountType) ? 0 : Integer.parseInt(t.t_UserAccountType);
		tv_record_state.setText(recordStates[position2] + t.t_Remark);
	}

}
