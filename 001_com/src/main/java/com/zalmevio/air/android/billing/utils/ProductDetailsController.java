/*
 * Loads Play product details for a JSON list of product ids and types, caches them for lookup, and
 * reports them as a LOAD BILLING event. tryToLoad resets all state, builds the query from the JSON
 * and sends it through BillingClientController's shared client. An OK response replaces the cache
 * through updateProductDetailsList and dispatches a JSON array of product fields. Any other
 * response schedules tryToLoadAgain on the main looper, with a delay that grows with tryCount.
 * findProduct reads the cache, which is null until a load succeeds; parse and query errors are
 * reported as failure events without a retry.
 */
package com.zalmevio.air.android.billing.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.zalmevio.air.android.billing.AndroidBillingExtension;
import com.zalmevio.air.android.billing.actions.AndroidBillingActions;
import com.zalmevio.air.android.billing.events.AndroidBillingEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetailsController {

    private static final String TAG = "AndroidBilling";
    /**
     * The single shared instance that other code uses through ME.
     */
    public static ProductDetailsController ME = new ProductDetailsController();

    /**
     * Reused across loads; dispose clears it before each new query is built, so it holds only the
     * latest request.
     */
    private final ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
    /**
     * The last query built; it stays set after dispose.
     */
    public QueryProductDetailsParams queryProductDetailsParams = null;
    /**
     * Cache read by findProduct; null between dispose and the next OK response.
     */
    private List<ProductDetails> productDetailsList = new ArrayList<>();

    private Handler loadHandler;
    private Runnable loadRunnable;
    /**
     * Counts consecutive failed loads and sets the retry delay; it is reset only when it reaches
     * MAX_TRY_COUNT.
     */
    private int tryCount = 0;

    private ProductDetailsController() {

        ME = this;
    }

    public void dispose() {

        if (loadHandler != null) {

            loadHandler.removeCallbacks(loadRunnable);
            loadHandler = null;
        }

        loadRunnable = null;

        if (productDetailsList != null && !productDetailsList.isEmpty()) {

            productDetailsList.clear();
        }

        productDetailsList = null;
        productList.clear();
    }

    public void tryToLoad(Context ctx, String jsonArrayString) {

        Log.v(TAG, "tryToLoad - jsonArrayString:" + jsonArrayString);

        try {

            // Clears the pending retry, the cache and productList, so productDetailsList stays
            // null until an OK response arrives; findProduct finds nothing before that response.
            dispose();

            // Expects an array of objects, each with string fields productId and productType, such
            // as [{"productId":"gems_100","productType":"inapp"}]; invalid JSON or a missing field
            // throws JSONException, which the outer catch reports as a LOAD failure.
            JSONArray jsonArray = new JSONArray(jsonArrayString);

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                productList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(jsonObject.getString("productId"))
                                .setProductType(jsonObject.getString("productType"))
                                .build()
                );
            }

            queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();

            // If no client has been created yet, billingClient is null, this call throws and the
            // outer catch reports a LOAD failure; the response arrives later in the callback,
            // after tryToLoad has returned.
            BillingClientController.ME.billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsResult) -> {

                Log.v(TAG, "onProductDetailsResponse - billingResult:" + billingResult + ", productDetailsResult:" + productDetailsResult);

                boolean success;

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    success = true;

                } else {

                    success = false;
                }

                try {

                    if (success) {

                        // The cache is filled before the event is dispatched, so code reacting to
                        // the event can already find the products with findProduct.
                        updateProductDetailsList(productDetailsResult.getProductDetailsList());

                        JSONArray jArray = new JSONArray();

                        for (int j = 0; j < productDetailsResult.getProductDetailsList().size(); j++) {

                            ProductDetails pd = productDetailsResult.getProductDetailsList().get(j);
                            // A subscription has no one-time offer, and so no price fields here.
                            ProductDetails.OneTimePurchaseOfferDetails offer = pd.getOneTimePurchaseOfferDetails();

                            // When offer is null the price values are null, and JSONObject.put
                            // with a null value removes the key, so those fields are absent from
                            // that entry.
                            jArray.put(
                                    new JSONObject()
                                            .put("productId", pd.getProductId())
                                            .put("type", pd.getProductType())
                                            .put("title", pd.getTitle())
                                            .put("name", pd.getName())
                                            .put("description", pd.getDescription())
                                            .put("priceCurrencyCode", offer != null ? offer.getPriceCurrencyCode() : null)
                                            .put("formattedPrice", offer != null ? offer.getFormattedPrice() : null)
                            );
                        }

                        AndroidBillingExtension.dispatch(AndroidBillingEvent.BILLING,
                                (new JSONObject())
                                        .put("action", AndroidBillingActions.LOAD)
                                        .put("success", success)
                                        .put("data", jArray)
                                        .toString()
                        );

                    } else {

                        // A non-OK response retries with the same input string and sends no
                        // failure event.
                        tryToLoadAgain(ctx, jsonArrayString);
                    }

                } catch (Exception e) {

                    e.printStackTrace();

                    // Errors while building the event come after the cache was updated; they are
                    // reported but not retried.
                    AndroidBillingExtension.dispatch(AndroidBillingEvent.BILLING,
                            "{\"action\":\"" + AndroidBillingActions.LOAD + "\","
                                    + "\"success\":false,"
                                    + "\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}"
                    );
                }
            });

        } catch (Exception e) {

            e.printStackTrace();

            AndroidBillingExtension.dispatch(AndroidBillingEvent.BILLING,
                    "{\"action\":\"" + AndroidBillingActions.LOAD + "\","
                            + "\"success\":false,"
                            + "\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}"
            );
        }
    }

    public void updateProductDetailsList(List<ProductDetails> productDetails) {

        // productDetails must be non-null, since size() is called on it before any check.
        Log.d(TAG, "updateProductDetailsList - productDetailsList.size():" + productDetails.size());

        // Recreated here because dispose sets the list to null.
        if (productDetailsList == null) {

            productDetailsList = new ArrayList<>();
        }

        if (!productDetailsList.isEmpty()) {

            productDetailsList.clear();
        }

        // Replaces the contents rather than merging, so the cache holds only the latest response's
        // products.
        productDetailsList.addAll(productDetails);
    }

    /**
     * Linear search by exact productId; returns null when absent or while a load is pending.
     */
    public ProductDetails findProduct(String productId) {

        Log.d(TAG, "findProduct - productId:" + productId);

        if (productDetailsList == null) {

            return null;
        }

        for (ProductDetails pd : productDetailsList) {

            // A null productId never matches because equals returns false, so the lookup then
            // returns null.
            if (pd.getProductId().equals(productId)) {

                return pd;
            }
        }

        return null;
    }

    private void tryToLoadAgain(Context ctx, String jsonArrayString) {

        // Cancels a pending retry so that only one is queued.
        if (loadHandler != null) {

            loadHandler.removeCallbacks(loadRunnable);
            loadHandler = null;
        }

        loadHandler = new Handler(ctx.getMainLooper());

        // An existing runnable is reused together with the jsonArrayString it captured;
        // tryToLoad's dispose clears it before each load, so a new one normally captures the
        // current input.
        if (loadRunnable == null) {

            loadRunnable = () -> {

                // Restarts the count once it reaches MAX_TRY_COUNT, so the delays cycle back to
                // one base delay.
                if (tryCount >= AndroidBillingExtension.MAX_TRY_COUNT) {

                    tryCount = 0;
                }

                Log.v(TAG, "trying to load");
                tryToLoad(ctx, jsonArrayString);
            };
        }

        // delay grows linearly with each attempt
        ++tryCount;

        // Waits BASE_TRY_DELAY × tryCount milliseconds; with tryCount 2 that is twice the base
        // delay.
        loadHandler.postDelayed(loadRunnable, ((long) AndroidBillingExtension.BASE_TRY_DELAY) * tryCount);
    }
}
