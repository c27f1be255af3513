/*
 * Wakes the screen and lifts the keyguard, later restores both, and answers queries about screen,
 * lock and foreground-activity state. unlockKeygaurd disables the keyguard through a KeyguardLock
 * and takes a full wake lock via aquireWakeLock. lockKeygaurd re-enables the keyguard and releases
 * that wake lock two seconds later through a handler message, which a later unlock cancels. The
 * power and keyguard services and both locks are created once and reused in fields of the single
 * instance that SingletonUtility shares.
 */
package com.obrelia.carmusicplay.util;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.obrelia.carmusicplay.access.Constant;
import com.obrelia.common.util.AppLogger;

import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

public class Utility implements Constant{

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private KeyguardManager keyguardManager;
    private KeyguardManager.KeyguardLock keyguardLock;
    private TimerTask failsafeTask;
    /**
     * Created by each lockKeygaurd that finds the wake lock held; its pending message 0 performs
     * the delayed release.
     */
    private Handler releaseHandler;

    public void unlockKeygaurd(Context context){
        try{
            // The keyguard lock object is made once and reused, so that re-enabling acts on the
            // same lock that disabled the keyguard.
            if(keyguardLock == null) {
                keyguardLock = getKeyguardManager(context).newKeyguardLock("LOCK_SCREEN");
            }
            // A release that a lock still has pending would drop this unlock's wake lock.
            if (releaseHandler != null) {
                releaseHandler.removeMessages(0);
            }
            aquireWakeLock(context);
            keyguardLock.disableKeyguard();
            log("lock- keyGaurd has been unlocked");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void aquireWakeLock(Context context){
        // Acquiring is skipped while the lock is held, which keeps the reference-counted wake lock
        // at one hold so that the single release in releaseWakeLock frees it.
        if(isWakelockHeld()){
            log("wakelock is already aquired");
        }else {
            try {
                if (wakeLock == null) {
                    // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired instead
                    // of only keeping it on; FULL_WAKE_LOCK keeps the screen and keyboard lit.
                    wakeLock = getPowerManager(context).newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, "LOCK_SCREEN");
                }
                wakeLock.acquire();
            } catch (Exception e) {
                e.printStackTrace();
            }catch (Error e){
                e.printStackTrace();
            }
        }
    }

    public void releaseWakeLock(){
        try{
            if(isWakelockHeld()){
                wakeLock.release();
            }
        }catch (Exception e){
        }
    }

    public void lockKeygaurd(){
        if(keyguardLock != null) {
            try {
                keyguardLock.reenableKeyguard();
                // The release is deferred by 2000 ms rather than done at once. Without a held wake
                // lock, nothing is scheduled and no lock message is logged.
                if(wakeLock.isHeld()) {
                    releaseHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            releaseWakeLock();
                        }
                    };
                    releaseHandler.sendEmptyMessageDelayed(0, 2000);
                    cancelFailsafe();
                    log("lock- KeyGaurd has been locked");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void cancelFailsafe() {
        if(failsafeTask != null){
            try{
                failsafeTask.cancel();
                failsafeTask = null;
                log("lock- failsafe keyGaurd cancelled");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public boolean isScreenLocked(Context context) {
        boolean value = false;
        try {
            // If the query throws, value stays false.
            value = getKeyguardManager(context).inKeyguardRestrictedInputMode();
        } catch (Exception e) {
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }
        log("isScreenLocked: " + value);
        return value;
    }

    public boolean isWakelockHeld(){
        boolean value = false;
        try{
            if(wakeLock != null) {
                value = wakeLock.isHeld();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        log("isWakelockHeld: " + value);
        return  value;
    }

    public boolean isScreenOn(Context context) {
        boolean value;
        // isInteractive exists from KITKAT_WATCH (API 20); older versions fall back to isScreenOn.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH){
            value = getPowerManager(context).isInteractive();
        }else{
            value = getPowerManager(context).isScreenOn();
        }
        log("isScreenOn: " + value);
        return value;
    }

    /**
     * Scans up to 10 running tasks and returns true when the class name of a task's top activity
     * contains the given text; for example "Main" matches a class named "MainActivity". A null
     * context, or any exception during the lookup, yields false.
     */
    public boolean isCurrentActivity(Context mContext, String activity) {
        boolean value = false;
        if (mContext == null) {
           log("# context can not be null!");
        }else{
            try{
                List<ActivityManager.RunningTaskInfo> taskInfo = ((ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(10);
                Iterator<ActivityManager.RunningTaskInfo> iterator = taskInfo.iterator();
                while(iterator.hasNext()){
                    String className = iterator.next().topActivity.getClassName();
                    if(className != null && className.contains(activity)){
                        value = true;
                        break;
                    }
                }
            }catch (Exception e){
            }
        }
        return value;
    }

    /**
     * Both service getters cache their first lookup, so later calls ignore the context argument.
     */
    private PowerManager getPowerManager(Context context) {
        if (powerManager == null) {
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }
        return powerManager;
    }

    private KeyguardManager getKeyguardManager(Context context) {
        if (keyguardManager == null) {
            log("lock- initializing keygaurd objects");
            keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        }
        return keyguardManager;
    }

    private static final void log(String message){
        AppLogger.log("Utility", "U - "+message);
    }

}
