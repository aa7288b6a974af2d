// Stand-in for the authentication (sign-in) service, which is not rebuilt here: a small HTTP
// server on this machine that answers the SDK's token request. With the API key it was started
// with and a package name in the body, it issues a new random token; with another key it refuses.
package auth.service;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class TokenServiceStandIn {
    public static final String PATH = "/services/v3/acessoservice.svc/token/sdk";

    private final HttpServer server;
    private final String apiKey;

    public TokenServiceStandIn(int port, String apiKey) throws IOException {
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::answer);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        JsonObject body = null;
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            body = new Gson().fromJson(reader, JsonObject.class);
        } catch (RuntimeException badJson) {
            // answered as a refusal below
        }
        boolean known = "POST".equals(exchange.getRequestMethod())
                && apiKey.equals(exchange.getRequestHeaders().getFirst("APIKEY"));
        boolean hasPackage = body != null && body.has("packageName") && !body.get("packageName").isJsonNull();
        JsonObject reply = new JsonObject();
        int status;
        if (known && hasPackage) {
            status = 200;
            reply.addProperty("Token", UUID.randomUUID().toString());
        } else {
            status = known ? 400 : 401;
            JsonObject error = new JsonObject();
            error.addProperty("Code", known ? 10400 : 10506);
            error.addProperty("Description", known ? "packageName ausente" : "APIKEY inválida");
            reply.add("Error", error);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
