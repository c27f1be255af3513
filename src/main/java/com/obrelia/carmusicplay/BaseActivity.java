/*
 * Helpers a screen calls to change its window flags: one keeps the screen on, the other shows the
 * activity over the lock screen, dismisses the keyguard and turns the screen on, then releases the
 * wake lock held by the shared utility.
 */
package com.obrelia.carmusicplay;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.obrelia.carmusicplay.access.Constant;
import com.obrelia.carmusicplay.util.SingletonUtility;
import com.obrelia.common.util.AppLogger;

public class BaseActivity extends Activity implements Constant{

	protected Context context;

	

	/**
	 * Sets window flags to stay screen on
	 */
	public void stayScreenOn(){
		// Any failure to add the flag is dropped without logging.
		try {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Sets flags to unlock screen
	 */
	protected void setUnlockKeyGaurdFlags(){
		
		// Kept in a separate try from the wake-lock release below, so a failure adding flags is
		// logged and the release still runs.
		try {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		} catch (Exception e) {
			logMessage("### Exception at adding flags to unlock screen: "+e.getMessage());
		}
		
		try {
			SingletonUtility.getUtilityInstance().releaseWakeLock();
		} catch (Exception e) {
			
		}
		
	}
	
	/**
	 * Every message goes out under the "BaseActivity" tag with a "BA - " prefix.
	 */
	private static final void logMessage(String message){
		AppLogger.log("BaseActivity", "BA - "+message);
	}
}
