/*
 * Drives the native bridge by method name and string argument through Host.call, against an
 * activity started with StandInStore, and compares the string answers. Dialog checks press a
 * button on the latest dialog, then use Host.await to take the argument the bridge passed to the
 * named native callback.
 */
package com.zalnero.copra;

import static com.zalnero.empire.Host.await;
import static com.zalnero.empire.Host.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.android.vending.billing.StandInStore;
import com.zalnero.empire.EmpireActivity;
import com.zalnero.empire.Host;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NativeWrapperTest {
	private EmpireActivity activity;

	@Before
	public void setUp() throws Exception {
		// get() waits until the started activity is available.
		activity = Host.start(new StandInStore()).get();
	}

	@Test
	public void unknownMethodOrMalformedJsonAnswersEmpty() {
		// An unknown name, unparseable JSON and a null argument all answer an empty string rather
		// than throwing.
		assertEquals("", call("NoSuchMethod", "x"));
		assertEquals("", call("GoogleIABv3_IsReady", "{not json"));
		assertEquals("", call("GetKeyCode", null));
	}

	@Test
	public void deviceFacts() {
		// Gives the shadow telephony service a device id for GetIMEI to return.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// The device keeps its id where the bridge reads it.
		Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");

		// GetSystemInfo takes a Build field name; an unknown name such as Build.UNKNOWN answers
		// empty.
		assertEquals(Build.MODEL, call("GetSystemInfo", "Build.MODEL"));
		assertEquals("" + Build.VERSION.SDK_INT, call("GetSystemInfo", "Build.VERSION.SDK"));
		assertEquals("", call("GetSystemInfo", "Build.UNKNOWN"));
		assertEquals("1.0", call("GetPackageInfo", "versionName"));
		assertEquals("1", call("GetPackageInfo", "versionCode"));
		assertEquals("8487000", call("GetMetaData", "com.google.android.gms.version"));
		// Metadata keys that are not present also answer empty.
		assertEquals("", call("GetMetaData", "absent"));
		assertEquals("com.zalnero.empire", call("GetPackageName", ""));
		assertTrue(call("GetExternalStorageDirectory", "").length() > 0);
		assertEquals(activity.getFilesDir().getAbsolutePath(), call("GetAndroidInternalFilesDir", ""));
		assertEquals("356938035643809", call("GetIMEI", ""));
		assertEquals("9774d56d682e549c", call("GetAndroidID", ""));
		assertEquals("02:00:00:00:00:00", call("GetMACAddress", ""));
		assertEquals("US", call("GetCountry", ""));
		assertEquals("en_US", call("GetCurrentLanguage", ""));
		// The answer must survive a round trip through UUID.fromString, so it is in canonical
		// form, and a second call must differ.
		String uuid = call("CreateUUID", "");
		assertEquals(uuid, UUID.fromString(uuid).toString());
		assertNotEquals(uuid, call("CreateUUID", ""));
		// Only "back" maps to a key code here; "menu" answers -1.
		assertEquals("4", call("GetKeyCode", "back"));
		assertEquals("-1", call("GetKeyCode", "menu"));
	}

	@Test
	public void isConnectedFollowsTheActiveNetwork() {
		assertEquals("1", call("IsConnected", ""));
		// With no active network, IsConnected answers "0".
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("0", call("IsConnected", ""));
	}

	@Test
	public void clipboardKeepsTheText() {
		// SetClipboardText answers "1", and the text is read back unchanged.
		assertEquals("1", call("SetClipboardText", "gift code 42"));
		assertEquals("gift code 42", call("GetClipboardText", ""));
	}

	@Test
	public void screenFlags() {
		call("setFullScreen", "1");
		call("setKeepScreenOn", "1");
		assertEquals("1", call("isFullScreen", ""));
		assertEquals("1", call("isKeepScreenOn", ""));
		// Only "1" turns a flag on: "true" and an empty string both turn it off.
		call("setFullScreen", "true");
		call("setKeepScreenOn", "");
		assertEquals("0", call("isFullScreen", ""));
		assertEquals("0", call("isKeepScreenOn", ""));
	}

	@Test
	public void openBrowserStartsAView() {
		// OpenBrowser answers "1" and starts an ACTION_VIEW intent with the URL as its data.
		assertEquals("1", call("OpenBrowser", "https://example.com/news"));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://example.com/news", started.getDataString());
	}

	@Test
	public void sendMailOffersAChooser() {
		// SendMail answers empty and wraps the mail intent in a chooser titled by alert_title.
		assertEquals("", call("SendMail", "{\"address\":\"help@example.com\",\"subject\":\"Hi\",\"message\":\"Body\",\"alert_title\":\"Send\"}"));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));

		// Without alert_title, no activity is started at all.
		assertEquals("", call("SendMail", "{\"address\":\"help@example.com\",\"subject\":\"Hi\",\"message\":\"Body\"}"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Clicks the given button on the latest dialog and returns the dialog, so its other buttons
	 * can still be checked.
	 */
	private static AlertDialog press(int button) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		return dialog;
	}

	@Test
	public void dialogsSendThePressedButtonToNative() throws Exception {
		call("Alert", "{\"title\":\"T\",\"message\":\"M\",\"callback\":\"cb.alert\"}");
		press(AlertDialog.BUTTON_POSITIVE);
		// The positive button of an Alert sends an empty string to the callback.
		assertEquals("", await("cb.alert"));

		call("Prompt", "{\"title\":\"T\",\"message\":\"M\",\"neutralButton\":\"Later\",\"callback\":\"cb.prompt\"}");
		press(AlertDialog.BUTTON_NEUTRAL);
		// The neutral button sends its own label.
		assertEquals("Later", await("cb.prompt"));
		call("Prompt", "{\"title\":\"T\",\"message\":\"M\",\"callback\":\"cb.prompt\"}");
		// Without neutralButton, the neutral button is hidden, and the negative button sends "NO".
		assertEquals(View.GONE, press(AlertDialog.BUTTON_NEGATIVE).getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		assertEquals("NO", await("cb.prompt"));
	}

	@Test
	public void inputLimitsTheTextAndCancelSendsTheInitialText() throws Exception {
		call("Input", "{\"title\":\"Name\",\"message\":\"Bob\",\"maxLength\":5,\"callback\":\"cb.input\"}");
		EditText input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		input.setText("Alexander");
		press(AlertDialog.BUTTON_POSITIVE);
		// maxLength 5 keeps only the first five letters of "Alexander".
		assertEquals("Alexa", await("cb.input"));

		call("Input", "{\"title\":\"Name\",\"message\":\"Bob\",\"callback\":\"cb.input\"}");
		press(AlertDialog.BUTTON_NEGATIVE);
		// Cancel sends back the initial text taken from message.
		assertEquals("Bob", await("cb.input"));
	}
}
