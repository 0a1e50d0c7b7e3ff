/*
 * schedule and apply share two static fields, both guarded by the class lock. pendingIcon holds
 * the latest requested name, and callbacks holds the single waiting listener. schedule can be
 * called many times before the app is hidden, but only the last name is applied and only one
 * listener is registered.
 */
package com.zalmevio.air.android.icons;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the icon to switch to and applies it when the app next goes to the background (its UI
 * hidden): the app's launcher activity-alias named after the icon (package name + "." + icon) is
 * enabled and its other launcher aliases are disabled. An icon with no such alias changes nothing.
 */
public class PendingIconChange {
    private static final String TAG = "PendingIconChange";

    /**
     * Each schedule call overwrites this, and apply clears it.
     */
    private static String pendingIcon;
    /**
     * Non-null exactly while a listener waits for the UI to be hidden. That keeps schedule from
     * registering a second one.
     */
    private static ComponentCallbacks2 callbacks;

    public static synchronized void schedule(Activity activity, String iconName) {
        pendingIcon = iconName;
        if (callbacks != null) return;

        // The listener captures the application context rather than the activity.
        final Context app = activity.getApplicationContext();
        callbacks = new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                // Trim levels other than TRIM_MEMORY_UI_HIDDEN are ignored, so the change waits
                // until the app's UI is hidden.
                if (level == TRIM_MEMORY_UI_HIDDEN) apply(app, this);
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) { }

            @Override
            public void onLowMemory() { }
        };
        app.registerComponentCallbacks(callbacks);
    }

    private static synchronized void apply(Context app, ComponentCallbacks2 registered) {
        // Unregistering and clearing come first, so a schedule call made afterwards starts a new
        // wait.
        app.unregisterComponentCallbacks(registered);
        callbacks = null;
        String iconName = pendingIcon;
        pendingIcon = null;

        PackageManager pm = app.getPackageManager();
        // MATCH_DISABLED_COMPONENTS also returns aliases that are currently disabled, so every
        // icon's alias is found whatever its state.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<String> aliases = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, PackageManager.MATCH_DISABLED_COMPONENTS)) {
            // Only aliases have a targetActivity, so the real launcher activity is left out and
            // never disabled.
            if (info.activityInfo.targetActivity != null) aliases.add(info.activityInfo.name);
        }
        // For example, package p.q and icon Red give p.q.Red, which must equal an alias name
        // exactly.
        String chosen = app.getPackageName() + "." + iconName;
        if (!aliases.contains(chosen)) {
            Log.w(TAG, "no launcher alias for icon " + iconName);
            return;
        }
        // The chosen alias is enabled and every other alias is disabled. DONT_KILL_APP keeps the
        // process running while the state changes.
        for (String alias : aliases) {
            pm.setComponentEnabledSetting(new ComponentName(app, alias),
                    alias.equals(chosen) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
        Log.d(TAG, "icon changed to " + iconName);
    }
}
