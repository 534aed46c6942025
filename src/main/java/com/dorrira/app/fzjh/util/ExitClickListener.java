/*
 * Handles the single button of AppUpdater's error dialog: closes the dialog, then finishes the
 * updater's current activity.
 */
package com.dorrira.app.fzjh.util;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    final AppUpdater updater;

    ExitClickListener(AppUpdater appUpdater) {
        updater = appUpdater;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        updater.activity.finish();
    }
}
