/*
 * Checks the utilities extension through the host. Some tests change the device state with
 * host.command between two calls: clicking an alert button, setting an install referrer, adding a
 * system feature. Each call answers with an event carrying the action, a success flag and data or
 * an error, and the tests match those lines as text.
 */
package com.zalmevio.air.android.utils;

import static org.junit.Assert.assertNotNull;

import com.zalmevio.runner.AirHost;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilsExtensionTest {
    /**
     * Prefix of every action event; init answers with its own INIT event instead.
     */
    private static final String UTILS = "event UTILS_AndroidUtilsEvent ";
    private AirHost host;

    @Before
    public void setUp() throws Exception {
        host = new AirHost();
        host.load(AndroidUtilsExtension.class.getName());
    }

    private void call(String name, String args) throws Exception {
        host.call(name, AirHost.toArgs(new JSONArray(args)));
    }

    @Test
    public void initReportsInit() throws Exception {
        call("init", "[]");
        assertNotNull(host.await("event INIT_AndroidUtilsEvent {}", 1));
    }

    @Test
    public void showAlertReportsTheClickedButtonAndMissingArguments() throws Exception {
        call("showAlert", "[\"Title\", \"Message\", \"OK\", \"Cancel\", true]");
        // The alert is answered through a host command that clicks a button, and the event reports
        // which one.
        host.command("click positive");
        assertNotNull(host.await(UTILS + "{\"action\":\"SHOW_ALERT_AndroidUtilsActions\",\"success\":true,\"data\":{\"positiveClick\":true}}", 1));
        call("showAlert", "[\"Title\", \"Message\", \"OK\", \"Cancel\", true]");
        host.command("click negative");
        assertNotNull(host.await(UTILS + "{\"action\":\"SHOW_ALERT_AndroidUtilsActions\",\"success\":true,\"data\":{\"negativeClick\":true}}", 1));
        call("showAlert", "[]");
        // With no arguments the first read fails, and the exception's own message becomes the
        // error text.
        assertNotNull(host.await(UTILS + "{\"action\":\"SHOW_ALERT_AndroidUtilsActions\",\"success\":false,\"error\":\"Index 0 out of bounds for length 0\"}", 1));
    }

    @Test
    public void getInfoReportsTheAppVersionCodeAndMemory() throws Exception {
        call("getInfo", "[]");
        // No Play services on the device: the advertising id stays the code's own "null".
        assertNotNull(host.await("\"adid\":\"null\",\"appVersionCode\":\"36003015\",\"isLimitAdTrackingEnabled\":false,\"memory\":{\"system\":", 5));
    }

    @Test
    public void getInstallReferrerDataAsksThePlayStore() throws Exception {
        call("getInstallReferrerData", "[]");
        // Before any referrer is set the call fails with "not supported".
        assertNotNull(host.await(UTILS + "{\"action\":\"GET_INSTALL_REFERRER_DATA_AndroidUtilsActions\",\"success\":false,\"error\":\"not supported\"}", 1));
        // The command sets the referrer text, click time and install time; the next call returns
        // the text as both installReferrer and referrerUrl and the two numbers as given.
        host.command("referrer utm_source=google 1700000000 1700000100");
        call("getInstallReferrerData", "[]");
        assertNotNull(host.await(UTILS + "{\"action\":\"GET_INSTALL_REFERRER_DATA_AndroidUtilsActions\",\"success\":true,\"data\":{\"installReferrer\":\"utm_source=google\","
                + "\"referrerUrl\":\"utm_source=google\",\"referrerClickTime\":1700000000,\"appInstallTime\":1700000100}}", 1));
    }

    @Test
    public void isPCFollowsTheDeviceFeatures() throws Exception {
        // The argument is a JSON array of feature names inside a string; the answer is false
        // before the host adds the feature and true after.
        call("isPC", "[\"[\\\"org.chromium.arc\\\"]\"]");
        assertNotNull(host.await(UTILS + "{\"action\":\"IS_PC_AndroidUtilsActions\",\"success\":true,\"data\":{\"isPC\":false}}", 1));
        host.command("feature org.chromium.arc");
        call("isPC", "[\"[\\\"org.chromium.arc\\\"]\"]");
        assertNotNull(host.await(UTILS + "{\"action\":\"IS_PC_AndroidUtilsActions\",\"success\":true,\"data\":{\"isPC\":true}}", 1));
    }

    @Test
    public void resolveFullscreenLeavesThreeButtonNavigationAlone() throws Exception {
        // With the navigation the host sets up, the extension reports isForcedNavigation true and
        // declines fullscreen, so success is false with that message.
        call("resolveFullscreen", "[]");
        assertNotNull(host.await(UTILS + "{\"action\":\"RESOLVE_FULLSCREEN_AndroidUtilsActions\",\"success\":false,"
                + "\"error\":\"isForcedNavigation true. Ignoring fullscreen resolution...\"}", 1));
    }
}
