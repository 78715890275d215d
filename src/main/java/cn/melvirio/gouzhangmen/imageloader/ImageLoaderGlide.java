/*
 * A Glide-based ZmImageLoader, kept as one instance for the whole process, that shows a network
 * URL or a local file path in an ImageView. display loads the source as a Bitmap with three
 * placeholder resources. The optional LoadingBitmapListener hears the outcome only after the view
 * itself has been updated.
 */
package cn.melvirio.gouzhangmen.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Glide实现的图片加载器，可加载网络地址与本地文件路径
 */
public class ImageLoaderGlide extends ZmImageLoader {

	private static ImageLoaderGlide mInstance;
	private final Context context;

	private ImageLoaderGlide(Context context) {
		// Only the application context is kept, so the single instance never holds the Activity or
		// View of the first caller.
		this.context = context.getApplicationContext();
	}

	/**
	 * The context matters only on the first call; later calls return the existing instance and
	 * ignore it.
	 */
	public static synchronized ImageLoaderGlide getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ImageLoaderGlide(context);
		}
		return mInstance;
	}

	@Override
	protected void display(String url, ImageView iv, int loadingRes, int emptyRes, int failRes,
			final LoadingBitmapListener listener) {
		// placeholder shows while loading, fallback when url is null, and error when the load
		// fails.
		Glide.with(context).load(url).asBitmap().placeholder(loadingRes).fallback(emptyRes).error(failRes)
				.into(new BitmapImageViewTarget(iv) {
					@Override
					public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
						// The super call puts the bitmap into the ImageView before the listener
						// receives it.
						super.onResourceReady(resource, animation);
						if (listener != null) {
							listener.loadingBitmapSuccess(resource);
						}
					}

					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						super.onLoadFailed(e, errorDrawable);
						if (listener != null) {
							listener.loadingBitmapFailed();
						}
					}
				});
	}
}
