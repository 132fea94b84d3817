// Stand-in for the web hosts the ring pages name (ring-service.example, share.example, ...), which
// are placeholders in the app's code: the app asks the content server stand-in for them under
// /web/<host>/ (WebHosts), and it answers each with a plain page naming the page and its parameters.
package standin;

import java.util.Map;

public final class RingRoutes {
    private RingRoutes() {
    }

    public static void install(ContentServer server) {
        server.page("/web/", RingRoutes::page);
    }

    /** A plain page: the host and path asked for, and the query parameters (ring or video id). */
    static String page(String path, Map<String, String> query) {
        StringBuilder items = new StringBuilder();
        query.forEach((k, v) -> items.append("<li>").append(escape(k)).append(" = ").append(escape(v)).append("</li>"));
        String name = escape(path.substring("/web/".length()));
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head>"
                + "<body><h1>" + name + "</h1><ul>" + items + "</ul></body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
