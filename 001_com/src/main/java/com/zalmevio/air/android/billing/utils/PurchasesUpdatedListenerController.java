/*
 * Holds the one PurchasesUpdatedListener that the billing client is built with, and turns each
 * purchase update into PURCHASE events for the extension. tryToCreatePurchasesUpdatedListener
 * builds the listener only when none exists. BillingClientController calls it before building the
 * client so that the field is set. Each update sends one event per purchase, or a single error
 * event when the list is null or empty.
 */
package com.zalmevio.air.android.billing.utils;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.zalmevio.air.android.billing.AndroidBillingExtension;
import com.zalmevio.air.android.billing.actions.AndroidBillingActions;
import com.zalmevio.air.android.billing.events.AndroidBillingEvent;

import org.json.JSONObject;

public class PurchasesUpdatedListenerController {

    private static final String TAG = "AndroidBilling";
    public static PurchasesUpdatedListenerController ME = new PurchasesUpdatedListenerController();

    /**
     * Null until created and again after dispose; a client already built with it keeps its own
     * reference.
     */
    public PurchasesUpdatedListener purchasesUpdatedListener;

    private PurchasesUpdatedListenerController() {

        ME = this;
    }

    public void dispose() {

        // Only the field is cleared, so the next tryToCreatePurchasesUpdatedListener call builds a
        // new listener.
        purchasesUpdatedListener = null;
    }

    public void tryToCreatePurchasesUpdatedListener() {

        if (purchasesUpdatedListener == null) {

            Log.v(TAG, "create purchasesUpdatedListener");

            purchasesUpdatedListener = (billingResult1, purchases) -> {

                Log.v(TAG, "onPurchasesUpdated - billingResult:" + billingResult1 + ", purchases:" + purchases);

                try {

                    boolean success;

                    if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        success = true;

                    } else {

                        success = false;
                    }

                    // One object is reused for every purchase in the update, so each dispatch
                    // overwrites data or error with the current purchase.
                    JSONObject jsonObject = (new JSONObject()).put("action", AndroidBillingActions.PURCHASE);
                    jsonObject.put("success", success);

                    if (purchases != null && !purchases.isEmpty()) {

                        for (Purchase purchase : purchases) {

                            // The id comes from the productId field of the purchase's original
                            // JSON. If that field is missing, getString throws and the catch
                            // reports a failure. Purchases earlier in the list have already been
                            // sent, and later ones are not.
                            JSONObject obj = (new JSONObject())
                                    .put("id", new JSONObject(purchase.getOriginalJson()).getString("productId"))
                                    .put("state", purchase.getPurchaseState())
                                    .put("acknowledged", purchase.isAcknowledged())
                                    .put("time", purchase.getPurchaseTime())
                                    .put("token", purchase.getPurchaseToken())
                                    .put("orderId", purchase.getOrderId())
                                    .put("signature", purchase.getSignature())
                                    .put("developerPayload", purchase.getDeveloperPayload())
                                    .put("packageName", purchase.getPackageName())
                                    .put("responseCode", billingResult1.getResponseCode());

                            Log.v(TAG, "purchase to consume: " + obj);

                            // On success, data holds the purchase object; otherwise error holds
                            // the same fields as a JSON string, whose responseCode tells why.
                            jsonObject.put((success ? "data" : "error"), (success ? obj : obj.toString()));

                            AndroidBillingExtension.dispatch(AndroidBillingEvent.BILLING, jsonObject.toString());
                        }

                    } else {

                        // Also reached for an OK code with no purchases, in which case the event
                        // has success true alongside an error holding only the response code.
                        jsonObject.put("error", (new JSONObject())
                                .put("responseCode", billingResult1.getResponseCode()).toString());

                        AndroidBillingExtension.dispatch(AndroidBillingEvent.BILLING, jsonObject.toString());
                    }

                } catch (Exception e) {

                    e.printStackTrace();

                    // A hand-built failure event, since the JSONObject being assembled may be what
                    // threw.
                    AndroidBillingExtension.dispatch(AndroidBillingEvent.BILLING,
                            "{\"action\":\"" + AndroidBillingActions.PURCHASE + "\","
                                    + "\"success\":false,"
                                    + "\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
                }
            };

        } else {

            Log.v(TAG, "purchasesUpdatedListener already up!");
        }
    }
}
