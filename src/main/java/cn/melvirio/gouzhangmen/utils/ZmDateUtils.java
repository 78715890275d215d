/*
 * Formats a list timestamp as a relative label, testing the smallest gap first.
 */
package cn.melvirio.gouzhangmen.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 列表中的时间显示
 */
public class ZmDateUtils {

	/**
	 * 把"yyyy-MM-dd HH:mm:ss"显示为：刚刚、N分钟前、今天 HH:mm、昨天 HH:mm、MM-dd HH:mm（今年）、yyyy-MM-dd；
	 * 无法解析的原样返回
	 */
	public static String getTimestampString(String date) {
		Date time;
		try {
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
		} catch (Exception e) {
			return date;
		}
		// A time in the future gives a negative gap, skips both relative labels and falls through
		// to the calendar checks.
		long diff = System.currentTimeMillis() - time.getTime();
		if (diff >= 0 && diff < 60 * 1000) {
			return "刚刚";
		}
		if (diff >= 0 && diff < 60 * 60 * 1000) {
			return diff / (60 * 1000) + "分钟前";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(time);
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			return new SimpleDateFormat("yyyy-MM-dd").format(time);
		}
		// Only reached within the same year, so the day-of-year difference counts calendar days;
		// 23:50 on day 60 read at 00:10 on day 61 is 20 minutes old and already got the minutes
		// label.
		int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
		String hm = new SimpleDateFormat("HH:mm").format(time);
		if (days == 0) {
			return "今天 " + hm;
		}
		if (days == 1) {
			return "昨天 " + hm;
		}
		return new SimpleDateFormat("MM-dd").format(time) + " " + hm;
	}
}
