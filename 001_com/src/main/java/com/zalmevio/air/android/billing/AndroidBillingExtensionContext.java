/*
 * Supplies the table that maps the ActionScript-side function names to their FREFunction handlers.
 * Each handler is a separate class that reports its result later as a status event.
 */
package com.zalmevio.air.android.billing;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.zalmevio.air.android.billing.functions.ConnectFunction;
import com.zalmevio.air.android.billing.functions.ConsumeFunction;
import com.zalmevio.air.android.billing.functions.LoadFunction;
import com.zalmevio.air.android.billing.functions.PurchaseFunction;
import com.zalmevio.air.android.billing.functions.SyncFunction;

import java.util.HashMap;
import java.util.Map;

public class AndroidBillingExtensionContext extends FREContext {

    private final static String TAG = "AndroidBilling";

    @Override
    public void dispose() {
        Log.d(TAG, "Context disposed.");
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        // A new map with new handler instances is built on every call. The keys are the exact
        // names the caller must use, so renaming one breaks that call.
        Map<String, FREFunction> functionMap = new HashMap<>();
        functionMap.put("connect", new ConnectFunction());
        functionMap.put("load", new LoadFunction());
        functionMap.put("purchase", new PurchaseFunction());
        functionMap.put("consume", new ConsumeFunction());
        functionMap.put("sync", new SyncFunction());
        return functionMap;
    }
}
