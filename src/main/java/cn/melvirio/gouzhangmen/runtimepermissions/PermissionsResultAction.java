/*
 * Tracks the permissions still awaited by one request. PermissionsManager registers the missing
 * names, then passes each result to onResult. For example, after registering A and B, a grant for
 * A returns false with B left; a later grant for B calls onGranted and returns true.
 */
package cn.melvirio.gouzhangmen.runtimepermissions;

import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 权限请求的结果：全部授权时onGranted，任一被拒时onDenied，只回调一次
 */
public abstract class PermissionsResultAction {

	// 尚未授权的权限
	private final Set<String> mPermissions = new HashSet<>();

	public abstract void onGranted();

	public abstract void onDenied(String permission);

	void registerPermissions(String[] permissions) {
		Collections.addAll(mPermissions, permissions);
	}

	/**
	 * 收到一个权限的结果，返回true表示已回调完成
	 */
	boolean onResult(String permission, int result) {
		// Results for names not awaited, or already handled, are ignored and return false.
		if (!mPermissions.remove(permission)) {
			return false;
		}
		// The first denial ends the action with onDenied, even if other permissions are still
		// pending.
		if (result != PackageManager.PERMISSION_GRANTED) {
			onDenied(permission);
			return true;
		}
		if (mPermissions.isEmpty()) {
			onGranted();
			return true;
		}
		return false;
	}
}
