/*
 * Collects the numeric and string codes shared across the player: playback event codes, page
 * indexes, numeric request codes, key flags, delays, intent extra names and intent action strings.
 * Because it extends the common Constant interface, any implementer, such as SettingsPreferences,
 * can use all of these codes without qualifying them.
 */
package com.obrelia.carmusicplay.access;

public interface Constant extends com.obrelia.common.util.access.Constant
{
    int EVENT_ON_START = 200;
    int EVENT_ON_ERROR = 201;
    int EVENT_ON_COMPLETE = 202;
    int EVENT_ON_NEXT_SONG = 203;
    int EVENT_ON_PREV_SONG = 204;

    int FRAGMENT_HOME_PAGE = 0;
    int FRAGMENT_PLAYLIST_PAGE = 1;
    int FRAGMENT_NOWPLAYING_PAGE = 2;
    int FRAGMENT_EXTRAS_PAGE = 3;
    int NUMBER_OF_SCREENS = 3;

    int PLAY_MUSIC = 101;
    int STOP_MUSIC = 102;
    int MUSIC_CURRENT_DURATION = 104;
    int LOCK_KEYGAURD = 105;
    int UNLOCK_KEYGAURD = 106;
    int RELEASE_WAKELOCK = 107;
    int HIGHLIGHT_ITEM = 108;
    int PLAY_ERROR = 109;
    /**
     * Declared out of order, 103 fills the gap between STOP_MUSIC and MUSIC_CURRENT_DURATION, so
     * codes 101 to 109 stay distinct.
     */
    int LOAD_MUSIC = 103;

    int FLAG_PREV_KEY = 301;
    int FLAG_PLAY_KEY = 302;
    int FLAG_EXIT_KEY = 303;
    /**
     * Key flags span 300 to 303, and the next key takes 300 even though it is declared last.
     */
    int FLAG_NEXT_KEY = 300;
    int FLAG_FOREGROUND_SERVICE = 1007;

    String FLAG_TASKBAR_INTENT = "TASKBAR_INTENT";
    String FLAG_ACTION_KEY = "ACTION_KEY";
    /* delay to change fragment */
    int FRAGMENT_CHANGE_DELAY_LONG = 1000;
    /* delay to change fragment */
    int FRAGMENT_CHANGE_DELAY_SHORT = 500;

    String INTENT_ORIGIN = "INTENT_ORIGIN";
    int INTENT_ORIGIN_PROXIMITY = 111;
    /**
     * Codes 110 to 113 continue the 1xx series without clashing with 101 to 109.
     */
    int INTENT_ORIGIN_TASKBAR = 110;
    String INTENT_PLAY_MUSIC_EXTERN = "INTENT_PLAY_MUSIC_EXTERN";
    String FRAGMENT_PAGE_NUM = "FRAGMENT_PAGE_NUM";

    /* acions for intent */
    String INTENT_PLAY = "com.obrelia.media.PLAY";
    String INTENT_PLAY_PREV = "com.obrelia.media.PREV";
    String INTENT_PLAY_NEXT = "com.obrelia.media.NEXT";
    String INTENT_PLAY_EXIT = "com.obrelia.media.EXIT";
    String INTENT_STOP_PLAY = "com.obrelia.media.STOP";
    int REQUEST_GLOBAL_PLAYER_FOCUS = 112;
    int REQUEST_GLOBAL_PLAYER_FOCUS_DELAY = 5000;
    int RESCAN_MUSIC_FOLDERS = 113;

    String EMPTY_MUSIC_DETAILS = "--";

    /* message used to launch target fragment */
    String INTENT_EXTRA_MSG_TARGET_FRAGMENT = "INTENT_EXTRA_MSG_TARGET_FRAGMENT";

}
