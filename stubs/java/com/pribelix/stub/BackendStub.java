// Stand-in for the PribeLix backend (the real one is a remote service that can't be reached here):
// a small HTTP server on 127.0.0.1 with an ephemeral port. It keeps every request and what is posted
// to it in memory and answers from that. Each endpoint is a handler registered under a path prefix;
// pointEndpoints() points PribelixEndpoints' URL fields at this server (their written values stay in
// the SDK's code). Other files add their endpoints with one BackendStub.register(...) call in a static
// block of a class listed in MODULES.
package com.pribelix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackendStub {

    /** Answers one request; may read and change the stub's store. */
    public interface Handler {
        Reply handle(BackendStub stub, Request request) throws Exception;
    }

    public static class Request {
        public final String method;
        /** Path below the endpoint's prefix, e.g. "/apps/key/tracking/t/tag/x" (may be ""). */
        public final String path;
        public final String prefix;
        public final Map<String, String> query;
        /** The body; a form "payload=..." body is decoded to its JSON text. */
        public final String body;
        private final String rawPath;

        Request(String method, String prefix, String rawPath, Map<String, String> query, String body) {
            this.method = method;
            this.prefix = prefix;
            this.rawPath = rawPath;
            this.path = decodePath(rawPath);
            this.query = query;
            this.body = body;
        }

        public JSONObject json() throws Exception {
            return new JSONObject(body);
        }

        /** The path's segments below the prefix, each decoded. */
        public String[] segments() {
            String p = rawPath.startsWith("/") ? rawPath.substring(1) : rawPath;
            String[] segments = p.isEmpty() ? new String[0] : p.split("/");
            for (int i = 0; i < segments.length; i++) {
                segments[i] = decodePath(segments[i]);
            }
            return segments;
        }
    }

    public static class Reply {
        public final int code;
        public final String body;

        public Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }

        public static Reply ok(Object body) {
            return new Reply(200, body == null ? "" : body.toString());
        }

        public static Reply status(int code) {
            return new Reply(code, "");
        }
    }

    /** Path prefix (the part after host:port) each PribelixEndpoints field is pointed at. */
    public static final String[][] ENDPOINTS = {
            {"pushUrl", "/v1/device"},
            {"mdnABTestingUrl", "/message/analytics"},
            {"tagUrl", "/tags/api"},
            {"tagUpdateUrl", "/tagsapi/api/apps"},
            {"sessionStartUrl", "/0.8/session"},
            {"sessionEndUrl", "/0.8/session/end"},
            {"appEventUrl", "/0.8/register_app_event"},
            {"trackingIdUrl", "/0.8/session/tracking_id"},
            {"geoFenceUrl", "/geoconfig"},
            {"geoContentUrl", "/geo-content"},
            {"interstitialUrl", "/interstitial-content"},
            {"inboxGetMessageUrl", "/rich"},
            {"configServiceUrl", "/config"},
    };

    /** Classes whose static blocks register further endpoints. */
    private static final String[] MODULES = {
            "com.pribelix.stub.CoreBackend",
            "com.pribelix.stub.InboxBackend",
            "com.pribelix.stub.GeoBackend",
    };

    private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();

    /** Registers the handler for requests whose path starts with prefix (longest prefix wins). */
    public static void register(String prefix, Handler handler) {
        ROUTES.put(prefix, handler);
    }

    static {
        for (String module : MODULES) {
            try {
                Class.forName(module);
            } catch (ClassNotFoundException e) {
                throw new ExceptionInInitializerError(e);
            }
        }
    }

    /** Every request received, in order. */
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    /** What was put into the backend (by requests or by a test), by key; handlers choose the keys. */
    public final Map<String, Object> store = new ConcurrentHashMap<>();

    private final HttpServer server;

    public BackendStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Sets every PribelixEndpoints URL field to this server's path for it. */
    public void pointEndpoints() throws Exception {
        Class<?> endpoints = Class.forName("com.pribelix.android.sdk.internal.network.PribelixEndpoints");
        for (String[] e : ENDPOINTS) {
            Field f = endpoints.getDeclaredField(e[0]);
            f.setAccessible(true);
            f.set(null, baseUrl() + e[1]);
        }
    }

    /** The requests received so far under one endpoint prefix (e.g. "/0.8/session"). */
    public List<Request> requests(String prefix) {
        List<Request> out = new ArrayList<>();
        synchronized (requests) {
            for (Request r : requests) {
                if (r.prefix.equals(prefix)) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String full = exchange.getRequestURI().getRawPath();
            String prefix = null;
            for (String p : ROUTES.keySet()) {
                if ((full.equals(p) || full.startsWith(p + "/")) && (prefix == null || p.length() > prefix.length())) {
                    prefix = p;
                }
            }
            Request request = new Request(exchange.getRequestMethod(), prefix == null ? "" : prefix,
                    full.substring(prefix == null ? 0 : prefix.length()),
                    parseQuery(exchange.getRequestURI().getRawQuery()), readBody(exchange));
            requests.add(request);
            reply = prefix == null ? Reply.status(404) : ROUTES.get(prefix).handle(this, request);
        } catch (Exception e) {
            reply = new Reply(500, String.valueOf(e));
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        String body = out.toString("UTF-8");
        if (body.startsWith("payload=")) {
            body = decode(body.substring("payload=".length()));
        }
        return body;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return query;
    }

    /** A path keeps its "+" (only form data writes a space as "+"). */
    private static String decodePath(String s) {
        return decode(s.replace("+", "%2B"));
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
