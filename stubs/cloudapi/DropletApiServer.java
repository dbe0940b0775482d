/*
 * Stand-in for the DigitalOcean API (not available here), as
 * com.server.auditor.ssh.client.iaas.digitalocean.DigitalOceanClient calls it: a small HTTP server
 * on loopback that lists, page by page (GET /v2/droplets), the droplets that addDroplet gave it,
 * to requests that carry its one account's token. The app reaches it through the
 * "digitalocean.base.url" setting (getBaseUrl()).
 */
package cloudapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DropletApiServer {

    private final HttpServer mServer;
    private final String mToken;
    private final List<JsonObject> mDroplets = new ArrayList<>();

    public DropletApiServer(String token) throws IOException {
        mToken = token;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public synchronized void addDroplet(long id, String name, String publicIp, List<String> tags) {
        JsonObject droplet = new JsonObject();
        droplet.addProperty("id", id);
        droplet.addProperty("name", name);
        droplet.addProperty("status", "active");
        JsonObject network = new JsonObject();
        network.addProperty("ip_address", publicIp);
        network.addProperty("type", "public");
        JsonArray v4 = new JsonArray();
        v4.add(network);
        JsonObject networks = new JsonObject();
        networks.add("v4", v4);
        networks.add("v6", new JsonArray());
        droplet.add("networks", networks);
        JsonArray tagArray = new JsonArray();
        for (String tag : tags) {
            tagArray.add(tag);
        }
        droplet.add("tags", tagArray);
        mDroplets.add(droplet);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        if (!("Bearer " + mToken).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            answer.addProperty("id", "unauthorized");
            answer.addProperty("message", "Unable to authenticate you");
            respond(exchange, 401, answer);
            return;
        }
        // Only GET /v2/droplets is served, and every other path or method that the real API
        // answers gets 404 here.
        if (!"GET".equals(exchange.getRequestMethod())
                || !"/v2/droplets".equals(exchange.getRequestURI().getPath())) {
            answer.addProperty("id", "not_found");
            answer.addProperty("message", "The resource you were accessing could not be found.");
            respond(exchange, 404, answer);
            return;
        }
        // Query values are not URL-decoded, and parameters other than page and per_page are
        // ignored, such as the real API's tag_name filter, so every droplet is listed.
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], parts.length > 1 ? parts[1] : "");
            }
        }
        int page = Math.max(1, parseInt(query.get("page"), 1));
        int perPage = Math.min(200, Math.max(1, parseInt(query.get("per_page"), 20)));
        int from = Math.min(mDroplets.size(), (page - 1) * perPage);
        int to = Math.min(mDroplets.size(), from + perPage);
        JsonArray droplets = new JsonArray();
        for (JsonObject droplet : mDroplets.subList(from, to)) {
            droplets.add(droplet);
        }
        answer.add("droplets", droplets);
        // The real API also gives first, prev and last links where they apply, but this stub gives
        // only next, and only while more droplets remain.
        JsonObject pages = new JsonObject();
        if (to < mDroplets.size()) {
            pages.addProperty("next", getBaseUrl() + "v2/droplets?page=" + (page + 1) + "&per_page=" + perPage);
        }
        JsonObject links = new JsonObject();
        links.add("pages", pages);
        answer.add("links", links);
        JsonObject meta = new JsonObject();
        meta.addProperty("total", mDroplets.size());
        answer.add("meta", meta);
        respond(exchange, 200, answer);
    }

    private static int parseInt(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void respond(HttpExchange exchange, int code, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
