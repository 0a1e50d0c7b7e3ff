// Stand-in for Google Play Billing Library 8 (com.android.billingclient.api; a store service, not served).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
