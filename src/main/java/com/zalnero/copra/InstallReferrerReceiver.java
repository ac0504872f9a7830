/*
 * Takes the "referrer" extra from an incoming broadcast and stores it in the private "copra"
 * preferences file under SHARED_PREFERENCE_INSTALL_REFERRER, so it can be read back by that key.
 */
package com.zalnero.copra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class InstallReferrerReceiver extends BroadcastReceiver {
    public static final String TAG = "cocos2d-x copra InstallReferrerReceiver";
    public static final String SHARED_PREFERENCE_INSTALL_REFERRER = "copra_install_referrer";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Bundle extras = intent.getExtras();
		String referrerString = extras.getString("referrer");
		
		SharedPreferences pref = context.getSharedPreferences("copra", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = pref.edit();
		editor.putString(SHARED_PREFERENCE_INSTALL_REFERRER, referrerString);
		// commit writes synchronously, so the value is saved before onReceive returns.
		editor.commit();

	}

}
