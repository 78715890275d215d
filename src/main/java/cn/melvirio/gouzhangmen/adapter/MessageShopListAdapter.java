/*
 * Binds shop message items into rows of item_message_shop_list. Each row gets an image loaded from
 * API.IMAGE_URL plus the item's pic, a reformatted time, a title and an alert text. setList passes
 * the new list to the base class and then calls notifyDataSetChanged, so the rows redraw with the
 * new data.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import cn.melvirio.gouzhangmen.net.API;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.MessageShopList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageShopListAdapter extends ZmAdapter<MessageShopList> {

	public MessageShopListAdapter(Context mContext, List<MessageShopList> itemList) {
		super(mContext, itemList);
	}

	@Override
	public void setList(List<MessageShopList> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public void init(ZmHolder zmHolder, MessageShopList t, int position) {
		
		ImageView iv_shop_image = zmHolder.getView(R.id.iv_shop_image);
		TextView tv_shop_time = zmHolder.getView(R.id.tv_shop_time);
		TextView tv_shop_title = zmHolder.getView(R.id.tv_shop_title);
		TextView tv_shop_content = zmHolder.getView(R.id.tv_shop_content);
		
		// A null item leaves all four views as they were.
		if (t != null) {
			MyApplication.imageLoader.loadImage(API.IMAGE_URL+t.pic, iv_shop_image);
			tv_shop_time.setText(formatData(t.t_Date));
			tv_shop_title.setText(t.t_Title);
			tv_shop_content.setText(t.t_Alert);
		}
	}

	@Override
	public int setLayout() {
		return R.layout.item_message_shop_list;
	}
	
	/**
	 * Parses a slash-separated date with a clock time and rewrites it with 年, 月 and 日 after the
	 * year, month and day, keeping the clock part. If parsing throws for any reason, including a
	 * null input, the exception is caught and the input string is returned unchanged.
	 */
	private String formatData(String time) {
		String result = time;
		try {
			SimpleDateFormat formatFrom = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			SimpleDateFormat formatTo = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
			Date resultDate = formatFrom.parse(time);
			result = formatTo.format(resultDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
