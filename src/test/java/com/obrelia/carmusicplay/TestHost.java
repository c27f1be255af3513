package com.obrelia.carmusicplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;

import com.obrelia.carmusicplay.access.Access;
import com.obrelia.carmusicplay.plugin.TaskBarNotificationPlugin;
import com.obrelia.carmusicplay.service.MediaPlayerService;
import com.obrelia.carmusicplay.util.SingletonUtility;
import com.obrelia.common.util.SingletonCommonUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/**
 * The host's part in the tests, as a device and its system would do it: a new process's empty
 * static state, the storage, the decoder's media info and events, and the creation of the
 * service and activities that the app starts.
 */
final class TestHost {

    private TestHost() {
    }

    /**
     * Clears the static state that a new process starts without, and runs background tasks at
     * once so that their results can be checked.
     */
    static void newProcess() {
        ReflectionHelpers.setStaticField(SingletonUtility.class, "settingsPreferences", null);
        ReflectionHelpers.setStaticField(SingletonUtility.class, "mediaPlayerPlugin", null);
        ReflectionHelpers.setStaticField(SingletonUtility.class, "utility", null);
        ReflectionHelpers.setStaticField(SingletonCommonUtil.class, "audioManager", null);
        ReflectionHelpers.setStaticField(SingletonCommonUtil.class, "fileSearchPlugin", null);
        ReflectionHelpers.setStaticField(MediaPlayerService.class, "started", false);
        ReflectionHelpers.setStaticField(MediaPlayerService.class, "mediaPlayerHelper", null);
        ReflectionHelpers.setStaticField(TaskBarNotificationPlugin.class, "instance", null);
        ReflectionHelpers.setStaticField(MainActivity.class, "backPressCount", 0);
        Access.isInteractive = false;
        InterstitialAdHolder.getRequests().clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Makes the primary storage "0" below the given folder, as on a phone, and returns it.
     */
    static File storage(File base) {
        File root = new File(base, "storage/emulated/0");
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        return root;
    }

    /**
     * Writes an mp3 file and gives the decoder its duration, title and album.
     */
    static String mp3(File dir, String name, int durationMs, String album) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        String path = file.getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE,
                name.replace(".mp3", ""));
        if (album != null) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        }
        return path;
    }

    /**
     * Creates the service when the app has asked to start it.
     */
    static MediaPlayerService serveStartedService() {
        Intent intent = shadowOf(app()).getNextStartedService();
        if (intent == null || !MediaPlayerService.class.getName().equals(intent.getComponent().getClassName())) {
            return null;
        }
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    /**
     * Opens the activity that the app has asked to start last, or null when it asked for none.
     */
    static <T extends android.app.Activity> T openStartedActivity(Class<T> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            return null;
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle(0);
        return controller.get();
    }

    /**
     * Lets the main thread's clock run on by the given time, handling all that falls due.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The decoder reports the current track prepared, as a device does after prepare().
     */
    static void decoderPrepared() {
        shadowOf(MediaPlayerService.getMediaPlayerHelper().getMPlayerInstance().getMPlayer())
                .invokePreparedListener();
        idle(0);
    }
}
