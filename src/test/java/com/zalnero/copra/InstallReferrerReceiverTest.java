/*
 * Sends INSTALL_REFERRER broadcasts to the app and reads the "copra" shared preferences. A
 * referrer extra is stored under the receiver's key, and a later broadcast without that extra
 * removes the key.
 */
package com.zalnero.copra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {
	@Test
	public void referrerIsKeptAndRemovedWhenAbsent() {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("copra", Context.MODE_PRIVATE);
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ads"));
		// Idling the main looper delivers the broadcast before the preference is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("utm_source=ads", prefs.getString(InstallReferrerReceiver.SHARED_PREFERENCE_INSTALL_REFERRER, null));

		// Carries no referrer extra, so the stored value must be removed rather than kept.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("other", "x"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.contains(InstallReferrerReceiver.SHARED_PREFERENCE_INSTALL_REFERRER));
	}
}
