// Stand-in for Play services' SafetyNet entry point (com.google.android.gms:play-services-safetynet,
// a Google device service that is not rebuilt here).
package com.google.android.gms.safetynet;

import android.content.Context;

public final class SafetyNet {
    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient(context);
    }
}
