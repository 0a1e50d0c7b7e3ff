package com.zalmevio.air.android.billing.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.zalmevio.air.android.billing.AndroidBillingExtension;
import com.zalmevio.air.android.billing.actions.AndroidBillingActions;
import com.zalmevio.air.android.billing.events.AndroidBillingEvent;
import com.zalmevio.air.android.billing.utils.BillingClientController;
import com.zalmevio.air.android.billing.utils.BillingObfV1Int;
import com.zalmevio.air.android.billing.utils.ProductDetailsController;

import java.util.ArrayList;

import org.json.JSONObject;

public class PurchaseFunction implements FREFunction {

    private final static String TAG = "AndroidBilling";

    /**
     * This list is reused across calls on the same function instance, so purchase clears it first
     * and each flow carries exactly one product.
     */
    private final ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        Log.v(TAG, "call");
        AndroidBillingExtension.updateContext(context);

        try {
            String id = args[0].getAsString();
            String key = args[1].getAsString();
            String pid = args[2].getAsString();
            String obfuscatedAccountId = args[3].getAsString();

            purchase(id, key, pid, obfuscatedAccountId);
        } catch (Exception e) {
            e.printStackTrace();
            AndroidBillingExtension.dispatch(AndroidBillingEvent.BILLING,
                    "{\"action\":\"" + AndroidBillingActions.PURCHASE + "\",\"success\":false,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
        }

        return null;
    }

    private void purchase(String productId, String key, String pid, String obfuscatedAccountId) {

        // This runs before the inner try, so an exception here is caught only by call's handler;
        // both handlers report the same failure shape.
        String finalObfuscatedAccountId = BillingObfV1Int.makeObfuscatedId(key, pid, obfuscatedAccountId);
        Log.v(TAG, "purchase - productId:" + productId + ", pid:" + pid + ", obfuscatedAccountId:" + finalObfuscatedAccountId);

        try {
            ProductDetails productDetails = ProductDetailsController.ME.findProduct(productId);

            // A product that findProduct does not return and a client that is not ready both give
            // one combined failure message, so the caller cannot tell which happened. Products
            // must be loaded and the client connected before this call.
            if (productDetails != null && BillingClientController.ME.billingClient.isReady()) {
                productDetailsParamsList.clear();
                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build());

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId(finalObfuscatedAccountId)
                        .build();

                // The returned BillingResult is not read here, and this method sends no success
                // event. The flow needs the activity of the latest context set by updateContext.
                BillingClientController.ME.billingClient.launchBillingFlow(AndroidBillingExtension.extensionContext.getActivity(), billingFlowParams);
            } else {
                AndroidBillingExtension.dispatch(AndroidBillingEvent.BILLING,
                        "{\"action\":\"" + AndroidBillingActions.PURCHASE + "\",\"success\":false,\"error\":\"product not found or billing client is not ready.\"}");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AndroidBillingExtension.dispatch(AndroidBillingEvent.BILLING,
                    "{\"action\":\"" + AndroidBillingActions.PURCHASE + "\",\"success\":false,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
        }

    }

}
