/*
 * Implements LocationCallback by holding the reporter, a map, the location provider, an
 * AtomicBoolean, a CountDownLatch, a string and a ResultCallback, all captured at construction.
 * Each location update passes these, followed by the new Location, to a static LocationReporter
 * method that does the handling, so this class keeps no logic or state of its own beyond the
 * captured values.
 */
package com.calveria.android;

import android.location.Location;

import com.calveria.android.context.LocationCallback;
import com.calveria.android.context.LocationProvider;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public final class e$$ExternalSyntheticLambda0 implements LocationCallback {
    public final LocationReporter locationReporter;
    public final Map map;
    public final LocationProvider locationProvider;
    public final AtomicBoolean atomicBoolean;
    public final CountDownLatch countDownLatch;
    public final String str;
    public final ResultCallback resultCallback;

    public e$$ExternalSyntheticLambda0(LocationReporter locationReporter, Map map, LocationProvider locationProvider, AtomicBoolean atomicBoolean, CountDownLatch countDownLatch, String str, ResultCallback resultCallback) {
        this.locationReporter = locationReporter;
        this.map = map;
        this.locationProvider = locationProvider;
        this.atomicBoolean = atomicBoolean;
        this.countDownLatch = countDownLatch;
        this.str = str;
        this.resultCallback = resultCallback;
    }

    @Override 
    public final void onLocationChanged(Location location) {
        // The argument order must match the static method's parameters exactly, with the Location
        // appended last. The latch and flag objects are the same ones the creator holds, so that
        // creator can see any change the handler makes to them.
        LocationReporter.$r8$lambda$YoWVahIPvpCDstimiICjJmKrBso(this.locationReporter, this.map, this.locationProvider, this.atomicBoolean, this.countDownLatch, this.str, this.resultCallback, location);
    }
}
