/*
 * Simulates push delivery the way Android does it: a RECEIVE broadcast reaches
 * GcmBroadcastReceiver, which starts GcmIntentService under a wake lock; the service is then run
 * by hand. Checks cover the wake lock's release, the notification posted for the push's tag, its
 * sound, and the cases that post nothing.
 */
package com.zalnero.copra.gcm;

import static com.zalnero.empire.Host.await;
import static com.zalnero.empire.Host.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;

import com.android.vending.billing.StandInStore;
import com.zalnero.empire.Host;
import com.zalnero.empire.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/** Delivers a push broadcast and runs the service it starts, as Android does. */
	private Notification push(String tag, String... extras) {
		// The category is the app's package, matching the receiver's filter.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.zalnero.empire");
		intent.putExtra("tag", tag);
		// Extras come as name and value pairs: ("msg", "m") puts msg=m.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		app.sendBroadcast(intent);
		// Runs the receiver so that it starts the service and takes the wake lock.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// Runs the service's work synchronously; when it completes, the wake lock must be
		// released.
		Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
		assertFalse(lock.isHeld());
		// Notifications are kept by tag with a fixed id, so each tag gives its own notification,
		// and null means none was posted.
		return shadowOf(nm).getNotification(tag, GcmIntentService.NOTIFICATION_ID);
	}

	private static Uri sound(int res) {
		// Builds the android.resource URI that a raw sound resource is played from.
		return Uri.parse("android.resource://com.zalnero.empire/" + res);
	}

	@Test
	public void registrationIdReachesNative() throws Exception {
		Host.start(new StandInStore());
		assertEquals("", call("GCM_Register", "1234567890"));
		// The registration id reaches native code as a non-empty string.
		assertTrue(await("cp.GCM_OnRegistered").length() > 0);
	}

	@Test
	public void pushBecomesANotification() {
		Notification n = push("army", "msg", "Your troops are ready", "sound", "warning");
		assertEquals("Empire", shadowOf(n).getContentTitle());
		assertEquals("Your troops are ready", shadowOf(n).getContentText());
		assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
		assertEquals(sound(R.raw.warning), n.sound);
	}

	@Test
	public void soundFollowsTheSoundExtra() {
		// "1" selects the warning sound, "yield" selects its own sound, and any other value gives
		// no sound.
		assertEquals(sound(R.raw.warning), push("a", "msg", "m", "sound", "1").sound);
		assertEquals(sound(R.raw.yield), push("b", "msg", "m", "sound", "yield").sound);
		assertNull(push("c", "msg", "m", "sound", "bell").sound);
	}

	@Test
	public void emptyMessageAndOtherTypesPostNothing() {
		// An empty message, and the send_error and deleted_messages types, post nothing.
		assertNull(push("a", "msg", ""));
		assertNull(push("b", "msg", "m", "message_type", "send_error"));
		assertNull(push("c", "msg", "m", "message_type", "deleted_messages"));
		assertEquals(0, shadowOf(nm).size());
	}
}
