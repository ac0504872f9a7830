package com.zalnero.empire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;

import com.android.vending.billing.StandInStore;
import com.appsflyer.AppsFlyerLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EmpireActivityTest {
	@Test
	public void startRegistersBridgeTracksAndClearsNotifications() throws Exception {
		ActivityController<EmpireActivity> controller = Host.start(new StandInStore());
		EmpireActivity activity = controller.get();
		assertEquals("com.zalnero.empire", Host.call("GetPackageName", ""));
		assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
		// Host.await polls logcat for up to five seconds, so the tracking message need not be
		// written during start itself.
		assertTrue(Host.await(AppsFlyerLib.TAG).contains("sendTracking key=YOUR_APPSFLYER_DEV_KEY"));

		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(1, new Notification());
		controller.pause();
		assertEquals(0, shadowOf(nm).size());
		// The same id is posted again, so resume is checked on its own and not against what pause
		// already cleared.
		nm.notify(1, new Notification());
		controller.resume();
		assertEquals(0, shadowOf(nm).size());
	}
}
