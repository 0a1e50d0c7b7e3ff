/*
 * Entry point of the ad native extension: initialize and dispose only log, and createContext
 * ignores contextType and returns a new AdSupportExtensionContext on each call.
 */
package com.zalmevio.flash;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AdSupportExtension implements FREExtension
{
    public final static String TAG = "AdSupportExtension";

    public void initialize()
    {
        Log.i(TAG, "Extension initialized.");
    }

    public void dispose()
    {
        Log.i(TAG, "Context disposed.");
    }

    public FREContext createContext(String contextType)
    {
        return new AdSupportExtensionContext();
    }

}
