/*
 * The base image loader. Callers store default placeholder resources with init, then call a
 * loadImage overload. Each overload forwards to the subclass's display with either the stored trio
 * or one resource used for loading, empty and failure alike.
 */
package cn.melvirio.gouzhangmen.imageloader;

import android.widget.ImageView;

/**
 * 图片加载器：init设置加载中、地址为空、加载失败时显示的图片，loadImage把图片显示到ImageView
 */
public abstract class ZmImageLoader {

	/**
	 * These stay 0 until init is called, so loadImage(url, iv) before init passes 0 for all three
	 * placeholders.
	 */
	protected int loadingRes;
	protected int emptyRes;
	protected int failRes;

	public void init(int loadingRes, int emptyRes, int failRes) {
		this.loadingRes = loadingRes;
		this.emptyRes = emptyRes;
		this.failRes = failRes;
	}

	/** 使用init中的图片 */
	public void loadImage(String url, ImageView iv) {
		display(url, iv, loadingRes, emptyRes, failRes, null);
	}

	/** defaultRes用作加载中、为空、失败时的图片 */
	public void loadImage(String url, ImageView iv, int defaultRes) {
		display(url, iv, defaultRes, defaultRes, defaultRes, null);
	}

	/** 同上，并把加载结果交给listener */
	public void loadImage(String url, ImageView iv, int defaultRes, LoadingBitmapListener listener) {
		display(url, iv, defaultRes, defaultRes, defaultRes, listener);
	}

	/** listener可为null */
	protected abstract void display(String url, ImageView iv, int loadingRes, int emptyRes, int failRes,
			LoadingBitmapListener listener);
}
