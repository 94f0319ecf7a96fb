/*
 * Keeps a signed-in user's favorites in step with the remote favorites.php endpoint, with several
 * in-memory caches and a local fallback in SharedPreferences. Every request is sent asynchronously
 * through OkHttp, and each reply is read as a JSON envelope of success, data and error. Results
 * and errors always reach callbacks on the main looper. Reads (check, get_all, count) fill a
 * per-content status map, an ordered list of loaded items, a total and a validity flag. Writes go
 * through sendPostRequest, which patches those same structures after the server agrees. An
 * offset-0 list load must succeed before cache-served reads and appended pages come into play.
 */
package com.example.streamindia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
 * One process-wide instance, created on first getInstance; all methods share its caches, so
 * clearing or invalidating affects every caller.
 */
public class FavoriteManager {
    private static final String TAG = "FavoriteManager";
    private static FavoriteManager instance;
    private static final String BASE_URL = Config.MAIN_API + "/api/favorites.php";
    /**
     * Milliseconds an uncached content id must wait before preloadFavoritesForContent may check it
     * again.
     */
    private static final long FAVORITE_CHECK_COOLDOWN = 5000;

    private final OkHttpClient httpClient;
    private final Handler mainHandler;
    private final SharedPreferences prefs;
    /**
     * Per content id, the wall-clock time a preload check was last started; only
     * preloadFavoritesForContent reads or writes it, and invalidateCache leaves it alone.
     */
    private final Map<String, Long> lastCheckTime = new HashMap<>();

    /**
     * Items from get_all pages in server order, with local adds put at index 0; a synchronized
     * list, but every loop over it here also holds its monitor, since iteration is not atomic on
     * its own.
     */
    private final List<FavoriteItem> favoritesCache;
    /**
     * Server total from get_all or count, then moved by one on each local add or remove so it
     * tracks the list without a reload.
     */
    private volatile int totalCount = 0;
    /**
     * Becomes true only after a successful offset-0 get_all; while true, getFavorites can serve
     * page one and getFavoritesCount can answer from memory.
     */
    private boolean isCacheValid = false;
    /**
     * Content id to favorited flag, fed by checks, list loads, successful writes,
     * saveFavoriteState and batchUpdateCache; a present entry stops checkIfFavorited from going to
     * the network.
     */
    private final Map<String, Boolean> favoritesStatusCache = new ConcurrentHashMap<>();

    /**
     * Result of checkIfFavorited; item can be null even when isFavorited is true.
     */
    public interface FavoriteCheckCallback {
        void onCheckComplete(boolean isFavorited, FavoriteItem item);
        void onError(String error);
    }

    public interface FavoriteCallback {
        void onSuccess(JSONObject data);
        void onError(String error);
    }

    public interface FavoriteItemsCallback {
        /**
         * On the network path limit and offset are the values the server echoed; on the cache path
         * they are the ones the caller asked for.
         */
        void onItemsLoaded(List<FavoriteItem> items, int totalCount, int limit, int offset);
        void onError(String error);
    }

    public interface FavoriteCountCallback {
        void onCountLoaded(int count);
        void onError(String error);
    }

    /**
     * One favorite as sent by the server or built locally from a reply; its type label is fixed
     * when it is built.
     */
    public static class FavoriteItem {
        private int id;
        private String contentId;
        private String contentTitle;
        private String contentPoster;
        private String favoritedAt;
        private boolean favorited;
        private final String contentType;

        /**
         * Missing keys leave their defaults: id 0, strings null, favorited false; a JSON null title
         * or poster stays null too. Any content_type in the JSON is ignored and derived again from
         * the content id.
         */
        public FavoriteItem(JSONObject json) throws JSONException {
            if (json.has("id")) id = json.getInt("id");
            if (json.has("content_id")) contentId = json.getString("content_id");
            if (!json.isNull("content_title")) contentTitle = json.getString("content_title");
            if (!json.isNull("content_poster")) contentPoster = json.getString("content_poster");
            if (json.has("favorited_at")) favoritedAt = json.getString("favorited_at");
            if (json.has("favorited")) favorited = json.getBoolean("favorited");

            contentType = extractContentType(contentId);
        }

        /**
         * Case-sensitive prefix match on the content id: "movies/9" gives "MOVIE", "tv/12" gives
         * "TV SERIES", while "Movie/9" or "anime/1" give "Unknown".
         */
        private String extractContentType(String contentId) {
            if (contentId == null || contentId.isEmpty()) {
                return "Unknown";
            }

            if (contentId.startsWith("movie/") || contentId.startsWith("movies/")) {
                return "MOVIE";
            } else if (contentId.startsWith("tv/") || contentId.startsWith("series/")) {
                return "TV SERIES";
            } else {
                return "Unknown";
            }
        }

        public int getId() { return id; }
        public String getContentId() { return contentId; }
        public String getContentTitle() { return contentTitle; }
        public String getContentPoster() { return contentPoster; }
        public String getFavoritedAt() { return favoritedAt; }
        public boolean isFavorited() { return favorited; }
        public String getContentType() { return contentType; }

        /**
         * Also writes content_type, which the constructor ignores on reading. Null strings are
         * dropped by org.json's put, so a round trip leaves them null again.
         */
        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("content_id", contentId);
            json.put("content_title", contentTitle);
            json.put("content_poster", contentPoster);
            json.put("favorited_at", favoritedAt);
            json.put("favorited", favorited);
            json.put("content_type", contentType);
            return json;
        }
    }

    /**
     * Only the application context's preferences are kept, so the static instance holds no
     * Activity; the HTTP client is the shared one from ApiClient.
     */
    private FavoriteManager(Context context) {
        Context appContext = context.getApplicationContext();
        this.httpClient = ApiClient.getClient();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.favoritesCache = Collections.synchronizedList(new ArrayList<FavoriteItem>());
        this.prefs = appContext.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two first calls cannot build two instances; later calls ignore their context
     * argument.
     */
    public static synchronized FavoriteManager getInstance(Context context) {
        if (instance == null) {
            instance = new FavoriteManager(context);
        }
        return instance;
    }

    /**
     * Every public method that talks to the server checks this first; false means no request is
     * sent and the caller gets an error, or 0 for the count.
     */
    private boolean isUserLoggedIn() {
        return prefs.getBoolean("isLoggedIn", false);
    }

    /**
     * Drops the list, the status map, the total and the validity flag; lastCheckTime and the
     * favorite_ preference keys are kept.
     */
    public void invalidateCache() {
        isCacheValid = false;
        favoritesCache.clear();
        favoritesStatusCache.clear();
        totalCount = 0;
    }

    /**
     * Answers from the status map when it has the id; otherwise it asks the server with
     * action=check and caches a definite answer.
     */
    public void checkIfFavorited(String contentId, FavoriteCheckCallback callback) {
        if (!isUserLoggedIn()) {
            mainHandler.post(() -> callback.onError("Please login to add favorites"));
            return;
        }

        // A cached status can be true while the list holds no matching item, for example after a
        // check or preload. The callback then gets a null item.
        // One read, so a clear on another thread cannot come between a lookup and its value.
        Boolean cachedStatus = favoritesStatusCache.get(contentId);
        if (cachedStatus != null) {

            final FavoriteItem foundItem;
            synchronized (favoritesCache) {
                FavoriteItem tempItem = null;
                for (FavoriteItem item : favoritesCache) {
                    if (item.getContentId().equals(contentId)) {
                        tempItem = item;
                        break;
                    }
                }
                foundItem = tempItem;
            }

            mainHandler.post(() -> callback.onCheckComplete(cachedStatus, foundItem));
            return;
        }

        // The content id goes into the query string unencoded.
        String url = BASE_URL + "?action=check&content_id=" + contentId;

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Check favorite failed: " + e.getMessage());
                mainHandler.post(() -> callback.onError("Network error: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully, then the response is closed in finally; a missing body
                // leaves "" here, which fails JSON parsing and reaches onError as "Data parsing
                // error".
                String responseBody = "";
                try {
                    if (response.body() != null) {
                        responseBody = response.body().string();
                    }
                } finally {
                    if (response.body() != null) {
                        response.close();
                    }
                }

                Log.d(TAG, "Check favorite response: " + responseBody);

                try {
                    JSONObject json = new JSONObject(responseBody);

                    if (json.optBoolean("success", false)) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            boolean isFavorited = data.optBoolean("favorited", false);
                            FavoriteItem item = null;

                            // An item is built only for a favorited id, from the check reply
                            // alone, so its id stays 0 and it is not added to the list cache.
                            if (isFavorited) {
                                JSONObject itemJson = new JSONObject();
                                itemJson.put("content_id", contentId);
                                itemJson.put("favorited", isFavorited);
                                if (data.has("favorited_at")) {
                                    itemJson.put("favorited_at", data.getString("favorited_at"));
                                }
                                if (!data.isNull("content_title")) {
                                    itemJson.put("content_title", data.getString("content_title"));
                                }
                                if (!data.isNull("content_poster")) {
                                    itemJson.put("content_poster", data.getString("content_poster"));
                                }
                                item = new FavoriteItem(itemJson);
                            }

                            // From now on the same id is answered from memory until
                            // invalidateCache, clearAllData or a write replaces it.
                            favoritesStatusCache.put(contentId, isFavorited);

                            final FavoriteItem finalItem = item;
                            mainHandler.post(() -> callback.onCheckComplete(isFavorited, finalItem));
                        } else {
                            // A success reply without data counts as not favorited and is cached
                            // as false.
                            favoritesStatusCache.put(contentId, false);
                            mainHandler.post(() -> callback.onCheckComplete(false, null));
                        }
                    } else {
                        // A failed check is not cached, so the next call for the id goes to the
                        // network again.
                        String error = json.optString("error", "Failed to check favorite status");
                        mainHandler.post(() -> callback.onError(error));
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "JSON parse error: " + e.getMessage());
                    mainHandler.post(() -> callback.onError("Data parsing error"));
                }
            }
        });
    }

    /**
     * Page one is served from memory only when the list is valid and already holds at least limit
     * items; any other offset or a shorter cache fetches from the server.
     */
    public void getFavorites(int limit, int offset, FavoriteItemsCallback callback) {
        if (!isUserLoggedIn()) {
            mainHandler.post(() -> callback.onError("Please login to view favorites"));
            return;
        }

        // Example: a valid cache of 30 items with limit 20 and offset 0 returns the first 20; with
        // limit 50 it falls through to the network.
        if (isCacheValid && offset == 0 && favoritesCache.size() >= limit) {
            List<FavoriteItem> resultItems;
            if (favoritesCache.size() > limit) {
                resultItems = new ArrayList<>(favoritesCache.subList(0, Math.min(limit, favoritesCache.size())));
            } else {
                resultItems = new ArrayList<>(favoritesCache);
            }

            // totalCount is a field, read when the posted task runs on the main thread, so a
            // change made in between is what the caller sees.
            mainHandler.post(() -> callback.onItemsLoaded(
                    resultItems,
                    totalCount,
                    limit,
                    offset
            ));
            return;
        }

        String url = BASE_URL + "?action=get_all&limit=" + limit + "&offset=" + offset;

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Get favorites failed: " + e.getMessage());
                mainHandler.post(() -> callback.onError("Network error: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = "";
                try {
                    if (response.body() != null) {
                        responseBody = response.body().string();
                    }
                } finally {
                    if (response.body() != null) {
                        response.close();
                    }
                }

                Log.d(TAG, "Get favorites response: " + responseBody);

                try {
                    JSONObject json = new JSONObject(responseBody);

                    if (json.optBoolean("success", false)) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            JSONArray itemsArray = data.optJSONArray("items");
                            List<FavoriteItem> favoriteItems = new ArrayList<>();

                            if (itemsArray != null) {
                                // A malformed entry is logged and skipped; the others are still
                                // returned and cached.
                                for (int i = 0; i < itemsArray.length(); i++) {
                                    try {
                                        JSONObject itemJson = itemsArray.getJSONObject(i);
                                        FavoriteItem item = new FavoriteItem(itemJson);
                                        favoriteItems.add(item);

                                        // Every listed item is marked favorited, so later checks
                                        // for these ids skip the network.
                                        favoritesStatusCache.put(item.getContentId(), true);
                                    } catch (JSONException e) {
                                        Log.e(TAG, "Error parsing favorite item at index " + i + ": " + e.getMessage());
                                    }
                                }
                            }

                            // A missing total sets the count to 0, which makes hasMoreFavorites
                            // false.
                            totalCount = data.optInt("total", 0);
                            final int responseLimit = data.optInt("limit", limit);
                            final int responseOffset = data.optInt("offset", offset);

                            // The cache is keyed on the requested offset, not the one echoed by the server
                            if (offset == 0) {
                                favoritesCache.clear();
                                favoritesCache.addAll(favoriteItems);
                                isCacheValid = true;
                            } else if (offset == favoritesCache.size()) {
                                favoritesCache.addAll(favoriteItems);
                            }

                            mainHandler.post(() -> callback.onItemsLoaded(
                                    favoriteItems,
                                    totalCount,
                                    responseLimit,
                                    responseOffset
                            ));
                        } else {
                            mainHandler.post(() -> callback.onError("No data received"));
                        }
                    } else {
                        String error = json.optString("error", "Failed to get favorites");
                        mainHandler.post(() -> callback.onError(error));
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "JSON parse error: " + e.getMessage());
                    mainHandler.post(() -> callback.onError("Data parsing error"));
                }
            }
        });
    }

    /**
     * Loads the first 100 items; the result reaches the caller after a second hop through the main
     * handler.
     */
    public void getFavorites(FavoriteItemsCallback callback) {
        getFavorites(100, 0, new FavoriteItemsCallback() {
            @Override
            public void onItemsLoaded(List<FavoriteItem> items, int totalCount, int limit, int offset) {
                mainHandler.post(() -> callback.onItemsLoaded(items, totalCount, limit, offset));
            }

            @Override
            public void onError(String error) {
                mainHandler.post(() -> callback.onError(error));
            }
        });
    }

    /**
     * A logged-out user gets 0, not an error; with a valid list the cached total is returned
     * without a request.
     */
    public void getFavoritesCount(FavoriteCountCallback callback) {
        if (!isUserLoggedIn()) {
            mainHandler.post(() -> callback.onCountLoaded(0));
            return;
        }

        if (isCacheValid) {
            mainHandler.post(() -> callback.onCountLoaded(totalCount));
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
                Log.e(TAG, "Get favorites count failed: " + e.getMessage());
                mainHandler.post(() -> callback.onError("Network error: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = "";
                try {
                    if (response.body() != null) {
                        responseBody = response.body().string();
                    }
                } finally {
                    if (response.body() != null) {
                        response.close();
                    }
                }

                Log.d(TAG, "Get favorites count response: " + responseBody);

                try {
                    JSONObject json = new JSONObject(responseBody);

                    if (json.optBoolean("success", false)) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            int count = data.optInt("count", 0);
                            // Stores the total but leaves isCacheValid as it is, so a later call
                            // still asks the server until a page-one list load succeeds.
                            totalCount = count;
                            mainHandler.post(() -> callback.onCountLoaded(count));
                        } else {
                            // A success reply without data reports 0 and leaves totalCount
                            // unchanged.
                            mainHandler.post(() -> callback.onCountLoaded(0));
                        }
                    } else {
                        String error = json.optString("error", "Failed to get count");
                        mainHandler.post(() -> callback.onError(error));
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "JSON parse error: " + e.getMessage());
                    mainHandler.post(() -> callback.onError("Data parsing error"));
                }
            }
        });
    }

    /**
     * A null title or poster is sent as an empty string; on success the id is marked favorited
     * and, if the reply carries data, put at the top of the list.
     */
    public void addFavorite(String contentId, String contentTitle, String contentPoster, FavoriteCallback callback) {
        if (!isUserLoggedIn()) {
            mainHandler.post(() -> callback.onError("Please login to add favorites"));
            return;
        }

        RequestBody formBody = new FormBody.Builder()
                .add("action", "add")
                .add("content_id", contentId)
                .add("content_title", contentTitle != null ? contentTitle : "")
                .add("content_poster", contentPoster != null ? contentPoster : "")
                .build();

        sendPostRequest(formBody, contentId, true, callback);
    }

    public void addFavorite(String contentId, FavoriteCallback callback) {
        addFavorite(contentId, null, null, callback);
    }

    public void removeFavorite(String contentId, FavoriteCallback callback) {
        if (!isUserLoggedIn()) {
            mainHandler.post(() -> callback.onError("Please login to remove favorites"));
            return;
        }

        RequestBody formBody = new FormBody.Builder()
                .add("action", "remove")
                .add("content_id", contentId)
                .build();

        sendPostRequest(formBody, contentId, false, callback);
    }

    /**
     * The empty content id is what makes sendPostRequest drop all in-memory state on success
     * instead of patching one entry.
     */
    public void clearAllFavorites(FavoriteCallback callback) {
        if (!isUserLoggedIn()) {
            mainHandler.post(() -> callback.onError("Please login to clear favorites"));
            return;
        }

        RequestBody formBody = new FormBody.Builder()
                .add("action", "clear")
                .add("content_id", "")
                .build();

        sendPostRequest(formBody, "", false, callback);
    }

    /**
     * Sent as an add operation, so success marks the id favorited and inserts it if it is missing.
     * A list entry that already exists keeps its old title and poster.
     */
    public void updateFavoriteMetadata(String contentId, String contentTitle, String contentPoster, FavoriteCallback callback) {
        if (!isUserLoggedIn()) {
            mainHandler.post(() -> callback.onError("Please login to update favorites"));
            return;
        }

        RequestBody formBody = new FormBody.Builder()
                .add("action", "update_metadata")
                .add("content_id", contentId)
                .add("content_title", contentTitle != null ? contentTitle : "")
                .add("content_poster", contentPoster != null ? contentPoster : "")
                .build();

        sendPostRequest(formBody, contentId, true, callback);
    }

    /**
     * Chooses between remove and add from checkIfFavorited, which may answer from the status map;
     * a failed check reaches the callback, and neither write is sent.
     */
    public void toggleFavorite(String contentId, String contentTitle, String contentPoster, FavoriteCallback callback) {
        checkIfFavorited(contentId, new FavoriteCheckCallback() {
            @Override
            public void onCheckComplete(boolean isFavorited, FavoriteItem item) {
                if (isFavorited) {
                    removeFavorite(contentId, callback);
                } else {
                    addFavorite(contentId, contentTitle, contentPoster, callback);
                }
            }

            @Override
            public void onError(String error) {
                // Posted again although checkIfFavorited already delivers on the main thread, so
                // the error arrives one main-loop turn later.
                mainHandler.post(() -> callback.onError(error));
            }
        });
    }

    public void toggleFavorite(String contentId, FavoriteCallback callback) {
        toggleFavorite(contentId, null, null, callback);
    }

    /**
     * Shared by every write. On success it updates local state from contentId and isAddOperation,
     * and only then calls onSuccess; an "already in favorites" error is also turned into success.
     */
    private void sendPostRequest(RequestBody formBody, String contentId, boolean isAddOperation, FavoriteCallback callback) {
        Request request = new Request.Builder()
                .url(BASE_URL)
                .post(formBody)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Favorite POST failed: " + e.getMessage());
                mainHandler.post(() -> callback.onError("Network error: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = "";
                try {
                    if (response.body() != null) {
                        responseBody = response.body().string();
                    }
                } finally {
                    if (response.body() != null) {
                        response.close();
                    }
                }

                Log.d(TAG, "Favorite POST response: " + responseBody);

                try {
                    JSONObject json = new JSONObject(responseBody);

                    if (json.optBoolean("success", false)) {

                        // A non-empty id patches single entries; the empty id used by
                        // clearAllFavorites takes the else branch and wipes everything.
                        if (!contentId.isEmpty()) {
                            favoritesStatusCache.put(contentId, isAddOperation);
                            if (!isAddOperation) {
                                /**
                                 * Remove item from local cache when it's removed from favorites
                                 */
                                // Only the first matching entry is removed. The count is
                                // floored at 0 so a stale count never goes negative.
                                removeFromFavoritesListCache(contentId);
                            } else {
                                /**
                                 * Add item to local cache when it's added to favorites
                                 */
                                JSONObject data = json.optJSONObject("data");
                                // Without data in the reply, the status map is still updated but
                                // no list entry is made.
                                if (data != null) {
                                    /**
                                     * Check if item already exists in cache
                                     */
                                    // The check and the insert hold the list's lock together.
                                    synchronized (favoritesCache) {
                                        // isInFavoritesListCache takes the same monitor again;
                                        // Java monitors are reentrant, so this does not block.
                                        boolean exists = isInFavoritesListCache(contentId);

                                        if (!exists) {
                                            JSONObject newItemJson = new JSONObject();
                                            newItemJson.put("content_id", contentId);
                                            newItemJson.put("favorited", true);

                                            if (!data.isNull("content_title")) {
                                                newItemJson.put("content_title", data.getString("content_title"));
                                            }
                                            if (!data.isNull("content_poster")) {
                                                newItemJson.put("content_poster", data.getString("content_poster"));
                                            }
                                            if (data.has("favorite_id")) {
                                                newItemJson.put("id", data.getInt("favorite_id"));
                                            }

                                            // The new item has favorited_at unset and an id from
                                            // favorite_id, or 0 when that key is absent.
                                            FavoriteItem newItem = new FavoriteItem(newItemJson);
                                            favoritesCache.add(0, newItem);
                                            totalCount++;
                                        }
                                    }
                                }
                            }
                        } else {
                            invalidateCache();
                        }

                        if (contentId.isEmpty()) {
                            isCacheValid = false;
                        }

                        // data may be null, and onSuccess then receives null.
                        final JSONObject data = json.optJSONObject("data");
                        mainHandler.post(() -> callback.onSuccess(data));
                    } else {
                        String errorMsg = json.optString("error", "Operation failed");

                        // Treated as success: the id is marked favorited and the list is flagged
                        // stale, so the next getFavorites for page one goes to the server.
                        if (errorMsg.contains("already in favorites")) {
                            favoritesStatusCache.put(contentId, true);
                            isCacheValid = false;
                            mainHandler.post(() -> callback.onSuccess(json.optJSONObject("data")));
                        } else {
                            mainHandler.post(() -> callback.onError(errorMsg));
                        }
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "JSON parse error: " + e.getMessage());
                    mainHandler.post(() -> callback.onError("Data parsing error"));
                }
            }
        });
    }

    /**
     * An id with no entry, or one cached as false, gives false; this never sends a request.
     */
    public boolean isFavoritedCached(String contentId) {
        return Boolean.TRUE.equals(favoritesStatusCache.get(contentId));
    }

    /**
     * Stays 0 until a count or list load succeeds, and it can trail the server after writes from
     * elsewhere.
     */
    public int getCachedFavoritesCount() {
        return totalCount;
    }

    /**
     * A new list, so callers may change it without touching the cache.
     */
    public List<FavoriteItem> getCachedFavorites() {
        return new ArrayList<>(favoritesCache);
    }

    /**
     * Fills the caches with the first 50 items as a side effect of getFavorites; the result itself
     * is discarded.
     */
    public void preloadFavorites() {
        if (isUserLoggedIn() && !isCacheValid) {
            getFavorites(50, 0, new FavoriteItemsCallback() {
                @Override
                public void onItemsLoaded(List<FavoriteItem> items, int totalCount, int limit, int offset) {
                    /** Preloaded successfully */
                }

                @Override
                public void onError(String error) {
                    Log.e(TAG, "Preload failed: " + error);
                }
            });
        }
    }

    /**
     * Only ids absent from the status map are checked, each at most once per cooldown. Example: a
     * check started at t=1000 that failed is skipped at t=4000 and allowed again at t=6000.
     */
    public void preloadFavoritesForContent(String[] contentIds) {
        if (!isUserLoggedIn()) {
            return;
        }

        long currentTime = System.currentTimeMillis();

        for (String contentId : contentIds) {
            if (!favoritesStatusCache.containsKey(contentId)) {
                Long lastCheck = lastCheckTime.get(contentId);

                if (lastCheck == null || (currentTime - lastCheck) >= FAVORITE_CHECK_COOLDOWN) {
                    // The time is stored before the request starts, so an overlapping call during
                    // a slow check is held back too.
                    lastCheckTime.put(contentId, currentTime);

                    checkIfFavorited(contentId, new FavoriteCheckCallback() {
                        @Override
                        public void onCheckComplete(boolean isFavorited, FavoriteItem item) {
                            /** Favorite status loaded */
                        }

                        @Override
                        public void onError(String error) {
                            Log.e(TAG, "Preload favorite for " + contentId + " failed: " + error);
                        }
                    });
                }
            }
        }
    }

    /**
     * Local only, with no server call: the flag is stored under "favorite_" plus the id, written
     * asynchronously by apply, and mirrored into the status map.
     */
    public void saveFavoriteState(String contentId, boolean isFavorited) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("favorite_" + contentId, isFavorited);
        editor.apply();

        favoritesStatusCache.put(contentId, isFavorited);
    }

    /**
     * The status map wins over the stored preference; an id in neither gives false.
     */
    public boolean getFavoriteState(String contentId) {
        Boolean cachedStatus = favoritesStatusCache.get(contentId);
        if (cachedStatus != null) {
            return cachedStatus;
        }
        return prefs.getBoolean("favorite_" + contentId, false);
    }

    /**
     * Clears memory, then removes only keys with the favorite_ prefix, so other entries in
     * UserPrefs such as isLoggedIn stay.
     */
    public void clearAllData() {
        invalidateCache();

        SharedPreferences.Editor editor = prefs.edit();
        Map<String, ?> allPrefs = prefs.getAll();

        for (String key : allPrefs.keySet()) {
            if (key.startsWith("favorite_")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /**
     * Overwrites entries without any server call; ConcurrentHashMap throws NullPointerException
     * for a null key or value.
     */
    public void batchUpdateCache(Map<String, Boolean> cacheUpdates) {
        favoritesStatusCache.putAll(cacheUpdates);
    }

    /**
     * A snapshot copy; later cache changes do not show in it.
     */
    public Map<String, Boolean> getCacheStatus() {
        return new HashMap<>(favoritesStatusCache);
    }

    /**
     * Fire-and-forget toggle; the outcome is only logged.
     */
    public void quickToggle(String contentId) {
        toggleFavorite(contentId, new FavoriteCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                Log.d(TAG, "Quick toggle favorite successful for: " + contentId);
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "Quick toggle favorite failed for " + contentId + ": " + error);
            }
        });
    }

    public void quickToggle(String contentId, String contentTitle, String contentPoster) {
        toggleFavorite(contentId, contentTitle, contentPoster, new FavoriteCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                Log.d(TAG, "Quick toggle favorite successful for: " + contentId);
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "Quick toggle favorite failed for " + contentId + ": " + error);
            }
        });
    }

    /**
     * Tries the status map, then any list entry with that id, then the stored favorite_
     * preference. Example: an id only in the list returns true without reading preferences.
     */
    public boolean isFavoritedWithFallback(String contentId) {
        Boolean cachedStatus = favoritesStatusCache.get(contentId);
        if (cachedStatus != null) {
            return cachedStatus;
        }

        synchronized (favoritesCache) {
            for (FavoriteItem item : favoritesCache) {
                if (item.getContentId().equals(contentId)) {
                    return true;
                }
            }
        }

        return getFavoriteState(contentId);
    }

    /**
     * Exact, case-sensitive id match under the list's monitor.
     */
    public boolean isInFavoritesListCache(String contentId) {
        synchronized (favoritesCache) {
            for (FavoriteItem item : favoritesCache) {
                if (item.getContentId().equals(contentId)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Removes the first match and lowers the total by one, never below 0; an id not in the list
     * changes nothing.
     */
    public void removeFromFavoritesListCache(String contentId) {
        synchronized (favoritesCache) {
            for (int i = 0; i < favoritesCache.size(); i++) {
                if (favoritesCache.get(i).getContentId().equals(contentId)) {
                    favoritesCache.remove(i);
                    totalCount = Math.max(0, totalCount - 1);
                    break;
                }
            }
        }
    }

    /**
     * An item already present is replaced in place and the total is unchanged; a new item goes to
     * the top and raises the total by one.
     */
    public void addToFavoritesListCache(FavoriteItem item) {
        synchronized (favoritesCache) {
            for (int i = 0; i < favoritesCache.size(); i++) {
                if (favoritesCache.get(i).getContentId().equals(item.getContentId())) {
                    favoritesCache.set(i, item);
                    return;
                }
            }

            favoritesCache.add(0, item);
            totalCount++;
        }
    }

    /**
     * Uses the list size as the offset so the page is contiguous and getFavorites appends it.
     * Example: with 50 cached, offset 50 is requested.
     */
    public void loadMoreFavorites(int limit, FavoriteItemsCallback callback) {
        int currentSize = favoritesCache.size();
        getFavorites(limit, currentSize, callback);
    }

    /**
     * Example: 50 loaded of a total of 120 gives true; with a total of 0 it is always false.
     */
    public boolean hasMoreFavorites() {
        return favoritesCache.size() < totalCount;
    }

    public int getNextOffset() {
        return favoritesCache.size();
    }

    /**
     * Invalidates first so getFavorites cannot answer from memory and must fetch a fresh first
     * page of 50.
     */
    public void refreshFavorites(FavoriteItemsCallback callback) {
        invalidateCache();
        getFavorites(50, 0, callback);
    }
    /**
     * Case-insensitive substring match on titles using the default locale; items without a title
     * never match, and an empty query matches every titled item.
     */
    public List<FavoriteItem> searchInCache(String query) {
        List<FavoriteItem> results = new ArrayList<>();
        String lowerQuery = query.toLowerCase();

        synchronized (favoritesCache) {
            for (FavoriteItem item : favoritesCache) {
                if (item.getContentTitle() != null &&
                        item.getContentTitle().toLowerCase().contains(lowerQuery)) {
                    results.add(item);
                }
            }
        }

        return results;
    }
    /**
     * Compares, ignoring case, with the labels made by extractContentType ("MOVIE", "TV SERIES",
     * "Unknown"); a null type matches nothing.
     */
    public List<FavoriteItem> getFavoritesByType(String type) {
        List<FavoriteItem> filtered = new ArrayList<>();
        synchronized (favoritesCache) {
            for (FavoriteItem item : favoritesCache) {
                if (item.getContentType().equalsIgnoreCase(type)) {
                    filtered.add(item);
                }
            }
        }
        return filtered;
    }
}
