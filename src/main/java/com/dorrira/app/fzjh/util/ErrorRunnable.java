/*
 * Posted by UpdateDownloadListener.error to the UI thread, where it reports "error" to the owning
 * AppUpdater.
 */
package com.dorrira.app.fzjh.util;

class ErrorRunnable implements Runnable {
    final UpdateDownloadListener listener;

    ErrorRunnable(UpdateDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.updater.onDownloadFinished("error");
    }
}
