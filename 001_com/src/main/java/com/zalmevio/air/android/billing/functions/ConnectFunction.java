/*
 * Handles the connect call: it stores the calling context, applies the retry settings passed as
 * JSON in the first argument, then asks BillingClientController to connect.
 */
package com.zalmevio.air.android.billing.functions;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.billing.AndroidBillingExtension;
import com.zalmevio.air.android.billing.actions.AndroidBillingActions;
import com.zalmevio.air.android.billing.events.AndroidBillingEvent;
import com.zalmevio.air.android.billing.utils.BillingClientController;

import org.json.JSONObject;

public class ConnectFunction implements FREFunction {

    private final static String TAG = "AndroidBilling";

    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        Log.v(TAG, "call");
        AndroidBillingExtension.updateContext(context);

        try {
            // If the config cannot be parsed, the exception skips tryToConnect and is reported as
            // a CONNECT failure. A null message becomes the string "null" through String.valueOf,
            // and quote escapes it into valid JSON.
            AndroidBillingExtension.updateRetryConfig(args[0].getAsString());
            connect(AndroidBillingExtension.appContext);
        } catch (Exception e) {
            e.printStackTrace();
            AndroidBillingExtension.dispatch(AndroidBillingEvent.BILLING,
                    "{\"action\":\"" + AndroidBillingActions.CONNECT + "\",\"success\":false,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
        }

        return null;
    }

    private void connect(Context appContext) {
        Log.v(TAG, "connect");
        BillingClientController.ME.tryToConnect(appContext);
    }
}
