/*
 * Main game activity. On first creation it registers itself with NativeWrapper, sends hardware
 * volume keys to the music stream and configures AppsFlyer tracking. It cancels every notification
 * the app has posted on create, resume, pause and stop. It gives billing results to the Iab
 * instance before falling back to the base class.
 */
package com.zalnero.empire;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.zalnero.copra.NativeWrapper;

import org.cocos2dx.lib.Cocos2dxActivity;

public class EmpireActivity extends Cocos2dxActivity {
	/**
	 * Guards initOnce so that a repeated onCreate on the same instance does not register or
	 * configure again.
	 */
	private boolean _inited = false;

    private void initOnce() {
        if (!_inited) {
        	NativeWrapper.setActivity(this);
        	this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

            AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
            AppsFlyerLib.setUseHTTPFalback(true);

            _inited = true;
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initOnce();
	    AppsFlyerLib.sendTracking(getApplicationContext());

		clearAllNotifications();
	}

	@Override
	protected void onResume() {
		super.onResume();
		clearAllNotifications();
	}

	@Override  
    protected void onPause() {  
        super.onPause();  
		clearAllNotifications();
    }  

	@Override  
    protected void onStop() {  
        super.onStop();
		clearAllNotifications();
    }  

	private void clearAllNotifications() {
		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Skips cancelling when the notification service is unavailable.
		if (nm != null) {
			nm.cancelAll();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		
		// A result that Iab handles is not passed to super, and any other result is.
		if (NativeWrapper.getIab() != null) {
			if (NativeWrapper.getIab().handleActivityResult(requestCode, resultCode, data)) {
				return;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
