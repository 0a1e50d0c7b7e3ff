/*
 * Drives validateAndLogInAppPurchase through AirHost with arguments built from a JSON array, then
 * checks what the function writes under the log tag read below. A full call logs every argument,
 * with the sixth parsed from JSON into a map. A call with too few arguments logs nothing, and both
 * calls return null.
 */
package com.appsflyer.adobeair.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.appsflyer.adobeair.AppsFlyerExtension;
import com.zalmevio.runner.AirHost;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ValidateAndLogInAppPurchaseFunctionTest {
    private AirHost host;

    @Before
    public void setUp() throws Exception {
        host = new AirHost();
        host.load(AppsFlyerExtension.class.getName());
    }

    private Object call(String args) throws Exception {
        // toArgs turns each JSON array element into one function argument, so each string passed
        // here is the whole argument list.
        return host.call("validateAndLogInAppPurchase", AirHost.toArgs(new JSONArray(args)));
    }

    @Test
    public void purchaseReachesAppsFlyerWithExtraParametersAsStrings() throws Exception {
        assertNull(call("[\"pk\", \"sig\", \"{}\", \"4.99\", \"BRL\", \"{\\\"source\\\":\\\"shop\\\",\\\"qty\\\":2}\"]"));
        // The sixth argument arrives as a JSON string and is logged as a map of its keys; only the
        // first entry under the tag is checked.
        assertEquals("validateAndLogInAppPurchase publicKey=pk signature=sig purchaseData={} price=4.99 currency=BRL"
                + " additionalParameters={qty=2, source=shop}", ShadowLog.getLogsForTag("AppsFlyer").get(0).msg);
    }

    @Test
    public void fewerThanFiveArgumentsDoNotReachAppsFlyer() throws Exception {
        // With only four arguments nothing is logged under the tag, yet the call still returns
        // null.
        assertNull(call("[\"pk\", \"sig\", \"{}\", \"4.99\"]"));
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").isEmpty());
    }
}
