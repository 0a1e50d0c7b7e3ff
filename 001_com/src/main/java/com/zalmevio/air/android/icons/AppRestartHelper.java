/*
 * Closes the given activity's task, then kills the whole process from the main thread after a
 * short delay.
 */
package com.zalmevio.air.android.icons;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

public class AppRestartHelper {
    private static final String TAG = "AppRestartHelper";
    private static final long LIFECYCLE_DELAY_MS = 500;

    public static void performCleanRestart(Context context, Activity activity) {
        Log.d(TAG, "performCleanRestart");

        // A null activity skips the finish step, and a failed finish is only logged, so the
        // process is killed either way.
        if (activity != null) {
            try {
                activity.finishAndRemoveTask();
                Log.d(TAG, "activity finished");
            } catch (Exception e) {
                Log.e(TAG, "finishAndRemoveTask failed", e);
            }
        }

        // Posting the kill 500 ms later gives the finish time to proceed before the process stops.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Log.d(TAG, "killing process");
            Process.killProcess(Process.myPid());
        }, LIFECYCLE_DELAY_MS);
    }
}
