/*
 * Entry point of an AIR native extension. The runtime obtains a new context from createContext.
 * Static fields hold an extension context and the application context; dispatch sends events
 * through that stored context, and dispose releases it.
 */
package com.zalmevio.air.android.safetynet;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AndroidSafetynetExtension implements FREExtension {
    private static final String TAG = "AndroidSafetynet";

    public static FREContext extensionContext;
    public static Context appContext;

    @Override
    public void initialize() {
        Log.v(TAG, "Extension initialized.");
    }

    @Override
    public void dispose() {
        Log.d(TAG, "Extension disposed.");
        //Release references
        appContext = null;
        // The stored context is disposed before its reference is cleared, so repeated dispose
        // calls see null and skip it.
        if (extensionContext != null) extensionContext.dispose();
        extensionContext = null;

    }

    @Override
    public FREContext createContext(String extensionId) {
        return new AndroidSafetynetExtensionContext();
    }


    public static void dispatch(String eventName,String data){
        Log.d(TAG, "dispatch - eventName:" + eventName+", data:"+data);
        // Requires extensionContext to be set. After dispose, or before it is assigned, this call
        // throws NullPointerException.
        AndroidSafetynetExtension.extensionContext.dispatchStatusEventAsync(eventName, data);
    }

}
