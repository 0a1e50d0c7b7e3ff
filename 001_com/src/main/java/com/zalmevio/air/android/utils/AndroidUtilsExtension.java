package com.zalmevio.air.android.utils;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * Entry point of the utils extension: the context that functions send their status events through
 * and the application context they read the device from.
 */
public class AndroidUtilsExtension implements FREExtension
{
    private static final String TAG = "AndroidUtils";

    public static FREContext extensionContext;
    public static Context appContext;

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
    public FREContext createContext(String contextType)
    {
        return new AndroidUtilsExtensionContext();
    }

    public static void updateContext(FREContext freContext)
    {
        Log.d(TAG, "updateContext - freContext:" + freContext);
        extensionContext = freContext;
        appContext = freContext.getActivity().getApplicationContext();
    }

    public static void dispatch(String code, String level)
    {
        extensionContext.dispatchStatusEventAsync(code, level);
    }
}
