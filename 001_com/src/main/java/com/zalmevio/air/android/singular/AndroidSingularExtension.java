/*
 * Holds the application Context and FREContext for the Singular extension as static fields.
 * updateContext sets them and dispose clears them. dispatch sends status events through
 * extensionContext, so updateContext must have run first, or dispatch throws a
 * NullPointerException.
 */
package com.zalmevio.air.android.singular;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AndroidSingularExtension implements FREExtension {
    private static final String TAG = "AndroidSingular";

    public static Context appContext;
    public static FREContext extensionContext;

    public void dispose() {
        Log.d(TAG, "Extension disposed.");

        appContext = null;
        extensionContext = null;
    }

    public void initialize() {
        Log.d(TAG, "Extension initialized.");
    }

    public FREContext createContext(String extId) {
        return(new AndroidSingularExtensionContext());
    }

    public static void updateContext(FREContext freContext) {
        Log.d(TAG, "updateContext - freContext:" + freContext);

        extensionContext = freContext;
        // Keeps the application Context rather than the Activity. The stored context is therefore
        // not tied to one Activity's lifetime.
        appContext = extensionContext.getActivity().getApplicationContext();
    }

    public static void dispatch(String type, String msg) {
        extensionContext.dispatchStatusEventAsync(type, msg);
    }
}
