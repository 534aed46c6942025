/*
 * Connection callback for BaseActivity's MainService binding. It only logs connect and disconnect
 * events under BaseActivity's tag and does not keep the binder.
 */
package com.dorrira.app.fzjh.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorrira.app.fzjh.util.Log;

class ServiceConnectionLogger implements ServiceConnection {
    final BaseActivity activity;

    ServiceConnectionLogger(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.w(BaseActivity.TAG, "onServiceDisconnected");
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.w(BaseActivity.TAG, "onServiceConnected");
    }

}
