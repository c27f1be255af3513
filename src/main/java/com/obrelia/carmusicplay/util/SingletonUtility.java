/*
 * Lazily creates and caches, in static fields, one SettingsPreferences, one MediaPlayerPlugin and
 * one Utility per process. The preferences are built on the application context from
 * GoogleAnalyticsApp, not on the context passed in. The player plugin keeps the context of its
 * first caller.
 */
package com.obrelia.carmusicplay.util;

import android.content.Context;

import com.obrelia.carmusicplay.GoogleAnalyticsApp;
import com.obrelia.carmusicplay.access.Constant;
import com.obrelia.carmusicplay.access.SettingsPreferences;
import com.obrelia.carmusicplay.plugin.MediaPlayerPlugin;

public class SingletonUtility implements Constant {

    private static SettingsPreferences settingsPreferences;

    private static MediaPlayerPlugin mediaPlayerPlugin;
    private static Utility utility;

    public static final SettingsPreferences getSettingsPreferences(Context context) {
        if(settingsPreferences == null){
            settingsPreferences = new SettingsPreferences(GoogleAnalyticsApp.getAppContext());
        }
        return settingsPreferences;
    }

    /**
     * Synchronized so that concurrent first calls create only one plugin.
     */
    public static final synchronized MediaPlayerPlugin getMediaPlayerPluginInstance(Context context) {
        if (mediaPlayerPlugin == null) {
            mediaPlayerPlugin = new MediaPlayerPlugin(context);
        }
        return mediaPlayerPlugin;
    }

    public static final synchronized Utility getUtilityInstance(){
        if(utility == null){
           utility = new Utility();
        }
        return utility;
    }
}
