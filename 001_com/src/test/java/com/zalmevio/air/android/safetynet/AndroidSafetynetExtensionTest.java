/*
 * Exercises the attestation extension against a local check server. setUp marks Play services
 * installed, loads the extension, calls init and starts the server, and tearDown stops it. The
 * success test passes key, hid, nonce and server URL and expects the attestation response and the
 * server's verification together in one SUCCESS event. The failure test walks three error paths in
 * turn on the same host.
 */
package com.zalmevio.air.android.safetynet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.adobe.fre.FREObject;
import com.zalmevio.runner.AirHost;
import com.zalmevio.stubs.safetynet.CheckServer;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidSafetynetExtensionTest {
    private AirHost host;
    private CheckServer server;

    @Before
    public void setUp() throws Exception {
        host = new AirHost();
        // Marking Play services installed lets init and attest get past the availability check;
        // the second test removes the package again to reach that error.
        host.installPackage("com.google.android.gms");
        host.load(AndroidSafetynetExtension.class.getName());
        host.call("init");
        server = CheckServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Wraps each string in an FREObject, so a caller can pass any number of arguments, including
     * too few.
     */
    private void attest(String... args) throws Exception {
        FREObject[] values = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) values[i] = FREObject.newObject(args[i]);
        host.call("attest", values);
    }

    @Test
    public void attestSendsTheTokenToTheCheckServer() throws Exception {
        assertNotNull(host.await("event INIT_AndroidSafetynetEvent {}", 0));
        attest("key", "hid-1", "nonce-0123456789~~~", server.url());
        String line = host.await("event SUCCESS_AndroidSafetynetEvent ", 10);
        assertNotNull(line);
        JSONObject success = new JSONObject(line.substring(line.indexOf('{')));
        // The nonce comes back Base64 encoded in the attestation response, so it is compared in
        // that form.
        assertEquals("bm9uY2UtMDEyMzQ1Njc4OX5+fg==", success.getJSONObject("safetyNetResponse").getString("nonce"));
        assertEquals("{\"hid\":\"hid-1\",\"nonceMatches\":true}", success.getJSONObject("serverVerifyResponse").toString());
    }

    @Test
    public void attestReportsAServerThatDoesNotAnswerAMissingArgumentOrNoPlayServices() throws Exception {
        int port;
        // Binding port 0 and closing the socket at once gives a port with nothing listening, so
        // the request to it fails and must end in an ERROR event.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        attest("key", "hid-1", "nonce-0123456789", "http://127.0.0.1:" + port + "/");
        assertNotNull(host.await("event ERROR_AndroidSafetynetEvent ", 10));

        // Lines are cleared between the cases so each await only sees events from the call just
        // made.
        host.lines.clear();
        // Only three arguments are passed, and the missing server URL must be reported as an error
        // straight away.
        attest("key", "hid-1", "nonce-0123456789");
        assertNotNull(host.await("event ERROR_AndroidSafetynetEvent ", 0));

        host.lines.clear();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.google.android.gms");
        attest("key", "hid-1", "nonce-0123456789", server.url());
        assertNotNull(host.await("event ERROR_AndroidSafetynetEvent {error:Google Play Services app not up to date!}", 0));
    }
}
