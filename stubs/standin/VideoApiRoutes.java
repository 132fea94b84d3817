// Stand-in for the short-video part's server (channels, channel feeds, tiny videos, search, play URLs,
// related videos, play records), whose address and API the app's code does not hold. It serves its own
// data file (stubs/standin/videos.json, media from stubs/standin/media) under /vsdk/ of the content
// server, with real paging and search; answers are {retcode, data} like the content server's.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public final class VideoApiRoutes {
    /** Videos per page of a feed, of the tiny videos and of search results. */
    public static final int PAGE_SIZE = 6;
    /** Related videos given at most. */
    public static final int RELATED_MAX = 6;

    private final JsonObject data;

    private VideoApiRoutes(JsonObject data) {
        this.data = data;
    }

    public static void install(ContentServer server) throws IOException {
        String text = new String(Files.readAllBytes(new File(server.root(), "videos.json").toPath()), StandardCharsets.UTF_8);
        VideoApiRoutes api = new VideoApiRoutes(JsonParser.parseString(text.replace("{base}", server.baseUrl())).getAsJsonObject());
        server.route("/vsdk/channels", (q, b) -> ContentServer.ok("data", api.data.get("channels")));
        server.route("/vsdk/list", api::list);
        server.route("/vsdk/tiny", api::tiny);
        server.route("/vsdk/search", api::search);
        server.route("/vsdk/play", api::play);
        server.route("/vsdk/relations", api::relations);
        server.route("/vsdk/play_record", api::playRecord);
    }

    private List<JsonObject> where(Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("videos")) {
            if (test.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** Items as the lists give them: without the play URL, which comes from /vsdk/play. */
    private static JsonArray listed(List<JsonObject> videos, int from, int to) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(to, videos.size()); i++) {
            JsonObject v = videos.get(i).deepCopy();
            v.remove("fileUrl");
            out.add(v);
        }
        return out;
    }

    private static int page(Map<String, String> q, String key) {
        try {
            return Integer.parseInt(q.getOrDefault(key, "1"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Page p (from 1) of the items, and under nextKey the next page, 0 after the last one. */
    private static JsonElement paged(List<JsonObject> items, int p, String nextKey) {
        if (p < 1) return ContentServer.error("1001", "bad page");
        JsonObject o = new JsonObject();
        o.add("videos", listed(items, (p - 1) * PAGE_SIZE, p * PAGE_SIZE));
        if (nextKey != null) o.addProperty(nextKey, p * PAGE_SIZE < items.size() ? p + 1 : 0);
        return ContentServer.ok("data", o);
    }

    /** A channel's feed: {videos, page (the next page)}. */
    private JsonElement list(Map<String, String> q, String body) {
        String channel = q.getOrDefault("channel", "");
        boolean known = false;
        for (JsonElement c : data.getAsJsonArray("channels")) {
            known |= c.getAsJsonObject().get("id").getAsString().equals(channel);
        }
        if (!known) return ContentServer.error("1001", "unknown channel");
        return paged(where(v -> v.get("channel").getAsString().equals(channel)), page(q, "page"), "page");
    }

    /** The portrait videos: {videos, cursor (the next page)}. */
    private JsonElement tiny(Map<String, String> q, String body) {
        return paged(where(v -> v.get("orientation").getAsInt() == 1), page(q, "cursor"), "cursor");
    }

    /** Videos whose title or author holds the keyword: {videos}. */
    private JsonElement search(Map<String, String> q, String body) {
        String keyword = q.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
        if (keyword.isEmpty()) return ContentServer.error("1002", "empty keyword");
        return paged(where(v -> v.get("title").getAsString().toLowerCase(Locale.ROOT).contains(keyword)
                || v.get("author").getAsString().toLowerCase(Locale.ROOT).contains(keyword)), page(q, "page"), null);
    }

    /** A video's play URL: {url}. */
    private JsonElement play(Map<String, String> q, String body) {
        List<JsonObject> found = where(v -> v.get("videoId").getAsString().equals(q.get("videoId")));
        if (found.isEmpty()) return ContentServer.error("1003", "unknown video");
        JsonObject o = new JsonObject();
        o.add("url", found.get(0).get("fileUrl"));
        return ContentServer.ok("data", o);
    }

    /** Videos sharing a category with the comma list categoryIds: {videos}. */
    private JsonElement relations(Map<String, String> q, String body) {
        List<String> wanted = Arrays.asList(q.getOrDefault("categoryIds", "").split(","));
        List<JsonObject> found = where(v -> {
            for (String id : v.get("categoryIds").getAsString().split(",")) {
                if (wanted.contains(id)) return true;
            }
            return false;
        });
        JsonObject o = new JsonObject();
        o.add("videos", listed(found, 0, RELATED_MAX));
        return ContentServer.ok("data", o);
    }

    /** The app's play record {ids: [source id per play]}: each play adds a view. Answers {received}. */
    private synchronized JsonElement playRecord(Map<String, String> q, String body) {
        JsonArray ids = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("ids");
        for (JsonElement id : ids) {
            for (JsonObject v : where(v -> v.get("id").getAsString().equals(id.getAsString()))) {
                v.addProperty("views", v.get("views").getAsLong() + 1);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("received", ids.size());
        return ContentServer.ok("data", o);
    }
}
