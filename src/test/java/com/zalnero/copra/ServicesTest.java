/*
 * Checks the bridge calls for attribution, Play services availability and analytics through log
 * output captured by Robolectric's ShadowLog, not through the services themselves.
 */
package com.zalnero.copra;

import static com.zalnero.empire.Host.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.android.vending.billing.StandInStore;
import com.appsflyer.AppsFlyerLib;
import com.zalnero.empire.EmpireActivity;
import com.zalnero.empire.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Attribution, the Play services check and analytics. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	private EmpireActivity activity;

	@Before
	public void setUp() throws Exception {
		activity = Host.start(new StandInStore()).get();
	}

	/**
	 * Returns the messages logged under tag that contain part, in logging order.
	 */
	private static List<String> logs(String tag, String part) {
		List<String> found = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(part)) found.add(item.msg);
		}
		return found;
	}

	@Test
	public void attributionEventAndUid() {
		assertEquals("", call("AppsFlyer_SendTrackingWithEvent", "{\"name\":\"purchase\",\"value\":\"9.99\"}"));
		// An event without a name is not sent, so only one tracking log must appear.
		assertEquals("", call("AppsFlyer_SendTrackingWithEvent", "{\"value\":\"1\"}"));
		List<String> sent = logs(AppsFlyerLib.TAG, "sendTrackingWithEvent");
		assertEquals(1, sent.size());
		assertTrue(sent.get(0).endsWith("event=purchase value=9.99"));
		// The UID must be non-empty and stay the same across calls.
		String uid = call("AppsFlyer_GetAppsFlyerUID", "");
		assertTrue(uid.length() > 0);
		assertEquals(uid, call("AppsFlyer_GetAppsFlyerUID", ""));
	}

	@Test
	public void playServicesAreMissingHere() {
		// The availability check answers "0" in this environment.
		assertEquals("0", call("GPS_Available", ""));
	}

	@Test
	public void analyticsHitsReachTheTracker() throws Exception {
		// Makes the analytics debug lines loggable, so hit deliveries can be read back.
		ShadowLog.setLoggable("GAv4", Log.DEBUG);
		call("GoogleAnalystics_Init", "");
		call("GoogleAnalystics_SetUID", "player-7");
		call("GoogleAnalystics_NewSession", "");
		call("GoogleAnalystics_SendTimer", "{\"name\":\"load\"}");
		GoogleMobileAnalystics analytics = new GoogleMobileAnalystics(activity);
		analytics.sendEvent("shop", "buy", "sword");
		analytics.sendException(new IllegalStateException("boom"), true);
		analytics.enterSceen("Map");

		List<String> hits = logs("GAv4", "Hit delivery requested");
		// Hits are delivered asynchronously, so this polls every 10 ms, up to 500 times, until
		// five delivery logs appear.
		for (int i = 0; i < 500 && hits.size() < 5; ++i) {
			Thread.sleep(10);
			hits = logs("GAv4", "Hit delivery requested");
		}
		String all = hits.toString();
		assertTrue(all, all.matches(".*sc=start.*uid=player-7.*"));
		// The timer hit carries the uid set earlier, the timer name in utv, and empty category and
		// label.
		assertTrue(all, all.matches(".*t=timing.*uid=player-7, ul=[-a-z]+, utc=, utl=, utt=0, utv=load,.*"));
		assertTrue(all, all.matches(".*ea=buy, ec=shop, el=sword.*t=event.*"));
		assertTrue(all, all.matches(".*exf=1.*t=exception.*"));
		assertTrue(all, all.matches(".*cd=Map.*t=screenview.*"));
	}
}
