/*
 * Starts the game's AppActivity from the launcher. It is a Runnable so the caller can post it to
 * whatever thread or handler it chooses.
 */
package com.dorrira.app.fzjh.activity;

import android.content.Intent;

import org.cocos2dx.lua.AppActivity;

class StartGameRunnable implements Runnable {
    final LauncherActivity activity;

    StartGameRunnable(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, AppActivity.class);
        activity.startActivity(intent);
    }
}
