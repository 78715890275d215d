/*
 * A single shared entry point for runtime permission requests. It checks which permissions are
 * missing and calls onGranted at once when none are. Otherwise it registers the missing names on
 * the action, queues it, and asks the system. The Activity must forward onRequestPermissionsResult
 * data to notifyPermissionsChange, which feeds results to each queued action and drops an action
 * once it has given its callback. Every request uses the same request code, so results are matched
 * by permission name, not by code.
 */
package cn.melvirio.gouzhangmen.runtimepermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 运行时权限：已有的权限立即回调onGranted，缺少的向用户请求，结果由notifyPermissionsChange分发
 */
public class PermissionsManager {

	private static final int REQUEST_CODE = 1;
	private static final PermissionsManager mInstance = new PermissionsManager();
	private final List<PermissionsResultAction> mPendingActions = new ArrayList<>();

	private PermissionsManager() {
	}

	public static PermissionsManager getInstance() {
		return mInstance;
	}

	/** 请求清单中声明的全部权限 */
	public synchronized void requestAllManifestPermissionsIfNecessary(Activity activity,
			PermissionsResultAction action) {
		String[] permissions;
		try {
			// requestedPermissions lists what the manifest asks for and is null when it declares
			// none.
			permissions = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
					PackageManager.GET_PERMISSIONS).requestedPermissions;
		} catch (PackageManager.NameNotFoundException e) {
			permissions = null;
		}
		// A missing package or no declared permissions becomes an empty array, which leads
		// straight to onGranted.
		requestPermissionsIfNecessaryForResult(activity, permissions == null ? new String[0] : permissions, action);
	}

	public synchronized void requestPermissionsIfNecessaryForResult(Activity activity,
			String[] permissions, PermissionsResultAction action) {
		List<String> missing = new ArrayList<>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			action.onGranted();
			return;
		}
		String[] request = missing.toArray(new String[missing.size()]);
		// Registering before the request lets onResult recognize the names in the system's reply.
		action.registerPermissions(request);
		mPendingActions.add(action);
		// The request is asynchronous; the action stays queued until notifyPermissionsChange sees
		// it finish.
		ActivityCompat.requestPermissions(activity, request, REQUEST_CODE);
	}

	public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
		Iterator<PermissionsResultAction> iterator = mPendingActions.iterator();
		while (iterator.hasNext()) {
			PermissionsResultAction action = iterator.next();
			// Both array lengths bound the loop. An empty reply, such as from an interrupted
			// request, leaves every action queued.
			for (int i = 0; i < permissions.length && i < results.length; i++) {
				// true means the action has finished, through one denial or all grants. It is
				// removed, and its remaining results in this reply are skipped.
				if (action.onResult(permissions[i], results[i])) {
					iterator.remove();
					break;
				}
			}
		}
	}
}
