// Stand-in for the game's SafetyNet check server (not here): an HTTP server on 127.0.0.1 that takes
// the POSTed JSON {hid, nonce, signedAttestation}, checks that the token's payload holds that nonce
// (base64 of its UTF-8 bytes) and answers the verdict {"hid":…,"nonceMatches":…}.
package com.zalmevio.stubs.safetynet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;

public class CheckServer {
    private final HttpServer server;

    private CheckServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on the port (0: any free port). */
    public static CheckServer start(int port) throws IOException {
        CheckServer checkServer = new CheckServer(port);
        checkServer.server.start();
        return checkServer;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String nonce = Base64.getEncoder().encodeToString(request.getString("nonce").getBytes(StandardCharsets.UTF_8));
            String[] parts = request.getString("signedAttestation").split("\\.");
            JSONObject payload = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            answer = new JSONObject()
                    .put("hid", request.getString("hid"))
                    .put("nonceMatches", nonce.equals(payload.optString("nonce")))
                    .toString();
        } catch (Exception e) {
            status = 400;
            answer = "{\"error\":\"bad request\"}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
