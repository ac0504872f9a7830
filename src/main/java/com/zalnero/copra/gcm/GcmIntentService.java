/*
 * Turns incoming push messages into status-bar notifications, working on the IntentService worker
 * thread for intents handed over by GcmBroadcastReceiver. onHandleIntent wraps doHandleIntent so
 * that an exception is logged rather than propagated. doHandleIntent reads the message type and
 * the msg, tag and sound extras, then calls sendNotification. sendNotification builds and posts
 * the notification, optionally with a bundled sound, and then calls wakeUpScreen. The wakeful
 * intent is completed at the end of doHandleIntent, after the message is handled.
 */
package com.zalnero.copra.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zalnero.empire.EmpireActivity;
import com.zalnero.empire.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {
    public static final String TAG = "cocos2d-x java GcmIntentService";
    /**
     * Paired with the per-message tag in notify, so a message with the same tag replaces the
     * earlier notification and a message with a different tag adds a new one.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    
    public GcmIntentService() {
        super("GcmIntentService");
    }
    
    /**
     * Any exception from handling, including one from a missing extras bundle, is caught here and
     * logged.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    	Log.d(TAG, "GcmIntentService.handleIntent");
    	
    	try {
			doHandleIntent(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "GcmIntentService.handleIntent", e);
		}
    }
    
    protected void doHandleIntent(Intent intent) {
    	Bundle extras = intent.getExtras();
    	// When the intent carries no extras, getExtras returns null, so this call throws and
    	// control goes to the catch in onHandleIntent.
    	Log.d(TAG, "extras:" + extras.toString() + "," + extras.isEmpty());
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
    	Log.d(TAG, "messageType:" + messageType);

        // Only regular messages produce a notification; send errors and deletions are ignored
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            	// Absent keys become empty strings, so the code that follows can call length() and
            	// equals() on these values without null checks.
            	String msg = getBundleString(extras, "msg", "");
            	String tag = getBundleString(extras, "tag", "");
            	String sound = getBundleString(extras, "sound", "");
                sendNotification(msg, tag, sound); 
                Log.d(TAG, "Received: " + extras.toString());
            }
        }
        
        // Runs for every message type, including ignored ones, so that the receiver's wake lock
        // for this intent is released.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
    
    /**
     * Falls back to default_ when getString yields null, which Bundle does both for a missing key
     * and for a value that is not a String.
     */
    public final static String getBundleString(Bundle b, String key, String default_) {
    	String s = b.getString(key);
    	if (s == null) {
    		s = default_;
    	}
    	
    	return s;
    }

    private void sendNotification(final String msg, final String tag, final String sound) {
    	Log.d(TAG, "sendNotification:" + msg + "," + tag + "," + sound);
    	// An empty message posts nothing and does not wake the screen.
    	if (msg == null || msg.length() == 0) {
    		return;
    	}
    	
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, EmpireActivity.class), 0);
        
        // BigTextStyle lets a long message expand in the shade, while the content text is what
        // shows when the notification is collapsed.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
        .setSmallIcon(R.drawable.icon)
        .setContentTitle(getResources().getString(R.string.app_name))
        .setStyle(new NotificationCompat.BigTextStyle()
        .bigText(msg))
        .setContentText(msg);
        
        // "1" and "warning" both select R.raw.warning, and "yield" selects R.raw.yield. Any other
        // value leaves res at -1, so no sound is set on the builder.
        if (sound.length() > 0) {
        	int res = -1;
        	if (sound.equals("1") || sound.equals("warning")) {
        		res = R.raw.warning;
        	} else if (sound.equals("yield")) {
        		res = R.raw.yield;
        	}
        	if (res != -1) {
	        	// Builds a resource URI from the package name and the raw resource id, so the
	        	// system plays the file bundled in the app.
	        	Uri soundUrl = Uri.parse("android.resource://com.zalnero.empire/" + res);
	        	mBuilder.setSound(soundUrl);
        	}
        }


        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(tag, NOTIFICATION_ID, mBuilder.build());
        wakeUpScreen();
    }
    
    /**
     * Wakes the screen only if it is off. The wake lock is acquired with a 5000 ms timeout, so it
     * lets go by itself. ON_AFTER_RELEASE keeps the screen lit briefly after that, and the 5000 ms
     * sleep holds this worker thread for the same span.
     */
    private void wakeUpScreen() {
    	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        if (!isScreenOn) {
        	PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "GcmIntentService");
        	wl.acquire(5000);
            try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				wl.release();
			}

        }

    }
    
    
}
