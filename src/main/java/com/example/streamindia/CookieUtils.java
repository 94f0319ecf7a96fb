/*
 * Saves and restores OkHttp cookies as a JSON array of their header-form strings, one
 * SharedPreferences entry per host. Loading parses each string back against that host and drops
 * expired ones, so the pair can back a cookie jar across restarts.
 */
package com.example.streamindia;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps ApiClient's cookies per host in SharedPreferences, so a login session survives a restart.
 */
public final class CookieUtils {
    private static final String PREFS = "cookie_store";

    private CookieUtils() {}

    /** Replaces the cookies stored for host. */
    public static void saveCookies(Context context, String host, List<Cookie> cookies) {
        JSONArray stored = new JSONArray();
        // toString writes each cookie in Set-Cookie form, which Cookie.parse reads back in
        // loadCookies.
        for (Cookie cookie : cookies) stored.put(cookie.toString());
        prefs(context).edit().putString(host, stored.toString()).apply();
    }

    /** The unexpired cookies stored for host, or null when there are none. */
    public static List<Cookie> loadCookies(Context context, String host) {
        String stored = prefs(context).getString(host, null);
        if (stored == null) return null;
        // The URL only gives parse a host to check the domain against; the scheme does not decide
        // which cookies are kept.
        HttpUrl url = new HttpUrl.Builder().scheme("http").host(host).build();
        List<Cookie> cookies = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                Cookie cookie = Cookie.parse(url, array.getString(i));
                // A cookie saved without an expiry parses back with OkHttp's far-future maximum
                // date, so it passes this check.
                if (cookie != null && cookie.expiresAt() > System.currentTimeMillis()) {
                    cookies.add(cookie);
                }
            }
        } catch (JSONException e) {
            // A corrupt entry drops every cookie for the host, not just part of them.
            return null;
        }
        // Returns null, never an empty list, even when every stored cookie has expired.
        return cookies.isEmpty() ? null : cookies;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
