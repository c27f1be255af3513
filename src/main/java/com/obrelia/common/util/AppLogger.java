package com.obrelia.common.util;

import android.util.Log;

/**
 * Writes the app's debug lines to the Android log.
 */
public class AppLogger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
