package com.obrelia.carmusicplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrelia.carmusicplay.access.Access;
import com.obrelia.carmusicplay.helper.MediaPlayerHelper;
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
import java.util.function.BooleanSupplier;

/**
 * The host's part in the tests, as a device and its system would do it: a new process's empty
 * static state, the storage, the decoder's media info and events, and the creation of the
 * service and activities that the app starts.
 */
final class TestHost {

    /** The service and the MainActivity that openMainWithMusic made. */
    static MediaPlayerService service;
    static ActivityController<MainActivity> mainController;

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
     * Runs the main thread until the condition holds, for work that a background thread hands
     * back to it, such as a list filter's results.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
    }

    /**
     * A folder "Rock" of three tracks on the primary storage, the service created and
     * MainActivity opened on its home page, as the launcher leads to it.
     */
    static MainActivity openMainWithMusic(File base) throws IOException {
        File rock = new File(storage(base), "Music/Rock");
        mp3(rock, "b.mp3", 4000, null);
        mp3(rock, "a.mp3", 3000, "First");
        mp3(rock, "c.mp3", 5000, "Third");
        service = Robolectric.buildService(MediaPlayerService.class).create().get();
        MediaPlayerService.startService(app());
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        return mainController.get();
    }

    /**
     * Taps the home page's row of the folder and lets the playlist page open and load.
     */
    static RecyclerView openFolder(MainActivity main, String name) {
        LinearLayout list = (LinearLayout) main.findViewById(R.id.dir_list_ll);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.dir_name_tv);
            if (title != null && title.getText().toString().equals(name)) {
                list.getChildAt(i).performClick();
            }
        }
        idle(2000);
        return (RecyclerView) main.findViewById(R.id.play_list_rv);
    }

    /**
     * The row of the playlist that shows the file.
     */
    static View row(RecyclerView list, String fileName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.music_name_tv);
            if (name.getText().toString().equals(fileName)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Taps the track's row, lets the play message through and has the decoder start it.
     */
    static void play(RecyclerView list, String fileName) {
        row(list, fileName).performClick();
        idle(100);
        decoderPrepared();
    }

    /**
     * The texts of the TextViews in a view tree.
     */
    static java.util.List<String> textsOf(View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.addAll(textsOf(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Taps a slider's track at the given part of its width, as a user moves it there.
     */
    static void tapSlider(View slider, float part) {
        float x = slider.getWidth() * part;
        float y = slider.getHeight() / 2f;
        long time = android.os.SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        slider.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    /**
     * The pager's page that holds the view of the given id.
     */
    static View page(MainActivity main, int id) {
        View view = main.findViewById(id);
        while (!(view.getParent() instanceof android.support.v4.view.ViewPager)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Taps a next or previous control, waits the 600 ms the helper takes before it plays, and has
     * the decoder start the track.
     */
    static void step(View control) {
        control.performClick();
        idle(600);
        decoderPrepared();
    }

    static String playing() {
        MediaPlayerHelper helper = MediaPlayerService.getMediaPlayerHelper();
        return helper.isPlaying() ? new File(helper.getSelectedMusicForPlay()).getName() : null;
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
