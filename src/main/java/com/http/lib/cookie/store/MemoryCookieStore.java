/*
 * Implements OkHttp's CookieJar with one in-memory list per host, kept only while the process
 * runs. OkHttp calls saveFromResponse after a response and loadForRequest before a request; both
 * are synchronized because these calls can come from several threads.
 */
package com.http.lib.cookie.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps the cookies of the running process in memory, by host; a newer cookie replaces one of the
 * same name, and expired ones are dropped when read.
 */
public class MemoryCookieStore implements CookieJar {
    private final Map<String, List<Cookie>> cookies = new HashMap<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        List<Cookie> stored = cookies.get(url.host());
        if (stored == null) {
            stored = new ArrayList<>();
            cookies.put(url.host(), stored);
        }
        for (Cookie cookie : list) {
            // Walks backwards so that removing an index does not skip the next entry. A same-named
            // cookie is replaced whatever its domain or path.
            for (int i = stored.size() - 1; i >= 0; i--) {
                if (stored.get(i).name().equals(cookie.name())) {
                    stored.remove(i);
                }
            }
            stored.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        List<Cookie> stored = cookies.get(url.host());
        if (stored != null) {
            long now = System.currentTimeMillis();
            // Expired cookies are pruned here. Live ones that fail matches (wrong path, or secure
            // over http) stay stored but are not sent. The list is read from the end, so stored
            // [a, b] comes back as [b, a].
            for (int i = stored.size() - 1; i >= 0; i--) {
                if (stored.get(i).expiresAt() < now) {
                    stored.remove(i);
                } else if (stored.get(i).matches(url)) {
                    result.add(stored.get(i));
                }
            }
        }
        return result;
    }
}
