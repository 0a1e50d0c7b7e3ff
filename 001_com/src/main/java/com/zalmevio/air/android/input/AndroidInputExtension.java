/*
 * Entry point of the AIR input-mapping extension. It keeps the current FREContext and its
 * application context in static fields; updateContext sets them, and dispatch and dispose read
 * them. updateContext must therefore have run before either of those is called. dispose clears the
 * Play Games input mapping provider and then nulls all three static fields.
 */
package com.zalmevio.air.android.input;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.google.android.libraries.play.games.inputmapping.Input;
import com.google.android.libraries.play.games.inputmapping.InputMappingClient;

public class AndroidInputExtension implements FREExtension {

    private static final String TAG = "AndroidInput";

    public static FREContext extensionContext;
    public static Context appContext;

    public static InputMappingClient inputMappingClient;

    @Override
    public void dispose() {
        Log.d(TAG, "Extension disposed.");

        // Fetches the client from the stored context's activity instead of using the field.
        inputMappingClient = Input.getInputMappingClient(extensionContext.getActivity());
        inputMappingClient.clearInputMappingProvider();

        // The fields are cleared only after the provider is removed, because the client lookup
        // above needs extensionContext.
        inputMappingClient = null;
        appContext = null;
        extensionContext = null;
    }

    @Override
    public void initialize() {
        Log.d(TAG, "Extension initialized.");
    }

    @Override
    public FREContext createContext(String ext) {
        return new AndroidInputExtensionContext();
    }

    public static void updateContext(FREContext freContext) {
        Log.d(TAG, "updateContext - freContext:" + freContext);
        extensionContext = freContext;
        appContext = freContext.getActivity().getApplicationContext();
    }

    public static void dispatch(String action, String message) {
        // dispatchStatusEventAsync queues the event instead of delivering it immediately.
        extensionContext.dispatchStatusEventAsync(action, message);
    }
}
