/*
 * Shows a countdown split into single-digit text views, two each for days, hours, minutes and
 * seconds, and lets callers restyle or zero all of them together. setTimeText parses start and end
 * timestamps as "yyyy-MM-dd HH:mm:ss", gets the gap in milliseconds from getTimeDifferenceSeconds
 * and passes a positive gap to setTime. setTime splits that gap into days, hours, minutes and
 * seconds and writes each as a leading-digit and last-digit pair. clearTimeText sets every digit
 * view to "0". The eight views are found once in init, which each constructor calls before any
 * setter can run.
 */
package cn.melvirio.gouzhangmen.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.melvirio.gouzhangmen.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TuanCountDownView1 extends FrameLayout {

	/**
	 * Each unit has a pair: the view ending in 1 holds the leading digit or digits and the view
	 * ending in 2 holds the last digit.
	 */
	private TextView tv_time_day1, tv_time_day2, tv_time_hour1, tv_time_hour2,
			tv_time_minute1, tv_time_minute2, tv_time_second1, tv_time_second2;
	
	public TuanCountDownView1(Context context) {
		super(context);
		init(context);
	}
	
	public TuanCountDownView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TuanCountDownView1(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	
	private void init(Context context){
		// Inflating with this view as root attaches the layout here, so findViewById on this view
		// finds the digit views.
		View.inflate(context, R.layout.tuan_count_down_view1, this);
		tv_time_day1 = (TextView) findViewById(R.id.tv_time_day1);
		tv_time_day2 = (TextView) findViewById(R.id.tv_time_day2);
		tv_time_hour1 = (TextView) findViewById(R.id.tv_time_hour1);
		tv_time_hour2 = (TextView) findViewById(R.id.tv_time_hour2);
		tv_time_minute1 = (TextView) findViewById(R.id.tv_time_minute1);
		tv_time_minute2 = (TextView) findViewById(R.id.tv_time_minute2);
		tv_time_second1 = (TextView) findViewById(R.id.tv_time_second1);
		tv_time_second2 = (TextView) findViewById(R.id.tv_time_second2);
	}
	
	
	/**
	 * 设置文字颜色
	 */
	public void setTextColor(int textColor){
		tv_time_day1.setTextColor(textColor);
		tv_time_day2.setTextColor(textColor);
		tv_time_hour1.setTextColor(textColor);
		tv_time_hour2.setTextColor(textColor);
		tv_time_minute1.setTextColor(textColor);
		tv_time_minute2.setTextColor(textColor);
		tv_time_second1.setTextColor(textColor);
		tv_time_second2.setTextColor(textColor);
	}

	/**
	 * 设置文字大小
	 */
	public void setTextSize(float textSize){
		tv_time_day1.setTextSize(textSize);
		tv_time_day2.setTextSize(textSize);
		tv_time_hour1.setTextSize(textSize);
		tv_time_hour2.setTextSize(textSize);
		tv_time_minute1.setTextSize(textSize);
		tv_time_minute2.setTextSize(textSize);
		tv_time_second1.setTextSize(textSize);
		tv_time_second2.setTextSize(textSize);
	}
	
	/**
	 * 设置文字是否为粗体
	 */
	public void setFakeBoldText(boolean fakeBoldText){
		tv_time_day1.getPaint().setFakeBoldText(fakeBoldText);
		tv_time_day2.getPaint().setFakeBoldText(fakeBoldText);
		tv_time_hour1.getPaint().setFakeBoldText(fakeBoldText);
		tv_time_hour2.getPaint().setFakeBoldText(fakeBoldText);
		tv_time_minute1.getPaint().setFakeBoldText(fakeBoldText);
		tv_time_minute2.getPaint().setFakeBoldText(fakeBoldText);
		tv_time_second1.getPaint().setFakeBoldText(fakeBoldText);
		tv_time_second2.getPaint().setFakeBoldText(fakeBoldText);
	}
	
	/**
	 * 设置时间
	 */
	public void setTimeText(String start_time, String end_time){
		// Empty input, a parse error or an end not after start all leave the digits as they were;
		// clearTimeText is what resets them to zero.
		if (!TextUtils.isEmpty(start_time) && !TextUtils.isEmpty(end_time)) {
			if (getTimeDifferenceSeconds(start_time, end_time) > 0) {
				setTime(getTimeDifferenceSeconds(start_time, end_time));
			}
		}
	}
	
	/**
	 * 清空时间
	 */
	public void clearTimeText(){
		tv_time_day1.setText("0");
		tv_time_day2.setText("0");
		tv_time_hour1.setText("0");
		tv_time_hour2.setText("0");
		tv_time_minute1.setText("0");
		tv_time_minute2.setText("0");
		tv_time_second1.setText("0");
		tv_time_second2.setText("0");
	}

	/**
	 * 获取毫秒差
	 */
	private long getTimeDifferenceSeconds(String start_time, String end_time){
		long less = 0;
		try {
			// A string that does not parse with this pattern lands in the catch, and the method
			// returns 0.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date_start = (Date)dateFormat.parse(start_time);
			Date date_end = (Date)dateFormat.parse(end_time);
			long second = date_end.getTime() - date_start.getTime();
			// Only a positive difference is kept, so the result is either 0 or a positive
			// millisecond count.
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
	private void setTime(long ms) {
		String rDay, rHour, rMin, rSs;
		int ss = 1000;
		int mi = ss * 60;
		int hh = mi * 60;
		int dd = hh * 24;
		// Example: 90061000 ms gives day 1, hour 1, minute 1, second 1, since 86400000 + 3600000 +
		// 60000 + 1000 = 90061000; any remainder below one second is dropped.
		long day = ms / dd;
		long hour = (ms - day * dd) / hh;
		long minute = (ms - day * dd - hour * hh) / mi;
		long second = (ms - day * dd - hour * hh - minute * mi) / ss;
		// Below ten the first view gets a literal "0" and the second gets the single digit, read
		// from index 1 of the zero-padded string.
		if (day < 10) {
			rDay = "0" + day;
			tv_time_day1.setText("0");
			tv_time_day2.setText(rDay.subSequence(1, 2));
		} else {
			// Days have no upper bound, so everything but the last digit goes to the first view:
			// 123 days shows "12" and "3".
			rDay = day + "";
			String day1 = (String) rDay.subSequence(0, rDay.length() - 1);
			String day2 = (String) rDay.subSequence(rDay.length() - 1, rDay.length());
			tv_time_day1.setText(day1);
			tv_time_day2.setText(day2);
		}
		if (hour < 10) {
			rHour = "0" + hour;
			tv_time_hour1.setText("0");
			tv_time_hour2.setText(rHour.subSequence(1, 2));
		} else {
			// hour is the remainder after whole days, so it is below 24 and has exactly two digits
			// in this branch; minute and second below work the same way with a limit of 60.
			rHour = hour + "";
			String hour1 = (String) rHour.subSequence(0, 1);
			String hour2 = (String) rHour.subSequence(1, 2);
			tv_time_hour1.setText(hour1);
			tv_time_hour2.setText(hour2);
		}
		if (minute < 10) {
			rMin = "0" + minute;
			tv_time_minute1.setText("0");
			tv_time_minute2.setText(rMin.subSequence(1, 2));
		} else {
			rMin = minute + "";
			String minute1 = (String) rMin.subSequence(0, 1);
			String minute2 = (String) rMin.subSequence(1, 2);
			tv_time_minute1.setText(minute1);
			tv_time_minute2.setText(minute2);
		}
		if (second < 10) {
			rSs = "0" + second;
			tv_time_second1.setText("0");
			tv_time_second2.setText(rSs.subSequence(1, 2));
		} else {
			rSs = second + "";
			String second1 = (String) rSs.subSequence(0, 1);
			String second2 = (String) rSs.subSequence(1, 2);
			tv_time_second1.setText(second1);
			tv_time_second2.setText(second2);
		}
	}
	
	/**
	 * Breaks ms into days, hours, minutes, seconds and milliseconds and builds zero-padded strings
	 * with the same arithmetic as setTime, but the strings stay in local variables and no view is
	 * updated.
	 */
	private void setTimeDay(long ms) {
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
		// Together with the line above this pads milliseconds to three digits: 7 becomes "07" and
		// then "007", 45 becomes "045".
		strMilliSecond = milliSecond < 100 ? "0" + strMilliSecond : "" + strMilliSecond;
	}
	
}
