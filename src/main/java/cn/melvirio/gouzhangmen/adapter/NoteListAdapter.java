/*
 * Binds note records to list rows. Each row shows a title, address, two count fields and a
 * timestamp string from ZmDateUtils, plus the note's pictures as either one image or an image
 * grid. setList replaces the data and refreshes the list, while init fills one row per call from
 * the Note it is given. Tapping the single image opens a full-screen viewer at page 0 with all
 * picture URLs as a JSON array. Tapping the row opens the note's detail screen by its guid.
 */
package cn.melvirio.gouzhangmen.adapter;

import android.content.Context;
import cn.melvirio.gouzhangmen.net.API;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.bean.Note;
import cn.melvirio.gouzhangmen.ui.first.activity.NoteDetailActivity;
import cn.melvirio.gouzhangmen.utils.ZmDateUtils;
import cn.melvirio.gouzhangmen.widget.image.EaseImageView3_2;
import cn.melvirio.gouzhangmen.widget.noscroll.NoScrollImageGridView;

import com.alibaba.fastjson.JSON;

import io.valuesfeng.picker.ShowBigImageListActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoteListAdapter extends ZmAdapter<Note> {

	private OnListItemListener listener;

	public NoteListAdapter(Context mContext, List<Note> itemList) {
		super(mContext, itemList);
	}

	@Override
	public void setList(List<Note> itemList) {
		super.setList(itemList);
		notifyDataSetChanged();
	}

	@Override
	public void init(ZmHolder zmHolder, final Note t, final int position) {

		LinearLayout v = zmHolder.getView(R.id.ll_ease_item);
		
		NoScrollImageGridView gv = zmHolder.getView(R.id.gv);
		// Touches on the grid that land on no cell get false from this listener;
		// NoScrollImageGridView decides what that return value does.
		gv.setOnTouchInvalidPositionListener(new NoScrollImageGridView.OnTouchInvalidPositionListener() {
			
			@Override
			public boolean onTouchInvalidPosition(int motionEvent) {
				return false;
			}
		});
		
		
		TextView tv_ease_title = zmHolder.getView(R.id.tv_ease_title);
		EaseImageView3_2 iv_ease = zmHolder.getView(R.id.iv_ease);
		TextView tv_ease_area = zmHolder.getView(R.id.tv_ease_area);
		TextView tv_ease_mes = zmHolder.getView(R.id.tv_ease_mes);
		TextView tv_ease_praise = zmHolder.getView(R.id.tv_ease_praise);
		TextView tv_ease_time = zmHolder.getView(R.id.tv_ease_time);

		if (t != null) {
			
			// Both picture views are hidden first so a row that showed pictures before doesn't
			// keep showing them; the branches below turn on only the view they need.
			iv_ease.setVisibility(View.GONE);
			gv.setVisibility(View.GONE);
			if (t.pic != null) {
				
				// An empty picture list hides both the single image and the grid. When pic is
				// null, both stay hidden by the reset above.
				if (t.pic.size() == 0) {
					iv_ease.setVisibility(View.GONE);
					gv.setVisibility(View.GONE);
					
				} else if (t.pic.size() > 0) {
					
					if (t.pic.size() == 1) {
						iv_ease.setVisibility(View.VISIBLE);
						gv.setVisibility(View.GONE);
						
						
						
						// The URL list is final so the click listener can capture it and hand it
						// to the viewer; for example, one picture with t_PicUrl "a.jpg" gives a
						// single entry of API.IMAGE_URL followed by "a.jpg".
						final List<String> list = new ArrayList<String>();
						for (int i = 0; i < t.pic.size(); i++) {
							list.add(API.IMAGE_URL + t.pic.get(i).t_PicUrl);
						}
						MyApplication.imageLoader.loadImage(API.IMAGE_URL + t.pic.get(0).t_PicUrl, iv_ease);
						
						iv_ease.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mContext.startActivity(new Intent(mContext, ShowBigImageListActivity.class)
								.putExtra("page", 0).putExtra("ImageList", JSON.toJSONString(list)));
							}
						});
						
						
					} else {
						// Two or more pictures go to a new GridImageAdapter on each bind, using
						// full URLs built the same way as in the single-image case.
						gv.setVisibility(View.VISIBLE);
						iv_ease.setVisibility(View.GONE);
						
						final List<String> list = new ArrayList<String>();
						
						for (int i = 0; i < t.pic.size(); i++) {
							list.add(API.IMAGE_URL + t.pic.get(i).t_PicUrl);
						}
						
						gv.setAdapter(new GridImageAdapter(mContext, list, R.layout.item_grid_image3_2));

						
					}

				}
			}

			tv_ease_title.setText(t.t_Title);
			tv_ease_area.setText(t.t_Address);
			tv_ease_mes.setText(t.talkcount);
			tv_ease_praise.setText(t.parisecount);
			tv_ease_time.setText(ZmDateUtils.getTimestampString(t.t_AddDate));
		}

		// The click reads t.Guid at tap time and passes it to NoteDetailActivity under the guid
		// key.
		zmHolder.getConvertView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, NoteDetailActivity.class).putExtra("guid", t.Guid));
			}
		});
	}

	public static interface OnListItemListener {
		public void OnStartListItem(Note Note);
	}

	public void setOnListItemListener(OnListItemListener listener) {
		this.listener = listener;
	}

	@Override
	public int setLayout() {
		return R.layout.main_list_item;
	}

	/**
	 * Turns a "yyyy-MM-dd HH:mm:ss" string into year-month-day form with 年/月/日 suffixes and drops
	 * the time; if parsing fails, the stack trace is printed and the input is returned unchanged.
	 */
	private String formatData(String time) {
		String result = time;
		try {
			SimpleDateFormat formatFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat formatTo = new SimpleDateFormat("yyyy年MM月dd日");
			Date resultDate = formatFrom.parse(time);
			result = formatTo.format(resultDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
