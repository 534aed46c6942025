/*
 * Connects scan results to the check script and the warning UI. checkApps runs the script's check
 * on a scanned app list once LuaScriptRunner is initialized and broadcasts the result; otherwise
 * it calls ensureInitialized, so the first scan only loads the script. showWarningDialog reads
 * such a result JSON, can force-stop flagged packages, and shows a non-cancelable list of the
 * flagged apps that are installed. appContext is shared static state: checkApps and
 * ensureInitialized set it to the application context, and setContext sets it to whatever it is
 * given.
 */
package com.dorrira.app.gamewatcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrira.app.gamewatcher.util.Logger;
import com.dorrira.app.gamewatcher.util.RootCommand;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchManager {

    /**
     * Read by sendResult for its broadcast, so it must be set before sendResult runs.
     */
    public static Context appContext;

    private static HashMap<String, String> cache = new HashMap<>();

    public static void setContext(Context cxt) {
        appContext = cxt;
    }

    public static void checkApps(Context cxt, List<AppInfo> appInfos) {
        appContext = cxt.getApplicationContext();
        if (LuaScriptRunner.initialized) {
            String ret = LuaScriptRunner.runCheck(appInfos);
            Logger.debug("watch", "evelOnce ret  = " + ret);
            sendResult(ret);
        } else {
            // The apps from this call are not checked; checking starts with the next scan after a
            // successful load.
            ensureInitialized(cxt);
        }
    }

    public static void sendResult(String processReturn) {
        try {
            Logger.debug("watch", "processReturn = " + processReturn);
            // A null or non-JSON result, such as the null from a failed runCheck, throws here and
            // is only logged, so nothing is broadcast.
            final JSONObject resultJson = new JSONObject(processReturn);
            Intent intent = new Intent("com.dorrira.fzb.CHECK_RESULT");
            // The result is parsed and serialized again before it is attached, so only well-formed
            // JSON objects are sent under "rets".
            intent.putExtra("rets", resultJson.toString());
            appContext.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.errorWithException("watch", e.getMessage(), e);
        }
    }
    

    /**
     * Returns null when errcode is nonzero, when show is false, or when none of the flagged
     * packages is an installed non-system app; otherwise it returns the dialog, already shown. A
     * missing "data" array or a malformed item throws JSONException to the caller.
     */
    public static Dialog showWarningDialog(final Activity activity, String processReturn) throws JSONException {
        final Dialog dialog;
        final List<String> blockedPackages = new ArrayList<>();
        
        final JSONObject resultJson = new JSONObject(processReturn);
        final int errcode = resultJson.optInt("errcode", 0);
        String errmsg = resultJson.optString("errmsg", "");

        boolean force = resultJson.optBoolean("kill", false);
        boolean show = resultJson.optBoolean("show", true);
        
        if (errcode != 0) {
            dialog = null;
        } else {
            JSONArray warnData = resultJson.getJSONArray("data");
            
            for (int idx = 0; idx < warnData.length(); idx += 1) {
                JSONObject item = warnData.getJSONObject(idx);
                // Only items whose op equals 101 are collected. With kill set to true, each of
                // them is force-stopped through RootCommand.
                if (item.getInt("op") == 101) {
                    blockedPackages.add(item.getString("pkname"));
                    if (force) {
                        RootCommand.forceStop(item.getString("pkname"));
                    }
                }
            }

            // Returning here skips the dialog, but any force-stops above have already run.
            if (!show) {
                return null;
            }

            if (TextUtils.isEmpty(errmsg)) {
                errmsg = "你的行为已被记录!\n请进入'设置'->'应用'界面,彻底关闭以下应用,否则无法正常游戏";
            }
            
            final List<AppInfo> appInfos = AppInfoScanner.getInstalledApps(activity, blockedPackages);
            
            if (appInfos.size() > 0) {
                
                final AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(activity);
                ListView warnDlgView = new ListView(activity);
                dlgBuilder.setView(warnDlgView);
                AppListAdapter adapter = new AppListAdapter(appInfos, activity);

                TextView headerView = new TextView(activity);
                headerView.setPadding(12, 16, 12, 12);
                headerView.setClickable(false);
                headerView.setTextSize(19);
                headerView.setText(errmsg);
                // The message is added as a list header, so it scrolls together with the app rows.
                warnDlgView.addHeaderView(headerView);
                warnDlgView.setSelectionAfterHeaderView();
                
                warnDlgView.setAdapter(adapter);
                warnDlgView.setOnItemClickListener(new EmptyItemClickListener());
                
                // The dialog is not cancelable, so the user can close it only through the confirm
                // button, which also stops WatchService.
                dlgBuilder.setCancelable(false);
                dlgBuilder.setTitle("火眼金睛防作弊引擎");
                dlgBuilder.setIcon(R.drawable.warn_icn);
                dlgBuilder.setPositiveButton("确认", new ExitDialogListener(activity));
                dialog = dlgBuilder.create();
                dialog.show();

            } else {
                dialog = null;
            }
        }
        
        return dialog;
    }

    /**
     * Loads the check script once; debuggable builds skip it and count as ready.
     */
    public static synchronized boolean ensureInitialized(Context appContext) {
        // Synchronized on the class, so two callers cannot load the script at the same time; the
        // second caller finds initialized already set and returns.
        WatchManager.appContext = appContext.getApplicationContext();
        if (LuaScriptRunner.initialized) {
            return true;
        }

        try {
            boolean isDebug = (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            // The lookup's result is discarded. It affects the outcome only by throwing
            // NameNotFoundException, which is printed and leads to returning initialized.
            appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            // Debuggable builds return true without loading, but initialized stays false, so
            // checkApps calls back in here on every scan.
            if (isDebug) {
                return true;
            }
            LuaScriptRunner.loadScript();

        } catch (RuntimeException | IOException e) {
            Logger.errorWithException("watch", e.getMessage(), e);
            appContext.sendBroadcast(new Intent("com.dorrira.app.fzjh.CLEAR_ACTIVITY"));
            appContext.stopService(new Intent(appContext, WatchService.class));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return LuaScriptRunner.initialized;
    }
}
