/*
 * Talks to a server-side watchlist over HTTP through a shared OkHttp client and reports each
 * result asynchronously through a small callback interface. Reads are GET queries whose action is
 * chosen by a query parameter, and writes go through sendPostRequest. A write that succeeds
 * empties the in-memory cache, so the next first-page read or count goes back to the server. The
 * cache holds only the offset-0 page plus the server total, guarded by the synchronized list's own
 * lock and a generation counter. A per-content boolean store in SharedPreferences is kept apart
 * from that cache and is wiped by clearAllData.
 */
package com.example.streamindia;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton. Every method answers through its callback, either at once on
 * the caller's thread (logged out, or a cache hit) or later on OkHttp's background thread.
 */
public class WatchlistManager {

    private static final String TAG = "WatchlistManager";

    /**
     * One endpoint serves every action: GET requests name the action in the query string, and POST
     * requests name it in a form field.
     */
    private static final String BASE_URL = Config.MAIN_API + "/api/watchlist.php";

    private static WatchlistManager instance;
    private final OkHttpClient httpClient;
    private final Context context;
    /**
     * The same "UserPrefs" file holds the login flag read by isUserLoggedIn and the "watchlist_"
     * keys used by the state methods near the end.
     */
    private final SharedPreferences prefs;

    // Cached first page of the watchlist and the server-reported total. Network threads fill the
    // list while the UI reads it, so iterating it needs its lock held by hand.
    private List<WatchlistItem> watchlistCache = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set by any get_all reply (whatever its offset) and by count replies, and reset to 0 on
     * invalidation. A count reply updates it without marking the cache valid.
     */
    private int totalCount = 0;
    /**
     * Becomes true only when an offset-0 get_all reply lands in the same generation it was sent
     * in. getWatchlistItems, getWatchlistCount and preloadWatchlist all branch on it.
     */
    private boolean isCacheValid = false;
    /** Raised by every invalidation, so a reply to a request sent before it is not cached. */
    private int cacheGeneration = 0;

    /**
     * Keeps the application context so the singleton holds no reference to whichever Activity or
     * other short-lived context first asked for it.
     */
    private WatchlistManager(Context context) {
        this.context = context.getApplicationContext();
        this.httpClient = ApiClient.getClient();
        this.prefs = context.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static synchronized WatchlistManager getInstance(Context context) {
        if (instance == null) {
            instance = new WatchlistManager(context);
        }
        return instance;
    }

    /**
     * Read fresh on every call, so a change to the flag affects the very next request.
     */
    private boolean isUserLoggedIn() {
        return prefs.getBoolean("isLoggedIn", false);
    }

    /**
     * Runs under the list's lock, the same lock the get_all reply takes before storing. Bumping
     * the generation makes a reply already in flight skip the store. For example, a fetch captures
     * generation 3, an add succeeds and raises it to 4, then the fetch's reply sees 3 != 4 and
     * leaves the cache empty.
     */
    public void invalidateCache() {
        synchronized (watchlistCache) {
            isCacheValid = false;
            watchlistCache.clear();
            totalCount = 0;
            cacheGeneration++;
        }
    }

    public interface WatchlistCheckCallback {
        void onCheckComplete(boolean inWatchlist, WatchlistItem watchlistItem);
        void onError(String error);
    }


    /**
     * Uri.encode also escapes '/', so an id such as "movie/12" travels as "movie%2F12" in the
     * query.
     */
    public void checkInWatchlist(String contentId, WatchlistCheckCallback callback) {
        if (!isUserLoggedIn()) {
            callback.onError("Please login to add");
            return;
        }

        String url = BASE_URL + "?action=check&content_id=" + Uri.encode(contentId);

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Check watchlist failed: " + e.getMessage());
                callback.onError("Network error: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A missing body becomes "", which JSONObject rejects with a JSONException, so it
                // ends in "Data parsing error". The HTTP status code is never consulted; only the
                // body's success field decides the outcome.
                String responseBody = response.body() != null ? response.body().string() : "";
                Log.d(TAG, "Check watchlist response: " + responseBody);

                try {
                    JSONObject json = new JSONObject(responseBody);
                    if (json.optBoolean("success", false)) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            boolean inWatchlist = data.optBoolean("inWatchlist", false);
                            WatchlistItem watchlistItem = null;
                            if (inWatchlist) {
                                // The item is parsed from the same data object that carries
                                // inWatchlist. If that parse throws, the catch below reports an
                                // error even though the server answered.
                                watchlistItem = new WatchlistItem(data);
                            }
                            callback.onCheckComplete(inWatchlist, watchlistItem);
                        } else {
                            // A success reply without data counts as "not in the watchlist" rather
                            // than an error, unlike getWatchlistItems.
                            callback.onCheckComplete(false, null);
                        }
                    } else {
                        String error = json.optString("error", "Failed to check watchlist");
                        callback.onError(error);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSON parse error: " + e.getMessage());
                    callback.onError("Data parsing error");
                }
            }
        });
    }

    public interface WatchlistItemsCallback {
        void onItemsLoaded(List<WatchlistItem> items, int totalCount);
        void onError(String error);
    }

    /**
     * The cache answers only offset 0 and only when it holds at least limit items. With 10 items
     * on the server and limit 100, the cache never reaches 100, so every call goes to the network.
     * With 50 cached and limit 20, the first 20 are copied out.
     */
    public void getWatchlistItems(int limit, int offset, WatchlistItemsCallback callback) {
        if (!isUserLoggedIn()) {
            callback.onError("Please login to add");
            return;
        }

        if (isCacheValid && offset == 0 && watchlistCache.size() >= limit) {
            List<WatchlistItem> cachedItems;
            if (watchlistCache.size() > limit) {
                // Copy so later cache changes don't invalidate the returned list
                cachedItems = new ArrayList<>(watchlistCache.subList(0, Math.min(limit, watchlistCache.size())));
            } else {
                cachedItems = new ArrayList<>(watchlistCache);
            }
            // Delivered synchronously on the caller's thread, before this method returns, unlike
            // the network path.
            callback.onItemsLoaded(cachedItems, totalCount);
            return;
        }

        String url = BASE_URL + "?action=get_all&limit=" + limit + "&offset=" + offset;
        // Captured before sending so the reply can tell whether an invalidation happened in
        // between.
        final int generation = cacheGeneration;

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Get watchlist items failed: " + e.getMessage());
                callback.onError("Network error: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body() != null ? response.body().string() : "";
                Log.d(TAG, "Get watchlist items response: " + responseBody);

                try {
                    JSONObject json = new JSONObject(responseBody);
                    if (json.optBoolean("success", false)) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            JSONArray itemsArray = data.optJSONArray("items");
                            List<WatchlistItem> items = new ArrayList<>();

                            if (itemsArray != null) {
                                // A malformed entry is logged and skipped, so the list can be
                                // shorter than the array while totalCount still reports the
                                // server's figure.
                                for (int i = 0; i < itemsArray.length(); i++) {
                                    try {
                                        JSONObject itemJson = itemsArray.getJSONObject(i);
                                        WatchlistItem watchlistItem = new WatchlistItem(itemJson);
                                        items.add(watchlistItem);
                                    } catch (JSONException e) {
                                        Log.e(TAG, "Error parsing item at index " + i + ": " + e.getMessage());
                                    }
                                }
                            }

                            // Written for every page and for stale replies too, outside the lock.
                            // A missing "total" key gives 0.
                            totalCount = data.optInt("total", 0);

                            // Only a first page replaces the cache. Later pages are returned but
                            // not stored, so the cache only ever mirrors offset 0. A page asked for
                            // before a change invalidated the cache is not stored either.
                            synchronized (watchlistCache) {
                                if (offset == 0 && generation == cacheGeneration) {
                                    watchlistCache.clear();
                                    watchlistCache.addAll(items);
                                    isCacheValid = true;
                                }
                            }

                            // The caller gets its own list: addAll copied only the element
                            // references into the cache. Changing this list leaves the cache
                            // untouched.
                            callback.onItemsLoaded(items, totalCount);
                        } else {
                            // Unlike checkInWatchlist, a success reply without data is treated as
                            // an error here.
                            callback.onError("No data received");
                        }
                    } else {
                        String error = json.optString("error", "Failed to get watchlist");
                        callback.onError(error);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSON parse error: " + e.getMessage());
                    callback.onError("Data parsing error");
                }
            }
        });
    }

    // Overload with default params
    public void getWatchlistItems(WatchlistItemsCallback callback) {
        // Fetches the first 100 entries. A cache filled by preloadWatchlist (50 entries) is too
        // small to answer this call.
        getWatchlistItems(100, 0, callback);
    }


    public interface WatchlistCountCallback {
        void onCountLoaded(int count);
        void onError(String error);
    }

    /**
     * A logged-out user gets a count of 0 rather than an error. Because a count reply never sets
     * isCacheValid, repeated calls keep hitting the network until a first-page fetch validates the
     * cache.
     */
    public void getWatchlistCount(WatchlistCountCallback callback) {
        if (!isUserLoggedIn()) {
            callback.onCountLoaded(0);
            return;
        }

        if (isCacheValid) {
            callback.onCountLoaded(totalCount);
            return;
        }

        String url = BASE_URL + "?action=count";

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Get watchlist count failed: " + e.getMessage());
                callback.onError("Network error: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body() != null ? response.body().string() : "";
                Log.d(TAG, "Get watchlist count response: " + responseBody);

                try {
                    JSONObject json = new JSONObject(responseBody);
                    if (json.optBoolean("success", false)) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            // A missing "count" key gives 0.
                            int count = data.optInt("count", 0);
                            totalCount = count;
                            callback.onCountLoaded(count);
                        } else {
                            callback.onCountLoaded(0);
                        }
                    } else {
                        String error = json.optString("error", "Failed to get count");
                        callback.onError(error);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSON parse error: " + e.getMessage());
                    callback.onError("Data parsing error");
                }
            }
        });
    }

    public interface WatchlistCallback {
        void onSuccess(JSONObject data);
        void onError(String error);
    }

    /**
     * A null poster is sent as an empty field. All outcome handling, including cache invalidation,
     * happens in sendPostRequest.
     */
    public void addToWatchlist(String contentId, String contentTitle, String contentPoster,
                               WatchlistCallback callback) {
        if (!isUserLoggedIn()) {
            callback.onError("Please login to add");
            return;
        }

        RequestBody formBody = new FormBody.Builder()
                .add("action", "add")
                .add("content_id", contentId)
                .add("content_title", contentTitle)
                .add("content_poster", contentPoster != null ? contentPoster : "")
                .build();

        sendPostRequest(formBody, callback);
    }

    public void removeFromWatchlist(String contentId, WatchlistCallback callback) {
        if (!isUserLoggedIn()) {
            callback.onError("Please login to add");
            return;
        }

        RequestBody formBody = new FormBody.Builder()
                .add("action", "remove")
                .add("content_id", contentId)
                .build();

        sendPostRequest(formBody, callback);
    }

    /**
     * Sends the same fields as addToWatchlist; only the action value differs.
     */
    public void updateWatchlistItem(String contentId, String contentTitle, String contentPoster,
                                    WatchlistCallback callback) {
        if (!isUserLoggedIn()) {
            callback.onError("Please login to add");
            return;
        }

        RequestBody formBody = new FormBody.Builder()
                .add("action", "update")
                .add("content_id", contentId)
                .add("content_title", contentTitle)
                .add("content_poster", contentPoster != null ? contentPoster : "")
                .build();

        sendPostRequest(formBody, callback);
    }

    /**
     * Sends action "clear" together with an empty content_id field.
     */
    public void clearWatchlist(WatchlistCallback callback) {
        if (!isUserLoggedIn()) {
            callback.onError("Please login to add");
            return;
        }

        RequestBody formBody = new FormBody.Builder()
                .add("action", "clear")
                .add("content_id", "")
                .build();

        sendPostRequest(formBody, callback);
    }

    /**
     * Takes two round trips. The choice rests on the server state at the time of the check, and
     * the login check happens inside checkInWatchlist. onSuccess receives the add or the remove
     * reply's data, with no separate flag saying which one ran.
     */
    public void toggleWatchlist(String contentId, String contentTitle, String contentPoster,
                                WatchlistCallback callback) {
        checkInWatchlist(contentId, new WatchlistCheckCallback() {
            @Override
            public void onCheckComplete(boolean inWatchlist, WatchlistItem watchlistItem) {
                if (inWatchlist) {
                    removeFromWatchlist(contentId, callback);
                } else {
                    addToWatchlist(contentId, contentTitle, contentPoster, callback);
                }
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * One watchlist entry built from a server JSON object. Its content type is not read from the
     * JSON but derived from the id prefix.
     */
    public static class WatchlistItem {
        private int id;
        private String contentId;
        private String contentTitle;
        private String contentPoster;
        private String addedAt;
        private boolean inWatchlist;
        private String contentType;

        /**
         * Keys that are absent leave the field at its default (0, null or false), as does a JSON
         * null title or poster. A value of the wrong type, such as a non-numeric id, throws
         * JSONException.
         */
        public WatchlistItem(JSONObject json) throws JSONException {
            if (json.has("id")) this.id = json.getInt("id");
            if (json.has("content_id")) this.contentId = json.getString("content_id");
            if (!json.isNull("content_title")) this.contentTitle = json.getString("content_title");
            if (!json.isNull("content_poster")) this.contentPoster = json.getString("content_poster");
            if (json.has("added_at")) this.addedAt = json.getString("added_at");
            if (json.has("inWatchlist")) this.inWatchlist = json.getBoolean("inWatchlist");
            // Derived after contentId is set; a missing content_id gives "Unknown". Matching is
            // case-sensitive: "tv/5" and "series/5" give TV SERIES, "movies/9" gives MOVIE, while
            // "TV/5" or "show/5" give "Unknown".
            this.contentType = extractContentType(contentId);
        }

        private String extractContentType(String contentId) {
            if (contentId == null || contentId.isEmpty()) return "Unknown";
            if (contentId.startsWith("tv/") || contentId.startsWith("series/")) {
                return "TV SERIES";
            } else if (contentId.startsWith("movie/") || contentId.startsWith("movies/")) {
                return "MOVIE";
            }
            return "Unknown";
        }

        public int getId() { return id; }
        public String getContentId() { return contentId; }
        public String getContentTitle() { return contentTitle; }
        public String getContentPoster() { return contentPoster; }
        public String getAddedAt() { return addedAt; }
        public boolean isInWatchlist() { return inWatchlist; }
        public String getContentType() { return contentType; }

        /**
         * content_type is written, but the constructor never reads it and derives it again from
         * content_id. org.json's put drops a key whose value is null, so null fields are left out
         * and come back as null when parsed again.
         */
        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("content_id", contentId);
            json.put("content_title", contentTitle);
            json.put("content_poster", contentPoster);
            json.put("added_at", addedAt);
            json.put("inWatchlist", inWatchlist);
            json.put("content_type", contentType);
            return json;
        }
    }

    /**
     * Handles the reply for every write action. The cache is invalidated before onSuccess runs, so
     * a read issued from inside that callback finds isCacheValid false and fetches fresh data. A
     * failed or rejected write leaves the cache as it was, and data is null when the reply has
     * none.
     */
    private void sendPostRequest(RequestBody body, WatchlistCallback callback) {
        Request request = new Request.Builder()
                .url(BASE_URL)
                .post(body)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Watchlist POST failed: " + e.getMessage());
                callback.onError("Network error: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body() != null ? response.body().string() : "";
                Log.d(TAG, "Watchlist POST response: " + responseBody);

                try {
                    JSONObject json = new JSONObject(responseBody);
                    if (json.optBoolean("success", false)) {
                        invalidateCache();
                        callback.onSuccess(json.optJSONObject("data"));
                    } else {
                        String error = json.optString("error", "Operation failed");
                        callback.onError(error);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSON parse error: " + e.getMessage());
                    callback.onError("Data parsing error");
                }
            }
        });
    }

    /**
     * Sees only the cached first page, so it returns false for entries beyond that page and
     * whenever the cache was invalidated. The lock is held for the loop because iterating a
     * synchronized list is not locked on its own. The comparison is case-sensitive.
     */
    public boolean isInWatchlistCached(String contentId) {
        synchronized (watchlistCache) {
            for (WatchlistItem item : watchlistCache) {
                if (item.getContentId().equals(contentId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns 0 right after an invalidation, and may reflect a count reply even while the cache
     * itself is invalid.
     */
    public int getCachedWatchlistCount() {
        return totalCount;
    }

    public List<WatchlistItem> getCachedWatchlistItems() {
        // The ArrayList copy reads the list through its toArray, which a synchronized list runs
        // under its lock. The caller gets an independent snapshot.
        return new ArrayList<>(watchlistCache);
    }

    /**
     * Its only purpose is filling the cache through getWatchlistItems' offset-0 store, so the
     * loaded items are discarded. A 50-entry cache answers later first-page calls only for limit
     * 50 or less.
     */
    public void preloadWatchlist() {
        if (isUserLoggedIn() && !isCacheValid) {
            getWatchlistItems(50, 0, new WatchlistItemsCallback() {
                @Override
                public void onItemsLoaded(List<WatchlistItem> items, int totalCount) {
                }

                @Override
                public void onError(String error) {
                    Log.e(TAG, "Preload failed: " + error);
                }
            });
        }
    }

    /**
     * A local per-content flag under "watchlist_" + id. It is independent of the server and of the
     * in-memory cache, and invalidateCache leaves it alone.
     */
    public void saveWatchlistState(String contentId, boolean inWatchlist) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("watchlist_" + contentId, inWatchlist);
        editor.apply();
    }

    /**
     * Returns false for content whose state was never saved.
     */
    public boolean getWatchlistState(String contentId) {
        return prefs.getBoolean("watchlist_" + contentId, false);
    }

    /**
     * Removes only the "watchlist_" keys, so other entries such as the login flag survive. The
     * removals build up on one editor and are applied once, and getAll still shows the old keys
     * during the loop because nothing is applied until the end.
     */
    public void clearAllData() {
        invalidateCache();
        SharedPreferences.Editor editor = prefs.edit();
        Map<String, ?> allEntries = prefs.getAll();
        for (String key : allEntries.keySet()) {
            if (key.startsWith("watchlist_")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
