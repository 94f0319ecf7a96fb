/*
 * Answers every request on a loopback HttpServer through handle, which merges query and form-body
 * parameters into one map. handle then sends an image, ad HTML or the JSON that route builds.
 * route serves the catalogue, login and icon paths to anyone, then maps the SID cookie to a user
 * for the profile and list paths. Any exception becomes an HTTP 200 reply with success false and
 * the exception text. Catalogue files are reread on every request, while users, sessions, lists
 * and the entry counter live only in this object.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * STAND-IN: a small working replacement for every server the app calls (see ../shared/SERVER.md),
 * on the JDK's HTTP server, bound to loopback. It keeps users, sessions (cookie "SID"), each
 * user's likes, favorites and watchlist in memory, and serves the catalogue in stubs/data, where
 * "{base}" stands for this server's own address. Images are plain placeholders drawn on request:
 * /img/RRGGBB.png is a solid square of that colour, /anime-icons/NAME.webp the language's name in
 * white. The ad pages are stand-ins for the ad network.
 *
 * Run alone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stub.StubServer
 */
public class StubServer {
    public static final int PORT = 8642;
    private static final int ANIME_PAGE = 6;
    private static final int MOVIES_PAGE = 8;
    private static final String[] EPISODE_TITLES = {"The Journey Begins", "Storm Over the Sea", "A Hidden Enemy",
            "The Silver Blade", "Night of Fire", "Broken Promise", "The Final Gate", "Return of the King",
            "Shadow Tournament", "New Dawn"};

    private final HttpServer server;
    private final Path data;
    private final String base;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** user -> list name ("likes", "favorites", "watchlist") -> content id -> entry. */
    private final Map<String, Map<String, LinkedHashMap<String, JSONObject>>> lists = new ConcurrentHashMap<>();
    private int nextEntryId = 1;

    public StubServer(int port, Path data) throws Exception {
        this.data = data;
        this.base = "http://127.0.0.1:" + port;
        JSONArray list = readArray("users.json");
        for (int i = 0; i < list.length(); i++) {
            JSONObject user = list.getJSONObject(i);
            users.put(user.getString("username"), user);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static StubServer start() throws Exception {
        StubServer stub = new StubServer(PORT, Paths.get(System.getProperty("stub.data", "stubs/data")));
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stub server on http://127.0.0.1:" + PORT + " (Ctrl-C stops it)");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            if (path.startsWith("/img/") || path.startsWith("/anime-icons/") || path.startsWith("/profile-icons/avatar")) {
                image(ex, path);
            } else if (path.startsWith("/ads/")) {
                send(ex, 200, "text/html", "<html><body style=\"background:#222;color:#fff\"><h1>Ad "
                        + path.substring(5).replace(".html", "") + "</h1><p>Stand-in ad page.</p>"
                        + "<a id=\"ad\" href=\"http://example.com/ad\">Visit the advertiser</a></body></html>");
            } else {
                json(ex, route(ex, path, q));
            }
        } catch (Exception e) {
            send(ex, 200, "application/json", "{\"success\":false,\"error\":" + JSONObject.quote(e.toString()) + "}");
        }
    }

    private Object route(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        switch (path) {
            case "/api/live-matches": return ok(readArray("live-matches.json"));
            case "/api/schedule": return ok(readArray("schedule.json"));
            case "/api/notifications": return ok(readArray("notifications.json"));
            case "/api/login": return login(ex, q);
            case "/api/check-api.json": return new JSONObject().put("active", true).put("baseurl", base + "/movies-api");
            case "/profile-icons/icons.json": {
                JSONArray avatars = new JSONArray();
                for (int i = 1; i <= 4; i++) avatars.put(new JSONObject().put("src", "/profile-icons/avatar" + i + ".png"));
                return new JSONObject().put("avatars", avatars);
            }
            case "/movies-api/movies/himovies/country/in": return moviesPage(Integer.parseInt(q.getOrDefault("page", "1")));
            case "/movies-api/movies/himovies/info": return movieInfo(q.get("id"));
            case "/anime/api/info": return animeInfo(q.get("id"));
        }
        if (path.startsWith("/anime/api/category/language/")) {
            return animePage(path.substring(path.lastIndexOf('/') + 1), Integer.parseInt(q.getOrDefault("page", "1")));
        }
        String user = sessions.get(cookie(ex));
        if (user == null) return fail("User not logged in");
        switch (path) {
            case "/api/get-user-info": {
                JSONObject info = new JSONObject(users.get(user).toString());
                info.remove("password");
                return ok(info);
            }
            case "/api/update-profile": return updateProfile(user, q);
            case "/api/logout":
                sessions.remove(cookie(ex));
                return new JSONObject().put("success", true);
            case "/api/likes.php": return userList(user, "likes", "liked", "liked_at", q);
            case "/api/favorites.php": return userList(user, "favorites", "favorited", "favorited_at", q);
            case "/api/watchlist.php": return userList(user, "watchlist", "inWatchlist", "added_at", q);
        }
        return fail("Not found: " + path);
    }

    // ---- users ----

    private JSONObject login(HttpExchange ex, Map<String, String> q) throws Exception {
        String identifier = q.getOrDefault("identifier", "");
        for (JSONObject user : users.values()) {
            if (identifier.equalsIgnoreCase(user.getString("username")) || identifier.equalsIgnoreCase(user.getString("email"))) {
                if (!user.getString("password").equals(q.get("password"))) return fail("Invalid password");
                String sid = UUID.randomUUID().toString();
                sessions.put(sid, user.getString("username"));
                ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/; HttpOnly");
                return ok(new JSONObject().put("username", user.getString("username")).put("email", user.getString("email")));
            }
        }
        return fail("User not found");
    }

    private JSONObject updateProfile(String name, Map<String, String> q) throws Exception {
        String username = q.getOrDefault("username", "").trim();
        if (username.isEmpty()) return fail("Username is required");
        JSONObject user = users.get(name);
        user.put("username", username);
        user.put("bio", q.getOrDefault("bio", ""));
        user.put("video_language", q.getOrDefault("video_language", "both"));
        user.put("hide_watchlist", "1".equals(q.get("hide_watchlist")));
        if (q.containsKey("avatar")) user.put("avatar", q.get("avatar"));
        if (!username.equals(name)) {
            users.remove(name);
            users.put(username, user);
            sessions.replaceAll((sid, u) -> u.equals(name) ? username : u);
            lists.put(username, lists.getOrDefault(name, new HashMap<>()));
        }
        return new JSONObject().put("success", true);
    }

    /** Likes, favorites and the watchlist: one ordered map of entries per user and list. */
    private synchronized JSONObject userList(String user, String list, String flag, String dateKey, Map<String, String> q) throws Exception {
        LinkedHashMap<String, JSONObject> entries = lists.computeIfAbsent(user, u -> new HashMap<>())
                .computeIfAbsent(list, l -> new LinkedHashMap<>());
        String id = q.get("content_id");
        String action = q.getOrDefault("action", "");
        switch (action) {
            case "check": {
                JSONObject entry = entries.get(id);
                return ok(entry == null ? new JSONObject().put(flag, false) : new JSONObject(entry.toString()).put(flag, true));
            }
            case "get_all": {
                int limit = Integer.parseInt(q.getOrDefault("limit", "20"));
                int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
                JSONArray items = new JSONArray();
                JSONObject[] all = entries.values().toArray(new JSONObject[0]);
                // Newest first.
                for (int i = all.length - 1 - offset; i >= 0 && items.length() < limit; i--) {
                    items.put(new JSONObject(all[i].toString()).put(flag, true));
                }
                return ok(new JSONObject().put("items", items).put("total", all.length).put("limit", limit).put("offset", offset));
            }
            case "count": return ok(new JSONObject().put("count", entries.size()));
            case "add":
                if (entries.containsKey(id)) {
                    if (list.equals("favorites")) return fail("Item already in favorites");
                    return ok(new JSONObject(entries.get(id).toString()).put(flag, true));
                }
                JSONObject entry = new JSONObject().put("id", nextEntryId++).put("content_id", id)
                        .put("content_title", q.getOrDefault("content_title", ""))
                        .put("content_poster", q.getOrDefault("content_poster", ""))
                        .put(dateKey, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                entries.put(id, entry);
                return ok(new JSONObject(entry.toString()).put(flag, true).put("favorite_id", entry.getInt("id")));
            case "remove":
                entries.remove(id);
                return ok(new JSONObject().put(flag, false).put("content_id", id));
            case "update":
            case "update_metadata": {
                JSONObject existing = entries.get(id);
                if (existing == null) return fail("Item not found");
                if (q.containsKey("content_title")) existing.put("content_title", q.get("content_title"));
                if (q.containsKey("content_poster")) existing.put("content_poster", q.get("content_poster"));
                return ok(new JSONObject(existing.toString()).put(flag, true));
            }
            case "clear":
                entries.clear();
                return ok(new JSONObject().put(flag, false).put("count", 0));
        }
        return fail("Unknown action: " + action);
    }

    // ---- catalogues ----

    private JSONObject animePage(String language, int page) throws Exception {
        JSONArray all = readArray("anime.json");
        JSONArray matching = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject anime = all.getJSONObject(i);
            if (anime.getJSONArray("languages").toString().toLowerCase().contains("\"" + language.toLowerCase() + "\"")) {
                matching.put(new JSONObject().put("id", anime.getString("id")).put("title", anime.getString("title"))
                        .put("image", anime.getString("image")).put("type", anime.getString("type")));
            }
        }
        return ok(slice(matching, page, ANIME_PAGE));
    }

    private JSONObject animeInfo(String id) throws Exception {
        JSONObject anime = find(readArray("anime.json"), id);
        if (anime == null) return fail("Anime not found");
        JSONArray seasons = new JSONArray();
        int episodeTotal = 0;
        JSONArray given = anime.optJSONArray("seasonsList");
        for (int s = 0; given != null && s < given.length(); s++) {
            JSONObject season = given.getJSONObject(s);
            JSONArray episodes = new JSONArray();
            for (int n = 1; n <= season.getInt("episodeCount"); n++) {
                episodes.put(new JSONObject().put("id", id + "-s" + season.getInt("season") + "e" + n)
                        .put("title", EPISODE_TITLES[(n - 1) % EPISODE_TITLES.length] + " " + ((n - 1) / EPISODE_TITLES.length + 1))
                        .put("number", n).put("image", base + "/img/37474F.png"));
            }
            episodeTotal += season.getInt("episodeCount");
            season.remove("episodeCount");
            seasons.put(season.put("episodes", episodes));
        }
        anime.put("seasonsList", seasons);
        anime.put("seasons", String.valueOf(seasons.length()));
        anime.put("episodes", String.valueOf(episodeTotal));
        anime.put("recommendations", recommendations(readArray("anime.json"), anime));
        return new JSONObject().put("success", true).put("anime", anime);
    }

    private JSONObject moviesPage(int page) throws Exception {
        JSONArray all = readArray("movies.json");
        JSONArray results = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            JSONObject item = new JSONObject().put("id", m.getString("id")).put("title", m.getString("title"))
                    .put("image", m.getString("image")).put("type", m.getString("type")).put("url", base + "/watch/" + m.getString("id"));
            if (m.has("seasons")) {
                JSONArray seasons = m.getJSONArray("seasons");
                item.put("season", String.valueOf(seasons.length())).put("latestEpisode", String.valueOf(seasons.getInt(seasons.length() - 1)));
            } else {
                item.put("releaseDate", m.getString("releaseDate")).put("duration", m.getString("duration"));
            }
            results.put(item);
        }
        JSONArray slice = slice(results, page, MOVIES_PAGE);
        return new JSONObject().put("currentPage", page).put("hasNextPage", page * MOVIES_PAGE < results.length()).put("results", slice);
    }

    private JSONObject movieInfo(String id) throws Exception {
        JSONArray all = readArray("movies.json");
        JSONObject movie = find(all, id);
        if (movie == null) return fail("Movie not found");
        JSONArray episodes = new JSONArray();
        JSONArray seasons = movie.optJSONArray("seasons");
        for (int s = 0; seasons != null && s < seasons.length(); s++) {
            for (int n = 1; n <= seasons.getInt(s); n++) {
                episodes.put(new JSONObject().put("id", id + "-s" + (s + 1) + "e" + n).put("title", "Episode " + n)
                        .put("number", n).put("season", s + 1).put("url", base + "/watch/" + id + "/" + (s + 1) + "/" + n));
            }
        }
        movie.remove("seasons");
        return movie.put("episodes", episodes).put("recommendations", recommendations(all, movie));
    }

    /** The catalogue entries whose ids the item's "recommendations" names. */
    private JSONArray recommendations(JSONArray all, JSONObject item) throws Exception {
        JSONArray result = new JSONArray();
        JSONArray ids = item.optJSONArray("recommendations");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject rec = find(all, ids.getString(i));
            if (rec != null) {
                result.put(new JSONObject().put("id", rec.getString("id")).put("title", rec.getString("title"))
                        .put("image", rec.getString("image")).put("type", rec.getString("type")));
            }
        }
        return result;
    }

    private static JSONObject find(JSONArray all, String id) throws Exception {
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) return all.getJSONObject(i);
        }
        return null;
    }

    private static JSONArray slice(JSONArray all, int page, int size) throws Exception {
        JSONArray result = new JSONArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(all.length(), page * size); i++) result.put(all.get(i));
        return result;
    }

    // ---- plumbing ----

    private JSONArray readArray(String name) throws Exception {
        return new JSONArray(Files.readString(data.resolve(name)).replace("{base}", base));
    }

    private static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("success", true).put("data", data);
    }

    private static JSONObject fail(String error) throws Exception {
        return new JSONObject().put("success", false).put("error", error);
    }

    private static String cookie(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header == null) return "";
        for (String part : header.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv[0].equals("SID") && kv.length == 2) return kv[1];
        }
        return "";
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    /**
     * A placeholder: /img/RRGGBB.png a square in that colour, a language icon its name as a word,
     * other paths a square in a colour of their own.
     */
    private static void image(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\..*", "");
        BufferedImage img;
        if (path.startsWith("/anime-icons/")) {
            String language = name.equals("malyalam") ? "malayalam" : name; // the app's file name for Malayalam
            String word = Character.toUpperCase(language.charAt(0)) + language.substring(1);
            Font font = new Font(Font.SANS_SERIF, Font.BOLD, 30);
            Graphics2D probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
            img = new BufferedImage(probe.getFontMetrics(font).stringWidth(word) + 16, 48, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(font);
            g.setColor(Color.WHITE);
            g.drawString(word, 8, (48 - g.getFontMetrics().getHeight()) / 2 + g.getFontMetrics().getAscent());
        } else {
            Color color = name.matches("[0-9A-Fa-f]{6}") ? new Color(Integer.parseInt(name, 16)) : new Color(Math.abs(name.hashCode()) & 0xFFFFFF);
            img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, out.size());
        try (OutputStream body = ex.getResponseBody()) {
            body.write(out.toByteArray());
        }
    }

    private static void json(HttpExchange ex, Object body) throws IOException {
        send(ex, 200, "application/json", body.toString());
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
