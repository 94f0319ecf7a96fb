package com.example.streamindia;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The bell's unread count: the notifications newer than the last one seen.
 */
public final class NotificationCounter {
    private static final String PREFS = "notification_counter";
    private static final String KEY_LAST_SEEN = "last_seen_id";
    private static final String KEY_NEWEST = "newest_id";
    private static final String KEY_UNREAD = "unread";

    private NotificationCounter() {}

    public static int getUnreadCount(Context context) {
        return prefs(context).getInt(KEY_UNREAD, 0);
    }

    /** Marks every notification loaded so far as seen. */
    public static void resetCount(Context context) {
        SharedPreferences prefs = prefs(context);
        prefs.edit()
                .putLong(KEY_LAST_SEEN, prefs.getLong(KEY_NEWEST, 0))
                .putInt(KEY_UNREAD, 0)
                .apply();
    }

    /** Counts as unread the notifications (items with an "id") newer than the last one seen. */
    public static void update(Context context, JSONArray notifications) {
        SharedPreferences prefs = prefs(context);
        long lastSeen = prefs.getLong(KEY_LAST_SEEN, 0);
        long newest = prefs.getLong(KEY_NEWEST, 0);
        int unread = 0;
        for (int i = 0; i < notifications.length(); i++) {
            JSONObject item = notifications.optJSONObject(i);
            long id = item == null ? 0 : item.optLong("id");
            if (id > lastSeen) unread++;
            newest = Math.max(newest, id);
        }
        prefs.edit().putLong(KEY_NEWEST, newest).putInt(KEY_UNREAD, unread).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
