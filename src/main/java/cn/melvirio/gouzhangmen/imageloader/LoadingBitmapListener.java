/*
 * The callback pair image loaders use: success carries the decoded bitmap, failure carries
 * nothing.
 */
package cn.melvirio.gouzhangmen.imageloader;

import android.graphics.Bitmap;

/**
 * 图片加载结果：成功时得到位图
 */
public interface LoadingBitmapListener {

	void loadingBitmapSuccess(Bitmap bitmap);

	void loadingBitmapFailed();
}
