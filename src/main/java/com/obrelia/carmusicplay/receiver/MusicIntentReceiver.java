/*
 * Pauses playback when Android broadcasts that audio is becoming noisy, such as when headphones
 * disconnect, so music does not carry on through the phone speaker.
 */
package com.obrelia.carmusicplay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrelia.carmusicplay.access.Constant;
import com.obrelia.carmusicplay.helper.MediaPlayerHelper;
import com.obrelia.carmusicplay.service.MediaPlayerService;

public class MusicIntentReceiver extends BroadcastReceiver implements Constant {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            pausePlayback();
        }
    }

    private void pausePlayback() {
        MediaPlayerHelper mediaPlayerHelper = MediaPlayerService.getMediaPlayerHelper();
        // The service's static helper is null until MediaPlayerService.onCreate has run, so both
        // it and its player are checked before pausing. An exception from the pause is dropped.
        if (mediaPlayerHelper != null && mediaPlayerHelper.getMPlayerInstance() != null) {
            try {
                mediaPlayerHelper.getMPlayerInstance().pausePlay();
            }catch (Exception e){}
        }
    }
}
