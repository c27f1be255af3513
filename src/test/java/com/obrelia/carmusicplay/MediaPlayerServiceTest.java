/*
 * Robolectric tests that play tracks from the "Rock" folder and then drive MediaPlayerService from
 * outside the pages: notification commands, the taskbar broadcast, noisy audio, phone calls, audio
 * focus and the proximity sensor. Each test starts from a cleared process state and the playlist
 * page opened in setUp, plays a track by tapping its row, and then sends an event. It then idles
 * the main looper so that posted work runs, and checks the file name that TestHost.playing
 * reports, or null while paused.
 */
package com.obrelia.carmusicplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrelia.carmusicplay.helper.MediaPlayerHelper;
import com.obrelia.carmusicplay.service.MediaPlayerService;
import com.obrelia.carmusicplay.util.SingletonUtility;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

/**
 * The jobs that run beside the pages: the notification, the broadcast remote, the receivers,
 * audio focus and proximity wake, with a track of the folder playing.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {

    /**
     * Holds the fake phone storage and is new for each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The playlist of the Rock folder. The tests tap its rows through TestHost.play.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // This must come first, so that singletons, the static helper and the service's started
        // flag from an earlier test do not carry into this one.
        TestHost.newProcess();
        // The folder holds b.mp3, a.mp3 and c.mp3. Only a has the album "First", which the
        // notification test reads back.
        list = TestHost.openFolder(TestHost.openMainWithMusic(folder.getRoot()), "Rock");
    }

    /**
     * Read on each call, because the helper is a static of the service and newProcess resets it.
     */
    private static MediaPlayerHelper helper() {
        return MediaPlayerService.getMediaPlayerHelper();
    }

    /**
     * Calls onStartCommand directly with start id 2 and waits 600 ms, the delay the helper takes
     * before it plays a stepped track.
     */
    private static void command(String action) {
        TestHost.service.onStartCommand(new Intent(action), 0, 2);
        TestHost.idle(600);
    }

    /**
     * Sent through the application, so the receivers that the service registered get it, followed
     * by the same 600 ms wait.
     */
    private static void broadcast(Intent intent) {
        TestHost.app().sendBroadcast(intent);
        TestHost.idle(600);
    }

    @Test
    public void notificationShowsTheTrackAndItsControlsActThroughTheService() {
        TestHost.play(list, "a.mp3");
        assertEquals(1007, shadowOf(TestHost.service).getLastForegroundNotificationId());
        Notification notification = shadowOf(TestHost.service).getLastForegroundNotification();
        // Inflates the notification's RemoteViews into a throwaway FrameLayout, so its texts can
        // be read as a device would show them.
        View shown = notification.contentView.apply(TestHost.app(), new FrameLayout(TestHost.app()));
        assertEquals("a", ((TextView) shown.findViewById(R.id.music_name_tv)).getText().toString());
        assertEquals("First", ((TextView) shown.findViewById(R.id.music_album_tv)).getText().toString());

        // PLAY toggles: the first pauses a.mp3, the second resumes it.
        command("com.obrelia.media.PLAY");
        assertNull(TestHost.playing());
        command("com.obrelia.media.PLAY");
        assertEquals("a.mp3", TestHost.playing());
        // NEXT from a.mp3 lands on b.mp3, so the folder plays in name order even though b was
        // written first. The shadow player never prepares by itself, hence decoderPrepared.
        command("com.obrelia.media.NEXT");
        TestHost.decoderPrepared();
        assertEquals("b.mp3", TestHost.playing());
        command("com.obrelia.media.PREV");
        TestHost.decoderPrepared();
        assertEquals("a.mp3", TestHost.playing());

        // The PendingIntent's saved intent is the one a tap on the notification would fire.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WakeupActivity.class.getName(), tap.getComponent().getClassName());
        // WakeupActivity needs 500 ms before it starts MainActivity, which it asks to open on page
        // 2.
        org.robolectric.Robolectric.buildActivity(WakeupActivity.class, tap).setup();
        TestHost.idle(500);
        Intent opened = shadowOf(TestHost.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("INTENT_EXTRA_MSG_TARGET_FRAGMENT", 0));

        // EXIT must end playback, leave the foreground and stop the service, all three.
        command("com.obrelia.media.EXIT");
        assertNull(TestHost.playing());
        assertTrue(shadowOf(TestHost.service).isForegroundStopped());
        assertNotNull(shadowOf(TestHost.app()).getNextStoppedService());
    }

    @Test
    public void taskbarBroadcastStepsPausesResumesAndMarksAStop() {
        TestHost.play(list, "a.mp3");
        // Traced here, 300 steps forward from a.mp3 to b.mp3 and 301 steps back. A step needs the
        // decoder's prepared event like any new track.
        broadcast(new Intent("TASKBAR_INTENT").putExtra("ACTION_KEY", 300));
        TestHost.decoderPrepared();
        assertEquals("b.mp3", TestHost.playing());
        broadcast(new Intent("TASKBAR_INTENT").putExtra("ACTION_KEY", 301));
        TestHost.decoderPrepared();
        assertEquals("a.mp3", TestHost.playing());
        broadcast(new Intent("TASKBAR_INTENT").putExtra("ACTION_KEY", 302));
        assertNull(TestHost.playing());
        // 302 toggles: the first pauses, the second resumes the same track.
        broadcast(new Intent("TASKBAR_INTENT").putExtra("ACTION_KEY", 302));
        assertEquals("a.mp3", TestHost.playing());
        broadcast(new Intent("TASKBAR_INTENT").putExtra("ACTION_KEY", 303));
        assertTrue(helper().isStoppedForcefully());
        // Even after 3.6 s past the forced stop, the selected file is still a.mp3.
        TestHost.idle(3000 + 600);
        assertEquals("a.mp3", new java.io.File(helper().getSelectedMusicForPlay()).getName());
    }

    @Test
    public void unpluggedHeadphonesPause() {
        TestHost.play(list, "a.mp3");
        // The broadcast sent when headphones are unplugged pauses the player without releasing it.
        broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertNull(TestHost.playing());
        assertTrue(helper().getMPlayerInstance().isPaused());

        // Kept before the next play replaces the player, so it can be shown released (state END)
        // afterwards.
        MediaPlayer paused = helper().getMPlayerInstance().getMPlayer();
        TestHost.play(list, "b.mp3");
        assertEquals("b.mp3", TestHost.playing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
    }

    @Test
    public void ringingPausesAndIdleResumes() {
        // Granted before playback starts, so the app may read the call state.
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TestHost.play(list, "a.mp3");
        TestHost.idle(500);
        // The broadcast carries no state. The ringing and idle states reach the app through the
        // shadow TelephonyManager's listeners that follow.
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        TelephonyManager telephony = (TelephonyManager) TestHost.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        TestHost.idle(0);
        assertNull(TestHost.playing());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        TestHost.idle(0);
        assertEquals("a.mp3", TestHost.playing());

        // Music that the user paused stays paused when the call listener starts or a call ends.
        broadcast(new Intent("TASKBAR_INTENT").putExtra("ACTION_KEY", 302));
        // The user's pause comes first here, so neither the new listener nor the end of the call
        // may resume playback.
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        TestHost.idle(0);
        assertNull(TestHost.playing());
    }

    @Test
    public void focusLossPausesOnlyOutsideMainActivityAndRegainResumes() {
        TestHost.play(list, "a.mp3");
        TestHost.idle(500);
        AudioManager audio = (AudioManager) TestHost.app().getSystemService(Context.AUDIO_SERVICE);
        // The listener comes from the focus request that the shadow AudioManager recorded when
        // a.mp3 started.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // A full loss is ignored while MainActivity is resumed.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals("a.mp3", TestHost.playing());

        // With MainActivity paused, the app counts as outside it, so focus changes now act.
        TestHost.mainController.pause();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertNull(TestHost.playing());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals("a.mp3", TestHost.playing());
        TestHost.idle(500);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertNull(TestHost.playing());
    }

    @Test
    public void nearWakesThePlayerWhileTheScreenIsOffAndFarLocksAgain() {
        android.app.Application app = TestHost.app();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).addSensor(proximity);
        // Set before playing, because the helper registers as the proximity listener when playback
        // starts.
        SingletonUtility.getSettingsPreferences(app).setProximityMode(true);
        TestHost.play(list, "a.mp3");
        assertTrue(shadowOf(sensors).hasListener(helper()));
        // Screen off, so that a near reading has something to wake.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // Cleared, so the next started activity checked is only the one the near reading starts.
        shadowOf(app).clearNextStartedActivities();

        // A reading of 0 counts as near. It starts WakeupActivity, disables the keyguard and holds
        // a wake lock.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {0f}).build());
        assertEquals(WakeupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The lock is read from the utility's private field, because the shadow keeps its enabled
        // state there.
        KeyguardManager.KeyguardLock keyguard =
                org.robolectric.util.ReflectionHelpers.getField(SingletonUtility.getUtilityInstance(), "keyguardLock");
        assertFalse(shadowOf(keyguard).isEnabled());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // A reading of 5 counts as far. The keyguard comes back only after a delay that falls
        // between 1.9 s and 2.1 s.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {5f}).build());
        TestHost.idle(1900);
        assertFalse(shadowOf(keyguard).isEnabled());
        TestHost.idle(200);
        assertTrue(shadowOf(keyguard).isEnabled());

        // Once the player is paused, a near reading unregisters the helper instead of waking the
        // screen.
        helper().getMPlayerInstance().pausePlay();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {0f}).build());
        assertFalse(shadowOf(sensors).hasListener(helper()));
    }
}
