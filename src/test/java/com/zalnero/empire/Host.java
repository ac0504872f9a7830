package com.zalnero.empire;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.StandInStore;
import com.zalnero.copra.NativeWrapper;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The host's part: starts EmpireActivity as Android does and plays the native game's calls. */
public class Host {
	public static ActivityController<EmpireActivity> start(IBinder store) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Permissions asked for in the manifest are granted at install for this target SDK.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(StandInStore.BIND_ACTION).setPackage(StandInStore.PACKAGE),
				new ComponentName(StandInStore.PACKAGE, "InAppBillingService"), store);
		return Robolectric.buildActivity(EmpireActivity.class).create().start().resume();
	}

	/** Calls from native code, then lets the UI thread run what the call posted. */
	public static String call(String method, String param) {
		String ret = NativeWrapper.cppCallJava(method, param);
		shadowOf(Looper.getMainLooper()).idle();
		return ret;
	}

	/** Waits up to five seconds for logcat to show the tag, and gives the latest message. */
	public static String await(String tag) throws InterruptedException {
		for (int i = 0; i < 500; ++i) {
			shadowOf(Looper.getMainLooper()).idle();
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
			if (!logs.isEmpty()) {
				return logs.get(logs.size() - 1).msg;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("nothing logged as " + tag);
	}
}
