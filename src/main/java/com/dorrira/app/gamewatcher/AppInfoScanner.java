/*
 * Lists installed non-system apps whose package names appear in the given list and loads each
 * one's label, version and icon into an AppInfo. WatchManager uses it to turn the packages flagged
 * in a check result into rows it can show.
 */
package com.dorrira.app.gamewatcher;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dorrira.app.gamewatcher.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class AppInfoScanner {
    public static List<AppInfo> getInstalledApps(final Context appContext, List<String> blockedPackages) {
        PackageManager pm = appContext.getPackageManager();
        List<AppInfo> ret = new ArrayList<>();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo pi = packageInfos.get(i);
            try {
                if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
                // Only listed packages are kept, so an empty blockedPackages list gives an empty
                // result.
                if (!blockedPackages.contains(pi.applicationInfo.packageName)) {
                    continue;
                }
                //get the app
                AppInfo app = AppInfo.create(pi.applicationInfo.packageName,
                        pi.applicationInfo.loadLabel(pm).toString(),
                        "", pi.versionName);
                app.setIcon(pi.applicationInfo.loadIcon(pm));
                ret.add(app);
            } catch (Exception e) {
                Logger.warn("AppWatcher", pi.applicationInfo.packageName + " app info error.");
            }
        }
        return ret;
    }
}
