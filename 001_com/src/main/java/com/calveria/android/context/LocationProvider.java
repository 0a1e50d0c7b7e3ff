/*
 * Contract for a location source that can connect, disconnect and refresh, pushes updates to
 * callbacks and reports its latest Location.
 */
package com.calveria.android.context;

import android.location.Location;

public interface LocationProvider {
    void connect();

    void disconnect();

    void refresh();

    void addLocationListener(LocationCallback locationCallback);

    Location getLastLocation();
}
