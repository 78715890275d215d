/*
 * Static helpers over ShareSDK. Each share method fills a Platform.ShareParams with the fields one
 * target platform uses, then calls share. share looks the platform up by name, attaches the
 * listener and starts sharing. thirdLogin and thirdLogout use the same lookup to fetch user info
 * or remove authorization. Results arrive asynchronously on the PlatformActionListener, never as
 * return values.
 */
package cn.melvirio.gouzhangmen.share;

import android.graphics.Bitmap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * ShareSDK分享及第三方登录，结果回调到PlatformActionListener
 */
public class ShareSdkUtils {

	/**
	 * 分享到QQ好友
	 */
	public static void shareToQQ(String title, String titleUrl, String text, String imageUrl, String imagePath,
			PlatformActionListener listener) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(titleUrl);
		sp.setText(text);
		sp.setImageUrl(imageUrl);
		sp.setImagePath(imagePath);
		// QQ takes titleUrl as the link behind the title and is given no share type.
		share(QQ.NAME, sp, listener);
	}

	/**
	 * 分享到QQ空间
	 */
	public static void shareToQzone(String title, String titleUrl, String text, String imageUrl, String imagePath,
			String site, String siteUrl, PlatformActionListener listener) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(titleUrl);
		sp.setText(text);
		sp.setImageUrl(imageUrl);
		sp.setImagePath(imagePath);
		sp.setSite(site);
		sp.setSiteUrl(siteUrl);
		// Qzone also receives the site name and the site's URL.
		share(QZone.NAME, sp, listener);
	}

	/**
	 * 分享网页到微信好友
	 */
	public static void shareToWx(String title, String text, String imageUrl, String imagePath, Bitmap imageData,
			String url, PlatformActionListener listener) {
		Platform.ShareParams sp = new Platform.ShareParams();
		// SHARE_WEBPAGE makes the share a link card that opens url; title, text and image fill the
		// card.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(title);
		sp.setText(text);
		sp.setImageUrl(imageUrl);
		sp.setImagePath(imagePath);
		sp.setImageData(imageData);
		sp.setUrl(url);
		share(Wechat.NAME, sp, listener);
	}

	/**
	 * 分享网页到微信朋友圈（朋友圈只显示标题）
	 */
	public static void shareToWzone(String title, String imageUrl, String imagePath, Bitmap imageData, String url,
			PlatformActionListener listener) {
		Platform.ShareParams sp = new Platform.ShareParams();
		// Unlike shareToWx, no text is taken or set for moments.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(title);
		sp.setImageUrl(imageUrl);
		sp.setImagePath(imagePath);
		sp.setImageData(imageData);
		sp.setUrl(url);
		share(WechatMoments.NAME, sp, listener);
	}

	private static void share(String platformName, Platform.ShareParams sp, PlatformActionListener listener) {
		Platform platform = ShareSDK.getPlatform(platformName);
		// The listener is attached before share is called, so the callbacks of this share reach
		// it.
		platform.setPlatformActionListener(listener);
		platform.share(sp);
	}

	/**
	 * 第三方登录：获取平台用户信息，成功后onComplete的action为Platform.ACTION_USER_INFOR，用户信息在platform.getDb()中
	 */
	public static void thirdLogin(String platformName, PlatformActionListener listener) {
		Platform platform = ShareSDK.getPlatform(platformName);
		platform.setPlatformActionListener(listener);
		// showUser with null fetches info for the authorizing account rather than a named one;
		// results come back in the listener's onComplete.
		platform.showUser(null);
	}

	/**
	 * 第三方退出登录：清除平台授权信息
	 */
	public static void thirdLogout(String platformName) {
		// true clears the stored authorization, so the next thirdLogin must authorize again.
		ShareSDK.getPlatform(platformName).removeAccount(true);
	}
}
