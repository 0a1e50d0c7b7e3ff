/*
 * Receives the outcome of a request made for an enclosing callback, together with a string
 * captured when it is created. Success is ignored. On failure the captured string goes to the
 * failure handler of the owner's this$0, but only when ShieldUtils.isReady accepts the exception.
 */
package com.calveria.android;

import com.calveria.android.internal.ShieldUtils;

final class ShieldApplicationLifecycleCallbacks$1$1 implements ResultCallback {
    private ShieldApplicationLifecycleCallbacks$1 owner;
    private String value;
    private static long[] keys = new long[4];

    static {
        ShieldApplicationLifecycleCallbacks$1$1.keys[0] = 1962730899L;
        ShieldApplicationLifecycleCallbacks$1$1.keys[1] = 617464997L;
        ShieldApplicationLifecycleCallbacks$1$1.keys[2] = 555861852L;
        ShieldApplicationLifecycleCallbacks$1$1.keys[3] = 1781629079L;
    }

    ShieldApplicationLifecycleCallbacks$1$1(final ShieldApplicationLifecycleCallbacks$1 owner, final String value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void onSuccess(final Object o) {
    }

    @Override
    public final void onFailure(final ShieldRequestException ex) {
        // The failure is dropped when this check fails, so the handler sees only the failures it
        // accepts.
        if (ShieldUtils.isReady(ex)) {
            this.owner.this$0.getFailureHandler().handleFailure(this.value);
        }
    }
}
