/*
 * Wraps one private SharedPreferences file under fixed keys: the UUID and last time have getters
 * or setters here, but the update code and path are only read back. All writes go through apply.
 */
package com.dorrira.app.fzjh;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file. The downloaded-update record that DownloadRecord writes is read
 * back here under the same keys.
 */
public class AppPrefs {
    static final String FILE = "fzjh_prefs";
    static final String KEY_UUID = "uuid";
    static final String KEY_LAST_TIME = "last_time";
    static final String KEY_UPDATE_CODE = "update_code";
    static final String KEY_UPDATE_PATH = "update_path";

    /**
     * Package-private so DownloadRecord writes to the same file; MODE_PRIVATE keeps the file to
     * this app.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getUuid(Context context) {
        // Returns an empty string, not null, when no UUID has been saved.
        return prefs(context).getString(KEY_UUID, "");
    }

    public static void saveUuid(Context context, String uuid) {
        // apply returns at once and writes to disk in the background, and a read right after in
        // this process already sees the new value.
        prefs(context).edit().putString(KEY_UUID, uuid).apply();
    }

    public static void saveLastTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAST_TIME, time).apply();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * The caller's default comes back when no update has been recorded.
     */
    public static int getCode(Context context, int defaultValue) {
        return prefs(context).getInt(KEY_UPDATE_CODE, defaultValue);
    }

    public static String getPath(Context context) {
        // Returns an empty string when no update path has been recorded.
        return prefs(context).getString(KEY_UPDATE_PATH, "");
    }
}
