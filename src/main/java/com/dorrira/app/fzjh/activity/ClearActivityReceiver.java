/*
 * Receiver that finishes its BaseActivity on the CLEAR_ACTIVITY action; on a LauncherActivity,
 * finish() also kills the process.
 */
package com.dorrira.app.fzjh.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ClearActivityReceiver extends BroadcastReceiver {
    final BaseActivity activity;

    ClearActivityReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if ("com.dorrira.app.fzjh.CLEAR_ACTIVITY".equals(intent.getAction())) {
            activity.finish();
        }
    }

}
