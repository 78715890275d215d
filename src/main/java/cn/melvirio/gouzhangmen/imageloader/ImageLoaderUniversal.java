/*
 * A Universal Image Loader-based ZmImageLoader, kept as one instance. Besides creating that
 * instance, getInstance makes sure the library's global ImageLoader is initialized with the
 * default configuration. display builds options with the three placeholder resources and with
 * caching in memory and on disk. It attaches loading callbacks only when a listener is given.
 */
package cn.melvirio.gouzhangmen.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Universal Image Loader实现的图片加载器（内存与磁盘缓存）
 */
public class ImageLoaderUniversal extends ZmImageLoader {

	private static ImageLoaderUniversal mInstance;

	public static synchronized ImageLoaderUniversal getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ImageLoaderUniversal();
		}
		// The global library loader must be initialized before displayImage runs. This check runs
		// on every getInstance call, even when mInstance already exists, so init still happens
		// once if the library was reset or never set up.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return mInstance;
	}

	@Override
	protected void display(String url, ImageView iv, int loadingRes, int emptyRes, int failRes,
			final LoadingBitmapListener listener) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(loadingRes)
				.showImageForEmptyUri(emptyRes).showImageOnFail(failRes).cacheInMemory(true).cacheOnDisk(true)
				.build();
		// A null listener passes no loading listener at all, so the callbacks below only run when
		// listener is non-null and need no null checks.
		ImageLoader.getInstance().displayImage(url, iv, options, listener == null ? null : new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				listener.loadingBitmapSuccess(loadedImage);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				listener.loadingBitmapFailed();
			}
		});
	}
}
