/*
 * Static helpers used by the screens: toasts, logging that is switched on or off by isDebug,
 * trimmed text reads and checks, number and date formatting, screen metrics, app version lookup,
 * dial and browser intents, and cache sizing and clearing. The text checks go through getText, so
 * each one sees trimmed text. The date helpers share one pattern and return a fallback value when
 * parsing fails instead of throwing. The cache helpers walk the internal cache directory and also
 * the external one when external storage is mounted.
 */
package cn.melvirio.gouzhangmen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 常用工具：提示、日志、文本、日期、屏幕、版本、缓存
 */
public class AtyUtils {

	/** 是否打印日志 */
	public static boolean isDebug = true;

	/**
	 * Shared by getDateAfter and getTimeDifferenceSeconds; each call builds its own
	 * SimpleDateFormat from it, so no formatter is shared between calls.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	// ****************************************提示
	/**
	 * 短时间提示，isCenter为true时居中显示
	 */
	public static void showShort(Context context, CharSequence text, boolean isCenter) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		if (isCenter) {
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();
	}

	// ****************************************日志
	public static void i(String tag, String msg) {
		if (isDebug) {
			// Concatenating with an empty string turns a null msg into the text "null", so Log
			// always gets a non-null message.
			Log.i(tag, "" + msg);
		}
	}

	public static void e(String tag, Throwable tr) {
		if (isDebug) {
			Log.e(tag, "" + tr, tr);
		}
	}

	// ****************************************文本
	public static String getText(TextView tv) {
		// Trims leading and trailing whitespace, so "  abc " is read as "abc".
		return tv.getText().toString().trim();
	}

	public static boolean isTextEmpty(TextView tv) {
		return TextUtils.isEmpty(getText(tv));
	}

	public static boolean isSameText(TextView tv1, TextView tv2) {
		return TextUtils.equals(getText(tv1), getText(tv2));
	}

	/** 11位手机号 */
	public static boolean isMobile(String mobile) {
		// Requires exactly 11 digits, a leading 1 and a second digit from 3 to 9; an 11-digit
		// number starting 13 passes, one starting 12 fails.
		return !TextUtils.isEmpty(mobile) && mobile.matches("^1[3-9]\\d{9}$");
	}

	/** 手机号中间四位隐藏：138****0000 */
	public static String formatMobile(String mobile) {
		// A null value, or one that is not 11 characters long, comes back unchanged; otherwise
		// characters 4 to 7 become asterisks.
		if (mobile == null || mobile.length() != 11) {
			return mobile;
		}
		return mobile.substring(0, 3) + "****" + mobile.substring(7);
	}

	/** 保留两位小数 */
	public static String get2Point(double value) {
		// Locale.US keeps the decimal mark a dot on any device locale; for example, 3 gives "3.00"
		// and 1.256 gives "1.26".
		return String.format(Locale.US, "%.2f", value);
	}

	/** 不足两位补0 */
	public static String formatInt(int value) {
		// Pads only values below 10, so 7 gives "07" while 12 stays "12".
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	/**
	 * Base64文本解码，isHtml为true时换行转为&lt;br/&gt;；不是Base64的文本原样返回
	 */
	public static String base64ToText(String base64, boolean isHtml) {
		try {
			// Any decode failure, including input that is not valid Base64, lands in the catch,
			// which returns the input as it was.
			String text = new String(Base64.decode(base64, Base64.DEFAULT), "UTF-8");
			return isHtml ? text.replace("\n", "<br/>") : text;
		} catch (Exception e) {
			return base64;
		}
	}

	/** 未读数目：0不显示，超过99显示99+ */
	public static void setUnReadCount(int count, TextView tv) {
		// A count of 0 or below hides the view; the text is still set, and it reads "99+" from 100
		// upward.
		tv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		tv.setText(count > 99 ? "99+" : String.valueOf(count));
	}

	// ****************************************日期
	/** date（yyyy-MM-dd HH:mm:ss）之后day天，同一格式 */
	public static String getDateAfter(String date, int day) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		try {
			// day is widened with 24L so the product is computed as a long; 3 days adds
			// 259,200,000 ms, and the result is formatted back with the same pattern. An
			// unparsable date is returned unchanged.
			return sdf.format(sdf.parse(date).getTime() + day * 24L * 3600 * 1000);
		} catch (Exception e) {
			return date;
		}
	}

	/** 从start到end的秒数（yyyy-MM-dd HH:mm:ss） */
	public static long getTimeDifferenceSeconds(String start, String end) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		try {
			// Integer division drops leftover milliseconds; an end before the start gives a
			// negative count, and any parse failure gives 0.
			return (sdf.parse(end).getTime() - sdf.parse(start).getTime()) / 1000;
		} catch (Exception e) {
			return 0;
		}
	}

	// ****************************************屏幕
	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5, plus
		// 0.5 gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	// ****************************************版本
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package yields an empty PackageInfo, so getVersionCode returns 0 and
			// getVersionName returns null instead of throwing.
			return new PackageInfo();
		}
	}

	public static int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	// ****************************************跳转
	/** 打开拨号界面 */
	public static void callPhone(Activity activity, String phone) {
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	public static void openBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the browser.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 在快递100查询物流 */
	public static void searchCourier(Activity activity, String courier, String courierNo) {
		try {
			// Both values are URL-encoded; the "" + prefix turns a null into the text "null"
			// instead of failing inside encode.
			openBrowser(activity, "https://m.kuaidi100.com/index_all.html?type="
					+ URLEncoder.encode("" + courier, "UTF-8") + "&postid="
					+ URLEncoder.encode("" + courierNo, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// ****************************************缓存
	/** 内部与外部缓存目录的大小，如"0.0Byte"、"1.25MB" */
	public static String getTotalCacheSize(Context context) {
		long size = getFolderSize(context.getCacheDir());
		// External cache is counted only while external storage is mounted.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	// 删除目录下的全部内容，保留目录本身
	private static void deleteDir(File dir) {
		// Each child is emptied before it is deleted, because File.delete fails on a non-empty
		// folder; the top directory itself is kept.
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteDir(file);
				file.delete();
			}
		}
	}

	private static long getFolderSize(File file) {
		if (file == null) {
			return 0;
		}
		File[] files = file.listFiles();
		if (files == null) {
			// listFiles returns null for a plain file, in which case its own length is used as the
			// size.
			return file.length();
		}
		long size = 0;
		for (File f : files) {
			size += getFolderSize(f);
		}
		return size;
	}

	/**
	 * Takes a double so the division keeps fractions. Below 1024 the raw count prints with a
	 * decimal, so 0 gives "0.0Byte". 1,310,720 bytes gives 1280 KB, then 1.25 MB, shown as
	 * "1.25MB".
	 */
	private static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return size + "Byte";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			return get2Point(kiloByte) + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return get2Point(megaByte) + "MB";
		}
		return get2Point(gigaByte) + "GB";
	}
}
