package com.dorrira.app.fzjh;

import android.content.Context;

/**
 * Records a downloaded update package so a later launch can install it without downloading again.
 */
public class DownloadRecord {
    public static void save(Context context, int versionCode, String path) {
        AppPrefs.prefs(context).edit()
                .putInt(AppPrefs.KEY_UPDATE_CODE, versionCode)
                .putString(AppPrefs.KEY_UPDATE_PATH, path)
                .apply();
    }
}
