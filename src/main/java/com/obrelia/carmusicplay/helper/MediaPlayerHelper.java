/*
 * Plays tracks from a selected music directory through a shared MediaPlayerPlugin. Each next,
 * previous or random pick is stored in selectedMusicForPlay and then started 600 ms later by a
 * Handler message. Player callbacks, taskbar broadcast actions, audio focus changes and proximity
 * sensor readings all feed back into the same instance. The flags stoppedForcefully and
 * playPending decide whether a finished track advances on its own. Each event is reported to
 * registered PlayerListeners, and metadata goes to the taskbar listener. The proximity sensor and
 * equalizer are started in onStart and stopped again on a forced stop or an error.
 */
package com.obrelia.carmusicplay.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obrelia.carmusicplay.WakeupActivity;
import com.obrelia.carmusicplay.access.Access;
import com.obrelia.carmusicplay.access.Constant;
import com.obrelia.carmusicplay.listener.PlayerListener;
import com.obrelia.carmusicplay.listener.TaskbarNotifierListener;
import com.obrelia.carmusicplay.plugin.MediaPlayerPlugin;
import com.obrelia.carmusicplay.plugin.TaskBarNotificationPlugin;
import com.obrelia.carmusicplay.service.EqualizerService;
import com.obrelia.carmusicplay.util.SingletonUtility;
import com.obrelia.common.util.AppLogger;
import com.obrelia.common.util.SingletonCommonUtil;
import com.obrelia.common.util.bean.MediaMetadataBean;
import com.obrelia.common.util.listener.OnCompleteListener;
import com.obrelia.common.util.listener.ProgressListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class MediaPlayerHelper implements SensorEventListener, AudioManager.OnAudioFocusChangeListener, Constant {

    /**
     * When true, both next and previous requests pick a random track from the directory instead of
     * walking the sorted order.
     */
    private boolean randomPlay;

    /**
     * Cached copy of the directory saved in settings, refreshed by every next, previous or random
     * lookup; getSelectedMusicDir reads settings and never this field.
     */
    private String selectedMusicDir;
    /**
     * Track string that playMusic passes to the player; the next and previous walks also use it to
     * find the current position.
     */
    private String selectedMusicForPlay;
    /**
     * Scratch flag for the next and previous walks: it becomes true at the current track so that
     * the following iteration takes its result.
     */
    private boolean foundSelected;

    /**
     * Outer entries hold inner maps keyed by the directory string that getMediaData(String)
     * matches, and each inner value is the set of track strings for that directory.
     */
    private Map<String, Map<String, Set<String>>> mediaData;

    private Context context;
    protected MediaPlayerPlugin mPlayer;

    private SensorManager sensorManager;
    private Sensor proximitySensor;

    /**
     * While true, a completing track does not auto-advance. It is set true before every play, on
     * pause and on exit, and set false in onStart and on resume.
     */
    private boolean stoppedForcefully;

    /**
     * Shared across instances and replaced with a new Random on every randInt call.
     */
    private static Random random;
    private BroadcastReceiver taskBarActionsReceiver;

    /**
     * PLAY_MUSIC plays the selected track and then releases the wake lock,
     * REQUEST_GLOBAL_PLAYER_FOCUS requests audio focus, LOCK_KEYGAURD locks the keyguard,
     * RELEASE_WAKELOCK only releases the wake lock. Other codes are ignored.
     */
    private final Handler handler = new Handler() {

        // The Handler is built without an explicit Looper, so messages run on the looper of the
        // thread that created this helper, and playMusic runs there too.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case PLAY_MUSIC:
                    playMusic();
                    SingletonUtility.getUtilityInstance().releaseWakeLock();
                    break;

                case REQUEST_GLOBAL_PLAYER_FOCUS:
                    requestGlobalPlayerFocusListener();
                    break;

                case LOCK_KEYGAURD:
                    SingletonUtility.getUtilityInstance().lockKeygaurd();
                    break;

                case RELEASE_WAKELOCK:
                    SingletonUtility.getUtilityInstance().releaseWakeLock();
                    break;
            }
        }
    };

    /**
     * True from the moment play() is called until the new track reports onStart; while true,
     * completions do not fire EVENT_ON_COMPLETE.
     */
    private boolean playPending = false;

    /**
     * Holds no duplicates and no nulls; events reach listeners in registration order.
     */
    private final List<PlayerListener> playerListeners = new ArrayList<>();

    private final TaskbarNotifierListener taskbarListener;
    private final EqualizerService equalizerService;

    /**
     * Nothing is registered here: the taskbar receiver, audio focus and proximity sensor each need
     * their own call.
     */
    public MediaPlayerHelper(final Context context, final TaskbarNotifierListener taskbarListener) {

        this.taskbarListener = taskbarListener;

        this.context = context;
        // The plugin comes from SingletonUtility, so other users of that singleton drive the same
        // player.
        this.mPlayer = SingletonUtility.getMediaPlayerPluginInstance(context);

        this.equalizerService = new EqualizerService();
    }

    public MediaPlayerPlugin getMPlayerInstance() {
        return this.mPlayer;
    }

    /**
     * Null is ignored, and a listener that is already registered (by equals) is not added a second
     * time, so it is never notified twice per event.
     */
    public void registerPlayerEventListener(final PlayerListener _listener) {
        if (_listener != null) {
            if (!this.playerListeners.contains(_listener)) {
                this.playerListeners.add(_listener);
            }
        }
    }

    public void unRegisterPlayerEventListener(final PlayerListener _listener) {
        if (_listener != null) {
            if (this.playerListeners.contains(_listener)) {
                this.playerListeners.remove(_listener);
            }
        }
    }

    /**
     * The EVENT_ON_ codes: start, error (always with a null message), complete, next song and
     * previous song; any other code is ignored. Listeners must not register or unregister from
     * inside a callback, because the list is iterated directly and changing it would throw
     * ConcurrentModificationException.
     */
    public void firePlayerEvent(final int _eventCode) {
        for (final PlayerListener l : this.playerListeners) {
            if (l != null) {
                switch (_eventCode) {
                    case EVENT_ON_START:
                        l.onStart();
                        break;

                    case EVENT_ON_ERROR:
                        l.onError(null);
                        break;

                    case EVENT_ON_COMPLETE:
                        l.onComplete();
                        break;

                    case EVENT_ON_NEXT_SONG:
                        l.onNextSong();
                        break;

                    case EVENT_ON_PREV_SONG:
                        l.onPrevSong();
                        break;
                }
            }
        }
    }

    /**
     * Keeps the caller's map itself, so clearMediaData later empties that same map.
     */
    public void setMediaData(final Map<String, Map<String, Set<String>>> _mediaData) {
        this.mediaData = _mediaData;
    }

    public void clearMediaData() {
        if (this.mediaData != null)
            this.mediaData.clear();
    }

    /**
     * Creates an empty TreeMap the first time, so this never returns null.
     */
    public Map<String, Map<String, Set<String>>> getMediaData() {
        if (this.mediaData == null) {
            this.mediaData = new TreeMap<>();
        }
        return this.mediaData;
    }

    /**
     * Finds the track set for a directory key by scanning every inner map of the media data; with
     * no media data loaded it falls back to the track files saved in settings, and an empty set
     * replaces any missing result.
     */
    public Set<String> getMediaData(final String _selectedMusicDir) {
        Set<String> mediaData = null;
        // getMediaData() never returns null, so only the size picks the branch.
        if (getMediaData() != null && getMediaData().size() != 0) {

            try {
                for (Map.Entry<String, Map<String, Set<String>>> albumEntry : getMediaData().entrySet()) {
                    for (Map.Entry<String, Set<String>> dirEntry : albumEntry.getValue().entrySet()) {
                        // The break leaves only the inner loop, so if a later outer entry holds
                        // the same directory key, its set replaces the earlier match.
                        if (dirEntry.getKey().equals(_selectedMusicDir)) {
                            mediaData = dirEntry.getValue();
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }

            if (mediaData == null) {
                mediaData = new TreeSet<>();
            }
        } else {
            // This fallback ignores the directory argument: an empty map with dir "X" still
            // returns whatever track files settings hold.
            mediaData = SingletonUtility.getSettingsPreferences(this.context).getCurrentTrackFiles();

            if (mediaData == null) {
                mediaData = new TreeSet<>();
            }
        }

        return mediaData;
    }

    /**
     * selectedMusicForPlay must already be set; playNextSong and playPrevSong set it before
     * posting PLAY_MUSIC.
     */
    public void playMusic() {

        this.setStoppedForcefully(true);// For this flag always make sure to set true before call next track
        playPending = true;

        this.mPlayer.play(this.getSelectedMusicForPlay(), new ProgressListener() {

            @Override
            public void onStart() {
                // Clearing the flag only once the new track has really started lets its natural
                // end advance, while a completion that arrives during the switch does not.
                setStoppedForcefully(false);
                playPending = false;
                notifyMusicToTaskBar();
                firePlayerEvent(EVENT_ON_START);
                registerProximitySensor();
                equalizerService.startEqualizer(context);

            }

            @Override
            public void onProgress(int progress) {

            }

            // Auto-advance happens only when the track ended on its own. A pause, a stop request
            // (FLAG_EXIT_KEY) or a track still pending keeps the flag true, and then the sensor and
            // equalizer are shut down instead.
            @Override
            public void onComplete() {
                if (!playPending) {
                    firePlayerEvent(EVENT_ON_COMPLETE);
                }

                if (!isStoppedForcefully()) {
                    // Runs only after a natural end; the next track is chosen now and started 600
                    // ms later by the Handler.
                    playNextSong();
                } else {
                    unRegisterProximitySensor();
                    equalizerService.stopEqualizer();
                }
            }

            @Override
            public void onError(String errorMessage) {
                // An error never advances; the flag is left as it is and only the sensor and
                // equalizer are shut down.
                firePlayerEvent(EVENT_ON_ERROR);
                unRegisterProximitySensor();
                equalizerService.stopEqualizer();
            }
        });
    }

    public void notifyMusicToTaskBar() {
        TaskBarNotificationPlugin.getInstance();
        this.mPlayer.getMusicDetails(context, new OnCompleteListener() {
            @Override
            public void onComplete(Object result) {
                // The plugin's result is cast without a check, so anything other than a
                // MediaMetadataBean raises ClassCastException here.
                MediaMetadataBean bean = (MediaMetadataBean) result;
                if (MediaPlayerHelper.this.taskbarListener != null) {
                    MediaPlayerHelper.this.taskbarListener.notifyToTaskbar(bean);
                }
            }
        });
    }

    /**
     * Registers this object as the focus listener for STREAM_MUSIC, so later focus changes arrive
     * in onAudioFocusChange; the grant result is not checked.
     */
    public void requestGlobalPlayerFocusListener() {
        SingletonCommonUtil.getAudioManagerInstance(context).requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Any earlier receiver is unregistered first, so at most one taskbar receiver listens at a
     * time; unregistering one that was never registered throws, and that exception is swallowed.
     */
    public void registerTaskBarActionsReceiver() {

        IntentFilter taskBarActionsFilter = new IntentFilter();
        taskBarActionsFilter.addAction(FLAG_TASKBAR_INTENT);

        try {
            if (taskBarActionsReceiver != null) {
                context.unregisterReceiver(taskBarActionsReceiver);
            }
        } catch (Exception e) {
        }

        try {
            taskBarActionsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Next, previous, play toggling pause or resume, and exit, which only marks a
                    // forced stop so the current track will not auto-advance. A missing extra gives
                    // -1, which matches nothing.
                    int action = intent.getIntExtra(FLAG_ACTION_KEY, -1);

                    if (action == FLAG_NEXT_KEY) {
                        playNextSong();
                    } else if (action == FLAG_PREV_KEY) {
                        playPrevSong();
                    } else if (action == FLAG_PLAY_KEY) {

                        // Pausing marks a forced stop so that a completion does not auto-advance,
                        // and the taskbar is refreshed with the paused state; resuming clears the
                        // flag so that the track's natural end advances again.
                        if (MediaPlayerHelper.this.mPlayer.isPlaying()) {
                            setStoppedForcefully(true);
                            MediaPlayerHelper.this.mPlayer.pausePlay();
                            notifyMusicToTaskBar();
                        } else {
                            setStoppedForcefully(false);
                            MediaPlayerHelper.this.mPlayer.resumePlay();
                        }

                    } else if (action == FLAG_EXIT_KEY) {
                        setStoppedForcefully(true);
                    }
                }
            };

            context.registerReceiver(taskBarActionsReceiver, taskBarActionsFilter);
        } catch (Exception e) {
        }

    }

    /**
     * The field is kept after unregistering, so a second call throws inside the try and the
     * exception is ignored.
     */
    public void unRegisterTaskBarActionsReceiver() {
        if (taskBarActionsReceiver != null && this.context != null) {
            try {
                this.context.unregisterReceiver(taskBarActionsReceiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Nothing is scheduled when no next track exists. Otherwise the track starts 600 ms later
     * through PLAY_MUSIC.
     */
    public void playNextSong() {
        String nextSongForPlay = getNextSongForPlay();
        if (!TextUtils.isEmpty(nextSongForPlay)) {
            setSelectedMusicForPlay(nextSongForPlay);
            // Messages are not deduplicated: two quick presses queue two PLAY_MUSIC messages, and
            // each one plays whichever track is selected when it runs.
            handler.sendEmptyMessageDelayed(PLAY_MUSIC, 600);
        }
    }

    public void playPrevSong() {
        String prevSongForPlay = getPreviousSongForPlay();
        if (!TextUtils.isEmpty(prevSongForPlay)) {
            setSelectedMusicForPlay(prevSongForPlay);
            handler.sendEmptyMessageDelayed(PLAY_MUSIC, 600);
        }
    }

    /**
     * The call only happens while the player is playing or paused, and stoppedForcefully is left
     * untouched here.
     */
    public void stopPlay() {
        try {
            if (this.mPlayer.isPlaying() || this.mPlayer.isPaused()) {

                this.mPlayer.stopPlay();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Order is String.compareTo, which is case-sensitive; for example, "B.mp3" sorts before
     * "a.mp3". The result is the entry after the current track. If the current track is last or
     * not in the set, the result wraps to the first entry. An empty set gives null. The result is
     * stored as the selected track and EVENT_ON_NEXT_SONG fires even when it is null.
     */
    public String getNextSongForPlay() {

        String nextSong = null;
        // The random branch sets the selection and fires EVENT_ON_NEXT_SONG itself.
        if (isRandomPlay()) {

            nextSong = getRandomSongForPlay();
        } else {
            this.foundSelected = false;
            // Refreshes the cached directory from settings, as getPreviousSongForPlay does.
            this.selectedMusicDir = getSelectedMusicDir();
            if (this.selectedMusicDir != null) {

                Set<String> sortedTracks = new TreeSet<>(new Comparator<String>() {

                    @Override
                    public int compare(String str1, String str2) {
                        return compareStrings(str1, str2);
                    }

                    public int compareStrings(String str1, String str2) {
                        return (str1.compareTo(str2));
                    }
                });
                // The TreeSet drops duplicate track strings before the walk.
                sortedTracks.addAll(getMediaData(this.selectedMusicDir));

                if (sortedTracks != null) {

                    // Example with tracks {"a","b","c"} and current "b": "a" is passed, the flag
                    // is set at "b", and "c" is returned. With current "c" the loop ends without a
                    // result, and the fallback below picks "a".
                    for (String track : sortedTracks) {

                        if (this.foundSelected) {

                            nextSong = track;
                            break;
                        }
                        if (track.equals(getSelectedMusicForPlay())) {
                            this.foundSelected = true;
                        }
                    }

                    if (nextSong == null) {
                        try {
                            // For an empty set next() throws NoSuchElementException, which is
                            // caught, so the result stays null.
                            nextSong = sortedTracks.iterator().next();
                        } catch (Exception e) {
                        }
                    }

                    sortedTracks.clear();
                }
            }

            // Even a null result overwrites the selection; playNextSong then sees it empty and
            // schedules nothing.
            setSelectedMusicForPlay(nextSong);
            firePlayerEvent(EVENT_ON_NEXT_SONG);
        }

        return nextSong;
    }

    /**
     * Picks a uniformly random index, so the current track can be chosen again. The pick is stored
     * as the selection and reported as EVENT_ON_NEXT_SONG even when getPreviousSongForPlay asked
     * for it.
     */
    public String getRandomSongForPlay() {

        String randomSong = null;
        this.foundSelected = false;
        try {
            this.selectedMusicDir = getSelectedMusicDir();
            if (this.selectedMusicDir != null) {

                // The list follows the iteration order of the set returned for the directory.
                List<String> tracks = new ArrayList<>(getMediaData(this.selectedMusicDir));
                if (tracks != null) {

                    try {
                        // For an empty list randInt(0, -1) calls nextInt(0), which throws
                        // IllegalArgumentException; the fallback's next() then throws
                        // NoSuchElementException, both are caught, and the result is null.
                        randomSong = tracks.get(randInt(0, tracks.size() - 1));
                    } catch (Exception e) {
                    }
                    if (randomSong == null) {
                        try {
                            randomSong = tracks.iterator().next();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        setSelectedMusicForPlay(randomSong);
        firePlayerEvent(EVENT_ON_NEXT_SONG);

        return randomSong;
    }

    /**
     * Same walk as getNextSongForPlay, but over the reversed order. The result is the entry before
     * the current track, wrapping to the last entry. While no directory is selected, the result is
     * null.
     */
    public String getPreviousSongForPlay() {

        String prevSong = null;
        if (isRandomPlay()) {

            prevSong = getRandomSongForPlay();
        } else {
            this.foundSelected = false;
            try {
                this.selectedMusicDir = getSelectedMusicDir();
                if (this.selectedMusicDir != null) {
                    Set<String> sortedTracks = new TreeSet<>(new Comparator<String>() {

                        @Override
                        public int compare(String str1, String str2) {
                            return compareStrings(str1, str2);
                        }

                        public int compareStrings(String str1, String str2) {
                            // Swapping the operands reverses the order. Example: {"a","b","c"}
                            // iterates c, b, a, so current "b" gives "a", and current "a" wraps to
                            // "c".
                            return (str2.compareTo(str1));
                        }
                    });

                    sortedTracks.addAll(getMediaData(this.selectedMusicDir));

                    if (sortedTracks != null) {

                        for (String track : sortedTracks) {

                            if (this.foundSelected) {

                                prevSong = track;
                                break;
                            }
                            if (track.equals(getSelectedMusicForPlay())) {
                                this.foundSelected = true;
                            }
                        }

                        if (prevSong == null) {

                            // There is no inner try here: an empty set throws
                            // NoSuchElementException, the outer catch takes it, and prevSong stays
                            // null.
                            prevSong = sortedTracks.iterator().next();
                        }

                        sortedTracks.clear();
                    }
                }
            } catch (Exception e) {
            }

            setSelectedMusicForPlay(prevSong);
            firePlayerEvent(EVENT_ON_PREV_SONG);
        }

        return prevSong;
    }

    /**
     * Does nothing unless proximity mode is enabled in settings; both Exception and Error are
     * caught and logged rather than thrown.
     */
    public void registerProximitySensor() {
        if (SingletonUtility.getSettingsPreferences(this.context).isProximityModeEnabled()) {

            try {
                proximitySensor = getSensorServiceInstance().getDefaultSensor(Sensor.TYPE_PROXIMITY);
                getSensorServiceInstance().registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            } catch (Exception e) {
                logMessage("Exception at registering proximity sensor: " + e.getMessage());
            } catch (Error e) {
                logMessage("Error at registering proximity sensor: " + e.getMessage());
            }
        }
    }

    /**
     * Unregisters this listener from every sensor whatever the setting says, so it is called on
     * every completion, forced stop and error.
     */
    public void unRegisterProximitySensor() {
        try {
            getSensorServiceInstance().unregisterListener(this);
        } catch (Exception e) {
            logMessage("Exception at unRegistering proximity sensor: " + e.getMessage());
        } catch (Error e) {
            logMessage("Error at unRegistering proximity sensor: " + e.getMessage());
        }
    }

    /**
     * Looked up lazily and cached. If the lookup throws, this returns null, and the callers' try
     * blocks catch the resulting NullPointerException.
     */
    public SensorManager getSensorServiceInstance() {
        if (this.sensorManager == null) {
            try {
                this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
            } catch (Exception e) {
            }
        }
        return this.sensorManager;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // nothing to do here
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // values[0] is the proximity distance. Only an exact 0f counts as near, so a sensor that
        // reports a small nonzero near value is treated as far.
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            float proximityVal = event.values[0];

            logMessage("proximity val:" + proximityVal);

            if (proximityVal == 0f) {

                logMessage("Proximity mode near detected!");

                handleProximityNear();
            } else {
                logMessage("Proximity far");
                // The keyguard is locked 2000 ms later through LOCK_KEYGAURD.
                scheduleKeyguardLock();
            }
        }
    }

    /**
     * Acts only when the screen is off or locked. If nothing is playing, the sensor is released;
     * otherwise the keyguard is unlocked and WakeupActivity is started. While the screen is on and
     * unlocked nothing happens.
     */
    private void handleProximityNear() {

        if (!SingletonUtility.getUtilityInstance().isScreenOn(context) || (SingletonUtility.getUtilityInstance().isScreenLocked(context))) {

            if (!isPlaying()) {
                unRegisterProximitySensor();
            } else {

                SingletonUtility.getUtilityInstance().unlockKeygaurd(context);

                try {
                    Intent wakeupActivityIntent = new Intent(context, WakeupActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
                    wakeupActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(wakeupActivityIntent);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Asks the plugin's underlying player directly; a missing plugin, a missing player or any
     * exception gives false.
     */
    public boolean isPlaying() {
        boolean playing = false;
        try {
            MediaPlayerPlugin mediaPlayerPlugin = getMPlayerInstance();
            if (mediaPlayerPlugin != null && mediaPlayerPlugin.getMPlayer() != null) {
                playing = mediaPlayerPlugin.getMPlayer().isPlaying();
            }
        } catch (Exception e) {
        }
        return playing;
    }

    /**
     * Example: randInt(2, 5) calls nextInt(4), which yields 0 to 3, and adding 2 gives 2 to 5.
     * When max is below min, nextInt gets a bound of zero or less and throws
     * IllegalArgumentException.
     */
    public static int randInt(int min, int max) {
        random = new Random();
        // nextInt as provided by Random is exclusive of the top value, so we need to make it inclusive
        return random.nextInt((max - min) + 1) + min;
    }

    /**
     * Reads settings on every call, so a directory saved elsewhere is seen on the next lookup.
     */
    public String getSelectedMusicDir() {
        return SingletonUtility.getSettingsPreferences(this.context).getCurrentTrackDir();
    }

    /**
     * Writes only to settings; the cached field picks the value up on the next next, previous or
     * random lookup.
     */
    public void setSelectedMusicDir(final String _selectedMusicDir) {
        SingletonUtility.getSettingsPreferences(this.context).setCurrentTrackDir(_selectedMusicDir);
    }

    public String getSelectedMusicForPlay() {
        return selectedMusicForPlay;
    }

    public void setSelectedMusicForPlay(String selectedMusicForPlay) {
        this.selectedMusicForPlay = selectedMusicForPlay;
    }

    public boolean isRandomPlay() {
        return randomPlay;
    }

    public void setRandomPlay(final boolean _randomPlay) {
        this.randomPlay = _randomPlay;
    }

    /**
     * Each far reading queues its own lock message, and none of them is cancelled by a later near
     * reading.
     */
    private void scheduleKeyguardLock() {
        this.handler.sendEmptyMessageDelayed(LOCK_KEYGAURD, 2000);
    }

    public boolean isStoppedForcefully() {
        return stoppedForcefully;
    }

    public void setStoppedForcefully(final boolean _stoppedForcefully) {
        this.stoppedForcefully = _stoppedForcefully;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

        // Both kinds of loss pause playback only when Access.isInteractive is false. A gain
        // resumes a paused track. Any other focus change leaves playback as it is.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            if (!Access.isInteractive) {
                getMPlayerInstance().pausePlay();
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            getMPlayerInstance().resumePlay();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS && !Access.isInteractive) {
            getMPlayerInstance().pausePlay();
        }
    }


    /**
     * The same instance that onStart starts and that completion or error stops.
     */
    public EqualizerService getEqualizerService() {
        return this.equalizerService;
    }

    /**
     * Every message is logged under the tag "MyMediaPlayer" with an "MMP - " prefix.
     */
    private static final void logMessage(final String message) {
        AppLogger.log("MyMediaPlayer", "MMP - " + message);
    }
}
