/*
 * Passes the date straight to ZmDateUtils.getTimestampString and returns its result.
 */
package cn.melvirio.gouzhangmen.utils;

/**
 * 时间显示，与ZmDateUtils相同
 */
public class DateUtils {

	public static String getTimestampString(String date) {
		return ZmDateUtils.getTimestampString(date);
	}
}
