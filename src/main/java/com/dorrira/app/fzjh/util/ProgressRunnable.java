/*
 * Converts downloaded and total byte counts into a percentage on the UI thread and sets it on the
 * updater's progress dialog.
 */
package com.dorrira.app.fzjh.util;

class ProgressRunnable implements Runnable {
    final UpdateDownloadListener listener;
    final int current;
    final int total;

    ProgressRunnable(UpdateDownloadListener listener, int current, int total) {
        this.listener = listener;
        this.current = current;
        this.total = total;
    }

    @Override
    public void run() {
        // Float division keeps the fraction; 512 of 2048 bytes gives 0.25 × 100 = 25, where int
        // division would give 0. When total is 0 the float becomes Infinity or NaN, which the int
        // cast turns into Integer.MAX_VALUE or 0.
        int progress = (int) ((float) current / total * 100);
        this.listener.updater.progressDialog.setProgress(progress);
    }
}
