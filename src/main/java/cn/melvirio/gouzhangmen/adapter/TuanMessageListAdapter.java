/*
 * Lists open group buys, each with the organiser, the number of portions still missing and a
 * countdown. The countdown is driven by the adapter's own tick, which rewrites each item's
 * baiscdate and redraws. Items whose countdown reaches its end are removed from the shared
 * itemList and announced by a local broadcast. Pressing join hands the item and its missing count
 * to the listener.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import cn.melvirio.gouzhangmen.net.API;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.bean.TuanMessageList;
import cn.melvirio.gouzhangmen.utils.AtyUtils;
import cn.melvirio.gouzhangmen.widget.TuanCountDownView;

import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Shows open group buys with live countdowns. The constructor starts a once-a-second tick on the
 * main looper, and the tick keeps running by re-posting itself until stopCountDown is called.
 */
public class TuanMessageListAdapter extends ZmAdapter<TuanMessageList> {

	/**
	 * Action of the local broadcast sent once for each group buy whose countdown reaches its end
	 * during a tick.
	 */
	public static final String TuanMessageListAdapterFinish = "cn.melvirio.gouzhangmen.adapter.TuanMessageListAdapterFinish";

	private OnTuanMessageListListener listener;
	private Handler handler;

	public TuanMessageListAdapter(Context mContext, List<TuanMessageList> itemList,
			OnTuanMessageListListener listener) {
		super(mContext, itemList);
		this.listener = listener;
		// Advances every countdown by one second per tick and drops finished entries
		handler = new Handler(mContext.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					try {
						// Parsing and formatting use this pattern, so baiscdate must be stored as
						// "yyyy-MM-dd HH:mm:ss".
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						for (int i = 0; i < TuanMessageListAdapter.this.itemList.size(); i++) {
							TuanMessageList t = TuanMessageListAdapter.this.itemList.get(i);
							// The end of a countdown is AtyUtils.getDateAfter(t.orderdate, 1);
							// diff is the number of seconds still left from baiscdate to it.
							long diff = AtyUtils.getTimeDifferenceSeconds(t.baiscdate,
									AtyUtils.getDateAfter(t.orderdate, 1));
							if (diff > 0) {
								Date d = sdf.parse(t.baiscdate);
								// Moves the item's current time one second forward; the row later
								// reads it through setTimeText.
								t.baiscdate = sdf.format(new Date(d.getTime() + 1000));
								if (TextUtils.equals(t.baiscdate, AtyUtils.getDateAfter(t.orderdate, 1))) {
									// Removal needs the new baiscdate string to match the end
									// string exactly. If 3 seconds remain, the third tick removes
									// the item. Decrementing i keeps the loop from skipping the
									// item that slides into this index.
									TuanMessageListAdapter.this.itemList.remove(i--);
									LocalBroadcastManager.getInstance(TuanMessageListAdapter.this.mContext).sendBroadcast(
											new Intent(TuanMessageListAdapterFinish));
								}
							} else {
								// A countdown already at or past its end is pinned to the end time
								// rather than removed.
								t.baiscdate = AtyUtils.getDateAfter(t.orderdate, 1);
							}
						}
						// Redraws every row with the updated times, and only after that queues the
						// next tick. A ParseException jumps past this re-post, so that tick is the
						// last one.
						setList(TuanMessageListAdapter.this.itemList);
						handler.sendEmptyMessageDelayed(0, 1000);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};
		// The first tick runs as soon as the main looper handles it, without waiting a second.
		handler.sendEmptyMessage(0);
	}

	/** Stops the tick; the list's owner calls it when it drops this adapter. */
	public void stopCountDown() {
		handler.removeMessages(0);
	}

	@Override
	public void setList(List<TuanMessageList> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public int setLayout() {
		return R.layout.item_tuan_message_list;
	}

	@Override
	public void init(ZmHolder zmHolder, final TuanMessageList t, int position) {
		final ImageView iv_tuan_avatar = zmHolder.getView(R.id.iv_tuan_avatar);
		TextView tv_tuan_name = zmHolder.getView(R.id.tv_tuan_name);
		TextView tv_tuan_count = zmHolder.getView(R.id.tv_tuan_count);
		TuanCountDownView tv_tuan_time = zmHolder.getView(R.id.tv_tuan_time);
		TextView tv_tuan_go = zmHolder.getView(R.id.tv_tuan_go);
		if (t != null) {
			Glide.with(mContext).load(API.IMAGE_URL + t.t_UserPic).error(R.drawable.default_avatar)
					.into(iv_tuan_avatar);
			tv_tuan_name.setText(t.t_NickName);
			// Missing portions are the group size minus the portions already taken, with blanks
			// counted as 0; a size of 5 with 3 taken shows "还差2份".
			final int countMax = (TextUtils.isEmpty(t.t_GroupCounts) ? 0 : Integer.parseInt(t.t_GroupCounts))
					- (TextUtils.isEmpty(t.groupcount) ? 0 : Integer.parseInt(t.groupcount));
			tv_tuan_count.setText("还差" + countMax + "份，剩余");
			tv_tuan_go.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.joinGroupBuy(t, countMax);
					}
				}
			});
			// The view receives both the current time and the end time, and uses them to show what
			// is left.
			tv_tuan_time.setTimeText(t.baiscdate, AtyUtils.getDateAfter(t.orderdate, 1));
		}
	}

	public interface OnTuanMessageListListener {
		public void joinGroupBuy(TuanMessageList t, int countMax);
	}
}
