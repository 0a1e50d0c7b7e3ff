/*
 * Walks the billing extension through connect, load, purchase, sync and consume via AirHost,
 * matching fragments of the JSON events it sends. The client lives in static controllers, so each
 * test connects first and tearDown disposes it. Checkout takes no payment unless a test switches
 * it with PaidCheckout. Together the tests pin the error texts for bad JSON, unloaded products,
 * unowned tokens and an empty sync, as well as the full paid path from purchase through consume.
 */
package com.zalmevio.air.android.billing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREObject;
import com.android.billingclient.api.PaidCheckout;
import com.zalmevio.runner.AirHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidBillingExtensionTest {
    /**
     * Passed as the purchase call's second argument.
     */
    private static final String KEY = "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=";
    /**
     * Three in-app ids are requested; the tests expect results for the first two only.
     */
    private static final String PRODUCTS = "[{\"productId\":\"coins_100\",\"productType\":\"inapp\"},"
            + "{\"productId\":\"coins_500\",\"productType\":\"inapp\"},{\"productId\":\"gems_9\",\"productType\":\"inapp\"}]";
    private AirHost host;

    @Before
    public void setUp() throws Exception {
        host = new AirHost();
        host.load(AndroidBillingExtension.class.getName());
    }

    @After
    public void tearDown() {
        // The controllers are static: drop the client so the next test connects afresh.
        new AndroidBillingExtension().dispose();
    }

    private void call(String name, String... args) throws Exception {
        FREObject[] values = new FREObject[args.length];
        // Every argument goes in as an FREObject string, numbers such as "42" included.
        for (int i = 0; i < args.length; i++) values[i] = FREObject.newObject(args[i]);
        host.call(name, values);
    }

    private String event(String text) throws InterruptedException {
        // A null result fails the test with a message listing every line the host captured, which
        // shows what arrived instead.
        String line = host.await(text, 2);
        assertNotNull("no event with " + text + " in " + host.lines, line);
        return line;
    }

    @Test
    public void connectSucceedsAndBadConfigIsAnError() throws Exception {
        call("connect", "{}");
        // An empty config connects with response code 0; the match stops there, so more data
        // fields may follow.
        event("\"action\":\"CONNECT_AndroidBillingActions\",\"success\":true,\"data\":{\"responseCode\":0");
        call("connect", "not json");
        // The error starts with the JSON parser's message for text that is not JSON.
        event("\"action\":\"CONNECT_AndroidBillingActions\",\"success\":false,\"error\":\"Value not");
    }

    @Test
    public void loadListsTheListedProductsWithPrices() throws Exception {
        call("connect", "{}");
        call("load", PRODUCTS);
        String load = event("LOAD_AndroidBillingActions\",\"success\":true");
        // Each loaded in-app product carries its formatted price, while gems_9, though requested,
        // must be absent.
        assertTrue(load, load.contains("\"productId\":\"coins_100\"") && load.contains("\"formattedPrice\":\"R$ 4,90\""));
        assertTrue(load, load.contains("\"productId\":\"coins_500\"") && load.contains("\"formattedPrice\":\"R$ 19,90\""));
        assertTrue(load, !load.contains("gems_9"));
    }

    @Test
    public void aSubscriptionLoadsWithoutPriceAndAFailedReloadLeavesNothingToBuy() throws Exception {
        call("connect", "{}");
        call("load", "[{\"productId\":\"vip_month\",\"productType\":\"subs\"},{\"productId\":\"coins_100\",\"productType\":\"inapp\"}]");
        String load = event("LOAD_AndroidBillingActions\",\"success\":true");
        // A subscription entry has type, title, name and description but no price fields.
        assertTrue(load, load.contains("{\"productId\":\"vip_month\",\"type\":\"subs\",\"title\":\"VIP Month (Bingo)\",\"name\":\"VIP Month\",\"description\":\"A month of VIP rooms\"}"));
        // The failed reload leaves nothing to buy, so the purchase below reports coins_100 as not
        // found although it loaded a moment earlier.
        call("load", "not json");
        call("purchase", "coins_100", KEY, "42", "v1.");
        event("\"success\":false,\"error\":\"product not found or billing client is not ready.\"");
    }

    @Test
    public void purchaseIsUnpaidAndAnUnloadedProductIsNotFound() throws Exception {
        call("connect", "{}");
        call("load", PRODUCTS);
        call("purchase", "coins_100", KEY, "42", "v1.");
        // The unpaid checkout makes the purchase fail, with the JSON {"responseCode":1} as the
        // escaped error string.
        event("\"success\":false,\"error\":\"{\\\"responseCode\\\":1}\"");
        call("purchase", "gems_9", KEY, "42", "v1.");
        // gems_9 was requested in load but never returned, so it counts as not found.
        event("\"success\":false,\"error\":\"product not found or billing client is not ready.\"");
    }

    @Test
    public void consumeOfAnUnownedTokenFailsAndSyncFindsNothing() throws Exception {
        call("connect", "{}");
        call("consume", "tok-1");
        // A token that was never bought can't be consumed; with nothing owned, sync fails instead
        // of returning an empty list.
        event("\"action\":\"CONSUME_AndroidBillingActions\",\"success\":false,\"error\":\"consume error - token:tok-1\"");
        call("sync", "inapp");
        event("\"action\":\"SYNC_AndroidBillingActions\",\"success\":false,\"error\":\"sync error: there's no pending purchases.\"");
    }

    @Test
    public void paidPurchaseIsSyncedAndConsumed() throws Exception {
        // The checkout is static; the finally block switches it back to unpaid even if a call
        // throws, so no other test gets a paid purchase.
        PaidCheckout.paid(host.activity.getPackageName());
        try {
            call("connect", "{}");
            call("load", PRODUCTS);
            call("purchase", "coins_500", KEY, "42", "v1.");
        } finally {
            PaidCheckout.unpaid();
        }
        String purchase = event("\"action\":\"PURCHASE_AndroidBillingActions\",\"success\":true,\"data\":{\"id\":\"coins_500\"");
        // These fields come from PaidCheckout: state 1, a token of "paid-" plus the product id,
        // and its order id and signature.
        assertTrue(purchase, purchase.contains("\"state\":1") && purchase.contains("\"token\":\"paid-coins_500\"")
                && purchase.contains("\"orderId\":\"GPA.0000-0000-0001\"") && purchase.contains("\"signature\":\"test-signature\"")
                && purchase.contains("\"responseCode\":0"));
        call("sync", "inapp");
        // Sync lists the owned purchase by its product id.
        event("\"action\":\"SYNC_AndroidBillingActions\",\"success\":true,\"data\":[{\"id\":\"coins_500\"");
        call("consume", "paid-coins_500");
        event("\"action\":\"CONSUME_AndroidBillingActions\",\"success\":true,\"data\":{\"token\":\"paid-coins_500\"}");
        // Consumed, it is owned no more.
        call("sync", "inapp");
        event("sync error: there's no pending purchases.");
    }
}
