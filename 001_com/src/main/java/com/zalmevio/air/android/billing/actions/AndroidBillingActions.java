/*
 * Action tags placed in the "action" field of every dispatched JSON result. Each is a prefix plus
 * this class's simple name, e.g. CONNECT is "CONNECT_AndroidBillingActions", so renaming the class
 * changes every tag.
 */
package com.zalmevio.air.android.billing.actions;

public class AndroidBillingActions {

    public static String CONNECT = "CONNECT_" + AndroidBillingActions.class.getSimpleName();

    public static String LOAD = "LOAD_" + AndroidBillingActions.class.getSimpleName();

    public static String PURCHASE = "PURCHASE_" + AndroidBillingActions.class.getSimpleName();

    public static String CONSUME = "CONSUME_" + AndroidBillingActions.class.getSimpleName();

    public static String SYNC = "SYNC_" + AndroidBillingActions.class.getSimpleName();

}
