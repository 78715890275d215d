/*
 * A single shared, eagerly created list of Activities in the order they were added. Callers add
 * and remove each Activity themselves. Adding the same Activity twice stores two entries, and each
 * remove drops only the first match.
 */
package cn.melvirio.gouzhangmen.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录已打开的Activity
 */
public class AtyManager {

	private static final AtyManager mInstance = new AtyManager();
	private final List<Activity> activities = new ArrayList<>();

	private AtyManager() {
	}

	public static AtyManager getInstance() {
		return mInstance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}
}
