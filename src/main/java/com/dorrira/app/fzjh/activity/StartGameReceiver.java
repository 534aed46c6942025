/*
 * Starts the game on a START_GAME broadcast at most once. Checking and then setting ss on the
 * receiver's thread makes every later broadcast, including one that follows startGameNN, a no-op.
 */
package com.dorrira.app.fzjh.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StartGameReceiver extends BroadcastReceiver {
    final LauncherActivity activity;

    StartGameReceiver(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.dorrira.app.fzjh.START_GAME".equals(intent.getAction()) && !activity.ss) {
            activity.ss = true;
            activity.startGame();
        }
    }

}
