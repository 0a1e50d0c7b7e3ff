package com.zalmevio.air.android.shield.utils;

import android.os.Debug;

/**
 * Tells whether a debugger is attached to the app.
 */
public class DebugChecker {
    public static boolean detectDebugger() {
        return Debug.isDebuggerConnected();
    }
}
