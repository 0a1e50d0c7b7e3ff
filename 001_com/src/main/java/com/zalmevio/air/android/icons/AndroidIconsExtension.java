/*
 * Keeps the icons extension's state in static fields. updateContext stores the FRE context and its
 * activity's application context, dispatch sends a status event through the stored context, and
 * dispose clears both fields. dispatch uses the stored context directly, so it needs updateContext
 * to have run.
 */
package com.zalmevio.air.android.icons;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * Entry point of the icons extension; functions store their context here and send status events
 * through it.
 */
public class AndroidIconsExtension implements FREExtension {
    private static final String TAG = "AndroidIcons";

    public static FREContext extensionContext;
    public static Context appContext;

    @Override
    public void initialize() {
        Log.d(TAG, "Extension initialized.");
    }

    @Override
    public void dispose() {
        Log.d(TAG, "Extension disposed.");

        appContext = null;
        extensionContext = null;
    }

    @Override
    public FREContext createContext(String contextType) {
        // The same context class is returned for every contextType.
        return new AndroidIconsExtensionContext();
    }

    public static void updateContext(FREContext freContext) {
        Log.d(TAG, "updateContext - freContext:" + freContext);

        extensionContext = freContext;
        // The application context is taken from getActivity, so the context passed in must have an
        // activity.
        appContext = freContext.getActivity().getApplicationContext();
    }

    public static void dispatch(String eventName, String data) {
        Log.d(TAG, "dispatch - eventName:" + eventName + ", data:" + data);

        // Sent asynchronously; the event is queued for the AIR side.
        extensionContext.dispatchStatusEventAsync(eventName, data);
    }
}
