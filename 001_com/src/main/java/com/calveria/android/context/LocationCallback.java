/*
 * Receives each new Location that a provider delivers to its registered listener.
 */
package com.calveria.android.context;

import android.location.Location;

public interface LocationCallback {
    void onLocationChanged(Location location);
}
