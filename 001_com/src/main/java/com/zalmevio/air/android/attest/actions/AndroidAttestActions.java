/*
 * Event codes for the attest extension, each suffixed with this class's simple name.
 */
package com.zalmevio.air.android.attest.actions;

public class AndroidAttestActions {
    public static String ATTEST = "ATTEST_" + AndroidAttestActions.class.getSimpleName();
    public static String DEBUGGED = "DEBUGGED_" + AndroidAttestActions.class.getSimpleName();
}
