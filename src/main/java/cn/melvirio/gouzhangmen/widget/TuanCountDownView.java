/*
 * Shows a countdown as separate hour, minute and second text views inflated from a layout, and
 * lets callers restyle all of them together. A caller passes start and end timestamps to
 * setTimeText, which parses both as "yyyy-MM-dd HH:mm:ss", takes the gap in milliseconds and hands
 * a positive gap to setTime for display. The five text views are looked up once in init, which
 * every constructor calls, so the setters rely on construction having finished. setTimeDay breaks
 * a millisecond count down further into days and milliseconds and only writes the result to the
 * log.
 */
package cn.melvirio.gouzhangmen.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TuanCountDownView extends FrameLayout {

	/**
	 * tv_hours, tv_minutes and tv_seconds receive the numbers; tv_time1 and tv_time2 are restyled
	 * by the setters but are never given text here.
	 */
	private TextView tv_hours, tv_minutes, tv_seconds, tv_time1, tv_time2;
	
	public TuanCountDownView(Context context) {
		super(context);
		init(context);
	}
	
	public TuanCountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TuanCountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	
	/**
	 * Inflating with this view as parent attaches the layout's children to this FrameLayout, so
	 * the lookups below search that inflated tree.
	 */
	private void init(Context context){
		View view = View.inflate(context, R.layout.tuan_count_down_view, this);
		tv_hours = (TextView) view.findViewById(R.id.tv_hours);
		tv_minutes = (TextView) view.findViewById(R.id.tv_minutes);
		tv_seconds = (TextView) view.findViewById(R.id.tv_seconds);
		tv_time1 = (TextView) view.findViewById(R.id.tv_time1);
		tv_time2 = (TextView) view.findViewById(R.id.tv_time2);
	}
	
	
	/**
	 * 设置文字颜色
	 */
	public void setTextColor(int textColor){
		tv_hours.setTextColor(textColor);
		tv_minutes.setTextColor(textColor);
		tv_seconds.setTextColor(textColor);
		tv_time1.setTextColor(textColor);
		tv_time2.setTextColor(textColor);
	}

	/**
	 * 设置文字大小
	 */
	public void setTextSize(float textSize){
		// TextView.setTextSize(float) reads the value in scaled pixels.
		tv_hours.setTextSize(textSize);
		tv_minutes.setTextSize(textSize);
		tv_seconds.setTextSize(textSize);
		tv_time1.setTextSize(textSize);
		tv_time2.setTextSize(textSize);
	}
	/**
	 * 设置文字是否为粗体
	 */
	public void setFakeBoldText(boolean fakeBoldText){
		tv_hours.getPaint().setFakeBoldText(fakeBoldText);
		tv_minutes.getPaint().setFakeBoldText(fakeBoldText);
		tv_seconds.getPaint().setFakeBoldText(fakeBoldText);
		tv_time1.getPaint().setFakeBoldText(fakeBoldText);
		tv_time2.getPaint().setFakeBoldText(fakeBoldText);
	}
	
	/**
	 * 设置时间
	 */
	public void setTimeText(String start_time, String end_time){
		// An empty string on either side leaves the current digits unchanged, as does a zero gap,
		// which covers both an end not after start and a parse error.
		if (!TextUtils.isEmpty(start_time) && !TextUtils.isEmpty(end_time)) {
			if (getTimeDifferenceSeconds(start_time, end_time) > 0) {
				setTime(getTimeDifferenceSeconds(start_time, end_time));
			}
		}
	}

	/**
	 * 获取毫秒差
	 */
	private long getTimeDifferenceSeconds(String start_time, String end_time){
		long less = 0;
		try {
			// Both strings must parse with this pattern; any failure lands in the catch, prints
			// the stack trace and the method returns 0.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date_start = (Date)dateFormat.parse(start_time);
			Date date_end = (Date)dateFormat.parse(end_time);
			long second = date_end.getTime() - date_start.getTime();
			// An end before or equal to the start keeps less at 0, so the result is either 0 or a
			// positive millisecond count.
			if (second > 0) {
				less = second;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return less;
	}
	
	/**
	 * 设置秒杀剩余时间
	 */
	private void setTime(long time) {
		String rHour, rMin, rSs;
		long hour, minute, sec, second;
		// Milliseconds are truncated to whole seconds and hours are not wrapped into days:
		// 90061000 ms gives 90061 s, hour 25, minute (90061 - 90000) / 60 = 1, sec 1, shown as
		// "25", "01", "01".
		second = time / 1000;
		hour = second / 60 / 60;
		minute = (second - 60 * hour * 60) / 60;
		sec = second - 60 * hour * 60 - 60 * minute;

		// Values below ten get a leading zero; larger values print all their digits, so an hour
		// count of 100 or more shows three or more digits.
		if (hour < 10) {
			rHour = "0" + hour;
		} else {
			rHour = hour + "";
		}

		if (minute < 10) {
			rMin = "0" + minute;
		} else {
			rMin = minute + "";
		}

		if (sec < 10) {
			rSs = "0" + sec;
		} else {
			rSs = sec + "";
		}
		tv_hours.setText(rHour);
		tv_minutes.setText(rMin);
		tv_seconds.setText(rSs);
	}
	
	/**
	 * 格式化时间并输出日志
	 */
	private void setTimeDay(long ms) {
		// Unit sizes in milliseconds; a day is 86400000, which still fits in an int.
		int ss = 1000;
		int mi = ss * 60;
		int hh = mi * 60;
		int dd = hh * 24;
		long day = ms / dd;
		long hour = (ms - day * dd) / hh;
		long minute = (ms - day * dd - hour * hh) / mi;
		long second = (ms - day * dd - hour * hh - minute * mi) / ss;
		long milliSecond = ms - day * dd - hour * hh - minute * mi - second * ss;
		String strDay = day < 10 ? "0" + day : "" + day; // 天
		String strHour = hour < 10 ? "0" + hour : "" + hour; // 小时
		String strMinute = minute < 10 ? "0" + minute : "" + minute; // 分钟
		String strSecond = second < 10 ? "0" + second : "" + second; // 秒
		String strMilliSecond = milliSecond < 10 ? "0" + milliSecond : "" + milliSecond; // 毫秒
		// Together with the line above this pads milliseconds to three digits: 4 becomes "04" then
		// "004", 45 becomes "045", 450 stays as is. For 3723004 ms the log reads 00天01时02分03秒004.
		strMilliSecond = milliSecond < 100 ? "0" + strMilliSecond : "" + strMilliSecond;
		Log.i(ms + "格式化时间：", strDay + "天" + strHour + "时" + strMinute + "分" + strSecond + "秒" + strMilliSecond);
	}
	
}
