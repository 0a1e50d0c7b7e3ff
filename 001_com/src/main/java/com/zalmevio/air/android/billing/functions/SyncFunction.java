/*
 * Reports the purchases the billing client currently holds for one product type. call passes the
 * first argument to QueryPurchasesParams. When the async query returns, each Purchase becomes a
 * JSON object, and all of them are dispatched together as one SYNC event with success true. An
 * empty list or a conversion error gives success false instead.
 */
package com.zalmevio.air.android.billing.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zalmevio.air.android.billing.AndroidBillingExtension;
import com.zalmevio.air.android.billing.actions.AndroidBillingActions;
import com.zalmevio.air.android.billing.events.AndroidBillingEvent;
import com.zalmevio.air.android.billing.utils.BillingClientController;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncFunction implements FREFunction {

    private final static String TAG = "AndroidBilling";

    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        Log.v(TAG, "call");
        AndroidBillingExtension.updateContext(context);

        try {
            sync(args[0].getAsString());
        } catch (Exception e) {
            e.printStackTrace();
            AndroidBillingExtension.dispatch(AndroidBillingEvent.BILLING,
                    "{\"action\":\"" + AndroidBillingActions.SYNC + "\",\"success\":false,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
        }

        return null;
    }

    private void sync(String typeOfProduct) {
        Log.v(TAG, "sync");
        // typeOfProduct is passed through unchanged, and no check is done on it here.
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(typeOfProduct).build();
        BillingClientController.ME.billingClient.queryPurchasesAsync(queryPurchasesParams,
                (billingResult, list) -> {
                    // Only the list's emptiness is tested, not the response code. An empty list
                    // reports "no pending purchases" even when the query failed. A non-empty list
                    // reports success whatever the code, and responseCode carries that code in
                    // each entry.
                    if (!list.isEmpty()) {
                        try {
                            JSONArray array = new JSONArray();
                            for (Purchase purchase : list) {
                                // The product id is read from the "productId" field of the
                                // purchase's original JSON. If that field is missing, getString
                                // throws and the whole sync is reported as failed, not just that
                                // entry. A null value, such as an absent order id, leaves its key
                                // out, because put with null removes the name.
                                array.put(new JSONObject()
                                        .put("id", new JSONObject(purchase.getOriginalJson()).getString("productId"))
                                        .put("state", purchase.getPurchaseState())
                                        .put("acknowledged", purchase.isAcknowledged())
                                        .put("time", purchase.getPurchaseTime())
                                        .put("token", purchase.getPurchaseToken())
                                        .put("orderId", purchase.getOrderId())
                                        .put("signature", purchase.getSignature())
                                        .put("developerPayload", purchase.getDeveloperPayload())
                                        .put("packageName", purchase.getPackageName())
                                        .put("responseCode", billingResult.getResponseCode())
                                );
                            }
                            // The event is sent after the loop, so the caller gets one event
                            // holding the full array; two purchases give "data":[{…},{…}].
                            AndroidBillingExtension.dispatch(AndroidBillingEvent.BILLING, new JSONObject()
                                    .put("action", AndroidBillingActions.SYNC)
                                    .put("success", true)
                                    .put("data", array).toString());

                            Log.v(TAG, "sync success result: " + array.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.v(TAG, "sync error: " + e.getMessage());
                            // Any exception inside the loop discards the partial array, and only
                            // this failure event is sent.
                            AndroidBillingExtension.dispatch(AndroidBillingEvent.BILLING,
                                    "{\"action\":\"" + AndroidBillingActions.SYNC + "\",\"success\":false,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
                        }
                    } else {
                        Log.v(TAG, "sync error: there's no pending purchases.");
                        AndroidBillingExtension.dispatch(AndroidBillingEvent.BILLING,
                                "{\"action\":\"" + AndroidBillingActions.SYNC + "\",\"success\":false,\"error\":\"sync error: there's no pending purchases.\"}");
                    }
                });
    }

}
