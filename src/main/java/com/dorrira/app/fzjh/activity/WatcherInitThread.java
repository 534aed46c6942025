/*
 * Calls WatchManager.ensureInitialized with the application context on its own thread, so the main
 * thread running UpdateResponseHandler is not blocked.
 */
package com.dorrira.app.fzjh.activity;

import com.dorrira.app.fzjh.FzjhApplication;
import com.dorrira.app.gamewatcher.WatchManager;

class WatcherInitThread extends Thread {
    final UpdateResponseHandler handler;

    WatcherInitThread(UpdateResponseHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void run() {
        WatchManager.ensureInitialized(FzjhApplication.appContext);
    }
}
