// Stand-in for the platform server (sign-in and event log), on the loopback address that the
// SDK's config names. Init answer: partner_out and is_kuaishou_sdk from this server's own
// settings. Partner user: a platform account made on its first request and the same after.
// Event log: kept in memory and printed.
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class PlatformServer {
    /** Settings of the init answer. */
    public volatile int partnerOut = 0;
    public volatile String kuaishouSdk = "1";

    private final HttpServer server;
    private final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    private final List<Map<String, String>> events = new CopyOnWriteArrayList<>();
    private final AtomicInteger partnerUserRequests = new AtomicInteger();

    /** address: the SDK's AK_PLATFORM_URL, such as http://127.0.0.1:18093 */
    public PlatformServer(String address) throws IOException {
        URI uri = URI.create(address);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/sdk/init", new Handler() {
            @Override
            JSONObject answer(Map<String, String> params) throws Exception {
                return new JSONObject().put("partner_out", partnerOut).put("is_kuaishou_sdk", kuaishouSdk);
            }
        });
        server.createContext("/sdk/partner_user", new Handler() {
            @Override
            JSONObject answer(Map<String, String> params) throws Exception {
                partnerUserRequests.incrementAndGet();
                String key = params.get("partner_id") + ":" + params.get("user_id");
                JSONObject account = accounts.get(key);
                if (account == null) {
                    account = new JSONObject().put("user_name", "p" + params.get("partner_id") + "_" + params.get("user_id"))
                            .put("passwd", UUID.randomUUID().toString().substring(0, 8));
                    accounts.put(key, account);
                }
                return account;
            }
        });
        server.createContext("/sdk/event", new Handler() {
            @Override
            JSONObject answer(Map<String, String> params) {
                events.add(params);
                System.out.println("[platform] event " + params);
                return new JSONObject();
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public List<Map<String, String>> getEvents() {
        return events;
    }

    public int getPartnerUserRequests() {
        return partnerUserRequests.get();
    }

    private abstract static class Handler implements HttpHandler {
        abstract JSONObject answer(Map<String, String> params) throws Exception;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Map<String, String> params = new TreeMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            JSONObject response;
            try {
                response = new JSONObject().put("state", 1).put("msg", "ok").put("data", answer(params));
            } catch (Exception e) {
                response = new JSONObject(Collections.singletonMap("msg", e.toString()));
            }
            byte[] bytes = response.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
