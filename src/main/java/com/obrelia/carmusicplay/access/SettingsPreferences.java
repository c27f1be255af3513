package com.obrelia.carmusicplay.access;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.obrelia.carmusicplay.bean.PresetsBean;
import com.obrelia.common.util.AppLogger;

import java.util.HashSet;
import java.util.Set;

public class SettingsPreferences implements Constant
{
    /* shared pref name */
    public static final String SHARED_PREF_NAME = "obrelia_carmusicplay_preferences";

    public static final String SCREEN_HEIGHT = "SCREEN_HEIGHT";
    public static final String SCREEN_WIDTH = "SCREEN_WIDTH";

    private Context context;
    private SharedPreferences preferences;

    private String trackDirCache = null;

    /**
     * With a null context nothing is initialised, so preferences stays null. Setters then swallow
     * the failure, and getters fail when they read.
     */
    public SettingsPreferences(Context context)
    {
        if (context == null)
            log("# context can not be null!");
        else
        {
            this.context = context;
            initPreferences();
        }
    }

    private void initPreferences()
    {
        if (context != null)
        {
            // From API 11 the multi-process mode is used, so the file is reloaded whenever another
            // process may have changed it. Older APIs use the world-readable and writeable mode
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                initPreferencesApi11();
            else
            {
                log("Prefrence for API < 11");
                preferences = context.getSharedPreferences(SHARED_PREF_NAME,
                        Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
            }
        }

    }

    @TargetApi(11)
    private void initPreferencesApi11()
    {
        log("Prefrence for API >= 11");
        preferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_MULTI_PROCESS);
    }

    /* key to store showcase intro status */
    private final static String KEY_SHOWCASE_INTRO_STATUS_PREF = "showcase_pref";
    private final static String KEY_AD_SHOWN_TIME_PREF = "ad_shown_time_pref";
    private final static String KEY_AD_SHOWN_AFTER_OPENED = "AD_SHOWN_AFTER_OPENED";
    private final static String KEY_PROXIMITY_MODE_PREF = "proximity_mode_pref";
    private final static String KEY_EQUALIZER_ENABLED_PREF = "equalizer_enabled_pref";
    private static final String KEY_EQUALIZER_SELECTED_PREF = "equalizer_selected_pref";
    private static final String KEY_EQUALIZER_PRESETS_PREF = "equalizer_presets_pref";
    private static final String KEY_CURRENT_TRACK_DIR = "CURRENT_TRACK_DIR";
    private static final String KEY_CURRENT_TRACK_DIR_FILES = "CURRENT_TRACK_DIR_FILES";


    /**
     * Setter to set show case intro show status in preferences.
     *
     * @param completed - status of showcase preference
     **/
    public void setShowcaseIntroStatus(boolean completed)
    {
        try
        {
            // This reads the field directly rather than getPreferences(), so there is no lazy
            // retry here. A null field raises an exception, and the catch below absorbs it.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(KEY_SHOWCASE_INTRO_STATUS_PREF, completed);
            // commit() writes synchronously and its result is ignored. Every setter in this class
            // behaves this way.
            editor.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (Error e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * Method to get show case intro completed status.
     *
     * @return boolean show case intro completed status.
     **/
    public boolean isShowcaseCompleted()
    {
        return preferences.getBoolean(KEY_SHOWCASE_INTRO_STATUS_PREF, false);
    }

    /***
     * Method to set Ad shown time stamp.
     * @param timeMSec -  time.
     */
    public void setAdShownTime(long timeMSec)
    {
        try
        {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putLong(KEY_AD_SHOWN_TIME_PREF, timeMSec);
            editor.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (Error e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Method to return ad shown time.
     *
     * @return ad shown time, or -1 if not set.
     */
    public long getAdShownTime()
    {
        // Returns -1 when nothing is stored, so callers can tell "never shown" apart from a real
        // timestamp.
        return getPreferences().getLong(KEY_AD_SHOWN_TIME_PREF, -1);
    }

    /**
     * Method to sat ad shown after opened  app.
     * @param status - status.
     */
    public void setAdShownAfterOpened(boolean status)
    {
        try
        {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putBoolean(KEY_AD_SHOWN_AFTER_OPENED, status);
            editor.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (Error e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Return if ad shown  after opened.
     * @return - status.
     */
    public boolean isAdShownAfterOpened()
    {
        return getPreferences().getBoolean(KEY_AD_SHOWN_AFTER_OPENED, false);
    }

    /**
     * Method to set proximity mode on or off.
     *
     * @param enable
     */
    public void setProximityMode(boolean enable)
    {
        try
        {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putBoolean(KEY_PROXIMITY_MODE_PREF, enable);
            editor.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (Error e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Method to check whether proximity is eanbled  or not.
     *
     * @return boolean
     */
    public boolean isProximityModeEnabled()
    {
        return getPreferences().getBoolean(KEY_PROXIMITY_MODE_PREF, false);
    }


    public void setEqualizerEnabled(boolean enabled)
    {
        try
        {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putBoolean(KEY_EQUALIZER_ENABLED_PREF, enabled);
            editor.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (Error e)
        {
            e.printStackTrace();
        }
    }

    public boolean isEqualizerEnabled()
    {
        return getPreferences().getBoolean(KEY_EQUALIZER_ENABLED_PREF, false);
    }

    /**
     * Store the serialized string of PresetsBean as set of strings and
     * this key will be equalizerPresets
     *
     * @param presetName - Name of the preset
     * @param levels     - (short)levels from equalizer
     */
    public void saveEqualizerPresets(String presetName, short[] levels)
    {
        if (!TextUtils.isEmpty(presetName))
        {
            try
            {
                String json = new PresetsBean(presetName, levels).toJsonString();

                // copy, the set returned by the preferences must not be modified.
                Set<String> presets = new HashSet<String>(getEqualizerPresets());

                // remove the matching entry.
                for (String str : presets)
                {
                    // Case and surrounding blanks are ignored. The stored preset's whole name must
                    // match.
                    if (presetName.toLowerCase().trim().equals(new Gson().fromJson(str, PresetsBean.class)
                            .getPresetName().toLowerCase().trim()))
                    {
                        // Removing inside the for-each is valid only because the loop breaks right
                        // after. Without the break, the next iteration throws
                        // ConcurrentModificationException. At most one entry is replaced.
                        presets.remove(str);
                        break;
                    }
                }

                presets.add(json);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putStringSet(KEY_EQUALIZER_PRESETS_PREF, presets);
                editor.commit();
            }
            catch (Exception ignored)
            {
            }
        }
    }

    /**
     * Getter for equalizer presets.
     *
     * @return - equalizer presets
     */
    public Set<String> getEqualizerPresets()
    {
        Set<String> presets = null;
        try
        {
            presets = preferences.getStringSet(KEY_EQUALIZER_PRESETS_PREF, new HashSet<String>());
        }
        catch (Exception ignored)
        {
        }
        finally
        {
            if (presets == null)
                presets = new HashSet<String>();
        }

        return presets;
    }

    public void setEqualizerSelected(String name)
    {
        try
        {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putString(KEY_EQUALIZER_SELECTED_PREF, name);
            editor.commit();
        }
        catch (Exception e)
        {
        }
        catch (Error e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The stored preset's whole name must match. Matching here is case-sensitive and untrimmed,
     * unlike saveEqualizerPresets. A name that was replaced on save may therefore not be found
     * here.
     */
    public void deleteEqualizerPreset(String presetName)
    {
        if (!TextUtils.isEmpty(presetName))
        {
            // copy, the set returned by the preferences must not be modified.
            Set<String> presets = new HashSet<String>(getEqualizerPresets());
            for (String aPreset : presets)
            {
                if (presetName.equals(new Gson().fromJson(aPreset, PresetsBean.class).getPresetName()))
                {
                    presets.remove(aPreset);
                    break;
                }
            }

            // The set is written back even when nothing matched.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putStringSet(KEY_EQUALIZER_PRESETS_PREF, presets);
            editor.commit();
        }
    }

    public void setCurrentTrackDir(String trackDir)
    {
        try
        {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putString(KEY_CURRENT_TRACK_DIR, trackDir);
            editor.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (Error e)
        {
            e.printStackTrace();
        }
    }

    public String getCurrentTrackDir()
    {
        // Returns null when no directory has been stored.
        return getPreferences().getString(KEY_CURRENT_TRACK_DIR, null);
    }

    /**
     * The set is stored as given. It is not copied first.
     */
    public void saveCurrentTrackFiles(Set<String> files)
    {
        try
        {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putStringSet(KEY_CURRENT_TRACK_DIR_FILES, files);
            editor.commit();
        }
        catch (Exception ignored)
        {
        }
    }

    public Set<String> getCurrentTrackFiles()
    {
        Set<String> files = null;
        try
        {
            files = preferences.getStringSet(KEY_CURRENT_TRACK_DIR_FILES, new HashSet<String>());
        }
        catch (Exception ignored)
        {
        }
        finally
        {
            if (files == null)
                files = new HashSet<String>();
        }

        return files;
    }

    public String getEqualizerSelected()
    {
        // equalizer selected index, def. to normal.
        return getPreferences().getString(KEY_EQUALIZER_SELECTED_PREF, "0");
    }

    /**
     * Lazily retries initialisation. If the context was null, this still returns null.
     */
    private SharedPreferences getPreferences()
    {
        if (preferences == null)
            initPreferences();

        return preferences;
    }

    /* logger method. */
    private static final void log(String msg)
    {
        AppLogger.log("SettingsPreferences", "SP - " + msg);
    }
}
