/*
 * Bridges Google in-app billing between native game code and IabHelper. Native code calls
 * startIabSetup, then queryInventory, purchase or consume. Each of these posts its helper call to
 * the activity's UI thread. The outcomes arrive in the three listener fields, which serialize the
 * IabResult plus any inventory or purchase to JSON and pass it to NativeWrapper.javaCallCpp under
 * a fixed method name. mHelper is the shared state: setup creates it and destroy disposes and
 * nulls it. Each listener returns early once mHelper is null, so results that arrive after destroy
 * are not forwarded.
 */
package com.zalnero.copra.iab;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.zalnero.copra.NativeWrapper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Iab {
	static final String TAG = "cocos2d-x copra Iab";
	/**
	 * Request code given to launchPurchaseFlow. The activity result carrying it comes back through
	 * handleActivityResult.
	 */
	static final int RC_REQUEST = 10001; 
	private IabHelper mHelper = null;
	private Activity activity = null; 
	
	public IabHelper getIabHelper() {
		return mHelper;
	}
	
	/**
	 * A null object becomes "", so the native side is always given a string.
	 */
	String j2s(final JSONObject o) {
		return o != null ? o.toString() : "";
	}

	/**
	 * The body is empty, so calls to it produce no output.
	 */
	void logDebug(String msg) {
	}

	private void sendMessage(final String method, final JSONObject json) {
		logDebug("sendMessage: " + method + "," + j2s(json));
		NativeWrapper.javaCallCpp(method, j2s(json));

	}

	public Iab(Activity activity_) {
		this.activity = activity_;
	}
	
	/**
	 * A second call while a helper exists returns at once. Setup failure is reported immediately,
	 * while success is reported only if destroy has not cleared mHelper in the meantime. Either
	 * way the method name is cp.GoogleIABv3_OnSetupFinished.
	 */
	public void startIabSetup(String key) {
		if (this.mHelper != null) {
			return;
		}
		
		this.mHelper = new IabHelper(this.activity);
		this.mHelper.enableDebugLogging(false);
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() {    
				try {
					mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
						public void onIabSetupFinished(IabResult result) {
							if (!result.isSuccess()) {
								sendMessage("cp.GoogleIABv3_OnSetupFinished", result.toJson());
								return;
							}    
							if (mHelper != null) {
								sendMessage("cp.GoogleIABv3_OnSetupFinished", result.toJson());
							}

						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// Sends a synthetic unknown-error result so that native code still receives a
					// setup callback when startSetup throws.
					IabResult result = new IabResult(IabHelper.IABHELPER_UNKNOWN_ERROR, "Unknown Error");
					sendMessage("cp.GoogleIABv3_OnSetupFinished", result.toJson());
				}     
			}
		});
	}
	
	public boolean isReady() {
		return this.mHelper != null && this.mHelper.isSetupDone();
	}
	
	/**
	 * The true argument asks for item details of the given skus. Called before setup, mHelper is
	 * null and the resulting exception is only logged.
	 */
	public void queryInventory(final List<String> skus) {
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() {    
				try {
					mHelper.queryInventoryAsync(true, skus, mGotInventoryListener);
				} catch (Exception e) {
					Log.e(TAG, "queryInventory", e);
				}     
			}
		});
	}

	public void purchase(final String sku, final String payload) 
	{
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() {    
				try {
					mHelper.launchPurchaseFlow(activity, sku, RC_REQUEST, 
							mPurchaseFinishedListener, payload);
				} catch (Exception e) {
					Log.e(TAG, "purchase", e);
				}     
			}
		});
	
	}
	
	/**
	 * Unlike purchase, this launches the flow on the calling thread and passes the subscription
	 * item type.
	 */
	public void purchaseSubscription(String sku, String payload) {
		mHelper.launchPurchaseFlow(activity, sku, IabHelper.ITEM_TYPE_SUBS, 
				RC_REQUEST, mPurchaseFinishedListener, payload);
	}
	
	/**
	 * Clearing mHelper makes the listeners drop late results and allows startIabSetup to create a
	 * fresh helper.
	 */
	public void destroy() {
		if (mHelper != null) {
			try {
				mHelper.dispose();
			} catch (Exception e) {
				e.printStackTrace();
			}

			mHelper = null;
		}
	}	
	
	/**
	 * Rebuilds the Purchase from the type, original_json and signature keys. It returns true as
	 * soon as consumption is queued, before the outcome is known, and returns false if any of the
	 * three keys is missing.
	 */
	public boolean consume(JSONObject arg) {
		try {
			final Purchase purchase = new Purchase(arg.getString("type"), arg.getString("original_json"), arg.getString("signature"));
			activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				} catch (Exception e) {
					Log.e(TAG, "consume", e);
				}
			}
			});
	
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}	
	
	/**
	 * Returning false lets the activity pass the result on to its superclass.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (mHelper == null) {
			return false;
		}

		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * On failure only the result fields are sent. On success the inventory is added under
	 * "inventory".
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			if (mHelper == null) return;

			JSONObject j = result.toJson();
			if (result.isSuccess()) {
				try {
					j.put("inventory", inventory.toJson());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			sendMessage("cp.GoogleIABv3_OnQueryInventoryFinished", j);

		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (mHelper == null) return;

			JSONObject o = result.toJson();
			try {
				o.put("purchase", purchase.toJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			sendMessage("cp.GoogleIABv3_OnConsumed", o);

		}
	};

	/**
	 * When no Purchase object is available, the sku and the developer payload are sent instead, so
	 * that native code can still tell which request ended.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase, String sku, String dp) {
			if (mHelper == null) return;

			JSONObject o = result.toJson();
			
			try {
				if (purchase != null) {
					o.put("purchase", purchase.toJson());
				} else {
					o.put("sku", sku);
					o.put("developerPayload", dp);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			sendMessage("cp.GoogleIABv3_OnPurchased", o);
		}
	};

}
