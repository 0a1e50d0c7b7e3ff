// Stand-in for Google Play Billing Library 8 (com.android.billingclient.api; a store service, not served).
// The store's client. It answers unpaid: the checkout takes no payment, so the flow ends USER_CANCELED;
// only test code (same package, among the tests) may set another checkout. Purchases paid for are kept
// as owned until consumed. Products come from the listing file listing.tsv next to this class.
// Every callback comes on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    /** The payment step: the purchase paid for a product, or null when nobody pays. */
    static Function<ProductDetails, Purchase> checkout = product -> null;

    /** The account's owned purchases, with their product type. */
    private static final Map<Purchase, String> owned = new LinkedHashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, whereas Play Billing uses it to bind to the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The pending-purchases settings are discarded in this stub, while Play Billing keeps them
         * for the client it builds.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Setup always succeeds on a later main-looper turn, with no service to reach, whereas Play
     * Billing can report a setup failure or a disconnection.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (ProductDetails details : listing()) {
            for (QueryProductDetailsParams.Product product : params.products) {
                if (product.productId.equals(details.getProductId()) && product.productType.equals(details.getProductType())) {
                    found.add(details);
                }
            }
        }
        main.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""),
                new QueryProductDetailsResult(found)));
    }

    /**
     * No purchase screen is shown and the activity is unused, unlike Play Billing, which opens the
     * Play checkout.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> purchases = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams item : params.products) {
            Purchase purchase = checkout.apply(item.productDetails);
            if (purchase == null) {
                main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "not paid"), null));
                return new BillingResult(BillingResponseCode.OK, "");
            }
            purchases.add(purchase);
            owned.put(purchase, item.productDetails.getProductType());
        }
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> list = new ArrayList<>();
        owned.forEach((purchase, type) -> {
            if (type.equals(params.productType)) list.add(purchase);
        });
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean wasOwned = owned.keySet().removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        BillingResult result = wasOwned ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "item not owned");
        main.post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    /** The store's listing: one product a line, tab-separated; lines starting with # are notes. */
    private static List<ProductDetails> listing() {
        List<ProductDetails> products = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                BillingClient.class.getResourceAsStream("listing.tsv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] f = line.split("\t");
                products.add(new ProductDetails(f[0], f[1], f[2], f[3], f[4], f[5], f[6]));
            }
        } catch (Exception e) {
            throw new IllegalStateException("store listing unreadable", e);
        }
        return products;
    }
}
