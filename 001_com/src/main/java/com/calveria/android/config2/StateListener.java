/*
 * Receives DeviceInfoHolder connection states whenever a holder calls notifyState.
 */
package com.calveria.android.config2;

public interface StateListener {
    void notifyState(DeviceInfoHolder.ConnectionState state);
}
