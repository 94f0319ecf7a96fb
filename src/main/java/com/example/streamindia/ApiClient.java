/*
 * Lazily builds one OkHttpClient shared by all callers, using the synchronized getter so it is
 * constructed only once. It has a 30 MiB response cache (31,457,280 bytes) in an api_http_cache
 * folder under the app cache directory, fixed timeouts, and retries on connection failure. Its
 * cookie jar keeps cookies per request host in a concurrent map and mirrors every save to
 * CookieUtils, so cookies outlive the process and reload on the first request to a host.
 */
package com.example.streamindia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class ApiClient {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            File cacheDir = new File(App.getContext().getCacheDir(), "api_http_cache");
            Cache cache = new Cache(cacheDir, 30 * 1024 * 1024);

            client = new OkHttpClient.Builder()
                    .cache(cache)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .cookieJar(new CookieJar() {
                        private final Map<String, List<Cookie>> cookieStore = new ConcurrentHashMap<>();

                        @Override
                        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                            // A response's cookies replace the host's ones of the same name,
                            // domain and path; the others stay, in memory and in storage.
                            List<Cookie> merged = new ArrayList<>();
                            // Storage is keyed by the responding host, not by the cookie's domain,
                            // so a cookie set for a parent domain is stored only under the host
                            // that sent it.
                            List<Cookie> held = cookieStore.get(url.host());
                            if (held != null) merged.addAll(held);
                            for (Cookie cookie : cookies) {
                                merged.removeIf(ck -> ck.name().equals(cookie.name()) && ck.domain().equals(cookie.domain()) && ck.path().equals(cookie.path()));
                            }
                            merged.addAll(cookies);
                            cookieStore.put(url.host(), merged);
                            CookieUtils.saveCookies(App.getContext(), url.host(), merged);
                        }

                        @Override
                        public List<Cookie> loadForRequest(HttpUrl url) {
                            // The first request to a host after process start misses the map and
                            // falls back to persisted cookies, caching them when any are found.
                            List<Cookie> cookies = cookieStore.get(url.host());
                            if (cookies == null) {
                                cookies = CookieUtils.loadCookies(App.getContext(), url.host());
                                if (cookies != null) {
                                    cookieStore.put(url.host(), cookies);
                                }
                            }
                            if (cookies == null) return new ArrayList<>();
                            List<Cookie> validCookies = new ArrayList<>();
                            // Cookie.matches checks the cookie's domain, path and secure flag
                            // against this URL, so only those cookies are sent; with none stored,
                            // an empty list is returned.
                            for (Cookie ck : cookies) if (ck.matches(url)) validCookies.add(ck);
                            return validCookies;
                        }
                    })
                    .build();
        }
        return client;
    }
}
