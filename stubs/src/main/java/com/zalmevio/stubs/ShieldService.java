// Stand-in for the Shield device-intelligence service (a server that is not here), on 127.0.0.1.
// POST /device with siteId, secretKey and the device data gives the device a new session and
// answers the device result with that session id in it; POST /attributes and /signature record
// what is sent for a known session and refuse an unknown one. Wrong credentials are refused.
package com.zalmevio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ShieldService {
    private final HttpServer server;
    private final String siteId;
    private final String secretKey;
    // session id -> the attributes recorded for it (a signature under "signature")
    private final Map<String, Map<String, String>> sessions = new ConcurrentHashMap<>();

    private ShieldService(int port, String siteId, String secretKey) throws IOException {
        this.siteId = siteId;
        this.secretKey = secretKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/device", exchange -> answer(exchange, this::device));
        server.createContext("/attributes", exchange -> answer(exchange, this::attributes));
        server.createContext("/signature", exchange -> answer(exchange, this::signature));
    }

    /** Starts the service on 127.0.0.1:port, taking requests for that site id and secret key. */
    public static ShieldService start(int port, String siteId, String secretKey) throws IOException {
        ShieldService service = new ShieldService(port, siteId, secretKey);
        service.server.start();
        return service;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The attributes recorded for a session, or null for an unknown one. */
    public Map<String, String> attributes(String sessionId) {
        return sessions.get(sessionId);
    }

    private interface Handler {
        JSONObject handle(JSONObject request) throws Refused, Exception;
    }

    private static final class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void answer(HttpExchange exchange, Handler handler) throws IOException {
        int code = 200;
        JSONObject body;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (!siteId.equals(request.optString("siteId")) || !secretKey.equals(request.optString("secretKey"))) {
                throw new Refused(401, "invalid site id or secret key");
            }
            body = handler.handle(request);
        } catch (Refused e) {
            code = e.code;
            body = error(e.getMessage());
        } catch (Exception e) {
            code = 400;
            body = error("bad request: " + e.getMessage());
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject device(JSONObject request) throws Exception {
        JSONObject device = request.getJSONObject("device");
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, new ConcurrentHashMap<>());
        return new JSONObject().put("session_id", sessionId).put("site_id", siteId)
                .put("signals", device.length()).put("device", device);
    }

    private Map<String, String> session(JSONObject request) throws Refused {
        Map<String, String> recorded = sessions.get(request.optString("session_id"));
        if (recorded == null) {
            throw new Refused(404, "unknown session: " + request.optString("session_id"));
        }
        return recorded;
    }

    private JSONObject attributes(JSONObject request) throws Exception {
        Map<String, String> recorded = session(request);
        JSONObject attributes = request.getJSONObject("attributes");
        for (Iterator<String> keys = attributes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            recorded.put(key, attributes.getString(key));
        }
        return new JSONObject().put("session_id", request.getString("session_id"));
    }

    private JSONObject signature(JSONObject request) throws Exception {
        session(request).put("signature", request.getString("signature"));
        return new JSONObject().put("session_id", request.getString("session_id"));
    }
}
