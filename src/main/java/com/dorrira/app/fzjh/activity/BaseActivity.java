/*
 * Base activity that finishes itself when the CLEAR_ACTIVITY broadcast arrives and stays bound to
 * MainService while started. onCreate registers the receiver and onDestroy unregisters it; onStart
 * binds the service and onStop unbinds it. Subclasses that override these methods must call super
 * to keep each pair balanced.
 */
package com.dorrira.app.fzjh.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;

import com.dorrira.app.fzjh.service.MainService;

public class BaseActivity extends Activity {
    private BroadcastReceiver nReceiver = new ClearActivityReceiver(this);
    private ServiceConnection nServiceConnection = new ServiceConnectionLogger(this);
    public static final String TAG = "BaseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("com.dorrira.app.fzjh.CLEAR_ACTIVITY");
        registerReceiver(nReceiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates MainService if it is not already running.
        bindService(new Intent(this, MainService.class), nServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindService(nServiceConnection);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(nReceiver);
        super.onDestroy();
    }
}
