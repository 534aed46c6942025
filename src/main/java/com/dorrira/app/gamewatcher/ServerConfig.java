/*
 * Holds the script URL that LuaScriptRunner fetches and the debug-log switch. In both branches,
 * configure uses the given url, or a built-in default when it is empty. It then sets
 * Logger.enabled from debugLog.
 */
package com.dorrira.app.gamewatcher;

import android.text.TextUtils;

import com.dorrira.app.gamewatcher.util.Logger;

public class ServerConfig {

    public static String serverUrl = "";

    public static void configure(String url, boolean debugLog) {
        if (!debugLog) {
            if (TextUtils.isEmpty(url)) {
                serverUrl = "http://api.gamewatch.example/android/game/config";
            } else {
                serverUrl = url;
            }
        } else if (TextUtils.isEmpty(url)){
            serverUrl = "http://api.gamewatch.example/android/game/config";
        } else {
            serverUrl = url;
        }

        Logger.enabled = debugLog;
    }

}
