/*
 * Records, for each ChannelType, whether the device has its package, by asking PackageManager for
 * the package info and treating NameNotFoundException as absent. The constructor fills the map at
 * once, and later lookups read that snapshot until updateInstalledApps is called again.
 */
package com.zalmevio.extapp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class InstalledApps {

    private final PackageManager pkgManager;
    private Map<ChannelType, Boolean> installed;

    public InstalledApps(Context context) {
        pkgManager = context.getPackageManager();

        updateInstalledApps();
    }

    public void updateInstalledApps() {
        // A new map replaces the old one rather than being cleared, so a map returned earlier by
        // getInstalledApps keeps its earlier values.
        installed = new HashMap<ChannelType, Boolean>();

        for (ChannelType channel : ChannelType.values()) {
            final String pkg = channel.getPkg();

            try {
                pkgManager.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
                installed.put(channel, true);
            } catch (PackageManager.NameNotFoundException e) {
                installed.put(channel, false);
            }
        }

        Log.i("InstalledApps", installed.toString());
    }

    public boolean isInstalled(ChannelType channel) {
        // The loop above puts a key for every ChannelType constant, so this lookup always finds a
        // value.
        return installed.get(channel);
    }

    public Map<ChannelType, Boolean> getInstalledApps() {
        return installed;
    }

}
