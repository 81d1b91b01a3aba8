/*
 * Stand-in for the app's backend, the api.php that rests/RestAdapter and rests/ApiInterface talk
 * to (the real one can't be had). Every call is a POST to <base>/api.php with one form field
 * "data": Base64 of a JSON object holding "method_name" (and "id" for some methods). Answers come
 * from the data file backend/api.json on the class path; only save_post_view's view counter is
 * kept in memory.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {

    private final Gson gson = new Gson();
    private final Map<String, Integer> views = new ConcurrentHashMap<>();
    private JsonObject data;
    private HttpServer server;

    /** Loads backend/api.json and starts serving on 127.0.0.1 at a free port. */
    public static ApiServer start() throws IOException {
        ApiServer api = new ApiServer();
        InputStream in = ApiServer.class.getResourceAsStream("/backend/api.json");
        if (in == null) throw new IOException("backend/api.json is not on the class path");
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            api.data = api.gson.fromJson(reader, JsonObject.class);
        }
        api.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.server.createContext("/", api::handle);
        api.server.start();
        return api;
    }

    /** "http://127.0.0.1:PORT/", ending in '/' as Retrofit wants. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** How many times save_post_view was called for this id. */
    public int views(String id) {
        return views.getOrDefault(id, 0);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            JsonObject request = null;
            if (ex.getRequestMethod().equals("POST") && ex.getRequestURI().getPath().equals("/api.php")) {
                request = readRequest(ex);
            }
            if (request == null) send(ex, 400, "{\"status\":\"failed\"}");
            else send(ex, 200, gson.toJson(answer(request)));
        } finally {
            ex.close();
        }
    }

    /** The decoded "data" field as a JSON object, or null if the body is not one. */
    private JsonObject readRequest(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0 || !URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals("data")) continue;
                String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                byte[] json = Base64.getMimeDecoder().decode(value);
                JsonElement parsed = gson.fromJson(new String(json, StandardCharsets.UTF_8), JsonElement.class);
                return parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
            }
        } catch (RuntimeException e) {
            // bad escapes, bad Base64 or bad JSON: fall through to null
        }
        return null;
    }

    private JsonObject answer(JsonObject request) {
        String method = text(request.get("method_name"));
        String id = text(request.get("id"));
        if ("get_ads".equals(method) || "get_category_index".equals(method)) {
            return data.getAsJsonObject(method);
        }
        if ("get_category_channels".equals(method) && id != null && id.trim().matches("-?\\d{1,18}")) {
            JsonElement posts = data.getAsJsonObject(method).get(String.valueOf(Long.parseLong(id.trim())));
            JsonObject reply = status("ok");
            reply.add("posts", posts != null ? posts : new JsonArray());
            return reply;
        }
        if ("save_post_view".equals(method) && id != null) {
            JsonObject reply = status("ok");
            reply.addProperty("views", views.merge(id, 1, Integer::sum));
            return reply;
        }
        return status("failed");
    }

    private static String text(JsonElement e) {
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
