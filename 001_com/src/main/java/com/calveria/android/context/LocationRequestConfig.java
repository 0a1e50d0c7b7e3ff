/*
 * Holds the settings for one location request. All values are set once in the constructor and read
 * back through package-private getters. There are no setters, so an instance keeps the same values
 * for its whole life, and it can be passed around without a caller altering it.
 */
package com.calveria.android.context;

final class LocationRequestConfig {
    private static long[] longs = new long[4];

    private int priority;
    private int intervalMs;
    private int maxRetries;
    private float minDistance;
    private float threshold;

    static {
        longs[0] = 1060405634L;
        longs[1] = 476129748L;
        longs[2] = 759294507L;
        longs[3] = 1711921099L;
    }

    /**
     * Values are stored exactly as given. No range or sign checks are made, so callers must supply
     * sensible values.
     */
    LocationRequestConfig(int priority, int intervalMs, int maxRetries, float minDistance, float threshold) {
        this.priority = priority;
        this.intervalMs = intervalMs;
        this.maxRetries = maxRetries;
        this.minDistance = minDistance;
        this.threshold = threshold;
    }

    final float getMinDistance() {
        return minDistance;
    }

    final float getThreshold() {
        return threshold;
    }

    final int getMaxRetries() {
        return maxRetries;
    }

    final int getIntervalMs() {
        return intervalMs;
    }

    final int getPriority() {
        return priority;
    }
}
