/*
 * Wraps the store's billing binder. startSetup binds and fills mService from the connection
 * callback. queryInventoryAsync, launchPurchaseFlow and consumeAsync then call through mService,
 * so setup must have connected first; before that the null service throws inside their try blocks
 * and they report IABHELPER_UNKNOWN_ERROR. A purchase spans two calls: launchPurchaseFlow saves
 * the request code, listener, type, sku and payload, and handleActivityResult reads them back when
 * the activity result arrives. dispose unbinds and drops the pending listener.
 */
package com.zalnero.copra.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Talks to the Play Store's in-app billing service (version 3). Service calls that may block run
 * on a worker thread; every listener is called on the UI thread.
 */
public class IabHelper {
	static final String TAG = "cocos2d-x copra IabHelper";
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Reported in place of a store code whenever a service call, or the parsing of its answer,
	 * throws.
	 */
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;
	/**
	 * Sent as the first argument of every service call.
	 */
	static final int API_VERSION = 3;

	private final Context mContext;
	/**
	 * Bound to the main looper, so results built on worker threads reach their listeners on the
	 * main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Gates logDebug only; errors go to Log.e regardless of this flag.
	 */
	private boolean mDebugLog = false;
	/**
	 * True only when isBillingSupported answered OK; dispose sets it back to false.
	 */
	private boolean mSetupDone = false;
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect or dispose; the query,
	 * purchase and consume calls use it without a null check.
	 */
	private IInAppBillingService mService;
	/**
	 * Kept so dispose can unbind; it is left null when bindService failed, so dispose then skips
	 * unbindService.
	 */
	private ServiceConnection mServiceConn;

	// The purchase flow in progress, until its activity result arrives.
	private int mRequestCode;
	/**
	 * Non-null only while a purchase flow waits for its result; handleActivityResult takes it and
	 * sets it back to null.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;
	private String mPurchaseType;
	private String mPurchaseSku;
	private String mPurchasePayload;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		/**
		 * sku and developerPayload are the values the flow was started with, and they are passed
		 * even when info is null.
		 */
		void onIabPurchaseFinished(IabResult result, Purchase info, String sku, String developerPayload);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx) {
		mContext = ctx;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	void logDebug(String msg) {
		if (mDebugLog) Log.d(TAG, msg);
	}

	public boolean isSetupDone() {
		return mSetupDone;
	}

	/**
	 * Binds to the store and checks that it supports billing. When nothing binds, billing is
	 * reported as unavailable.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				mService = IInAppBillingService.Stub.asInterface(binder);
				// Stays BILLING_UNAVAILABLE if asInterface gave no service.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (mService != null) {
						// Only in-app item support is checked; subscription support is not asked.
						response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					}
				} catch (Exception e) {
					Log.e(TAG, "isBillingSupported", e);
					response = IABHELPER_UNKNOWN_ERROR;
				}
				// Any other code, including IABHELPER_UNKNOWN_ERROR from a throw, leaves setup not
				// done.
				mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
				logDebug("setup: " + response);
				listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful." : "Billing unavailable."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		// setPackage makes the intent explicit, which recent Android releases require for
		// bindService.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			// Cleared so that dispose does not unbind a connection that was never bound.
			mServiceConn = null;
			// Posted rather than called directly, so the listener runs after startSetup returns,
			// as it does on the connected path.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
							"Billing service unavailable on device."));
				}
			});
		}
	}

	public void dispose() {
		mSetupDone = false;
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		// With the listener gone, a late activity result makes handleActivityResult return false.
		mPurchaseListener = null;
	}

	/**
	 * Gets the owned purchases of both item types and, when querySkuDetails is set, the details of
	 * moreSkus.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		// Service calls can block, so they run on a new thread, and the listener is reached
		// through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inv = new Inventory();
				int response = BILLING_RESPONSE_RESULT_OK;
				try {
					// In-app purchases are gathered first, then subscriptions. The first non-OK
					// code stops the loop, and the listener still gets whatever inv holds by then.
					for (String type : new String[] {ITEM_TYPE_INAPP, ITEM_TYPE_SUBS}) {
						response = queryPurchases(inv, type);
						// Details are asked once per item type with the same list. For example,
						// moreSkus ["gems"] gives one getSkuDetails call for inapp and one for
						// subs; a null or empty list skips both.
						if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails && moreSkus != null && !moreSkus.isEmpty()) {
							response = querySkuDetails(inv, type, moreSkus);
						}
						if (response != BILLING_RESPONSE_RESULT_OK) break;
					}
				} catch (Exception e) {
					Log.e(TAG, "queryInventory", e);
					response = IABHELPER_UNKNOWN_ERROR;
				}
				final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Inventory refresh successful." : "Error refreshing inventory.");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(result, inv);
					}
				});
			}
		}).start();
	}

	/**
	 * Pages through owned purchases: each answer may carry a continuation token, and the loop asks
	 * again with it until the token is null or empty.
	 */
	private int queryPurchases(Inventory inv, String type) throws Exception {
		String continuationToken = null;
		do {
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), type, continuationToken);
			// A missing RESPONSE_CODE counts as OK.
			int response = owned.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
			if (response != BILLING_RESPONSE_RESULT_OK) return response;
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// Data and signatures are paired by index. A missing list, or purchase JSON that does
			// not parse, throws, and queryInventoryAsync turns that into IABHELPER_UNKNOWN_ERROR.
			for (int i = 0; i < data.size(); ++i) {
				inv.mPurchases.add(new Purchase(type, data.get(i), signatures.get(i)));
			}
			continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (continuationToken != null && continuationToken.length() > 0);
		return BILLING_RESPONSE_RESULT_OK;
	}

	private int querySkuDetails(Inventory inv, String type, List<String> skus) throws Exception {
		Bundle query = new Bundle();
		// Copied into an ArrayList because putStringArrayList takes only that type.
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), type, query);
		int response = details.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		if (response != BILLING_RESPONSE_RESULT_OK) return response;
		// Each detail string becomes its own JSONObject, appended after any found for the previous
		// item type.
		for (String json : details.getStringArrayList("DETAILS_LIST")) {
			inv.mSkuDetails.add(new JSONObject(json));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// Purchases started through this overload use the in-app item type.
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
	}

	/**
	 * Asks the store for a buy intent and starts it for a result, which handleActivityResult then
	 * takes. A refusal is reported at once.
	 */
	public void launchPurchaseFlow(Activity act, final String sku, String itemType, int requestCode,
			final OnIabPurchaseFinishedListener listener, final String extraData) {
		int response;
		try {
			Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
			response = buy.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
				// The flow's fields are saved only after the store agreed and before the intent
				// starts, so the later result can be matched to them.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				mPurchaseType = itemType;
				mPurchaseSku = sku;
				mPurchasePayload = extraData;
				// An empty fill-in intent and zero flags pass the store's intent through
				// unchanged.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
		} catch (Exception e) {
			Log.e(TAG, "launchPurchaseFlow", e);
			response = IABHELPER_UNKNOWN_ERROR;
		}
		// Reached on a refusal or an exception; the code tells them apart, while the message is
		// the same for both.
		final IabResult result = new IabResult(response, "Unable to buy item.");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabPurchaseFinished(result, null, sku, extraData);
			}
		});
	}

	/**
	 * Takes the result of the purchase flow started with the same request code, and reports a
	 * purchase, a cancel or an error. Returns false for any other result.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with another request code, or one that arrives with no flow pending, is left
		// for other handlers.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener is called, so a repeated result with the same code returns
		// false.
		mPurchaseListener = null;

		Purchase purchase = null;
		IabResult result;
		int response;
		// A cancel is reported as USER_CANCELED whatever data comes with it.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
		} else if (resultCode != Activity.RESULT_OK || data == null) {
			result = new IabResult(IABHELPER_UNKNOWN_ERROR, "Unknown purchase response.");
		} else if ((response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK)) != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(response, "Problem purchasing item.");
		} else {
			try {
				// Uses the saved item type, so a subscription flow yields a subs purchase.
				purchase = new Purchase(mPurchaseType, data.getStringExtra("INAPP_PURCHASE_DATA"),
						data.getStringExtra("INAPP_DATA_SIGNATURE"));
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			} catch (Exception e) {
				Log.e(TAG, "handleActivityResult", e);
				result = new IabResult(IABHELPER_UNKNOWN_ERROR, "Failed to parse purchase data.");
			}
		}
		logDebug("purchase result: " + result.toJson());
		// Called on the caller's thread, not posted; sku and payload come from the saved flow.
		listener.onIabPurchaseFinished(result, purchase, mPurchaseSku, mPurchasePayload);
		return true;
	}

	/** Consumes the purchase by its token. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int response;
				try {
					// The token is the purchase's purchaseToken field, or an empty string if it
					// has none. The service answers with a bare code rather than a Bundle.
					response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
				} catch (Exception e) {
					Log.e(TAG, "consume", e);
					response = IABHELPER_UNKNOWN_ERROR;
				}
				final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Successful consume." : "Error consuming.");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

}
