/*
 * Callback contract with two methods: one hands over a ResultCallback for a SettingsSnapshot, the
 * other cancels.
 */
package com.calveria.android.prefs;

import com.calveria.android.ResultCallback;
import com.calveria.android.internal.SettingsSnapshot;

public interface SessionCallback {
    void onResult(ResultCallback<SettingsSnapshot> callback);
    void cancel();
}
