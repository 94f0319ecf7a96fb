/*
 * Tracks whether the logged-in user has liked a content item by calling a remote likes endpoint
 * over OkHttp and reporting results through callbacks posted to the main thread. One shared
 * instance keeps an in-memory map of known like states and also stores each confirmed state in
 * preferences under "like_" plus the content id. Checks answer from the map when they can and only
 * query the server on a miss. Adding and removing both go through one POST helper that updates the
 * map and preferences when the server reports success. Toggling runs a check first and then an add
 * or a remove.
 */
package com.example.streamindia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeManager {
    private static final String TAG = "LikeManager";
    /**
     * Created lazily by getInstance; the context passed on the first call decides which
     * preferences every later caller uses.
     */
    private static LikeManager instance;

    private static final String BASE_URL = Config.MAIN_API+ "/api/likes.php";

    private final OkHttpClient httpClient;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SharedPreferences prefs;

    // Cache for like states
    private final Map<String, Boolean> likesCache = new ConcurrentHashMap<>();

    public interface LikeCheckCallback {
        void onCheckComplete(boolean isLiked, String likedAt);
        void onError(String message);
    }

    public interface LikeCallback {
        void onSuccess(JSONObject data);
        void onError(String message);
    }

    private LikeManager(Context context) {
        this.httpClient = ApiClient.getClient();
        // Takes the application context, so the long-lived instance keeps no reference to the
        // caller's own context; the same file holds the "isLoggedIn" flag.
        this.prefs = context.getApplicationContext()
                .getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two first calls racing on different threads cannot build two instances; once
     * the instance exists, the context argument is ignored.
     */
    public static synchronized LikeManager getInstance(Context context) {
        if (instance == null) {
            instance = new LikeManager(context);
        }
        return instance;
    }

    /**
     * A missing key counts as logged out, so every check, add and remove then fails early with
     * "Please login to like".
     */
    private boolean isUserLoggedIn() {
        return prefs.getBoolean("isLoggedIn", false);
    }

    /**
     * Clears only the in-memory map, so isLikedWithFallback still returns the "like_" values
     * stored in preferences afterwards.
     */
    public void invalidateCache() {
        likesCache.clear();
    }

    public void checkIfLiked(String contentId, LikeCheckCallback callback) {
        // This error is delivered directly on the caller's thread, unlike the network results,
        // which are posted to the main thread.
        if (!isUserLoggedIn()) {
            callback.onError("Please login to like");
            return;
        }

        // A cache hit answers synchronously and never gives a real timestamp: likedAt is "cached"
        // when liked and null when not.
        if (likesCache.containsKey(contentId)) {
            boolean cachedLiked = Boolean.TRUE.equals(likesCache.get(contentId));
            callback.onCheckComplete(cachedLiked, cachedLiked ? "cached" : null);
            return;
        }

        String url = BASE_URL + "?action=check&content_id=" + contentId;
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Check like failed: " + e.getMessage());
                mainHandler.post(() -> callback.onError("Network error: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A missing body becomes an empty string, which JSONObject rejects, so the caller
                // gets "Data parsing error".
                String responseBody = response.body() != null ? response.body().string() : "";
                Log.d(TAG, "Check like response: " + responseBody);

                try {
                    JSONObject json = new JSONObject(responseBody);
                    if (json.optBoolean("success", false)) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            boolean isLiked = data.optBoolean("liked", false);
                            // Passing null as the default makes likedAt null when the server omits
                            // the key.
                            String likedAt = data.optString("liked_at", null);

                            // Both writes happen on OkHttp's background thread before the callback
                            // is posted, so a caller reading the state inside the callback sees
                            // the new value.
                            likesCache.put(contentId, isLiked);
                            prefs.edit().putBoolean("like_" + contentId, isLiked).apply();

                            mainHandler.post(() -> callback.onCheckComplete(isLiked, likedAt));
                        } else {
                            // A successful reply with no data object is cached as not liked but is
                            // not stored in preferences.
                            likesCache.put(contentId, false);
                            mainHandler.post(() -> callback.onCheckComplete(false, null));
                        }
                    } else {
                        String errorMessage = json.optString("error", "Failed to check like status");
                        mainHandler.post(() -> callback.onError(errorMessage));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSON parse error: " + e.getMessage());
                    mainHandler.post(() -> callback.onError("Data parsing error"));
                }
            }
        });
    }

    public void addLike(String contentId, LikeCallback callback) {
        if (!isUserLoggedIn()) {
            callback.onError("Please login to like");
            return;
        }

        RequestBody formBody = new FormBody.Builder()
                .add("action", "add")
                .add("content_id", contentId)
                .build();

        sendPostRequest(contentId, formBody, true, callback);
    }

    public void removeLike(String contentId, LikeCallback callback) {
        if (!isUserLoggedIn()) {
            callback.onError("Please login to like");
            return;
        }

        RequestBody formBody = new FormBody.Builder()
                .add("action", "remove")
                .add("content_id", contentId)
                .build();

        sendPostRequest(contentId, formBody, false, callback);
    }

    public void toggleLike(String contentId, LikeCallback callback) {
        // On a cache hit the check completes at once, so the add or remove request starts before
        // toggleLike returns; on a miss, toggling costs two round trips.
        checkIfLiked(contentId, new LikeCheckCallback() {
            @Override
            public void onCheckComplete(boolean isLiked, String likedAt) {
                if (isLiked) {
                    removeLike(contentId, callback);
                } else {
                    addLike(contentId, callback);
                }
            }

            @Override
            public void onError(String message) {
                // Check errors are re-posted, so a network check error reaches the caller one
                // main-thread turn later than it reached this handler.
                mainHandler.post(() -> callback.onError(message));
            }
        });
    }

    private void sendPostRequest(String contentId, RequestBody formBody,
                                 boolean liked, LikeCallback callback) {
        Request request = new Request.Builder()
                .url(BASE_URL)
                .post(formBody)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Like POST failed: " + e.getMessage());
                mainHandler.post(() -> callback.onError("Network error: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body() != null ? response.body().string() : "";
                Log.d(TAG, "Like POST response: " + responseBody);

                try {
                    JSONObject json = new JSONObject(responseBody);
                    if (json.optBoolean("success", false)) {
                        // An empty id clears the whole cache instead of storing a value under an
                        // empty key.
                        if (!contentId.isEmpty()) {
                            likesCache.put(contentId, liked);
                            prefs.edit().putBoolean("like_" + contentId, liked).apply();
                        } else {
                            invalidateCache();
                        }

                        // The data passed to onSuccess is null when the reply has no "data"
                        // object.
                        mainHandler.post(() -> callback.onSuccess(json.optJSONObject("data")));
                    } else {
                        String errorMessage = json.optString("error", "Operation failed");
                        mainHandler.post(() -> callback.onError(errorMessage));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSON parse error: " + e.getMessage());
                    mainHandler.post(() -> callback.onError("Data parsing error"));
                }
            }
        });
    }

    /**
     * Reads only the stored copy, so ids never checked or changed on this device report false.
     */
    public boolean getLikeState(String contentId) {
        return prefs.getBoolean("like_" + contentId, false);
    }

    /**
     * A remote check stores its result in both the map and preferences, so this returns the same
     * answer before and after invalidateCache; the map is only consulted first.
     */
    public boolean isLikedWithFallback(String contentId) {
        if (likesCache.containsKey(contentId)) {
            return Boolean.TRUE.equals(likesCache.get(contentId));
        }
        return getLikeState(contentId);
    }
}
