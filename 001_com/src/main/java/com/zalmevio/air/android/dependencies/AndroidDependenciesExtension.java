/*
 * Keeps the dependencies extension's current FREContext and application Context in static fields,
 * so its functions can reach them and send status events back to ActionScript. updateContext must
 * run before dispatch, because dispatch uses extensionContext without a null check; dispose clears
 * both fields.
 */
package com.zalmevio.air.android.dependencies;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AndroidDependenciesExtension implements FREExtension
{
    public static FREContext extensionContext;
    public static Context appContext;

    private final static String TAG = "androidDependencies";

    @Override
    public void dispose()
    {
        Log.d(TAG, "Extension disposed.");

        appContext = null;
        extensionContext = null;
    }

    @Override
    public void initialize()
    {
        Log.d(TAG, "Extension initialized.");
    }

    @Override
    public FREContext createContext(final String contextType)
    {
        // Returns a new context for every call; contextType is ignored.
        return new AndroidDependenciesExtensionContext();
    }

    public static void updateContext(FREContext freContext)
    {
        Log.d(TAG, "updateContext - freContext:" + freContext);

        extensionContext = freContext;

        appContext = freContext.getActivity().getApplicationContext();
    }

    public static void dispatch(String eventName, String data)
    {
        Log.d(TAG, "dispatch - eventName:" + eventName + ", data:" + data);

        extensionContext.dispatchStatusEventAsync(eventName, data);
    }
}
