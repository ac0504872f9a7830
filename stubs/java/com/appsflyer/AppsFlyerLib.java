/*
 * Stand-in for the AppsFlyer attribution service's static client, which is not rebuilt here. It
 * keeps the key and the HTTP-fallback setting, gives an id made once per install and kept in the
 * app's SharedPreferences, and writes to logcat what it would send.
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class AppsFlyerLib {
	public static final String TAG = "AppsFlyer";
	private static String key;
	private static boolean useHttpFallback;

	public static void setAppsFlyerKey(String key) {
		AppsFlyerLib.key = key;
	}

	public static void setUseHTTPFalback(boolean use) {
		useHttpFallback = use;
	}

	public static void sendTracking(Context context) {
		Log.i(TAG, "sendTracking key=" + key + " http=" + useHttpFallback + " uid=" + getAppsFlyerUID(context));
	}

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		Log.i(TAG, "sendTrackingWithEvent key=" + key + " uid=" + getAppsFlyerUID(context)
				+ " event=" + eventName + " value=" + eventValue);
	}

	public static String getAppsFlyerUID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
		String uid = prefs.getString("uid", null);
		if (uid == null) {
			uid = UUID.randomUUID().toString();
			prefs.edit().putString("uid", uid).commit();
		}
		return uid;
	}
}
