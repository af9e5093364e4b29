/*
 * Starts an HTTP server on a free loopback port that answers each request by looking up "METHOD
 * path" in a route map. The map is seeded with replies for the two login paths and a location
 * lookup, and the caller's routes are laid over them. Once started, the server writes its address
 * into the vendor.url system property and is returned to the caller, who must stop it.
 */
package text2barcode;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/** Vendor server for tests on 127.0.0.1 (port 0): answers login and location, then the given routes; sets vendor.url. */
public final class TestServer {

    private TestServer() {
    }

    /** Routes "METHOD /path" to a JSON string or to bytes; {base} in a string is the server's address. */
    public static HttpServer start(Map<String, Object> routes) throws Exception {
        // Port 0 lets the system pick a free port, and the base URL below reads it back once the
        // server is bound.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // The token has three base64url parts with no padding: a header, a payload whose exp is
        // the current epoch second plus 3600 (one hour ahead), and a fixed last part.
        String jwt = b64.encodeToString("{\"alg\":\"HS256\"}".getBytes()) + "."
                + b64.encodeToString(("{\"exp\":" + (System.currentTimeMillis() / 1000 + 3600) + "}").getBytes()) + ".c2ln";
        Map<String, Object> all = new HashMap<>(Map.of("POST /auth/login", "{\"token\":\"" + jwt + "\"}",
                "POST /users/login", "{\"token\":\"" + jwt + "\"}",
                "GET /api/location", "{\"country\":\"Mexico\",\"countryIso\":\"MX\",\"region\":\"Jalisco\",\"regionIso\":\"JAL\"}"));
        // A caller route with the same key as a default replaces it, so a test can override a
        // login or location reply.
        all.putAll(routes);
        server.createContext("/", ex -> {
            Object out = all.get(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
            // A byte[] route is sent unchanged, and anything else goes through String.valueOf. An
            // unknown route is null, so it becomes the text "null" and is sent with the 404 status
            // below.
            byte[] body = out instanceof byte[] ? (byte[]) out
                    : String.valueOf(out).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
            // Passing the body length gives a fixed-length response, which matches the single
            // write that follows.
            ex.sendResponseHeaders(out == null ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        System.setProperty("vendor.url", base);
        return server;
    }
}
