package com.zalnero.copra.gcm;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zalnero.copra.NativeWrapper;

/**
 * Registers with Google Cloud Messaging off the UI thread and hands the registration id to native
 * code as cp.GCM_OnRegistered, or the failure as cp.GCM_OnRegisterFailed.
 */
public class GCM {
	public static final String TAG = "cocos2d-x copra GCM";
	private Activity activity = null;

	public GCM(Activity activity) {
		this.activity = activity;
	}

	public void register(final String senderId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String regid = GoogleCloudMessaging.getInstance(activity).register(senderId);
					NativeWrapper.javaCallCpp("cp.GCM_OnRegistered", regid);
				} catch (Exception e) {
					Log.e(TAG, "register", e);
					NativeWrapper.javaCallCpp("cp.GCM_OnRegisterFailed", String.valueOf(e.getMessage()));
				}
			}
		}).start();
	}
}
