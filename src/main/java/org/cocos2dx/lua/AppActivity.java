/*
 * Bridges the Cocos2d-x game activity to the SDK layer. onCreate registers the activity, calls the
 * hook, listens for two broadcasts and starts WatchService. Each later lifecycle callback forwards
 * to the hook, read fresh from AndroidSdkProvider, and onActivityResult passes pay results to the
 * script as a string code.
 */
package org.cocos2dx.lua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dorrira.app.fzjh.pay.PayInstance;
import com.dorrira.app.fzjh.sdk.AndroidSdkProvider;
import com.dorrira.app.fzjh.sdk.AppActivityLifeCycle;
import com.dorrira.app.fzjh.util.Log;
import com.dorrira.app.gamewatcher.WatchManager;
import com.dorrira.app.gamewatcher.WatchService;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game activity. It registers itself with AndroidSdkProvider, forwards its lifecycle to the SDK
 * hook when one is set, runs the anti-cheat watcher and closes on CLEAR_ACTIVITY.
 */
public class AppActivity extends Cocos2dxActivity {
    public static final String TAG = "AppActivity";

    /**
     * Shows the watcher's check result in a warning dialog built from the rets extra, and finishes
     * on CLEAR_ACTIVITY; any other action is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dorrira.fzb.CHECK_RESULT".equals(intent.getAction())) {
                // Exceptions from building the warning are logged instead of escaping onReceive.
                try {
                    WatchManager.showWarningDialog(AppActivity.this, intent.getStringExtra("rets"));
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            } else if ("com.dorrira.app.fzjh.CLEAR_ACTIVITY".equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the hook runs, so the hook and the SDK can already reach this
        // activity.
        AndroidSdkProvider.setActivity(this);
        if (lifeCycle() != null) {
            lifeCycle().onCreate(this, savedInstanceState);
        }
        IntentFilter filter = new IntentFilter("com.dorrira.fzb.CHECK_RESULT");
        filter.addAction("com.dorrira.app.fzjh.CLEAR_ACTIVITY");
        // Paired with the unregister in onDestroy; each create registers once and each destroy
        // removes it.
        registerReceiver(receiver, filter);
        // Each creation of the activity sends WatchService another start request.
        startService(new Intent(this, WatchService.class));
    }

    /**
     * Read on every call rather than cached, so a hook set or replaced later is picked up; this is
     * why every caller checks it for null.
     */
    private static AppActivityLifeCycle lifeCycle() {
        return AndroidSdkProvider.getAppActivityLifeCycle();
    }

    /**
     * The pay screen's result code goes back to the script.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent skips the script callback entirely; only the hook still sees the
        // result.
        if (requestCode == PayInstance.REQUEST_CODE && data != null) {
            // getIntExtra falls back to 9 when the pay screen set no code, so the script then
            // receives "9".
            AndroidSdkProvider.Purchase_CallFunc(String.valueOf(data.getIntExtra("code", 9)));
        }
        if (lifeCycle() != null) {
            lifeCycle().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (lifeCycle() != null) {
            lifeCycle().onNewIntent(this, intent);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (lifeCycle() != null) {
            lifeCycle().onRestart(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (lifeCycle() != null) {
            lifeCycle().onStart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lifeCycle() != null) {
            lifeCycle().onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lifeCycle() != null) {
            lifeCycle().onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (lifeCycle() != null) {
            lifeCycle().onStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before super.onDestroy, and the hook's onDestroy runs last.
        unregisterReceiver(receiver);
        super.onDestroy();
        if (lifeCycle() != null) {
            lifeCycle().onDestroy(this);
        }
    }

    @Override
    public void onBackPressed() {
        // The hook sees the back press before super.onBackPressed handles it.
        if (lifeCycle() != null) {
            lifeCycle().onBackPressed(this);
        }
        super.onBackPressed();
    }
}
