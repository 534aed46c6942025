/*
 * Posted by UpdateDownloadListener.completed to the UI thread, where it reports "success" so
 * AppUpdater verifies the hash and installs.
 */
package com.dorrira.app.fzjh.util;

class SuccessRunnable implements Runnable {
    final UpdateDownloadListener listener;

    SuccessRunnable(UpdateDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.updater.onDownloadFinished("success");
    }
}
