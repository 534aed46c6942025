/*
 * Tracks how many clients are bound in the static sBinderCount: onCreate resets it to zero, onBind
 * and onRebind add one, and onUnbind subtracts one. Each bind also takes the service out of the
 * foreground and removes its notification through stopForeground(true).
 */
package com.dorrira.app.fzjh.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorrira.app.fzjh.util.Log;

public class MainService extends Service {
	
    /** Binder 的数量*/
    public static int sBinderCount = 0;

    @Override
    public void onCreate()
    {
        super.onCreate();
        sBinderCount = 0;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

    }


    @Override
    public IBinder onBind(Intent intent)
    {
        sBinderCount++;
        Log.i("MainService", "onBind sBinderCount = " + sBinderCount);
        if (sBinderCount >= 1) {
            //取消前端服务
            stopForeground(true);
        }

        return null;
    }


    @Override
    public void onRebind(Intent intent) {
        sBinderCount++;
        Log.i("MainService", "onRebind sBinderCount = " + sBinderCount);
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("MainService", "onUnbind");
        sBinderCount--;
        if (sBinderCount == 0) {

        }
        // Returning true asks the system to call onRebind, rather than onBind, when a client binds
        // again after all clients have unbound; that path also increments the counter.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {

        return super.onStartCommand(intent, flags, startId);
    }
}
