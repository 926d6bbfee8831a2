/* Stand-in for the platform server and the dc-log collector, which cannot be had here (see the class comment). */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the platform server and the dc-log collector (not part of the SDK): a small HTTP
 * server on 127.0.0.1, on a port chosen at start, answering from each request.
 * <ul>
 * <li>POST /api/v3/ertc/info: the room of a registered app (room ids, a client id per user, the
 * line id, and a dc-log config whose collector is this server; the stream server it names is this
 * address too);</li>
 * <li>GET /api/v3/conference/speedTest/info: a new speed-test ticket;</li>
 * <li>POST /api/v3/rtc/token: a new room token for the user;</li>
 * <li>POST /multistatistics.do: dc-log entries, as a URL-encoded "json_logs=[...]" form or a gzip
 * array; kept for reading back.</li>
 * </ul>
 * Errors are answered as {"meta": {"code": ..., "message": ...}}; an unknown path gets a plain-text
 * 404.
 */
public final class PlatformServer {
    private static PlatformServer shared;

    private final HttpServer server;
    private final Set<String> apps = new HashSet<>();
    private final Map<String, Room> rooms = new HashMap<>();
    private final List<String> tickets = new ArrayList<>();
    private final List<String> tokens = new ArrayList<>();
    private final List<Upload> uploads = new ArrayList<>();

    /** One dc-log request: its body form and its entries. */
    public static final class Upload {
        public final boolean gzip;
        public final List<JsonObject> entries;

        Upload(boolean gzip, List<JsonObject> entries) {
            this.gzip = gzip;
            this.entries = entries;
        }
    }

    private static final class Room {
        final int internalRoomId;
        final String uuid = UUID.randomUUID().toString();
        final Map<String, Integer> clients = new HashMap<>();

        Room(int internalRoomId) {
            this.internalRoomId = internalRoomId;
        }
    }

    private PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** One server for the whole process, started on first use. */
    public static synchronized PlatformServer shared() throws IOException {
        if (shared == null) {
            shared = new PlatformServer();
        }
        return shared;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public synchronized PlatformServer addApp(String appId) {
        apps.add(appId);
        return this;
    }

    public synchronized List<String> issuedTickets() {
        return new ArrayList<>(tickets);
    }

    public synchronized List<String> issuedTokens() {
        return new ArrayList<>(tokens);
    }

    public synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    /** Every dc-log entry received so far, in order. */
    public synchronized List<JsonObject> logEntries() {
        List<JsonObject> all = new ArrayList<>();
        for (Upload upload : uploads) {
            all.addAll(upload.entries);
        }
        return all;
    }

    /**
     * Waits up to timeoutMs until at least count received dc-log entries match, and gives the
     * matching ones (fewer on timeout).
     */
    public synchronized List<JsonObject> awaitLogEntries(Predicate<JsonObject> match, int count, long timeoutMs)
            throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject entry : logEntries()) {
                if (match.test(entry)) {
                    found.add(entry);
                }
            }
            long left = end - System.currentTimeMillis();
            if (found.size() >= count || left <= 0) {
                return found;
            }
            wait(left);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if ("POST".equals(method) && path.equals("/api/v3/ertc/info")) {
                reply = roomInfo(form(new String(body, StandardCharsets.UTF_8)));
            } else if ("GET".equals(method) && path.equals("/api/v3/conference/speedTest/info")) {
                reply = speedTestInfo(form(exchange.getRequestURI().getRawQuery()));
            } else if ("POST".equals(method) && path.equals("/api/v3/rtc/token")) {
                reply = token(form(new String(body, StandardCharsets.UTF_8)));
            } else if ("POST".equals(method) && path.equals("/multistatistics.do")) {
                reply = collect(exchange, body);
            } else {
                reply = null;
            }
        } catch (RuntimeException e) {
            reply = meta(400, "bad request: " + e.getMessage());
        }
        // An unknown path gets a plain-text 404 page, as a web server gives.
        byte[] out = (reply == null ? "Not Found" : reply.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply == null ? "text/plain" : "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized JsonObject roomInfo(Map<String, String> form) {
        String appId = form.get("appId");
        String roomId = form.get("strRoomId");
        String userId = form.get("customId");
        if (!apps.contains(appId)) {
            return meta(404, "unknown appId: " + appId);
        }
        if (roomId == null || userId == null) {
            return meta(400, "strRoomId and customId are required");
        }
        Room room = rooms.computeIfAbsent(appId + "/" + roomId, k -> new Room(rooms.size() + 1));
        int clientId = room.clients.computeIfAbsent(userId, k -> room.clients.size() + 1);

        JsonObject info = new JsonObject();
        info.addProperty("appId", appId);
        info.addProperty("strRoomId", roomId);
        info.addProperty("internalRoomId", room.internalRoomId);
        info.addProperty("roomUUID", room.uuid);
        info.addProperty("vtmIp", "127.0.0.1");
        info.addProperty("vtmPort", port());
        info.addProperty("controlServerIp", "127.0.0.1");
        info.addProperty("controlServerPort", port());
        JsonObject dclog = new JsonObject();
        dclog.addProperty("enable", true);
        dclog.addProperty("interval", 60);
        dclog.addProperty("ip", "127.0.0.1");
        dclog.addProperty("isp", "local");
        dclog.addProperty("province", "local");
        dclog.addProperty("address", url());
        JsonObject data = new JsonObject();
        data.addProperty("clientId", clientId);
        data.addProperty("lineId", lineId(form));
        data.add("conferenceInfos", info);
        data.add("dclogConfig", dclog);
        JsonObject reply = meta(200, "ok");
        reply.add("data", data);
        return reply;
    }

    private synchronized JsonObject speedTestInfo(Map<String, String> query) {
        String ticket = UUID.randomUUID().toString();
        tickets.add(ticket);
        JsonObject info = new JsonObject();
        info.addProperty("ticket", ticket);
        info.addProperty("vtmIp", "127.0.0.1");
        info.addProperty("vtmPort", port());
        JsonObject reply = meta(200, "ok");
        reply.add("speedTestInfo", info);
        reply.addProperty("lineId", lineId(query));
        return reply;
    }

    private synchronized JsonObject token(Map<String, String> form) {
        if (form.get("userId") == null || form.get("roomId") == null) {
            return meta(400, "userId and roomId are required");
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        JsonObject reply = meta(200, "ok");
        reply.add("data", data);
        return reply;
    }

    private JsonObject collect(HttpExchange exchange, byte[] body) throws IOException {
        boolean gzip = "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"));
        String text;
        if (gzip) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } else {
            // The small form is a URL-encoded form whose field json_logs holds the array.
            text = form(new String(body, StandardCharsets.UTF_8)).get("json_logs");
            if (text == null) {
                return meta(400, "json_logs missing");
            }
        }
        JsonArray array = JsonParser.parseString(text).getAsJsonArray();
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement element : array) {
            entries.add(element.getAsJsonObject());
        }
        synchronized (this) {
            uploads.add(new Upload(gzip, entries));
            notifyAll();
        }
        return meta(200, "ok");
    }

    /** Line ids are numbered per line group: the first line of group g is g * 10 + 1. */
    private static int lineId(Map<String, String> params) {
        String group = params.get("groupLineId");
        return (group == null ? 1 : Integer.parseInt(group)) * 10 + 1;
    }

    private static JsonObject meta(int code, String message) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", code);
        meta.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.add("meta", meta);
        return reply;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> params = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
