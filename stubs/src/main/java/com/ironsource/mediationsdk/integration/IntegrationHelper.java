// Stand-in for ironSource's mediation SDK (an ad network; not served): its integration check, which
// here only logs that the stand-in is in place.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        Log.i("IntegrationHelper", "ironSource stand-in: no ad network, nothing to validate");
    }
}
