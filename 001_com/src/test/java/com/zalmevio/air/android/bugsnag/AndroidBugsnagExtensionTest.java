/*
 * Drives setData, getData, start and notify through AirHost and matches the start of each event
 * the extension sends. The user fields and the client sit in static fields; two tests read those
 * fields directly, and tearDown clears them. setData takes four arguments: user id, name, context
 * and a JSON data string.
 */
package com.zalmevio.air.android.bugsnag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.adobe.fre.FREObject;
import com.zalmevio.runner.AirHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidBugsnagExtensionTest {
    /**
     * Every awaited line starts with this prefix, and each test appends the action name and the
     * fields it matches.
     */
    private static final String EVENT = "event BUGSNAG_BugsnagEvent {\"action\":\"";
    private AirHost host;

    @Before
    public void setUp() throws Exception {
        host = new AirHost();
        host.load(AndroidBugsnagExtension.class.getName());
    }

    @After
    public void tearDown() {
        // The extension keeps its client and data in static fields.
        new AndroidBugsnagExtension().dispose();
    }

    private Object call(String name, String... args) throws Exception {
        FREObject[] values = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) values[i] = FREObject.newObject(args[i]);
        return host.call(name, values);
    }

    @Test
    public void setDataTwiceMergesTheData() throws Exception {
        call("setData", "u1", "Ana", "lobby", "{\"a\":1}");
        call("setData", "u2", "Bia", "room", "{\"a\":2,\"b\":3}");
        // The event echoes the second call with updated true, and getData returns only the second
        // JSON, yet the static userId stays "u1" from the first call.
        assertNotNull(host.await(EVENT + "SET_DATA_BugsnagActions\",\"success\":true,\"data\":{\"userId\":\"u2\","
                + "\"userName\":\"Bia\",\"userContext\":\"room\",\"userData\":\"{\\\"a\\\":2,\\\"b\\\":3}\",\"updated\":true}}", 1));
        assertEquals("{\"a\":2,\"b\":3}", call("getData"));
        assertEquals("u1", AndroidBugsnagExtension.bugsnagUserData.userId);
    }

    @Test
    public void setDataWithAMissingArgumentFails() throws Exception {
        // One argument of the four is too few, so setData fails.
        call("setData", "u1");
        assertNotNull(host.await(EVENT + "SET_DATA_BugsnagActions\",\"success\":false", 1));
    }

    @Test
    public void startReportsStartedWithTheUserData() throws Exception {
        call("setData", "u1", "Ana", "lobby", "{\"a\":1}");
        call("start");
        // The match ends at the comma after "a":1, so the start event must carry at least one more
        // key after the stored data.
        String line = host.await(EVENT + "START_BugsnagActions\",\"success\":true,\"data\":{\"started\":true,\"userData\":\"{\\\"a\\\":1,", 2);
        assertNotNull(line);
        assertNotNull(AndroidBugsnagExtension.bugsnagClient);
    }

    @Test
    public void startWithoutAnApiKeyFails() throws Exception {
        // After this host command on the API key meta-data, start must report failure.
        host.command("meta-data com.bugsnag.android.API_KEY");
        call("start");
        assertNotNull(host.await(EVENT + "START_BugsnagActions\",\"success\":false", 1));
    }

    @Test
    public void notifyReportsSent() throws Exception {
        call("start");
        call("notify", "boom");
        // notify echoes the message it reported.
        assertNotNull(host.await(EVENT + "NOTIFY_BugsnagActions\",\"success\":true,\"data\":{\"sent\":true,\"errorMessage\":\"boom\"}}", 2));
    }
}
