/*
 * Gives AIR the input extension's only native function under the name "start"; dispose only logs.
 */
package com.zalmevio.air.android.input;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.zalmevio.air.android.input.functions.StartFunction;

import java.util.HashMap;
import java.util.Map;

public class AndroidInputExtensionContext extends FREContext
{
    private static final String TAG = "AndroidInput";

    @Override
    public void dispose()
    {
        Log.d(TAG, "Context disposed.");
    }

    @Override
    public Map<String, FREFunction> getFunctions()
    {
        // A new map and a new function object are built on every call.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

        functionMap.put("start", new StartFunction());

        return functionMap;
    }
}
