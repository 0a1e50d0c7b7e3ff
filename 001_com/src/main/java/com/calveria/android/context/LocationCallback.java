package com.calveria.android.context;

import android.location.Location;

public interface LocationCallback {
    void getLocation(Location location);
}
