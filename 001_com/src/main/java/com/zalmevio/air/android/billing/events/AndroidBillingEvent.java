/*
 * BILLING equals "BILLING_AndroidBillingEvent", and every result is dispatched under it.
 */
package com.zalmevio.air.android.billing.events;

public class AndroidBillingEvent {

    public static String BILLING = "BILLING_" + AndroidBillingEvent.class.getSimpleName();

}
