/*
 * Keeps the game services extension's current FREContext and application Context in static fields
 * that every function shares, and forwards status events through that context. Each function calls
 * updateContext first. dispatch reads extensionContext without a guard, so it throws a
 * NullPointerException if it runs before updateContext or after dispose.
 */
package com.zalmevio.air.android.gameservicesv2;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AndroidGameServicesV2Extension implements FREExtension
{
    public static FREContext  extensionContext;
    public static Context appContext;

    private final static String TAG = "AndroidGameServicesV2";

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
        return new AndroidGameServicesV2ExtensionContext();
    }

    public static void updateContext(FREContext freContext)
    {
        Log.d(TAG, "updateContext - freContext:" + freContext);

        extensionContext = freContext;

        // SignInFunction uses appContext to start its helper activity, and StartFunction uses it
        // to initialize the SDK.
        appContext = freContext.getActivity().getApplicationContext();
    }

    public static void dispatch(String eventName, String data) {

        extensionContext.dispatchStatusEventAsync(eventName, data);
    }
}
