/*
 * Entry point the AIR runtime loads; each requested context type gets a new
 * ExtAppExtensionContext, whose function map exposes the app-opening calls.
 */
package com.zalmevio.flash;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class ExtAppExtension implements FREExtension {

    public static final String TAG = "ExtAppExtension";

    public void initialize() {
        Log.i(TAG, "Extension initialized.");
    }

    public FREContext createContext(String contextType) {
        return new ExtAppExtensionContext();
    }

    public void dispose() {
        Log.i(TAG, "Context disposed.");
    }
}
