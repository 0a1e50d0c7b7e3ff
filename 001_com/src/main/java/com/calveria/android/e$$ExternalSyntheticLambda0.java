package com.calveria.android;

import android.location.Location;

import com.calveria.android.context.LocationCallback;
import com.calveria.android.context.LocationProvider;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public final class e$$ExternalSyntheticLambda0 implements LocationCallback {
    public final LocationReporter f$0;
    public final Map f$1;
    public final LocationProvider f$2;
    public final AtomicBoolean f$3;
    public final CountDownLatch f$4;
    public final String f$5;
    public final ResultCallback f$6;

    public e$$ExternalSyntheticLambda0(LocationReporter locationReporter, Map map, LocationProvider locationProvider, AtomicBoolean atomicBoolean, CountDownLatch countDownLatch, String str, ResultCallback resultCallback) {
        this.f$0 = locationReporter;
        this.f$1 = map;
        this.f$2 = locationProvider;
        this.f$3 = atomicBoolean;
        this.f$4 = countDownLatch;
        this.f$5 = str;
        this.f$6 = resultCallback;
    }

    @Override 
    public final void onLocationChanged(Location location) {
        LocationReporter.$r8$lambda$YoWVahIPvpCDstimiICjJmKrBso(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, location);
    }
}
