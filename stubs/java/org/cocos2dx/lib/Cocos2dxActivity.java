/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity, which is not rebuilt here. It loads the
 * native game's library (the stand-in in stubs/native) when created and keeps only the members
 * this app calls: full screen and keep screen on, as flags of the activity's window.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.loadLibrary("game");
	}

	public boolean isFullScreen() {
		return hasFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void setFullScreen(boolean on) {
		setFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN, on);
	}

	public boolean isKeepScreenOn() {
		return hasFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void setKeepScreenOn(boolean on) {
		setFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, on);
	}

	private boolean hasFlag(int flag) {
		return (getWindow().getAttributes().flags & flag) != 0;
	}

	private void setFlag(final int flag, final boolean on) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (on) {
					getWindow().addFlags(flag);
				} else {
					getWindow().clearFlags(flag);
				}
			}
		});
	}
}
