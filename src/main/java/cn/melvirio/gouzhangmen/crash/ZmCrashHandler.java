/*
 * Writes each uncaught exception to a timestamped log in files/crash, then passes it to the
 * handler that was installed before init.
 */
package cn.melvirio.gouzhangmen.crash;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 闪退日志：未捕获的异常写入files/crash下的日志文件，再交给系统默认处理
 */
public class ZmCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final ZmCrashHandler mInstance = new ZmCrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private ZmCrashHandler() {
	}

	public static ZmCrashHandler getInstance() {
		return mInstance;
	}

	public void init(Context context) {
		mContext = context;
		// 重复init时不把自己当作默认处理
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// mContext is set by init, which is also what installs this handler.
		File dir = new File(mContext.getFilesDir(), "crash");
		dir.mkdirs();
		// The file name has one-second resolution, so two crashes in the same second write to the
		// same name.
		String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
		try (PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")))) {
			pw.println(time + " " + thread.getName());
			ex.printStackTrace(pw);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Passing the exception on lets the previous handler, usually the system's, still deal
		// with the crash.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
