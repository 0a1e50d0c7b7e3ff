/*
 * Tests the WebSocket extension against local echo servers. Connections are keyed by their URL,
 * which is the id in every event, and each one is held in the extension's static
 * WSocketClientList, which tearDown empties. Tests check the order of open, send, close and error
 * events, that a blocking close returns quickly, that destroy closes and drops every socket, and
 * that a call on an unknown id fails.
 */
package com.zalmevio.air.android.wsocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREObject;
import com.zalmevio.runner.AirHost;
import com.zalmevio.stubs.websocket.EchoServer;

import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidWSocketExtensionTest {
    private static final String EVENT = "event WSOCKET_WSocketEvent {\"id\":\"";
    private AirHost host;
    private EchoServer server;
    /**
     * The two URLs on one server differ only by path, so the server sees two connections and the
     * events can be told apart by id.
     */
    private String a, b;

    @Before
    public void setUp() throws Exception {
        server = EchoServer.start(0);
        a = "ws://127.0.0.1:" + server.getPort() + "/a";
        b = "ws://127.0.0.1:" + server.getPort() + "/b";
        host = new AirHost();
        host.load(AndroidWSocketExtension.class.getName());
    }

    @After
    public void tearDown() throws Exception {
        // The list is static, so without clearing it one test's sockets would stay registered for
        // the next.
        AndroidWSocketExtension.WSocketClientList.clear();
        server.stop(1000);
    }

    /** The start of an event line for the id (org.json writes / as \/). */
    private static String event(String id) {
        return EVENT + id.replace("/", "\\/");
    }

    /**
     * Booleans and strings are the only argument types these tests send; the result of host.call
     * is returned so isConnected answers can be compared.
     */
    private Object call(String name, Object... args) throws Exception {
        FREObject[] values = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i] instanceof Boolean ? FREObject.newObject((Boolean) args[i]) : FREObject.newObject((String) args[i]);
        }
        return host.call(name, values);
    }

    /**
     * CONNECT success is checked right after the calls, while the ON_OPEN events get a longer wait
     * because they come once each socket opens.
     */
    private void connectBoth() throws Exception {
        call("addConnection", a);
        call("addConnection", b);
        assertNotNull(host.await(event(a) + "\",\"action\":\"CONNECT_WSocketActions\",\"success\":true", 0));
        assertNotNull(host.await(event(a) + "\",\"action\":\"ON_OPEN_WSocketActions\"", 5));
        assertNotNull(host.await(event(b) + "\",\"action\":\"ON_OPEN_WSocketActions\"", 5));
    }

    @Test
    public void connectsTwoSockets() throws Exception {
        connectBoth();
        assertEquals(true, call("isConnected", a));
        assertEquals(true, call("isConnected", b));
    }

    @Test
    public void sentBytesComeBack() throws Exception {
        connectBoth();
        // The payload is Base64: eight characters with no padding make 6 bytes, the length in the
        // SEND event, and the echo comes back as the same Base64 text.
        call("send", a, "AAEC+3dz");
        assertNotNull(host.await(event(a) + "\",\"action\":\"SEND_WSocketActions\",\"success\":true,\"data\":{\"length\":6,", 0));
        assertNotNull(host.await(event(a) + "\",\"action\":\"ON_MESSAGE_WSocketActions\",\"data\":{\"stringBytes\":\"AAEC+3dz\"}}", 5));
    }

    @Test
    public void closeOneThenDestroyTheOther() throws Exception {
        connectBoth();
        call("close", a, false);
        String onClose = host.await(event(a) + "\",\"action\":\"ON_CLOSE_WSocketActions\"", 0);
        String close = host.await(event(a) + "\",\"action\":\"CLOSE_WSocketActions\",\"success\":true", 0);
        // ON_CLOSE must be printed before the CLOSE result, checked through their positions in
        // host.lines.
        assertTrue(host.lines.indexOf(onClose) < host.lines.indexOf(close));
        assertEquals(false, call("isConnected", a));
        assertEquals(true, call("isConnected", b));
        // destroy takes no id and closes whatever sockets remain, here only b.
        call("destroy", false);
        assertNotNull(host.await(event(b) + "\",\"action\":\"ON_CLOSE_WSocketActions\"", 0));
        assertEquals(false, call("isConnected", b));
    }

    @Test
    public void blockingCloseLeavesTheUiThreadFree() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        // Holds each binary frame 2 s before it echoes it, so a close frame behind one waits too.
        EchoServer slow = new EchoServer(0) {
            @Override
            public void onStart() {
                started.countDown();
            }

            @Override
            public void onMessage(WebSocket conn, ByteBuffer message) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    return;
                }
                super.onMessage(conn, message);
            }
        };
        slow.start();
        // Waiting on the latch makes sure the server listens before the client connects.
        assertTrue(started.await(10, TimeUnit.SECONDS));
        String c = "ws://127.0.0.1:" + slow.getPort();
        call("addConnection", c);
        assertNotNull(host.await(event(c) + "\",\"action\":\"ON_OPEN_WSocketActions\"", 5));
        // One binary frame sits in the slow server for 2 s, so the close handshake behind it
        // cannot finish quickly.
        call("send", c, "AAE=");
        long start = System.nanoTime();
        // The blocking close must hand back control in under one second although the close itself
        // takes about 2 s; its CLOSE success event is awaited afterwards.
        call("close", c, true);
        assertTrue(System.nanoTime() - start < 1_000_000_000L);
        assertNotNull(host.await(event(c) + "\",\"action\":\"CLOSE_WSocketActions\",\"success\":true", 5));
        slow.stop(1000);
    }

    @Test
    public void destroyClosesEverySocket() throws Exception {
        connectBoth();
        call("destroy", false);
        assertNotNull(host.await(event(a) + "\",\"action\":\"ON_CLOSE_WSocketActions\"", 0));
        assertNotNull(host.await(event(b) + "\",\"action\":\"ON_CLOSE_WSocketActions\"", 0));
        // destroy must also empty the static list, not only close the sockets.
        assertTrue(AndroidWSocketExtension.WSocketClientList.isEmpty());
    }

    @Test
    public void sendToAnUnknownIdFails() throws Exception {
        // No connection was added under this id, so send fails with a connection-not-found error.
        call("send", "ws://nowhere", "AAE=");
        assertNotNull(host.await(EVENT + "ws://nowhere\",\"action\":\"SEND_WSocketActions\",\"success\":false,\"error\":\"connection not found.", 0));
    }

    @Test
    public void nothingListeningGivesErrorThenOnClose() throws Exception {
        int port;
        // Port 0 gives a free port that is released at once, so the connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String c = "ws://127.0.0.1:" + port;
        call("addConnection", c);
        String error = host.await(event(c) + "\",\"action\":\"ERROR_WSocketActions\"", 5);
        String onClose = host.await(event(c) + "\",\"action\":\"ON_CLOSE_WSocketActions\"", 5);
        assertNotNull(error);
        assertNotNull(onClose);
        // The ERROR event must come before ON_CLOSE.
        assertTrue(host.lines.indexOf(error) < host.lines.indexOf(onClose));
    }
}
