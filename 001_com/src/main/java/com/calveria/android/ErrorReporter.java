package com.calveria.android;

import android.util.Log;

/**
 * The client's log: messages are written only when the level set from the config is not NONE.
 */
public final class ErrorReporter {
    private static final String TAG = "Shield";
    private static volatile LogLevel logLevel = LogLevel.NONE;

    private ErrorReporter() {
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public static void log(String message) {
        if (logLevel != LogLevel.NONE) {
            Log.v(TAG, message);
        }
    }
}
