/*
 * Gives AIR the attest extension's two native functions under the names "attest" and "debugged".
 */
package com.zalmevio.air.android.attest;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.zalmevio.air.android.attest.functions.AttestFunction;
import com.zalmevio.air.android.attest.functions.DebuggedFunction;

import java.util.HashMap;
import java.util.Map;

public class AndroidAttestExtensionContext extends FREContext {
    private static final String TAG = "AndroidAttest";

    @Override
    public void dispose() {
        Log.d(TAG, "Context disposed.");
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        // A new map with new function objects is built on every call. Each key is the exact name
        // the AIR side calls, so renaming one breaks that call.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

        functionMap.put("attest", new AttestFunction());
        functionMap.put("debugged", new DebuggedFunction());

        return functionMap;
    }
}
