/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.Platform): a sign-in and share service that can't
 * be had. Results are posted to the listener on the main looper. A share reports onComplete
 * with the shared parameters. showUser (third-party sign-in) reports onComplete with the identity
 * from the system properties stub.share.userId, stub.share.userName and stub.share.userIcon, or
 * onCancel when stub.share.userId is not set.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	public static final int SHARE_WEBPAGE = 4;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * The account argument is ignored: ShareSDK's showUser fetches that account's details, or the
	 * signed-in user's when it is null, while here the stub.share properties always answer.
	 */
	public void showUser(String account) {
		final String userId = System.getProperty("stub.share.userId", "");
		final String userName = System.getProperty("stub.share.userName", "");
		final String userIcon = System.getProperty("stub.share.userIcon", "");
		final PlatformActionListener l = listener;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (userId.isEmpty()) {
					if (l != null) {
						l.onCancel(Platform.this, ACTION_USER_INFOR);
					}
					return;
				}
				db.userId = userId;
				db.userName = userName;
				db.userIcon = userIcon;
				if (l != null) {
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("nickname", userName);
					res.put("icon", userIcon);
					l.onComplete(Platform.this, ACTION_USER_INFOR, res);
				}
			}
		});
	}

	public void share(ShareParams params) {
		final HashMap<String, Object> res = new HashMap<String, Object>(params.params);
		final PlatformActionListener l = listener;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onComplete(Platform.this, ACTION_SHARE, res);
				}
			}
		});
	}

	/** 清除授权信息 */
	public void removeAccount(boolean removeCookie) {
		// removeCookie is ignored here; in ShareSDK, true also clears the platform's cookies.
		db.userId = null;
		db.userName = null;
		db.userIcon = null;
	}

	public static class ShareParams {

		final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}

		public void setImagePath(String imagePath) {
			params.put("imagePath", imagePath);
		}

		public void setImageData(Bitmap imageData) {
			params.put("imageData", imageData);
		}

		public void setSite(String site) {
			params.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			params.put("siteUrl", siteUrl);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}
	}
}
