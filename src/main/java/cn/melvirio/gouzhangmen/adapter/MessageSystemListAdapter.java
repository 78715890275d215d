/*
 * Binds system message items into rows with a read marker, a time without the year, a title and a
 * decoded summary, and opens MyWebViewActivity when a row is tapped. The item's ifRead field links
 * binding and tapping. A tap sets it to "1" in memory, which hides the marker at once and keeps it
 * hidden on later binds of that item. The tap then starts the activity with type 2 and the item as
 * the message extra. setList passes the new list to the base class and then calls
 * notifyDataSetChanged.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.bean.MessageSystemList;
import cn.melvirio.gouzhangmen.ui.MyWebViewActivity;
import cn.melvirio.gouzhangmen.utils.AtyUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageSystemListAdapter extends ZmAdapter<MessageSystemList> {

	public MessageSystemListAdapter(Context mContext, List<MessageSystemList> itemList) {
		super(mContext, itemList);
	}

	@Override
	public void setList(List<MessageSystemList> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public void init(ZmHolder zmHolder, final MessageSystemList t, int position) {
		
		final ImageView iv_read = zmHolder.getView(R.id.iv_read);
		// The marker is hidden before the null check, so a row bound with a null item shows no
		// marker.
		iv_read.setVisibility(View.INVISIBLE);
		TextView tv_system_time = zmHolder.getView(R.id.tv_system_time);
		TextView tv_system_title = zmHolder.getView(R.id.tv_system_title);
		TextView tv_system_content = zmHolder.getView(R.id.tv_system_content);
		
		if (t != null) {
			// Only an ifRead of exactly "1" counts as read. Null or any other value shows the
			// marker, and TextUtils.equals accepts null without throwing.
			iv_read.setVisibility(TextUtils.equals(t.ifRead, "1") ? View.INVISIBLE : View.VISIBLE);
			tv_system_time.setText(formatData(t.t_AddDate));
			tv_system_title.setText(t.t_Title);
			tv_system_content.setText("简介："+AtyUtils.base64ToText(t.t_Contents, true));
			
			// The listener is set on the whole row on each bind and replaces the one from the
			// row's earlier item. It captures the final t and iv_read of this bind.
			zmHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					t.ifRead = "1";
					iv_read.setVisibility(TextUtils.equals(t.ifRead, "1") ? View.INVISIBLE : View.VISIBLE);
					// Passing t as an extra needs MessageSystemList to be Serializable or
					// Parcelable for this putExtra overload to apply.
					mContext.startActivity(new Intent(mContext, MyWebViewActivity.class).putExtra("type", 2).putExtra("message", t));
				}
			});
		}
	}

	@Override
	public int setLayout() {
		return R.layout.item_message_system_list;
	}
	
	/**
	 * Parses a slash-separated date and time, then drops the year: the result is month 月 day 日
	 * followed by the clock part. On any parse failure the input is returned as it is.
	 */
	private String formatData(String time) {
		String result = time;
		try {
			SimpleDateFormat formatFrom = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			SimpleDateFormat formatTo = new SimpleDateFormat("MM月dd日 HH:mm:ss");
			Date resultDate = formatFrom.parse(time);
			result = formatTo.format(resultDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
