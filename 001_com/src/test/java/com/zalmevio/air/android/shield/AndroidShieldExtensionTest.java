/*
 * Runs the device extension against a local service started with a site id and secret, whose URL
 * is handed over through a system property before the extension loads. The init helper calls init
 * with a secret and returns either the session id from the event's data or the event's error.
 * setData sends a JSON string for a session and returns its event. Tests check the attributes the
 * service stored for the session, and the error texts for a wrong secret, malformed JSON, no init
 * and an unknown session.
 */
package com.zalmevio.air.android.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREObject;
import com.calveria.android.ShieldApplicationLifecycleCallbacks;
import com.zalmevio.runner.AirHost;
import com.zalmevio.stubs.ShieldService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidShieldExtensionTest {
    private AirHost host;
    private ShieldService service;

    @Before
    public void setUp() throws Exception {
        new AndroidShieldExtension().dispose(); // no Shield left from another test
        service = ShieldService.start(0, "site-1", "s3cret");
        // The property is set before load, so the extension talks to this test's service port.
        System.setProperty(ShieldApplicationLifecycleCallbacks.SERVICE_URL_SETTING, "http://127.0.0.1:" + service.port());
        host = new AirHost();
        host.load(AndroidShieldExtension.class.getName());
    }

    @After
    public void tearDown() {
        service.stop();
    }

    /**
     * Waits for the action's line, fails the test naming the action if none comes, and clears the
     * lines so a later await cannot match this one; the payload is the JSON from the first brace
     * on.
     */
    private JSONObject event(String action) throws Exception {
        String line = host.await(action, 20);
        assertNotNull(action, line);
        host.lines.clear();
        return new JSONObject(line.substring(line.indexOf('{')));
    }

    private String init(String secret) throws Exception {
        host.call("init", FREObject.newObject("site-1"), FREObject.newObject(secret));
        JSONObject event = event("INIT_ShieldActions");
        // On success the data field is itself a JSON string, so it is parsed a second time to pull
        // out session_id.
        return event.getBoolean("success") ? new JSONObject(event.getString("data")).getString("session_id") : event.getString("error");
    }

    private JSONObject setData(String sessionId, String json) throws Exception {
        host.call("setData", FREObject.newObject(sessionId), FREObject.newObject(json));
        return event("SET_DATA_ShieldActions");
    }

    @Test
    public void initGivesTheDeviceResultWithItsSession() throws Exception {
        String sessionId = init("s3cret");
        // The service holding attributes for the returned id shows that init created the session
        // there.
        assertNotNull(service.attributes(sessionId));
    }

    @Test
    public void setDataSendsTheAttributesForTheSession() throws Exception {
        String sessionId = init("s3cret");
        JSONObject event = setData(sessionId, "{\"level\":3,\"coins\":10}");
        assertTrue(event.getBoolean("success"));
        // The numbers 3 and 10 sent in the JSON are stored by the service as the strings "3" and
        // "10".
        assertEquals("3", service.attributes(sessionId).get("level"));
        assertEquals("10", service.attributes(sessionId).get("coins"));
    }

    @Test
    public void initWithAWrongSecretFailsWithTheServiceMessage() throws Exception {
        assertEquals("invalid site id or secret key", init("wrong"));
    }

    @Test
    public void setDataWithMalformedJsonFailsWithTheParserMessage() throws Exception {
        String sessionId = init("s3cret");
        JSONObject event = setData(sessionId, "{\"level\":");
        assertEquals(false, event.getBoolean("success"));
        // Only the end of the parser message is checked: it must close with the bad input itself,
        // whatever wording comes before it.
        assertTrue(event.getString("error"), event.getString("error").endsWith("of {\"level\":"));
    }

    @Test
    public void setDataBeforeInitFails() throws Exception {
        // "none" is not a session init returned; the call fails on the missing init before the
        // session id matters.
        assertEquals("Shield not initialized", setData("none", "{}").getString("error"));
    }

    @Test
    public void setDataForASessionTheServiceDoesNotKnowFails() throws Exception {
        String sessionId = init("s3cret");
        int port = service.port();
        service.stop(); // a new service on the same port knows no session
        service = ShieldService.start(port, "site-1", "s3cret");
        JSONObject event = setData(sessionId, "{\"level\":3}");
        assertEquals(false, event.getBoolean("success"));
        assertEquals("unknown session: " + sessionId, event.getString("error"));
    }
}
