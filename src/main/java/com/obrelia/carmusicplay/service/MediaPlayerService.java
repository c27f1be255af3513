/*
 * Runs a started, unbound Android service that owns the process-wide MediaPlayerHelper and turns
 * notification intents into player commands. onCreate builds the helper and registers its taskbar
 * action receiver and global player focus listener. The static getMediaPlayerHelper lets receivers
 * and EqualizerService reach the helper. onStartCommand routes each intent action through
 * handleAction, and the helper pushes track metadata back through notifyToTaskbar to become the
 * foreground notification. The static startService and stopService guard against duplicate starts
 * and tear down receivers, playback, the equalizer, audio focus and the saved track state.
 */
package com.obrelia.carmusicplay.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.obrelia.carmusicplay.access.Constant;
import com.obrelia.carmusicplay.helper.MediaPlayerHelper;
import com.obrelia.carmusicplay.listener.TaskbarNotifierListener;
import com.obrelia.carmusicplay.plugin.TaskBarNotificationPlugin;
import com.obrelia.carmusicplay.util.SingletonUtility;
import com.obrelia.common.util.SingletonCommonUtil;
import com.obrelia.common.util.bean.MediaMetadataBean;

public class    MediaPlayerService extends Service implements Constant, TaskbarNotifierListener {

    /**
     * Process-wide guard that only startService and stopService read and write.
     */
    private static  boolean            started = false;
    /**
     * Static so that receivers and EqualizerService can reach it without binding. It is null until
     * onCreate runs and is replaced on each onCreate.
     */
    private static  MediaPlayerHelper  mediaPlayerHelper;

    private Context          context;
    private MediaMetadataBean metadata;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    handleAction(action);
                }
            }
        }catch (Exception e){}

        // START_STICKY asks the system to recreate the service after it is killed. The recreated
        // service may then receive a null intent, which the check above skips.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        context = getApplicationContext();
        mediaPlayerHelper = new MediaPlayerHelper(context, this);
        mediaPlayerHelper.registerTaskBarActionsReceiver();
        mediaPlayerHelper.requestGlobalPlayerFocusListener();
        super.onCreate();
    }

    /**
     * The process-wide flag stops duplicate start requests once a start went through. Only
     * stopService clears it.
     */
    public static void startService(Context context){
        if(!started) {
            try{
                context.startService(new Intent(context, MediaPlayerService.class));
                started = true;
            }catch (Exception e){}
        }
    }

    public static void stopService(Context context){
        started = false;
        try{
            context.stopService(new Intent(context, MediaPlayerService.class));
        }catch (Exception e){}
        // All teardown steps share one try, so the first failure skips every later step; for
        // example, a null helper before onCreate skips them all.
        try {
            mediaPlayerHelper.unRegisterProximitySensor();
            mediaPlayerHelper.unRegisterTaskBarActionsReceiver();
            mediaPlayerHelper.stopPlay();
            mediaPlayerHelper.getEqualizerService().stopEqualizer();
            // The helper itself is passed as the focus-change listener whose focus is given up.
            SingletonCommonUtil.getAudioManagerInstance(context).abandonAudioFocus(mediaPlayerHelper);
            mediaPlayerHelper.clearMediaData();
            SingletonUtility.getSettingsPreferences(context).setCurrentTrackDir(null);
            SingletonUtility.getSettingsPreferences(context).saveCurrentTrackFiles(null);
        }catch (Exception e){}
    }

    /**
     * The action string is first mapped to a small key and then acted on. An unknown action gets
     * -1 and falls to default, which does nothing.
     */
    private void handleAction(String action){
        try {
            int key = -1;
            switch (action) {
                case INTENT_PLAY:
                    key = 0;
                    break;
                case INTENT_PLAY_NEXT:
                    key = 1;
                    break;
                case INTENT_PLAY_PREV:
                    key = 2;
                    break;
                case INTENT_PLAY_EXIT:
                    key = 3;
                    break;
            }
            switch (key) {
                case 0:
                    // Play toggles the player: when playing, it marks a forced stop and pauses;
                    // otherwise it clears the flag and resumes.
                    if (mediaPlayerHelper.isPlaying()) {
                        mediaPlayerHelper.setStoppedForcefully(true);
                        mediaPlayerHelper.getMPlayerInstance().pausePlay();
                        // Until any metadata has arrived, metadata is null and this refresh does
                        // nothing.
                        notifyToTaskbar(metadata);
                    } else {
                        mediaPlayerHelper.setStoppedForcefully(false);
                        mediaPlayerHelper.getMPlayerInstance().resumePlay();
                        notifyToTaskbar(metadata);
                    }
                    break;
                case 1:
                    mediaPlayerHelper.playNextSong();
                    break;
                case 2:
                    mediaPlayerHelper.playPrevSong();
                    break;
                // Exit marks a forced stop, stops playback, runs the static teardown and removes
                // the foreground notification.
                case 3:
                    mediaPlayerHelper.setStoppedForcefully(true);
                    mediaPlayerHelper.stopPlay();
                    stopService(context);
                    stopForeground(true);
                    break;
                default:
                    break;
            }
        }catch (Exception e){}
    }

    @Override
    public void notifyToTaskbar(Object object) {
        // Only a MediaMetadataBean is used. Anything else, including null, is ignored and the
        // earlier metadata kept.
        if(object != null && object instanceof MediaMetadataBean) {
            this.metadata = (MediaMetadataBean)object;
            if (this.metadata != null) {
                try {
                    Notification notification = TaskBarNotificationPlugin.getInstance().customNotification(context
                            , this.metadata.getTitle()
                            , this.metadata.getAlbum()
                            ,this.metadata.getAlbumCoverImage());
                    // The fixed id FLAG_FOREGROUND_SERVICE means each update replaces the same
                    // notification and keeps the service in the foreground.
                    startForeground(FLAG_FOREGROUND_SERVICE, notification);
                }catch (Exception e){}
            }
        }
    }
    public static MediaPlayerHelper getMediaPlayerHelper() {
        return mediaPlayerHelper;
    }
}
