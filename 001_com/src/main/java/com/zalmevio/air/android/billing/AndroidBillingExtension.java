/*
 * Holds the state that every bridge function shares: the current FREContext, the application
 * Context and two retry settings. Each function calls updateContext before its work, so dispatch
 * targets the latest caller. dispose clears these statics and disposes the three controllers.
 */
package com.zalmevio.air.android.billing;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.zalmevio.air.android.billing.utils.BillingClientController;
import com.zalmevio.air.android.billing.utils.ProductDetailsController;
import com.zalmevio.air.android.billing.utils.PurchasesUpdatedListenerController;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidBillingExtension implements FREExtension {

    public static FREContext extensionContext;
    public static Context appContext;
    private final static String TAG = "AndroidBilling";

    public static int MAX_TRY_COUNT = 5;
    public static int BASE_TRY_DELAY = 5000;

    @Override
    public FREContext createContext(String contextType) {
        return new AndroidBillingExtensionContext();
    }

    @Override
    public void dispose() {
        Log.d(TAG, "Extension disposed.");
        appContext = null;
        extensionContext = null;
        PurchasesUpdatedListenerController.ME.dispose();
        BillingClientController.ME.dispose();
        ProductDetailsController.ME.dispose();
    }

    @Override
    public void initialize() {
        Log.d(TAG, "Extension initialized.");
    }

    /**
     * Keys that are absent keep their current value: {"maxTryCount":3} sets MAX_TRY_COUNT to 3 and
     * leaves BASE_TRY_DELAY at 5000. Malformed JSON, or a value getInt cannot read, throws
     * JSONException, and maxTryCount may already have changed by then.
     */
    public static void updateRetryConfig(String configJsonString) throws JSONException {
        Log.d(TAG, "updateRetryConfig - configJsonString:" + configJsonString);
        JSONObject jsonConfig = new JSONObject(configJsonString);

        MAX_TRY_COUNT = jsonConfig.has("maxTryCount") ? jsonConfig.getInt("maxTryCount") : MAX_TRY_COUNT;
        BASE_TRY_DELAY = jsonConfig.has("baseTryDelay") ? jsonConfig.getInt("baseTryDelay") : BASE_TRY_DELAY;
    }

    public static void updateContext(FREContext freContext) {
        Log.d(TAG, "updateContext - freContext:" + freContext);
        extensionContext = freContext;
        appContext = extensionContext.getActivity().getApplicationContext();
    }

    /**
     * Requires updateContext to have run first; the event name is sent as the status code and the
     * JSON text as the level.
     */
    public static void dispatch(String event, String message) {
        extensionContext.dispatchStatusEventAsync(event, message);
    }

}
