/*
 * Maps the names the AIR side calls to the utils extension's native function objects. A new map
 * with new instances is built each time getFunctions runs, and dispose only logs.
 */
package com.zalmevio.air.android.utils;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.zalmevio.air.android.utils.functions.GetInfoFunction;
import com.zalmevio.air.android.utils.functions.GetInstallReferrerDataFunction;
import com.zalmevio.air.android.utils.functions.InitFunction;
import com.zalmevio.air.android.utils.functions.IsPCFunction;
import com.zalmevio.air.android.utils.functions.ResolveFullscreenFunction;
import com.zalmevio.air.android.utils.functions.ShowAlertFunction;

import java.util.HashMap;
import java.util.Map;

public class AndroidUtilsExtensionContext extends FREContext
{
    private static final String TAG = "AndroidUtils";

    @Override
    public void dispose()
    {
        Log.d(TAG, "Context disposed.");
    }

    @Override
    public Map<String, FREFunction> getFunctions()
    {
        // Each key is the exact string AIR passes when it calls a function. A name missing from
        // this map has no native function behind it.
        Map<String, FREFunction> functionMap = new HashMap<>();
        functionMap.put("init", new InitFunction());
        functionMap.put("showAlert", new ShowAlertFunction());
        functionMap.put("getInfo", new GetInfoFunction());
        functionMap.put("getInstallReferrerData", new GetInstallReferrerDataFunction());
        functionMap.put("isPC", new IsPCFunction());
        functionMap.put("resolveFullscreen", new ResolveFullscreenFunction());
        return functionMap;
    }
}
