/*
 * Pauses the shared media player while a phone call rings and resumes it once the phone goes idle.
 * Each broadcast handled by onReceive stores its context and subscribes the one phone-state
 * listener to call-state changes. The listener then uses that stored context to reach the player
 * singleton from SingletonUtility. The pausedByCall flag links the ringing and idle branches, so
 * idle resumes playback only when ringing did the pausing and leaves music the user had already
 * paused alone.
 */
package com.obrelia.carmusicplay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.obrelia.carmusicplay.util.SingletonUtility;
import com.obrelia.common.util.AppLogger;
import com.obrelia.common.util.access.Constant;

public class IncomingCallReciever extends BroadcastReceiver implements Constant {

    /**
     * Set by onReceive before the listener is subscribed, so the listener's callbacks find it
     * filled when they look up the player.
     */
    private Context         context;
    private Intent          intent;
    /**
     * True only between a ringing state that found the player playing and paused it, and the next
     * idle state.
     */
    private boolean         pausedByCall;
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            logMessage("Call state: " + state + ", CALL_STATE_RINGING: 1, CALL_STATE_IDLE: 0, CALL_STATE_OFFHOOK: 2");
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    //when Call in progress.
                    logMessage("Call in progress...");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // when Ringing
                    logMessage("CALL_STATE_RINGING...");
                    // Ringing pauses the shared player and idle resumes only what ringing paused.
                    // Off-hook only logs, so an answered call keeps the pause that ringing started.
                    if (SingletonUtility.getMediaPlayerPluginInstance(context).isPlaying()) {
                        pausedByCall = true;
                        SingletonUtility.getMediaPlayerPluginInstance(context).pausePlay();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    logMessage("call state is Idle/No calls");
                    // Idle also arrives for calls that never interrupted playback; without this
                    // flag those would start music the user never had playing.
                    if (pausedByCall) {
                        pausedByCall = false;
                        SingletonUtility.getMediaPlayerPluginInstance(context).resumePlay();
                    }
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // onReceive does not act on call state itself. It only hands the listener its context and
        // subscribes it, and the listener reacts to later state changes rather than to this
        // intent.
        telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void logMessage(String message) {
        AppLogger.log("IncomingCallReciever", "IC - " + message);
    }

}
