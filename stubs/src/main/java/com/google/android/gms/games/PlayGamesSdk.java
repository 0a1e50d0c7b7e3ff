// Stand-in for Play Games services (a sign-in service; not served). The player comes from the setting
// playgames.player="ID:NAME" (a system property); without it, sign-in is refused.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    static boolean initialized;

    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }
}
