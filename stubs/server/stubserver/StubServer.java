// Stand-in for the app's back ends, written for this project: the forum API (/mobile.php, an
// action code and parameters in r, the Base64 of a JSON request), the school open API
// (/open/mobile_api/<call>, form or multipart parameters) and the plain pages and pictures the app
// links to, all on one HTTP server on 127.0.0.1 at a port chosen when it starts. It answers from
// the JSON files in stubs/server/data and keeps what the app writes for as long as it runs.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /**
     * The app's setting that points its host prefixes at a server (helper.ConstantCode).
     */
    public static final String HOST_PROPERTY = "childedu.host";

    private static StubServer running;

    private final HttpServer http;
    private final Store store;
    private final ForumApi forum;
    private final SchoolApi school;

    private StubServer(Store store) throws IOException {
        this.store = store;
        this.forum = new ForumApi(store);
        this.school = new SchoolApi(store);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    /**
     * Starts the server once for this process and points the app's setting at it.
     */
    public static synchronized StubServer startOnce() throws IOException {
        if (running == null) {
            running = new StubServer(Store.load());
            System.setProperty(HOST_PROPERTY, running.baseUrl());
        }
        return running;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = Request.read(exchange);
            String path = exchange.getRequestURI().getPath();
            Response response;
            if (path.equals("/mobile.php")) {
                response = forum.answer(request);
            } else if (path.startsWith("/open/mobile_api/")) {
                response = school.answer(path.substring("/open/mobile_api/".length()), request);
            } else if (store.file(path) != null) {
                // a file the app uploaded, as it was sent
                String type = java.net.URLConnection.guessContentTypeFromName(path);
                response = Response.bytes(type == null ? "application/octet-stream" : type, store.file(path));
            } else {
                response = Pages.answer(path, request);
            }
            send(exchange, response);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, Response.text(500, "text/plain", String.valueOf(e)));
        }
    }

    private static void send(HttpExchange exchange, Response response) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(response.status, head ? -1 : response.body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        }
        exchange.close();
    }

    /**
     * A request's parameters from its query and its form or multipart body; uploaded files are kept
     * by name with their bytes and their file name.
     */
    public static class Request {
        public final String method;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();

        Request(String method) {
            this.method = method;
        }

        public String get(String name) {
            return params.get(name);
        }

        public String get(String name, String fallback) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? fallback : v;
        }

        static Request read(HttpExchange exchange) throws IOException {
            Request r = new Request(exchange.getRequestMethod());
            parseQuery(exchange.getRequestURI().getRawQuery(), r.params);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && type != null) {
                if (type.startsWith("application/x-www-form-urlencoded")) {
                    parseQuery(new String(body, StandardCharsets.UTF_8), r.params);
                } else if (type.startsWith("multipart/form-data")) {
                    Multipart.parse(body, type, r);
                } else if (type.startsWith("application/json")) {
                    r.params.put("json", new String(body, StandardCharsets.UTF_8));
                }
            }
            return r;
        }

        static void parseQuery(String query, Map<String, String> into) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    public static class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response text(int status, String contentType, String text) {
            return new Response(status, contentType + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response json(Object json) {
            return text(200, "application/json", com.alibaba.fastjson.JSON.toJSONString(json, com.alibaba.fastjson.serializer.SerializerFeature.DisableCircularReferenceDetect));
        }

        public static Response bytes(String contentType, byte[] body) {
            return new Response(200, contentType, body);
        }
    }
}
