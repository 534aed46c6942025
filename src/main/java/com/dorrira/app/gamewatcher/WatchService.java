/*
 * Service that schedules ProcessScanTask on TaskEngine, first after one second and then every 20
 * seconds. Scheduling starts on the first onStartCommand and is cancelled in onDestroy. Each start
 * also gives WatchManager this service as its shared context. START_STICKY lets the system
 * recreate the service after killing it.
 */
package com.dorrira.app.gamewatcher;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dorrira.app.gamewatcher.util.Logger;
import com.dorrira.app.gamewatcher.util.TaskEngine;

public class WatchService extends Service {

    /**
     * periodic process scan
     */
    private ProcessScanTask watchTask;

    public WatchService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate() {
        Logger.info("WatchService", "onCreate " + getProcessName(this));
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts a sticky service, so "null" is logged in
        // that case.
        String extras = intent != null ? String.valueOf(intent.getExtras()) : "null";
        Logger.info("WatchService", "onStartCommand " + extras + " "
                + flags + " " + startId);

        super.onStartCommand(intent, flags, startId);
        WatchManager.setContext(this);
        startWatch();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.debug("WatchService", "onDestroy");
        super.onDestroy();
        stopWatch();
    }

    private void startWatch() {
        if (watchTask == null) {
            watchTask = new ProcessScanTask(getApplicationContext());
            //delay 1s, period 20s
            TaskEngine.getInstance().schedule(watchTask, 1000, 20 * 1000);
        }
    }

    private void stopWatch() {
        if (watchTask != null) {
            TaskEngine.getInstance().cancel(watchTask);
        }
    }

    /**
     * Finds this process's name by matching its pid in ActivityManager's list, and returns null
     * when no entry matches.
     */
    public String getProcessName(Context cxt) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo procInfo : am.getRunningAppProcesses()) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }
}
