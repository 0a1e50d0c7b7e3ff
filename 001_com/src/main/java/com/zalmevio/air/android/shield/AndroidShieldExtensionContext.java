/*
 * Gives AIR the shield extension's two native functions under the names "init" and "setData";
 * dispose only logs.
 */
package com.zalmevio.air.android.shield;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.zalmevio.air.android.shield.functions.InitFunction;
import com.zalmevio.air.android.shield.functions.SetDataFunction;

import java.util.HashMap;
import java.util.Map;

public class AndroidShieldExtensionContext extends FREContext {
    private static final String TAG = "AndroidShield";

    @Override
    public void dispose() {
        Log.d(TAG, "Context disposed.");
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        // A new map with new function objects is built on every call. The keys are the exact names
        // the AIR side uses.
        final Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

        functionMap.put("init", new InitFunction());
        functionMap.put("setData", new SetDataFunction());

        return functionMap;
    }
}
