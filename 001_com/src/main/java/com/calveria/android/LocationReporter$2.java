/*
 * Adapts a ResultCallback by passing success and failure straight through to a wrapped delegate,
 * casting each success value to String on the way.
 */
package com.calveria.android;

final class LocationReporter$2 implements ResultCallback {
    private ResultCallback delegate;
    private static long[] keys = new long[6];

    static {
        LocationReporter$2.keys[0] = 82356637L;
        LocationReporter$2.keys[1] = 1570588523L;
        LocationReporter$2.keys[2] = 94927289L;
        LocationReporter$2.keys[3] = 195660240L;
        LocationReporter$2.keys[4] = 382853609L;
        LocationReporter$2.keys[5] = 296549155L;
    }

    /**
     * The reporter argument is not stored; only the delegate is kept, and both callbacks go
     * through it.
     */
    LocationReporter$2(final LocationReporter reporter, final ResultCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onSuccess(final Object value) {
        // A success value that is not a String makes this cast throw ClassCastException before the
        // delegate is reached.
        this.delegate.onSuccess((String)value);
    }

    @Override
    public final void onFailure(final ShieldRequestException ex) {
        this.delegate.onFailure(ex);
    }
}
