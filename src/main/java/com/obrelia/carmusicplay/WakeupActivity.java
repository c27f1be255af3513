/*
 * Opens briefly after a wake event, waits half a second, then may bring MainActivity forward on
 * the now playing page. That happens when playback is active or paused, or when the activity was
 * opened from the taskbar. It finishes itself either way. The origin extra in the intent decides
 * the taskbar case, and nothing is launched when MainActivity is already current.
 */
package com.obrelia.carmusicplay;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obrelia.carmusicplay.util.SingletonUtility;

public class WakeupActivity extends BaseActivity {
    private int origin;
    private Application application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = getApplication();
        // A missing extra defaults to the proximity origin. Only the taskbar origin opens
        // MainActivity when nothing is playing or paused.
        origin = getIntent().getIntExtra(INTENT_ORIGIN, INTENT_ORIGIN_PROXIMITY);
        setUnlockKeyGaurdFlags();
        scheduleLaunch();
    }

    private void scheduleLaunch() {
        // The Handler belongs to the main thread, so after 500 ms the check and finish run there;
        // finish happens whether or not anything was launched.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                launchMainIfNeeded();
                finish();
            }
        }.sendEmptyMessageDelayed(0, 500);
    }

    private void launchMainIfNeeded() {
        // Skipped when MainActivity is already current. Otherwise opens it on now playing if
        // playback is active or paused.
        if (!SingletonUtility.getUtilityInstance().isCurrentActivity(application,MainActivity.class.getName())) {
            // Any exception from the plugin is ignored, and then nothing is launched.
            try {
                if (SingletonUtility.getMediaPlayerPluginInstance(application).isPlaying()
                        || SingletonUtility.getMediaPlayerPluginInstance(application).isPaused()) {
                    Intent intent=new Intent(this, MainActivity.class);
                    // REORDER_TO_FRONT reuses an existing MainActivity instance rather than
                    // creating a second one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra(INTENT_EXTRA_MSG_TARGET_FRAGMENT,FRAGMENT_NOWPLAYING_PAGE);
                    startActivity(intent);
                } else if (origin == INTENT_ORIGIN_TASKBAR) {
                    Intent intent=new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra(INTENT_EXTRA_MSG_TARGET_FRAGMENT,FRAGMENT_NOWPLAYING_PAGE);
                    startActivity(intent);
                }
            } catch (Exception e) {
            }
        }
    }
}
