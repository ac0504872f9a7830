/*
 * Bridges native C++ code to Android. cppCallJava is the single entry point: it routes a method
 * string to device queries, clipboard access, dialogs, in-app billing, analytics, push
 * registration or intent launches, and always returns a string. That string is "" on null or on an
 * exception, and "1"/"0" for yes/no answers. Results that arrive later, such as dialog button
 * presses, go back to native code through javaCallCpp under a callback name the caller supplies.
 * All state is static: setActivity must run before any call, while the billing, push and analytics
 * helpers are created lazily on first use.
 */
package com.zalnero.copra;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.zalnero.copra.gcm.GCM;
import com.zalnero.copra.iab.Iab;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeWrapper {

	public static final String TAG = "cocos2d-x copra NativeWrapper";

	/**
	 * Every method that needs a context, service or the UI thread reads this, so it must be set
	 * through setActivity first.
	 */
	private static Cocos2dxActivity activity;
	/**
	 * logd writes to the log only when this is true.
	 */
	private static boolean debug = false;
	/**
	 * Replaced on every GoogleIABv3_StartSetUp, which destroys the previous instance first.
	 */
	private static Iab iab = null;
	/**
	 * Created on the first GCM_Register and reused by later registrations.
	 */
	private static GCM gcm = null;
	/**
	 * Written on the UI thread by initClipboardManager and read by the calling thread under the
	 * NativeWrapper.class monitor.
	 */
	private static ClipboardManager clipboardManager = null;
	/**
	 * Created on the first GoogleAnalystics_* call of any kind.
	 */
	private static GoogleMobileAnalystics gma = null;

	public static void setActivity(Cocos2dxActivity activity) {
		NativeWrapper.activity = activity;
	}

	public static Iab getIab() {
		return iab;
	}

	public static void logd(String msg) {
		if (debug) Log.d(TAG, msg);
	}

	/**
	 * Shields native code from Java exceptions: any exception from the dispatch is logged and
	 * turned into "", as is a null result. For example, an unknown method name leaves ret null, so
	 * native code receives "".
	 */
	public static String cppCallJava(String method, String param) {
		logd("cppCallJava: " + method + "(" + param + ")");
		String ret = null;
		try {
			ret = doCppCallJava(method, param);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "cppCallJava: " + method, e);
		}
		if (ret == null) {
			ret = "";
		}
		logd("return: " + ret);
		return ret;
	}

	/**
	 * GoogleIABv3 and GoogleAnalystics are matched by prefix, so names like "GoogleIABv3_Purchase"
	 * go to their handlers with the full name. Every other name must match exactly. Branches that
	 * only perform an action set "" or leave ret null, and both become "" in cppCallJava.
	 */
	public static String doCppCallJava(String method, String param) throws Exception {
		String ret = null;
		if (method.startsWith("GoogleIABv3")) {
			ret = HandleGoogleIABv3(method, param);
		} else if (method.startsWith("GoogleAnalystics")) {
			ret = HandleGoogleAnalystics(method, param);
		} else if ("GetSystemInfo".equals(method)) {
			ret = getSystemInfo(param);
		} else if ("GetPackageInfo".equals(method)) {
			ret = getPackageInfo(param);
		} else if ("GetMetaData".equals(method)) {
			ret = getMetaData(param);
		} else if ("GetPackageName".equals(method)) {
			ret = activity.getPackageName();
		} else if ("GetExternalStorageDirectory".equals(method)) {
			// Preset so that an exception from the storage query still yields "" instead of null.
			ret = "";
			try {
				ret = Environment.getExternalStorageDirectory().getPath();
			} catch (Exception e) {
			}
		} else if ("GetIMEI".equals(method)) {
			ret = getIMEI();
		} else if ("GetAndroidID".equals(method)) {
			ret = getAndroidID();
		} else if ("GetMACAddress".equals(method)) {
			ret = getMACAddress();
		} else if ("GetCountry".equals(method)) {
			// The country comes from the resource configuration's locale, while GetCurrentLanguage
			// uses the JVM default locale.
			ret = activity.getResources().getConfiguration().locale.getCountry();
		} else if ("IsConnected".equals(method)) {
			ret = isConnected() ? "1" : "0";
		} else if ("GetAndroidInternalFilesDir".equals(method)) {
			ret = activity.getFilesDir().getAbsolutePath();
		} else if ("GetCurrentLanguage".equals(method)) {
			ret = getCurrentLanguage();
		} else if ("SetClipboardText".equals(method)) {
			ret = setClipboardText(param) ? "1" : "0";
		} else if ("GetClipboardText".equals(method)) {
			ret = getClipboardText();
		} else if ("isFullScreen".equals(method)) {
			ret = activity.isFullScreen() ? "1" : "0";
		} else if ("setFullScreen".equals(method)) {
			// Only the exact string "1" turns full screen on; any other param, including "", turns
			// it off.
			activity.setFullScreen("1".equals(param));
			ret = "";
		} else if ("isKeepScreenOn".equals(method)) {
			ret = activity.isKeepScreenOn() ? "1" : "0";
		} else if ("setKeepScreenOn".equals(method)) {
			activity.setKeepScreenOn("1".equals(param));
			ret = "";
		} else if ("AppsFlyer_SendTrackingWithEvent".equals(method)) {
			// param is JSON with a required "name", read by getString, which throws if the key is
			// absent. "value" is optional and becomes "" when missing.
			JSONObject json = new JSONObject(param);
			appsFlyerSendTrackingWithEvent(json.getString("name"), json.optString("value"));
		} else if ("AppsFlyer_GetAppsFlyerUID".equals(method)) {
			// Returns directly instead of through ret; cppCallJava still turns a null uid into "".
			String uid = AppsFlyerLib.getAppsFlyerUID(NativeWrapper.activity);
			return uid;
		} else if ("GPS_Available".equals(method)) {
			ret = checkPlayServices() ? "1" : "0";
		} else if ("GCM_Register".equals(method)) {
			if (gcm == null) {
				gcm = new GCM(NativeWrapper.activity);
			}
			gcm.register(param);
			ret = "";
		} else if ("OpenBrowser".equals(method)) {
			ret = OpenBrowser(param) ? "1" : "0";
		} else if ("CreateUUID".equals(method)) {
			ret = UUID.randomUUID().toString();
		} else if ("SendMail".equals(method)) {
			SendMail(param);
			ret = "";
		} else if ("Alert".equals(method)) {
			showAlert(param);
			ret = "";
		} else if ("Input".equals(method)) {
			showInput(param);
			ret = "";
		} else if ("Prompt".equals(method)) {
			showPrompt(param);
			ret = "";
		} else if ("GetKeyCode".equals(method)) {
			// Turns the int into text, e.g. "back" gives the KEYCODE_BACK value and anything else
			// gives "-1".
			ret = "" + getKeyCode(param);
		} else {
			Log.e(TAG, "unknown cppCallJava method: " + method);
		}
		return ret;
	}

	public static void appsFlyerSendTrackingWithEvent(String eventName, String eventRevenu) {
		AppsFlyerLib.sendTrackingWithEvent(NativeWrapper.activity.getApplicationContext(), eventName, eventRevenu);
	}

	/**
	 * Any result code other than SUCCESS counts as unavailable, including states the user could
	 * resolve by updating.
	 */
	public static boolean checkPlayServices() {
		// check Google Play services availability
		boolean bAvailable = true;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(NativeWrapper.activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			Log.i(TAG, "google play service not supported.");
			bAvailable = false;
		}
		return bAvailable;
	}

	static void logDebug(String msg) {
		logd(msg);
	}

	/**
	 * Only "back" is recognised. A null key throws here, and cppCallJava catches that and returns
	 * "".
	 */
	static int getKeyCode(String key) {
		if (key.equals("back")) {
			return KeyEvent.KEYCODE_BACK;
		} else {
			return -1;
		}
	}

	/**
	 * The first call of any GoogleAnalystics_* method builds the helper, which also installs its
	 * crash reporter. For that reason GoogleAnalystics_Init needs no work of its own. Unrecognised
	 * sub-methods do nothing, and the result is always "".
	 */
	public static String HandleGoogleAnalystics(String method, String param) throws JSONException {
		if (gma == null) {
			gma = new GoogleMobileAnalystics(activity);
		}
		if (gma != null) {
			if ("GoogleAnalystics_Init".equals(method)) {
				// do nothing
			} else if ("GoogleAnalystics_SetUID".equals(method)) {
				gma.setUid(param);
			} else if ("GoogleAnalystics_NewSession".equals(method)) {
				gma.newSession();
			} else if ("GoogleAnalystics_SendTimer".equals(method)) {
				// catalog, time, name, label
				JSONObject json = new JSONObject(param);
				// Uses the opt* readers, so a missing field becomes "" or 0 rather than throwing;
				// e.g. {"catalog":"load","time":120} sends a 120 ms timing with an empty name and
				// label.
				gma.sendTimer(json.optString("catalog"), json.optLong("time"), json.optString("name"), json.optString("label"));
			}
		}
		return "";
	}

	/**
	 * param is parsed as JSON before the method is checked, so every call, even IsReady, needs a
	 * valid JSON object. A parse error reaches cppCallJava and yields "". QueryInventory and
	 * Purchase call iab directly, so StartSetUp must have run first.
	 */
	public static String HandleGoogleIABv3(String method, String param) throws JSONException {
		logDebug(method + ": " + param);
		JSONObject json = new JSONObject(param);

		String ret = "";
		// Tearing down the old instance before building a new one keeps at most one billing helper
		// alive.
		if ("GoogleIABv3_StartSetUp".equals(method)) {
			if (iab != null) {
				iab.destroy();
				iab = null;
			}

			if (iab == null) {
				iab = new Iab(activity);
				if (iab != null) {
					iab.startIabSetup(json.getString("public_key"));
				}
			}
			ret = iab != null ? "1" : "0";
		} else if ("GoogleIABv3_IsReady".equals(method)) {
			ret = iab == null || !iab.isReady() ? "0" : "1";
		} else if ("GoogleIABv3_QueryInventory".equals(method)) {
			List<String> skuList = new ArrayList<String>();
			// Expects {"skus":[...]}; e.g. ["gem_10","gem_50"] becomes a two-item list, kept in
			// order.
			JSONArray skus = json.getJSONArray("skus");
			for (int i = 0; i < skus.length(); ++i) {
				skuList.add(skus.getString(i));
			}
			iab.queryInventory(skuList);
		} else if ("GoogleIABv3_Purchase".equals(method)) {
			iab.purchase(json.getString("sku"), json.getString("payload"));
		} else if ("GoogleIABv3_Consume".equals(method)) {
			// "1" only when a helper exists and it reports the purchase object as consumed.
			ret = iab != null && iab.consume(json.getJSONObject("purchase")) ? "1" : "0";
		}
		return ret;
	}

	/**
	 * Reads a manifest <meta-data> value by key and converts it with toString, so numeric or
	 * boolean values come back as text. A missing key or an unknown package gives "".
	 */
	static String getMetaData(String key) {
		try {
			PackageManager pm = activity.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			if (ai != null) {
				Object value = ai.metaData.get(key);
				if (value != null) {
					return value.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * All four JSON fields are required, since getString throws on a missing key. alert_title
	 * becomes the title of the app chooser rather than of the mail. The chooser is started right
	 * away, and the method reports true whenever no exception occurred.
	 */
	static boolean SendMail(final String param) throws JSONException {
		JSONObject j = new JSONObject(param);
		String mail_address = j.getString("address");
		String emailSubject = j.getString("subject");
		String mail_body = j.getString("message");
		String alert_info = j.getString("alert_title");

		String[] emailReciver = {mail_address};
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("text/plain");
		email.putExtra(Intent.EXTRA_EMAIL, emailReciver);
		email.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		email.putExtra(Intent.EXTRA_TEXT, mail_body);

		activity.startActivity(Intent.createChooser(email, alert_info));
		return true;
	}

	/**
	 * The dialog is built on the UI thread, so the caller gets "" back at once. Errors in the JSON
	 * are logged inside the runnable and never reach native code. callback is optional: when it is
	 * empty the button only closes the dialog, otherwise the callback is called with "".
	 */
	static void showAlert(final String param) throws JSONException {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject j = new JSONObject(param);
					String title = j.getString("title");
					String msg = j.getString("message");
					String button = j.optString("button", "OK");
					final String callback = j.optString("callback");

					AlertDialog.Builder bld = new AlertDialog.Builder(activity);
					bld.setTitle(title);
					bld.setMessage(msg);
					bld.setPositiveButton(button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (callback.length() > 0) {
								NativeWrapper.javaCallCpp(callback, "");
							}
						}
					});
					bld.show();
				} catch (Exception e) {
					Log.e(TAG, "rating", e);
				}
			}
		});
	}

	/**
	 * callback is required here. It receives the label of the pressed button, so native code can
	 * tell the buttons apart only if their labels differ. The neutral button appears only when
	 * "neutralButton" is given. The dialog cannot be cancelled, so one of the buttons must be
	 * pressed to close it.
	 */
	static void showPrompt(final String param) throws JSONException {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject j = new JSONObject(param);
					String title = j.getString("title");
					String msg = j.getString("message");
					final String positive = j.optString("positiveButton", "YES");
					final String negative = j.optString("negativeButton", "NO");
					final String neutral = j.optString("neutralButton");
					final String callback = j.getString("callback");

					AlertDialog.Builder bld = new AlertDialog.Builder(activity);
					bld.setTitle(title);
					bld.setMessage(msg);
					bld.setPositiveButton(positive, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (callback.length() > 0) {
								NativeWrapper.javaCallCpp(callback, positive);
							}
						}
					});
					bld.setNegativeButton(negative, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (callback.length() > 0) {
								NativeWrapper.javaCallCpp(callback, negative);
							}
						}
					});
					if (neutral.length() > 0) {
						bld.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (callback.length() > 0) {
									NativeWrapper.javaCallCpp(callback, neutral);
								}
							}
						});
					}

					bld.setCancelable(false);
					bld.show();
				} catch (Exception e) {
					Log.e(TAG, "rating", e);
				}
			}
		});
	}

	/**
	 * "message" is the text the field starts with, and it is also the value sent back when the
	 * user cancels. "style" picks the keyboard type, and a maxLength of 0 or less means no length
	 * limit.
	 */
	static void showInput(final String param) throws JSONException {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject j = new JSONObject(param);
					String title = j.getString("title");
					final String msg = j.getString("message");
					final String okay = j.optString("ok", "OK");
					final String cancel = j.optString("cancel", "Cancel");
					final String callback = j.getString("callback");
					final String style = j.optString("style", "single");
					final int maxLength = j.optInt("maxLength", 0);

					AlertDialog.Builder bld = new AlertDialog.Builder(activity);
					bld.setTitle(title);

					final EditText input = new EditText(activity);
					// An unrecognised style leaves the type at 0, with no text class set.
					int type = 0;
					if ("single".equals(style)) {
						type = EditorInfo.TYPE_CLASS_TEXT;
					} else if ("multi".equals(style)) {
						type = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE;
					} else if ("password".equals(style)) {
						type = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD;
					} else if ("email".equals(style)) {
						type = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
					} else if ("int".equals(style)) {
						type = EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_SIGNED;
					} else if ("uint".equals(style)) {
						type = EditorInfo.TYPE_CLASS_NUMBER;
					} else if ("float".equals(style)) {
						type = EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL;
					}

					input.setInputType(type);
					input.setMaxLines(10);

					// NO_EXTRACT_UI stops the keyboard from taking over the screen with its own
					// full-screen editor. Single-line styles also get the Done action, so the
					// enter key can submit.
					int oldImeOptions = input.getImeOptions();
					oldImeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
					if (!"multi".equals(style)) {
						oldImeOptions |= EditorInfo.IME_ACTION_DONE;
					}
					input.setImeOptions(oldImeOptions);

					input.setText(msg);
					bld.setView(input);

					if (maxLength > 0) {
						input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
					}

					// Sends the field's current text, which is what the user typed or the
					// unchanged initial message.
					bld.setPositiveButton(okay, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (callback.length() > 0) {
								NativeWrapper.javaCallCpp(callback, input.getText().toString());
							}
						}
					});
					bld.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (callback.length() > 0) {
								// Cancel reports the original message, not the edited text, so
								// native code sees the input as unchanged.
								NativeWrapper.javaCallCpp(callback, msg);
								dialog.cancel();
							}
						}
					});
					// The shown dialog is kept so the editor-action listener can dismiss it.
					final AlertDialog dlg = bld.show();

					if (!"multi".equals(style)) {
						// Done on the keyboard works like OK: it closes the dialog and hides the
						// keyboard, then sends the text. Unlike the buttons, it calls back even
						// when the callback name is empty.
						input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
							@Override
							public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
								// any IME action, or a key-down event without an action, submits the input
								if (actionId != EditorInfo.IME_NULL || (event != null
										&& event.getAction() == KeyEvent.ACTION_DOWN)) {
									dlg.dismiss();
									NativeWrapper.closeKeyboard(input);
									NativeWrapper.javaCallCpp(callback, input.getText().toString());
									return true;
								}
								return false;
							}
						});
					}

					// This runs inside the UI-thread runnable, so the Handler is bound to the UI
					// looper. The 100 ms delay lets the dialog attach its view before focus is
					// requested and the keyboard opened, with the cursor placed at the end of the
					// text.
					Handler initHandler = new Handler();
					initHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							input.requestFocus();
							input.setSelection(input.length());
							NativeWrapper.openKeyboard(input);
						}
					}, 100);
				} catch (Exception e) {
					Log.e(TAG, "rating", e);
				}
			}
		});
	}

	private static void openKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flags 0 request the keyboard without forcing it.
		imm.showSoftInput(view, 0);
	}

	private static void closeKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token, so the view must still be attached when this runs.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * false when there is no active network, as well as when the active one is not connected.
	 */
	static boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static void AnalysisFaceBookOrder(String method, String param) {
    }

    /**
     * Maps a key such as "Build.MODEL" to the matching Build field. "Build.VERSION.SDK" and
     * "Build.VERSION.SDK_INT" both return SDK_INT as decimal text, and "Build.SERIAL" returns a
     * fixed message. An unknown key is logged and yields "".
     */
    public static String getSystemInfo(String param) {
		try {
			if ("Build.DEVICE".equals(param)) {
				return Build.DEVICE;
			} else if ("Build.ID".equals(param)) {
				return Build.ID;
			} else if ("Build.DISPLAY".equals(param)) {
				return Build.DISPLAY;
			} else if ("Build.PRODUCT".equals(param)) {
				return Build.PRODUCT;
			} else if ("Build.BOARD".equals(param)) {
				return Build.BOARD;
			} else if ("Build.BRAND".equals(param)) {
				return Build.BRAND;
			} else if ("Build.MODEL".equals(param)) {
				return Build.MODEL;
			} else if ("Build.VERSION.SDK".equals(param)) {
				return Build.VERSION.SDK_INT + "";
			} else if ("Build.VERSION.SDK_INT".equals(param)) {
				return Build.VERSION.SDK_INT + "";
			} else if ("Build.VERSION.RELEASE".equals(param)) {
				return Build.VERSION.RELEASE;
			} else if ("Build.BOOTLOADER".equals(param)) {
				return Build.BOOTLOADER;
			} else if ("Build.CPU_ABI".equals(param)) {
				return Build.CPU_ABI;
			} else if ("Build.CPU_ABI2".equals(param)) {
				return Build.CPU_ABI2;
			} else if ("Build.SERIAL".equals(param)) {
				return "not implement yet";
			} else if ("Build.FINGERPRINT".equals(param)) {
				return Build.FINGERPRINT;
			} else if ("Build.HARDWARE".equals(param)) {
				return Build.HARDWARE;
			} else if ("Build.TAGS".equals(param)) {
				return Build.TAGS;
			} else if ("Build.TYPE".equals(param)) {
				return Build.TYPE;
			} else {
				Log.w("unsupported key:", param);
			}
        } catch (Exception e) {
			e.printStackTrace();
        }
		return "";
	}

	/**
	 * Only "versionName" and "versionCode" are served, with the code as decimal text; any other
	 * key, or a lookup failure, yields "".
	 */
	public static String getPackageInfo(String param) {
		try {
			if ("versionName".equals(param)) {
				return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
			} else if ("versionCode".equals(param)) {
				return String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
			}
        } catch (Exception e) {
			e.printStackTrace();
        }
		return "";
	}

	public static String getAndroidID() {
		return Settings.System.getString(activity.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static String getIMEI() {
		TelephonyManager telephonyManager = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns whatever the telephony service reports as the device ID.
		return telephonyManager.getDeviceId();
	}

	/**
	 * Launches an ACTION_VIEW intent for the parsed URI. Any exception, such as no app able to
	 * handle it, is logged and gives false instead of reaching the caller.
	 */
	public static boolean OpenBrowser(String url) {
		boolean bOK = false;
		try {
			Intent viewIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			activity.startActivity(viewIntent);
			bOK = true;
		} catch (Exception e) {
			Log.i(TAG, "open browser failed. " + e.toString());
		}
		return bOK;
	}

	public static String getMACAddress() {
		WifiManager wifiMan = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		// Reads the address from the current Wi-Fi connection info.
		return wifiInf.getMacAddress();
	}

	public static String getCurrentLanguage() {
		Locale l = Locale.getDefault();
		// Locale.toString joins language and country with an underscore, e.g. "en_US", or gives
		// just "en" when there is no country.
		return l.toString();
	}

	/**
	 * The manager is fetched on the UI thread. The calling thread waits on the class monitor,
	 * checking every 50 ms until the field is set. wait releases the monitor, which lets the UI
	 * runnable enter its synchronized block. When already called on the UI thread, runOnUiThread
	 * runs the runnable at once, so the loop finds the field set.
	 */
	public static void initClipboardManager() {
		if (clipboardManager == null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						synchronized (NativeWrapper.class) {
							clipboardManager = (ClipboardManager) activity
									.getSystemService(Context.CLIPBOARD_SERVICE);
							NativeWrapper.class.notify();
						}
					} catch (Exception e) {
						Log.e(TAG, "initClipboard", e);
					}
				}
			});
			synchronized (NativeWrapper.class) {
				while (clipboardManager == null) {
					try {
						NativeWrapper.class.wait(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Ensures the manager exists first. A true result becomes "1" in the dispatcher.
	 */
	public static boolean setClipboardText(String text) {
		initClipboardManager();
		if (clipboardManager == null)
			return false;
		clipboardManager.setText(text);
		return true;
	}

	public static String getClipboardText() {
		initClipboardManager();
		if (clipboardManager == null)
			return "";

		CharSequence text = clipboardManager.getText();
		// An empty clipboard returns null text, which is mapped to "".
		return text == null ? "" : text.toString();
	}

	/**
	 * Implemented in the native library: method is the callback name native code supplied, and
	 * param is the value sent back to it.
	 */
	public static native void javaCallCpp(String method, String param);
}
