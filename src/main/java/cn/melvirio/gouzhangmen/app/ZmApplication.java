/*
 * Base Application that sets up shared static access at startup. In order, it stores the context,
 * the app instance, a Handler and a global image loader, optionally installs crash capture, and
 * finally calls the subclass's initApplication. Subclasses may override initImageLoader to supply
 * their own loader and isShowCrash to turn on crash logging. By default neither applies.
 */
package cn.melvirio.gouzhangmen.app;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.support.multidex.MultiDex;

import cn.melvirio.gouzhangmen.R;
import cn.melvirio.gouzhangmen.crash.ZmCrashHandler;
import cn.melvirio.gouzhangmen.imageloader.ImageLoaderUniversal;
import cn.melvirio.gouzhangmen.imageloader.ZmImageLoader;

public abstract class ZmApplication extends Application {

	// Application的静态包含对象，可以获得任何位置
	public static Application app;
	// 应用程序全局的上下文
	public static Context appContext;
	// UI线程中的Handler，可用于切换到UI线程
	public static Handler handler;
	// 全局的图片加载器
	public static ZmImageLoader imageLoader;
	// 处理网页图片
	public static String add = "<style> img { max-width:100% ; height:auto;}  </style>";

	@Override
	public void onCreate() {
		super.onCreate();
		MultiDex.install(this);
		this.appContext = getApplicationContext();
		this.app = this;
		// The Handler is created in onCreate on the main thread, so work posted to it runs on the
		// UI thread.
		this.handler = new Handler();
		this.imageLoader = initImageLoader();
		// When initImageLoader returns null, the universal loader is used. default_img is passed
		// for all three placeholder arguments.
		if (imageLoader == null) {
			imageLoader = ImageLoaderUniversal.getInstance(this);
		}
		imageLoader.init(R.drawable.default_img, R.drawable.default_img, R.drawable.default_img);
		// 是否捕获闪退日志
		if (isShowCrash()) {
			ZmCrashHandler crashHandler = ZmCrashHandler.getInstance();
			crashHandler.init(getApplicationContext());
		}
		// This call comes last, so subclass setup can rely on the static fields and the loader
		// already being set.
		initApplication();
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		//解决65536问题
		MultiDex.install(base);
	}

	public abstract void initApplication();

	public boolean isShowCrash() {
		return false;
	}

	public ZmImageLoader initImageLoader() {
		return null;
	}
}
