/*
 * Consumes a purchase by its token. The call checks nothing itself: it builds ConsumeParams from
 * the first argument and hands them to the billing client. The client's listener later dispatches
 * a CONSUME event, either with success true and the token or with success false.
 */
package com.zalmevio.air.android.billing.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.zalmevio.air.android.billing.AndroidBillingExtension;
import com.zalmevio.air.android.billing.actions.AndroidBillingActions;
import com.zalmevio.air.android.billing.events.AndroidBillingEvent;
import com.zalmevio.air.android.billing.utils.BillingClientController;

import org.json.JSONObject;

public class ConsumeFunction implements FREFunction {

    private final static String TAG = "AndroidBilling";

    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        Log.v(TAG, "call");
        // The context is stored first so that the later async dispatches, including those from the
        // listener, go to the current caller.
        AndroidBillingExtension.updateContext(context);

        try {
            consume(args[0].getAsString());
        } catch (Exception e) {
            e.printStackTrace();
            AndroidBillingExtension.dispatch(AndroidBillingEvent.BILLING,
                    "{\"action\":\"" + AndroidBillingActions.CONSUME + "\",\"success\":false,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
        }

        return null;
    }

    private void consume(String token) {
        Log.v(TAG, "consume - token:" + token);
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build();
        // Runs later, when consumeAsync completes. Every response code other than OK yields the
        // same generic failure message, which carries the token.
        ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                try {
                    // Building the JSON with put escapes the token. The catch covers the
                    // JSONException those puts declare and falls back to the hand-written failure
                    // string.
                    AndroidBillingExtension.dispatch(AndroidBillingEvent.BILLING, new JSONObject()
                            .put("action", AndroidBillingActions.CONSUME)
                            .put("success", true)
                            .put("data", new JSONObject()
                                    .put("token", purchaseToken)
                            ).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    AndroidBillingExtension.dispatch(AndroidBillingEvent.BILLING,
                            "{\"action\":\"" + AndroidBillingActions.CONSUME + "\",\"success\":false,\"error\":\"consume error - token:"
                                    + purchaseToken + "\"}");
                }
            } else {
                AndroidBillingExtension.dispatch(AndroidBillingEvent.BILLING,
                        "{\"action\":\"" + AndroidBillingActions.CONSUME + "\",\"success\":false,\"error\":\"consume error - token:"
                                + purchaseToken + "\"}");
            }
        };
        // Reads billingClient from BillingClientController.ME directly. If that field is null, the
        // resulting exception reaches call's catch and is reported as a CONSUME failure.
        BillingClientController.ME.billingClient.consumeAsync(consumeParams, listener);
    }

}
