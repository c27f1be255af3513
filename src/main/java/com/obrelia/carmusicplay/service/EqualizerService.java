/*
 * Attaches an Android Equalizer effect to the audio session of the service's media player and
 * keeps it following that session. startEqualizer builds the effect through updateEqualizer and
 * createEqualizer, applies the saved preset and schedules handler message 100. Each message runs
 * checkAudioSession, which re-reads the session id and reschedules itself every 3 seconds while
 * the equalizer setting is on and a session exists. When the session has changed, it rebuilds the
 * effect. The selected preset comes from SettingsPreferences either as a saved JSON preset or as a
 * short built-in preset number.
 */
package com.obrelia.carmusicplay.service;

import android.content.Context;
import android.media.audiofx.Equalizer;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.obrelia.carmusicplay.access.Constant;
import com.obrelia.carmusicplay.bean.PresetsBean;
import com.obrelia.carmusicplay.helper.MediaPlayerHelper;
import com.obrelia.carmusicplay.plugin.MediaPlayerPlugin;
import com.obrelia.carmusicplay.util.SingletonUtility;

import java.util.Set;

public class EqualizerService implements Constant {

    private Equalizer equalizer;
    /**
     * Session id the current effect was built on, written by createEqualizer and compared by
     * checkAudioSession with the player's current id.
     */
    private int lastAudioSessionId;
    private Context context;

    // Periodically re-checks the player's audio session
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    checkAudioSession();
                    break;
            }
        }
    };

    public Equalizer getmEqualizer() {
        return equalizer;
    }

    public EqualizerService startEqualizer(Context applicationContext) {
        this.context = applicationContext;
        updateEqualizer(applicationContext, true);
        // Leaves the effect attached but switched off when the user has the equalizer turned off
        // in settings.
        if(equalizer != null && !SingletonUtility.getSettingsPreferences(applicationContext).isEqualizerEnabled()){
            equalizer.setEnabled(false);
        }
        return this;
    }

    public void stopEqualizer() {
        updateEqualizer(null, false);
    }

    /**
     * Without start, the effect is released and cleared. With start, a new one is built. Any
     * exception is swallowed.
     */
    private void updateEqualizer(Context context, boolean start) {
        try {
            if (!start) {
                if (equalizer != null) {
                    equalizer.setEnabled(false);
                    equalizer.release();
                    equalizer = null;
                }
            } else {
                getAudioSessionId();
                if (start) {
                    createEqualizer();
                    // Pending checks are cleared first so that repeated starts do not stack
                    // several 3-second polling chains.
                    handler.removeMessages(100);
                    handler.sendEmptyMessageDelayed(100, 3000L);
                    applyPreset();
                } else {
                    equalizer.release();
                    equalizer = null;
                    handler.removeMessages(100);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The selected name is matched first against the name of every saved JSON preset. Only when
     * none matches and the name is at most two characters is it parsed as a built-in preset index;
     * for example "3" calls usePreset(3). Otherwise, or when the parse or usePreset throws, the
     * band levels of each saved preset with that name are written, and the last match wins.
     */
    private void applyPreset() {
        if(equalizer != null) {
            try {
                Set<String> set = SingletonUtility.getSettingsPreferences(context).getEqualizerPresets();
                String selected = SingletonUtility.getSettingsPreferences(context).getEqualizerSelected();
                boolean needToLoad = true;
                Gson gson = new Gson();
                boolean savedName = false;
                for (String objStr : set) {
                    savedName |= gson.fromJson(objStr, PresetsBean.class).getPresetName().equals(selected);
                }
                if (!savedName) {
                    if (selected != null && selected.length() <= 2) {
                        try {
                            short val = Short.valueOf(selected);
                            equalizer.usePreset(val);
                            needToLoad = false;
                        } catch (Exception e) {
                        }
                    }
                }
                if (needToLoad) {
                    int band = 0;
                    for (String objStr : set) {
                        PresetsBean objPreset = gson.fromJson(objStr, PresetsBean.class);
                        short[] bands = objPreset.getBandLevels();
                        if (objPreset.getPresetName().equals(selected)) {
                            // Each band write is caught on its own, so a bands array shorter than
                            // getNumberOfBands leaves the remaining bands unchanged instead of
                            // stopping the loop.
                            for (band = 0; band < equalizer.getNumberOfBands(); band++) {
                                try {
                                    equalizer.setBandLevel((short) band, bands[band]);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private void checkAudioSession() {
        int currentAudioSessionId = getAudioSessionId();
        // Polling goes on only while the setting is on and the player has a session. Otherwise
        // pending checks are cleared, and polling stays stopped until startEqualizer schedules it
        // again.
        if(SingletonUtility.getSettingsPreferences(context).isEqualizerEnabled() && currentAudioSessionId > 0) {
            handler.sendEmptyMessageDelayed(100, 3000L);
        }else{
            handler.removeMessages(100);
        }
        boolean sessionChanged = (lastAudioSessionId != currentAudioSessionId);
        // The effect is rebuilt only when the stored id, the session it was last built on, is
        // positive and differs from the current one.
        if (sessionChanged && lastAudioSessionId > 0) {
            lastAudioSessionId = currentAudioSessionId;
            if (currentAudioSessionId != 0) {
                createEqualizer();
                applyPreset();
                if(equalizer == null){

                }
            }
        }
    }

    /**
     * Returns 0 when the service helper, its player plugin or the underlying player is missing, or
     * when any lookup throws. checkAudioSession treats only positive ids as a live session.
     */
    public int getAudioSessionId() {
        int output = 0;
        try {
            MediaPlayerHelper mediaPlayerHelper = MediaPlayerService.getMediaPlayerHelper();
            if (mediaPlayerHelper != null) {
                MediaPlayerPlugin mMediaPlayerInstance = mediaPlayerHelper.getMPlayerInstance();
                if (mMediaPlayerInstance != null) {
                    if(mMediaPlayerInstance.getMPlayer() != null) {
                        output = mMediaPlayerInstance.getMPlayer().getAudioSessionId();
                    }
                }
            }

        } catch (Exception e) {
        }
        return output;
    }

    /**
     * The previous effect is released before a new one is made, so this object holds at most one
     * Equalizer. The effect is built with priority 5 on the player's current session. If the
     * constructor throws, the field stays null and null is returned.
     */
    private Equalizer createEqualizer() {
        try {
            if (equalizer != null) {
                equalizer.release();
                equalizer = null;
            }
            lastAudioSessionId = getAudioSessionId();
            equalizer = new Equalizer(5, lastAudioSessionId);
            equalizer.setEnabled(SingletonUtility.getSettingsPreferences(context).isEqualizerEnabled());
        } catch (Exception e) {
        }
        return equalizer;
    }
}
