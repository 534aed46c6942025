/*
 * Runs each time the timer fires. It collects running processes, turns the non-system apps among
 * them into AppInfo objects and hands them to WatchManager.checkApps. Process lists come from
 * three sources tried in order: "ls /proc" run through RootCommand, then ActivityManager, then the
 * AndroidProcesses library. A later source is used only when the earlier one gave two entries or
 * fewer. Every source is converted to RunningAppProcessInfo, so the rest of the scan treats them
 * alike.
 */
package com.dorrira.app.gamewatcher;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.dorrira.app.gamewatcher.util.Logger;
import com.dorrira.app.gamewatcher.util.RootCommand;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProcessScanTask extends TimerTask {

    /**
     * Application context used on each run, both for the scan and for checkApps.
     */
    private Context context;

    public ProcessScanTask(Context appContext) {
        this.context = appContext;
    }

    /**
     * Lists app processes from the pids found by "ls /proc".
     */
    public static List<ActivityManager.RunningAppProcessInfo> scanProcesses(int policy) {
        List<AndroidAppProcess> procs = new ArrayList<>();
        try {
            // Newlines become spaces and runs of whitespace collapse to one. For example, "1\n23
            // self" becomes "1 23 self" and splits into ["1","23","self"]; the non-numeric "self"
            // is skipped below.
            String lsproc = RootCommand.runCommand("ls /proc");
            lsproc = stripNewlines(lsproc);
            Matcher m = Pattern.compile("\\s+").matcher(lsproc);
            lsproc = m.replaceAll(" ");
            String[] pids = lsproc.split(" ");
            Logger.debug("ProcessWatcher", "UIDS = " + Arrays.toString(pids));
            for (String id : pids) {
                int pid;
                try {
                    pid = Integer.parseInt(id);
                } catch (NumberFormatException e) {
                    continue;
                }
                try {
                    // Pids that are not app processes throw NotAndroidAppProcessException and are
                    // skipped silently; read errors are logged and the pid is dropped.
                    AndroidAppProcess process = new AndroidAppProcess(pid);
                    procs.add(process);
                } catch (AndroidAppProcess.NotAndroidAppProcessException e) {
                    continue;
                } catch (IOException e) {
                    Logger.error("ProcessWatcher", "Error reading from /proc/." + pid);
                }
            }

        } catch (Exception e) {
            Logger.errorWithException("ProcessWatcher", e.getMessage(), e);
        }

        final List<ActivityManager.RunningAppProcessInfo> processInfos = new ArrayList<>();
        for (AndroidAppProcess proc: procs) {
            // Only the name, pid and uid are filled in; the package list argument is null.
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(proc.name, proc.pid, null);
            info.uid = proc.uid;
            processInfos.add(info);
        }
        return processInfos;
    }

    /**
     * Third source: converts the library's own process list the same way scanProcesses does.
     */
    private static List<ActivityManager.RunningAppProcessInfo> listRunningProcesses() {
        List<AndroidAppProcess> procs = AndroidProcesses.getRunningAppProcesses();
        final List<ActivityManager.RunningAppProcessInfo> processInfos = new ArrayList<>();
        for (AndroidAppProcess proc: procs) {
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(proc.name, proc.pid, null);
            info.uid = proc.uid;
            processInfos.add(info);
        }
        return processInfos;
    }

    private static String stripNewlines(String string) {
        // Two spaces per newline; the whitespace collapse in scanProcesses makes the count
        // irrelevant.
        return string.replace("\n", "  ");
    }

    /**
     * Returns the running non-system apps, leaving out this app's own processes.
     * Falls back to other process sources when a source yields two entries or fewer.
     */
    public static List<AppInfo> scanRunningApps(Context appContext) {
        // Library logging follows the debug-log switch that ServerConfig.configure sets.
        AndroidProcesses.setLoggingEnabled(Logger.enabled);
        List<AppInfo> appInfos = new ArrayList<>();

        try {
            List<ActivityManager.RunningAppProcessInfo> processInfos = scanProcesses(1);
            // For example, a source that returns only this app's process and one other counts as
            // too few and is replaced.
            if (processInfos.size() <= 2) {
                processInfos = getRunningProcesses(appContext);
            }
            if (processInfos.size() <= 2) {
                processInfos = listRunningProcesses();
            }
            Logger.debug("ProcessWatcher", "processInfos size = " + processInfos.size());
            PackageManager pm = appContext.getPackageManager();
            // A copy with skipped entries removed, used only for the log lines after the loop;
            // appInfos is what the method returns.
            List<ActivityManager.RunningAppProcessInfo> processInfosBks = new ArrayList<>(processInfos);
            String selfNamePrefix = appContext.getPackageName();
            for (ActivityManager.RunningAppProcessInfo process : processInfos) {
                String pkname = null;
                try {
                    pkname = process.processName;
                    Logger.debug("ProcessWatcher", "pkname = " + pkname);
                    // Excludes any process whose name starts with this app's package name, which
                    // also covers its ":suffix" processes.
                    if (pkname.startsWith(selfNamePrefix)) {
                        processInfosBks.remove(process);
                        Logger.warn("ProcessWatcher", "remove pkname = " + pkname);
                        continue;
                    }
                    // The process name is looked up as a package name. A name with a suffix, such
                    // as "pkg:remote", throws NameNotFoundException and is dropped in the catch
                    // below.
                    PackageInfo pi = pm.getPackageInfo(pkname, 0);
                    String name = pi.applicationInfo.loadLabel(pm).toString();
                    final boolean isSysApp = (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    if (isSysApp) {
                        processInfosBks.remove(process);
                        continue;
                    }
                    // Each qualifying process adds one entry, so two processes with the same
                    // package name produce duplicate entries.
                    AppInfo ai = AppInfo.create(pkname, name, "", pi.versionName);
                    appInfos.add(ai);
                } catch (Exception e) {
                    processInfosBks.remove(process);
                    Logger.errorWithException("ProcessWatcher", pkname+" process info error.", e);
                }
            }
            Logger.warn("ProcessWatcher", "processInfosBks.size() = " + processInfosBks.size());
            for (ActivityManager.RunningAppProcessInfo process : processInfosBks) {
                Logger.warn("ProcessWatcher", process.processName);
            }
            Logger.warn("ProcessWatcher", "appInfos.size() = " + appInfos.size());
        } catch (Exception e) {
            Logger.errorWithException("ProcessWatcher", e.getMessage(), e);
        }

        return appInfos;
    }

    /**
     * Second source: ActivityManager's list of running app processes.
     */
    private static List<ActivityManager.RunningAppProcessInfo> getRunningProcesses(final Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.getRunningAppProcesses();
    }

    @Override
    public void run() {
        try {

            List<AppInfo> apps = scanRunningApps(context);

            for (AppInfo app : apps) {
                Logger.debug("ProcessWatcher",  app.toString());
            }

            WatchManager.checkApps(context, apps);

        } catch (Exception e) {
            Logger.errorWithException("ProcessWatcher", e.getMessage(), e);
        }
    }
}
