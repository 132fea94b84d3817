// Stand-in for the app's content server (video categories and feeds, ringtones, media files), whose
// address and API the app's code does not hold. It serves its own data file (stubs/standin/content.json)
// and media folder (stubs/standin/media) over HTTP on this machine's loopback address, with real paging.
// Wallpaper files (wallpaper/<category>/videoN.mp4, imgN.jpg, thumb_imgN.jpg) are the media files in turn.
// Start: mvn -q exec:java -Dexec.mainClass=standin.ContentServer [-Dexec.args=PORT]
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ContentServer {
    /** The port the app's setting (content_base_url) points at. */
    public static final int DEFAULT_PORT = 8765;
    /** Items per page of a category's video feed and of a ring list. */
    public static final int PAGE_SIZE = 10;

    /** A route: query parameters and request body in, JSON out. */
    public interface Route {
        JsonElement handle(Map<String, String> query, String body) throws IOException;
    }

    private final HttpServer server;
    private final File root;
    private final String base;
    private final JsonObject data;
    private final Map<String, Route> routes = new HashMap<>();

    private ContentServer(int port, File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        String text = new String(Files.readAllBytes(new File(root, "content.json").toPath()), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text.replace("{base}", base)).getAsJsonObject();
        route("/video/categories", (q, b) -> categories());
        route("/video/list", this::videoList);
        route("/video/relevant", this::relevantVideos);
        route("/ring/channels", (q, b) -> ok("data", data.get("ringChannels")));
        route("/ring/list", this::ringList);
        server.createContext("/", this::serve);
        server.createContext("/wallpaper/", this::serveWallpaper);
        server.setExecutor(Executors.newFixedThreadPool(4));
    }

    /** Starts a server on the loopback address; port 0 takes a free one. */
    public static ContentServer start(int port) throws IOException {
        ContentServer s = new ContentServer(port, new File(System.getProperty("standin.root", "stubs/standin")));
        PayRoutes.install(s);
        VideoApiRoutes.install(s);
        RingRoutes.install(s);
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        ContentServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("content server stand-in on " + s.base);
    }

    public String baseUrl() {
        return base;
    }

    public JsonObject data() {
        return data;
    }

    /** The folder of content.json and media/. */
    public File root() {
        return root;
    }

    /** Adds or replaces a JSON route (other stand-ins plug theirs in here). */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Serves an HTML page, made from the request's path and query, for every path under prefix. */
    public void page(String prefix, BiFunction<String, Map<String, String>, String> html) {
        server.createContext(prefix, ex -> {
            try {
                String page = html.apply(ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()));
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
    }

    public void stop() {
        server.stop(0);
    }

    public static JsonObject ok(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("retcode", "0000");
        if (key != null) o.add(key, value);
        return o;
    }

    public static JsonObject error(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("retcode", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** The legacy category list: the first category is the recommended one, the rest a column. */
    private JsonElement categories() {
        JsonArray cats = data.getAsJsonArray("categories");
        JsonArray cols = new JsonArray();
        JsonObject recommend = cats.get(0).getAsJsonObject().deepCopy();
        recommend.addProperty("type", "21020002");
        cols.add(recommend);
        JsonArray rest = new JsonArray();
        for (int i = 1; i < cats.size(); i++) rest.add(cats.get(i));
        JsonObject column = new JsonObject();
        column.addProperty("type", "21040001");
        column.add("cols", rest);
        cols.add(column);
        JsonObject body = new JsonObject();
        body.add("cols", cols);
        return ok("data", body);
    }

    private String categoryIdOf(String field, String value) {
        for (JsonElement c : data.getAsJsonArray("categories")) {
            JsonObject o = c.getAsJsonObject();
            if (value != null && !value.isEmpty() && value.equals(o.get(field).getAsString())) {
                return o.get("id").getAsString();
            }
        }
        return null;
    }

    private static List<JsonElement> where(JsonArray items, String field, String value) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonElement e : items) {
            if (value.equals(e.getAsJsonObject().get(field).getAsString())) out.add(e);
        }
        return out;
    }

    private static JsonArray page(List<JsonElement> items, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = page * size; i >= 0 && i < items.size() && i < (page + 1) * size; i++) out.add(items.get(i));
        return out;
    }

    private static int intParam(Map<String, String> q, String key, int def) {
        try {
            return q.containsKey(key) ? Integer.parseInt(q.get(key)) : def;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A category's feed by its targetId: {retcode, hasMore, videos}, pages from 0. */
    private JsonElement videoList(Map<String, String> q, String body) {
        String category = categoryIdOf("targetId", q.get("targetId"));
        int page = intParam(q, "page", 0);
        if (category == null || page < 0) return error("1001", "unknown category or page");
        List<JsonElement> videos = where(data.getAsJsonArray("videos"), "category", category);
        JsonObject o = ok("videos", page(videos, page, PAGE_SIZE));
        o.addProperty("hasMore", (page + 1) * PAGE_SIZE < videos.size());
        return o;
    }

    /** Videos related to a category, by id: {retcode, total, videos}. */
    private JsonElement relevantVideos(Map<String, String> q, String body) {
        String category = categoryIdOf("id", q.get("categoryId"));
        int page = intParam(q, "page", 0), size = intParam(q, "pageSize", PAGE_SIZE);
        if (category == null || page < 0 || size <= 0) return error("1001", "unknown category or page");
        List<JsonElement> videos = where(data.getAsJsonArray("videos"), "category", category);
        JsonObject o = ok("videos", page(videos, page, size));
        o.addProperty("total", videos.size());
        return o;
    }

    /** A ring channel's rings: {retcode, total, data}, pages from 0. */
    private JsonElement ringList(Map<String, String> q, String body) {
        String channel = q.getOrDefault("id", "");
        int page = intParam(q, "page", 0);
        List<JsonElement> rings = where(data.getAsJsonArray("rings"), "channel", channel);
        if (rings.isEmpty() || page < 0) return error("1001", "unknown channel or page");
        JsonObject o = ok("data", page(rings, page, PAGE_SIZE));
        o.addProperty("total", rings.size());
        return o;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Route route = routes.get(path);
            if (route != null) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                byte[] out = new Gson().toJson(route.handle(query(ex.getRequestURI().getRawQuery()), body))
                        .getBytes(StandardCharsets.UTF_8);
                send(ex, 200, "application/json; charset=utf-8", out);
            } else if (path.startsWith("/media/") && !path.contains("..")) {
                File f = new File(root, path.substring(1));
                if (f.isFile()) send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
                else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    /** A wallpaper's file: its number picks video1/video2.mp4 for a video, cover1/cover2.jpg for an image. */
    private void serveWallpaper(HttpExchange ex) throws IOException {
        try {
            Matcher m = Pattern.compile("/wallpaper/[\\w-]+/(video|img|thumb_img)(\\d{1,6})\\.(mp4|jpg)").matcher(ex.getRequestURI().getPath());
            if (m.matches()) {
                int n = Integer.parseInt(m.group(2)) % 2 + 1;
                File f = new File(root, m.group(1).equals("video") ? "media/video" + n + ".mp4" : "media/cover" + n + ".jpg");
                send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }
}
