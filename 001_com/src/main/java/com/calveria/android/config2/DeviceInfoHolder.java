package com.calveria.android.config2;

/**
 * The requester's shared values; only the one the collectors read: the value sent where a
 * collector has nothing of its own to send.
 */
public final class DeviceInfoHolder {
    public static String defaultValue = "";

    private DeviceInfoHolder() {
    }
}
