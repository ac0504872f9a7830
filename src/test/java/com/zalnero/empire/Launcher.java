package com.zalnero.empire;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.StandInStore;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches EmpireActivity under Robolectric, its host here, and plays the native game
 * from the file named by -Dcalls, one call a line (method, a tab, param). Each call's answer is
 * printed, and logcat goes to standard output. Left out of the plain test run; started by name:
 * mvn -q test -Dtest=Launcher -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		// Analytics hits show at debug level, as after "setprop log.tag.GAv4 DEBUG" on a device.
		ShadowLog.setLoggable("GAv4", Log.DEBUG);
		Host.start(new StandInStore());
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			if (line.trim().isEmpty()) continue;
			String[] call = line.split("\t", 2);
			String param = call.length > 1 ? call[1] : "";
			String answer = Host.call(call[0], param);
			// Lets the UI thread and the workers finish what the call started.
			for (int i = 0; i < 30; ++i) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println("CALL " + call[0] + "(" + param + ") => \"" + answer + "\"");
		}
	}
}
