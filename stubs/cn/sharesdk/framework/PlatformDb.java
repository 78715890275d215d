/* Stand-in for ShareSDK (cn.sharesdk.framework.PlatformDb): the identity a platform's sign-in gave. */
package cn.sharesdk.framework;

public class PlatformDb {

	String userId;
	String userName;
	String userIcon;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
