/*
 * Static helpers for a short toast, a short vibration and dp-to-pixel rounding. Two shared
 * instances are created on first request and returned to every later caller. Both getters are
 * synchronized on the class, so two first calls at once still create just one instance.
 */
package com.obrelia.common.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.widget.Toast;

import com.obrelia.common.util.plugin.FileSearchPlugin;

/**
 * Small helpers and lazily created instances shared across the process.
 */
public class SingletonCommonUtil {

    private static AudioManager audioManager;
    private static FileSearchPlugin fileSearchPlugin;

    public static void showToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Vibrates for 40 ms; if the vibrator service is null, the call does nothing.
            vibrator.vibrate(40);
        }
    }

    /**
     * Converts a value in dp to pixels for the display's density.
     */
    public static int getDpFromPxVal(Context context, int dp) {
        // Multiplies by the density and rounds, so the result is in pixels: 10 dp at density 1.5
        // gives Math.round(15.0) = 15.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static synchronized AudioManager getAudioManagerInstance(Context context) {
        if (audioManager == null) {
            // Only the first caller's context is used; later contexts are ignored once the
            // instance exists.
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    public static synchronized FileSearchPlugin getFileSearchPluginInstance(Context context) {
        if (fileSearchPlugin == null) {
            // The context is not used, and one instance serves the whole process.
            fileSearchPlugin = new FileSearchPlugin();
        }
        return fileSearchPlugin;
    }
}
