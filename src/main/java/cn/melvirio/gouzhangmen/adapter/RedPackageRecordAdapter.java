/*
 * Binds red-packet record rows with nickname, title, time and a signed, coloured amount chosen by
 * the record's style.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.bean.RedPackageRecord;

import java.util.List;

public class RedPackageRecordAdapter extends ZmAdapter<RedPackageRecord> {

	public RedPackageRecordAdapter(Context mContext, List<RedPackageRecord> itemList) {
		super(mContext, itemList);
	}

	@Override
	public void setList(List<RedPackageRecord> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public void init(ZmHolder zmHolder, RedPackageRecord t, int position) {
		TextView tv_record_name = zmHolder.getView(R.id.tv_record_name);
		tv_record_name.setVisibility(View.VISIBLE);
		TextView tv_record_time = zmHolder.getView(R.id.tv_record_time);
		TextView tv_record_state = zmHolder.getView(R.id.tv_record_state);
		TextView tv_record_money = zmHolder.getView(R.id.tv_record_money);
		tv_record_name.setText(t.t_NickName);
		tv_record_state.setText(t.t_Title);
		tv_record_time.setText(t.t_AddDate);
		// "0" adds a plus sign in the theme colour and "1" a minus sign in red, e.g. t_Money
		// "5.00" with style "0" shows +5.00. Any other style leaves the amount view as it was.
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

	@Override
	public int setLayout() {
		return R.layout.item_record_list;
	}

}
