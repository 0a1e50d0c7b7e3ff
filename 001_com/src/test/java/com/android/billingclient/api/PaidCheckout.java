package com.android.billingclient.api;

import org.json.JSONObject;

/**
 * Test side only: the one place that sets the Play Billing stand-in's checkout to take payment.
 * Each paid product becomes a purchase with a token "paid-&lt;productId&gt;".
 */
public final class PaidCheckout {

    public static void paid(String packageName) {
        BillingClient.checkout = product -> {
            try {
                return new Purchase(new JSONObject()
                        .put("orderId", "GPA.0000-0000-0001")
                        .put("packageName", packageName)
                        .put("productId", product.getProductId())
                        .put("purchaseTime", 1765929600000L)
                        .put("purchaseState", 1)
                        .put("purchaseToken", "paid-" + product.getProductId())
                        .toString(), "test-signature");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
    }

    public static void unpaid() {
        BillingClient.checkout = product -> null;
    }
}
