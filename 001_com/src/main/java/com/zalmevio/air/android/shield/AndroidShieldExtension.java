/*
 * Holds the static state shared by the Shield extension: the application Context, the FREContext
 * that status events go through, and the Shield instance. updateContext must run before dispatch,
 * because dispatch reads extensionContext. Each function's call begins by running updateContext.
 * dispose clears all three fields.
 */
package com.zalmevio.air.android.shield;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.calveria.android.Shield;

public class AndroidShieldExtension implements FREExtension {
    private static final String TAG = "AndroidShield";

    public static Context appContext;
    public static FREContext extensionContext;
    public static Shield shieldInstance;

    public void dispose() {
        Log.d(TAG, "Extension disposed.");

        appContext = null;
        extensionContext = null;
        shieldInstance = null;
    }

    public void initialize() {
        Log.d(TAG, "Extension initialized.");
    }

    public FREContext createContext(String extId) {
        return(new AndroidShieldExtensionContext());
    }

    public static void updateContext(FREContext freContext) {
        Log.d(TAG, "updateContext - freContext:" + freContext);

        extensionContext = freContext;
        appContext = extensionContext.getActivity().getApplicationContext();
    }

    /**
     * Throws a NullPointerException if extensionContext has not been set or has been cleared by
     * dispose.
     */
    public static void dispatch(String type, String msg) {
        extensionContext.dispatchStatusEventAsync(type, msg);
    }
}
