/*
 * Receives FileDownloader callbacks for AppUpdater's task. Progress, completion and error are
 * forwarded to the UI thread through ProgressRunnable, SuccessRunnable and ErrorRunnable.
 * Completed, paused and error also set the updater's status to FINISHED, and the other callbacks
 * do nothing.
 */
package com.dorrira.app.fzjh.util;

import android.os.AsyncTask;
import android.util.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

class UpdateDownloadListener extends FileDownloadListener {
    final AppUpdater updater;

    UpdateDownloadListener(AppUpdater appUpdater) {
        updater = appUpdater;
    }

    @Override
    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        Log.w("UpdateTool", "progress");
        // Progress is skipped while there is no dialog to update. runOnUiThread runs the update at
        // once when already on the UI thread and queues it otherwise.
        if (updater.progressDialog != null) {
            updater.activity.runOnUiThread(new ProgressRunnable(this, soFarBytes, totalBytes));
        }
    }

    @Override
    protected void blockComplete(BaseDownloadTask task) {
    }

    @Override
    protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        Log.w("UpdateTool", "completed");
        // If this callback is already on the UI thread, SuccessRunnable runs immediately, so
        // onDownloadFinished can run before status becomes FINISHED.
        updater.activity.runOnUiThread(new SuccessRunnable(this));
        updater.status = AsyncTask.Status.FINISHED;
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        // A pause only changes status; no dialog is dismissed and onDownloadFinished is not
        // called.
        Log.w("UpdateTool", "paused");
        updater.status = AsyncTask.Status.FINISHED;
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable error) {
        Log.e("UpdateTool", error.getMessage(), error);
        // The error path then goes through onDownloadFinished("error"), which dismisses the
        // progress dialog and shows the failure dialog.
        updater.activity.runOnUiThread(new ErrorRunnable(this));
        updater.status = AsyncTask.Status.FINISHED;
    }

    @Override
    protected void warn(BaseDownloadTask task) {
    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }
}
