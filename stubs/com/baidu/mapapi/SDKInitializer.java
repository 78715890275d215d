/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.SDKInitializer): the map engine's start-up.
 * The stand-ins draw no map and load no engine, so there is nothing to set up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
