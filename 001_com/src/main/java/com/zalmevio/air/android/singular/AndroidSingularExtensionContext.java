/*
 * Maps the names that ActionScript calls to the Singular function objects. AIR uses the map
 * returned by getFunctions to route each call through this context to the matching FREFunction.
 */
package com.zalmevio.air.android.singular;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.zalmevio.air.android.singular.functions.CustomRevenueFunction;
import com.zalmevio.air.android.singular.functions.GetSessionIdFunction;
import com.zalmevio.air.android.singular.functions.InitFunction;
import com.zalmevio.air.android.singular.functions.RegisterUninstallFunction;
import com.zalmevio.air.android.singular.functions.TrackFunction;

import java.util.HashMap;
import java.util.Map;

public class AndroidSingularExtensionContext extends FREContext {
    private static final String TAG = "AndroidSingular";

    public AndroidSingularExtensionContext() {}

    /**
     * Releases nothing here. The shared static fields are cleared in
     * AndroidSingularExtension.dispose.
     */
    public void dispose() {
        Log.d(TAG, "Context disposed.");
    }

    /**
     * Each call builds a new map with new function instances. The keys must match the names used
     * on the ActionScript side exactly; if a key is renamed, the matching call no longer reaches
     * its function.
     */
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        functionMap.put("singularInit", new InitFunction());
        functionMap.put("singularGetSessionId", new GetSessionIdFunction());
        functionMap.put("singularTrack", new TrackFunction());
        functionMap.put("singularCustomRevenue", new CustomRevenueFunction());
        functionMap.put("singularRegisterUninstall", new RegisterUninstallFunction());

        return functionMap;
    }
}
